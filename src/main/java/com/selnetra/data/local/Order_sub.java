/*
 * Serializable holder for one order: identifiers, table, account, time added, remark, payment
 * status and details, discount and total prices, plus the dish lines and surcharges. Every field
 * is reached through a getter and setter that store and return values unchanged.
 */
package com.selnetra.data.local;

import com.selnetra.domain.model.JDDD_Surcharge;

import java.io.Serializable;
import java.util.List;

public class Order_sub implements Serializable {
	private static final long serialVersionUID = 1L;
	private String m_DishOrderNO;
	private String m_StringUDID;
	private String m_TableNumber;
	private String m_StringAccount;
	private String m_TimeForAdd;
	private String m_StringRemark;
	/**
	 * Payment state is an int rather than a boolean, set and read unchanged through setIsPaid and
	 * getIsPaid.
	 */
	private int m_IsPaid;
	/**
	 * Pay time and pay type name start as empty strings, so their getters return "" rather than
	 * null on an order whose payment details were never set.
	 */
	private String m_PayTime="";
	private float m_PayAmount;
	private int   m_PayType;
	private String m_PayTypeName="";
	private double m_DiscountPrice;
	private double m_TotalPrice;

	/**
	 * Both lists are stored by reference through their setters, so later changes to a passed list
	 * show in this order.
	 */
	private List<OrderDish_sub> m_DishListArray;
	private List<JDDD_Surcharge> m_SurchargeList;

	public double getTotalPrice() {
		return m_TotalPrice;
	}

	public void setTotalPrice(double totalPrice) {
		this.m_TotalPrice = totalPrice;
	}

	public String getStringAccount() {
		return m_StringAccount;
	}

	public void setStringAccount(String stringAccount) {
		this.m_StringAccount = stringAccount;
	}

	public String getTimeForAdd() {
		return m_TimeForAdd;
	}

	public void setTimeForAdd(String timeForAdd) {
		this.m_TimeForAdd = timeForAdd;
	}

	public String getTableNumber() {
		return m_TableNumber;
	}

	public void setTableNumber(String tableNumber) {
		this.m_TableNumber = tableNumber;
	}

	public List<OrderDish_sub> getDishListArray() {
		return m_DishListArray;
	}

	public void setDishListArray(List<OrderDish_sub> dishListArray) {
		this.m_DishListArray = dishListArray;
	}

	public List<JDDD_Surcharge> getSurchargeList() {
		return m_SurchargeList;
	}

	public void setSurchargeList(List<JDDD_Surcharge> surchargeList) {
		this.m_SurchargeList = surchargeList;
	}

	public String getDishOrderNO() {
		return m_DishOrderNO;
	}

	public void setDishOrderNO(String dishOrderNO) {
		this.m_DishOrderNO = dishOrderNO;
	}

	public String getStringUDID() {
		return m_StringUDID;
	}

	public void setStringUDID(String stringUDID) {
		this.m_StringUDID = stringUDID;
	}

    public double getDiscountPrice() {
        return m_DiscountPrice;
    }

    public void setDiscountPrice(double discountPrice) {
        this.m_DiscountPrice = discountPrice;
    }

    /**
     * The remark accessors are named getRemark and setRemark rather than after m_StringRemark,
     * unlike the other accessor pairs.
     */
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
		this.m_IsPaid = isPaid;
	}

	public float getPayAmount() {
		return m_PayAmount;
	}

	public void setPayAmount(float payAmount) {
		this.m_PayAmount = payAmount;
	}

	public String getPayTime() {
		return m_PayTime;
	}

	public void setPayTime(String payTime) {
		this.m_PayTime = payTime;
	}

	public int getPayType() {
		return m_PayType;
	}

	public void setPayType(int payType) {
		this.m_PayType = payType;
	}

	public String getPayTypeName() {
		return m_PayTypeName;
	}

	public void setPayTypeName(String payTypeName) {
		this.m_PayTypeName = payTypeName;
	}
}
