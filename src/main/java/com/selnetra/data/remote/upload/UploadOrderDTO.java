/*
 * Flattens a JDDD_Order into a serializable upload record. Money values become BigDecimal amounts,
 * the paid flag becomes 0 or 1, and each dish and surcharge is turned into its own upload object.
 * The single constructor fills almost every field in one pass. The getters and setters then expose
 * or replace fields, and the account is only ever set through its setter. Dishes are converted
 * through UploadOrderDishDTO, so an order record and its dish records are built together.
 */
package com.selnetra.data.remote.upload;

import com.selnetra.core.model.Money;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.domain.model.JDDD_Surcharge;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class UploadOrderDTO implements Serializable {

    /**
     * Java serialization compares this value between the stored and current class, so changing it
     * makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    private BigDecimal m_TotalPrice;

    /**
     * Not filled by the constructor; stays null until setStringAccount is called.
     */
    private String m_StringAccount;

    private String m_TimeForAdd;

    private String m_TableNumber;

    private List<UploadOrderDishDTO> m_DishListArray;

    private String m_DishOrderNO;

    private String m_StringUDID;

    /**
     * Holds -1 when the order has no discount, so -1 rather than null marks the missing value.
     */
    private BigDecimal m_DiscountPrice;

    private String m_StringRemark;

    private List<JDDD_Surcharge> m_SurchargeList;

    /**
     * Stored as an int: 1 for a paid order, 0 otherwise.
     */
    private int m_IsPaid;

    private BigDecimal m_PayAmount;

    /**
     * The empty default is overwritten in the constructor with whatever getPayTime returns.
     */
    private String m_PayTime = "";

    private int m_PayType;

    private String m_PayTypeName = "";

    /**
     * The order's total price and pay amount must be non-null, since amount() is called on both
     * directly; only the discount is checked for null.
     */
    public UploadOrderDTO(JDDD_Order dishOrder) {
        m_TotalPrice = dishOrder.getTotalPrice().amount();
        m_TimeForAdd = dishOrder.getOrderTime();
        m_TableNumber = dishOrder.getTableCode();
        m_DishOrderNO = dishOrder.getID();
        m_StringUDID = dishOrder.getDeviceCode();
        Money discountPrice = dishOrder.getDiscountPrice();
        // For example, an order without a discount uploads -1, while one discounted by 5.00
        // uploads 5.00.
        m_DiscountPrice = discountPrice == null ? BigDecimal.valueOf(-1) : discountPrice.amount();
        m_StringRemark = dishOrder.getRemark();
        // Maps the boolean to the int flag, so a paid order is stored as 1.
        setIsPaid(dishOrder.isPaid() ? 1 : 0);
        setPayAmount(dishOrder.getPayAmount().amount());
        setPayTime(dishOrder.getPayTime());
        setPayType(dishOrder.getPayType());
        setPayTypeName(dishOrder.getPayTypeName());

        // The list is created before the null check, so an order without a dish list gets an empty
        // list here, not null.
        m_DishListArray = new ArrayList<>();

        List<JDDD_Dish> dishList = dishOrder.getDishList();
        if (dishList != null) {
            for (JDDD_Dish dish : dishList) {
                // Each dish becomes an UploadOrderDishDTO, appended in the order the dish list
                // gives.
                UploadOrderDishDTO dishResult = new UploadOrderDishDTO(dish);
                m_DishListArray.add(dishResult);
            }
        }
        // As with dishes, an order without a surcharge list yields an empty list rather than null.
        m_SurchargeList = new ArrayList<>();

        List<JDDD_Surcharge> surchargeList = dishOrder.getSurchargeList();
        if (surchargeList != null) {
            for (JDDD_Surcharge surcharge: surchargeList) {
                // Builds a new JDDD_Surcharge from each entry, so this list holds its own objects
                // rather than the order's instances.
                JDDD_Surcharge s = new JDDD_Surcharge(surcharge);
                m_SurchargeList.add(s);
            }
        }
    }

    public BigDecimal getTotalPrice() {
        return m_TotalPrice;
    }

    public void setTotalPrice(BigDecimal m_TotalPrice) {
        this.m_TotalPrice = m_TotalPrice;
    }

    public String getStringAccount() {
        return m_StringAccount;
    }

    public void setStringAccount(String m_StringAccount) {
        this.m_StringAccount = m_StringAccount;
    }

    public String getTimeForAdd() {
        return m_TimeForAdd;
    }

    public void setTimeForAdd(String m_TimeForAdd) {
        this.m_TimeForAdd = m_TimeForAdd;
    }

    public String getTableNumber() {
        return m_TableNumber;
    }

    public void setTableNumber(String m_TableNumber) {
        this.m_TableNumber = m_TableNumber;
    }

    public List<UploadOrderDishDTO> getDishListArray() {
        return m_DishListArray;
    }

    /**
     * Stores the given list reference as is, replacing the list built in the constructor; null is
     * accepted.
     */
    public void setDishListArray(List<UploadOrderDishDTO> m_DishListArray) {
        this.m_DishListArray = m_DishListArray;
    }

    public List<JDDD_Surcharge> getSurchargeList() {
        return m_SurchargeList;
    }

    public void setSurchargeList(List<JDDD_Surcharge> surchargeList) {
        m_SurchargeList = surchargeList;
    }

    public String getDishOrderNO() {
        return m_DishOrderNO;
    }

    public void setDishOrderNO(String m_DishOrderNO) {
        this.m_DishOrderNO = m_DishOrderNO;
    }

    public String getStringUDID() {
        return m_StringUDID;
    }

    public void setStringUDID(String m_StringUDID) {
        this.m_StringUDID = m_StringUDID;
    }

    public BigDecimal getDiscountPrice() {
        return m_DiscountPrice;
    }

    public void setDiscountPrice(BigDecimal m_DiscountPrice) {
        this.m_DiscountPrice = m_DiscountPrice;
    }

    public String getRemark() {
        return m_StringRemark;
    }

    public void setRemark(String m_StringRemark) {
        this.m_StringRemark = m_StringRemark;
    }

    public int getIsPaid() {
        return m_IsPaid;
    }

    public void setIsPaid(int isPaid) {
        m_IsPaid = isPaid;
    }

    public BigDecimal getPayAmount() {
        return m_PayAmount;
    }

    public void setPayAmount(BigDecimal payAmount) {
        m_PayAmount = payAmount;
    }

    public String getPayTime() {
        return m_PayTime;
    }

    public void setPayTime(String payTime) {
        m_PayTime = payTime;
    }

    public int getPayType() {
        return m_PayType;
    }

    public void setPayType(int payType) {
        m_PayType = payType;
    }

    public String getPayTypeName() {
        return m_PayTypeName;
    }

    public void setPayTypeName(String m_PayTypeName) {
        this.m_PayTypeName = m_PayTypeName;
    }
}
