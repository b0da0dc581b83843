/*
 * Holds one restaurant order: its dishes, surcharges, prices, remark, payment details and sync and
 * storage flags. An order is built from a stored Order_sub record, copied from another order, or
 * filled through setters. Prices follow one chain: the dish list gives the total, and an optional
 * discount replaces the total as the base. Percentage surcharges are recomputed from that base
 * whenever the total, the discount or the surcharge list changes, and getTxnPrice adds the
 * surcharges on top. merge folds another unpaid, unsynced order into this one, summing counts of
 * identical dishes and stopping at a conflicting one, while equals compares orders by ID, prices,
 * remark and dish contents.
 */
package com.selnetra.domain.model;

import android.content.Context;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.core.model.Money;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.data.local.OrderDish_sub;
import com.selnetra.data.local.Order_sub;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 订单模型
 */
public class JDDD_Order implements Serializable {
    private static final long serialVersionUID = 1399L;

    private String m_ID; // 订单号
    private String m_OrderTime; // 创建时间
    private String m_TableCode; // 桌号
    private String m_DeviceCode; // 设备号
    private List<JDDD_Dish> m_DishList; // 菜品
    private Money m_TotalPrice; // 总价
    /**
     * Null means no discount; while it is null the total price is the base for surcharges and for
     * the transaction price.
     */
    private Money m_DiscountPrice = null; // 优惠
    private String m_Remark = ""; // 备注
    private boolean m_Sync; // 是否同步过
    /**
     * Zero means the order has not been stored yet, which is exactly what isSaved tests.
     */
    private int m_DatabaseID;

    private boolean m_IsPaid; // 是否已付款
    private Money m_PayAmount; // 付款金额(实收)
    private String m_PayTime = ""; // 付款时间
    private int m_PayType; // 支付方式(1-现金; 2-支付宝; 3-微信)
    private String m_PayTypeName = "";
    private int m_SerialNum; // 订单序号
    private boolean m_Unread; // 是否未读

    /**
     * Each entry either has a ratio of zero or more, whose amount updateSurcharge recomputes as a
     * percentage of the base price, or a negative ratio, whose amount is kept as set.
     */
    private List<JDDD_Surcharge> m_SurchargeList; // 附加费列表

    public JDDD_Order() {
        m_DishList = new ArrayList<>();
        m_SurchargeList = new ArrayList<>();
    }

    /**
     * The setters run after this() has created empty lists, so the updateSurcharge calls made by
     * setTotalPrice and setDiscountPrice walk an empty surcharge list. Surcharges copied at the
     * end keep the amounts they carry, as no recompute follows them.
     */
    public JDDD_Order(Order_sub cOrder) {
        this();

        setID(cOrder.getDishOrderNO());
        setOrderTime(cOrder.getTimeForAdd());
        setTotalPrice(cOrder.getTotalPrice());
        setTableCode(cOrder.getTableNumber());
        setDeviceCode(cOrder.getStringUDID());
        setDiscountPrice(cOrder.getDiscountPrice());
        setRemark(cOrder.getRemark());
        // The record stores the paid flag as an int, and only 1 counts as paid.
        setPaid(cOrder.getIsPaid() == 1);
        setPayAmount((double) cOrder.getPayAmount());
        setPayTime(cOrder.getPayTime());
        setPayType(cOrder.getPayType());
        setPayTypeName(cOrder.getPayTypeName());

        // A missing dish array yields an empty dish list, and setDishList copies each converted
        // dish once more.
        List<OrderDish_sub> cDishList = cOrder.getDishListArray();
        List<JDDD_Dish> nDishList = new ArrayList<>();
        if (cDishList != null) {
            for (OrderDish_sub cDish : cDishList) {
                nDishList.add(new JDDD_Dish(cDish));
            }
        }
        setDishList(nDishList);

        m_SurchargeList = new ArrayList<>();
        List<JDDD_Surcharge> cSurchargeList = cOrder.getSurchargeList();
        if (cSurchargeList != null) {
            for (JDDD_Surcharge cSurcharge : cSurchargeList) {
                JDDD_Surcharge nSurcharge = new JDDD_Surcharge(cSurcharge);
                m_SurchargeList.add(nSurcharge);
            }
        }
    }

    /**
     * Copies every field; setDishList and setSurchargeList rebuild both lists with copied entries,
     * and setSurchargeList runs last so its recompute sees the copied total and discount.
     */
    public JDDD_Order(JDDD_Order cOrder) {
        this();

        setID(cOrder.getID());
        setOrderTime(cOrder.getOrderTime());
        setTotalPrice(cOrder.getTotalPrice());
        setTableCode(cOrder.getTableCode());
        setDeviceCode(cOrder.getDeviceCode());
        setDiscountPrice(cOrder.getDiscountPrice());
        setRemark(cOrder.getRemark());
        setDishList(cOrder.getDishList());
        setSync(cOrder.isSync());
        setDatabaseID(cOrder.getDatabaseID());
        setPaid(cOrder.isPaid());
        setPayAmount(cOrder.getPayAmount());
        setPayTime(cOrder.getPayTime());
        setPayType(cOrder.getPayType());
        setPayTypeName(cOrder.getPayTypeName());
        setSerialNum(cOrder.getSerialNum());
        setUnread(cOrder.isUnread());
        setSurchargeList(cOrder.getSurchargeList());
    }

    public String getID() {
        return m_ID;
    }

    public void setID(String mID) {
        m_ID = mID;
    }

    public String getOrderTime() {
        return m_OrderTime;
    }

    public void setOrderTime(String mOrderTime) {
        m_OrderTime = mOrderTime;
    }

    public List<JDDD_Dish> getDishList() {
        return m_DishList;
    }

    /**
     * Replaces the list with a new one holding a copy of each dish, so later changes to the
     * caller's list or its dishes do not reach this order; null leaves an empty list.
     */
    public void setDishList(List<JDDD_Dish> dishList) {
        // deep copy
        m_DishList = new ArrayList<>();

        if (dishList == null) return;

        for (JDDD_Dish curDish : dishList) {
            JDDD_Dish newDish = new JDDD_Dish(curDish);

            m_DishList.add(newDish);
        }
    }

    public List<JDDD_Surcharge> getSurchargeList() {
        return m_SurchargeList;
    }

    /**
     * Copies the same way as setDishList, then recomputes the ratio-based amounts against this
     * order's current base price; null leaves an empty list.
     */
    public void setSurchargeList(List<JDDD_Surcharge> surchargeList) {
        // deep copy
        m_SurchargeList = new ArrayList<>();

        if (surchargeList == null) return;

        for (JDDD_Surcharge curSurcharge : surchargeList) {
            JDDD_Surcharge newSurcharge = new JDDD_Surcharge(curSurcharge);

            m_SurchargeList.add(newSurcharge);
        }

        updateSurcharge();
    }

    public void setTableCode(String mTableCode) {
        m_TableCode = mTableCode;
    }

    public String getTableCode() {
        return m_TableCode;
    }

    /**
     * Both overloads refresh surcharge amounts, since the total is their base while no discount is
     * set.
     */
    public void setTotalPrice(Money totalPrice) {
        m_TotalPrice = totalPrice;

        updateSurcharge();
    }

    public void setTotalPrice(double totalPrice) {
        m_TotalPrice = Money.of(totalPrice);

        updateSurcharge();
    }

    public Money getTotalPrice() {
        return Money.zeroIfNull(m_TotalPrice);
    }

    public void setDeviceCode(String mDeviceCode) {
        m_DeviceCode = mDeviceCode;
    }

    public String getDeviceCode() {
        return m_DeviceCode;
    }

    public Money getDiscountPrice() {
        return m_DiscountPrice;
    }

    /**
     * Maps the no-discount state to -1.0, the same value that the Double overload of
     * setDiscountPrice turns back into null.
     */
    public Money getDiscountPriceOrDefault() {
        return m_DiscountPrice == null ? Money.of(-1.0) : m_DiscountPrice;
    }

    public void setDiscountPrice(Money discountPrice) {
        m_DiscountPrice = discountPrice;

        updateSurcharge();
    }

    /**
     * A value of -1 means no discount and stores null; any other value becomes the discount, e.g.
     * 80.0 stores Money.of(80.0).
     */
    public void setDiscountPrice(Double discountPrice) {
        m_DiscountPrice = discountPrice == -1 ? null : Money.of(discountPrice);

        updateSurcharge();
    }

    public String getRemark() {
        return m_Remark;
    }

    public void setRemark(String remark) {
        m_Remark = remark;
    }

    public boolean isSync() {
        return m_Sync;
    }

    public void setSync(boolean sync) {
        m_Sync = sync;
    }

    public int getDatabaseID() {
        return m_DatabaseID;
    }

    public void setDatabaseID(int databaseID) {
        m_DatabaseID = databaseID;
    }

    /**
     * True once a database ID other than zero has been assigned.
     */
    public boolean isSaved() {
        return (getDatabaseID() != 0);
    }

    /**
     * 是否已付款
     *
     * @return boolean
     */
    public boolean isPaid() {
        return m_IsPaid;
    }

    /**
     * 设置是否已付款
     *
     * @param paid boolean
     */
    public void setPaid(boolean paid) {
        m_IsPaid = paid;
    }

    /**
     * 付款金额
     *
     * @return Money
     */
    public Money getPayAmount() {
        return Money.zeroIfNull(m_PayAmount);
    }

    /**
     * 设置付款金额
     *
     * @param payAmount Money
     */
    public void setPayAmount(Money payAmount) {
        m_PayAmount = payAmount;
    }

    public void setPayAmount(Double payAmount) {
        m_PayAmount = Money.of(payAmount);
    }

    /**
     * 付款时间
     *
     * @return String
     */
    public String getPayTime() {
        return m_PayTime;
    }

    /**
     * 设置付款时间
     *
     * @param payTime String
     */
    public void setPayTime(String payTime) {
        m_PayTime = payTime;
    }

    /**
     * 支付方式
     *
     * @return int
     */
    public int getPayType() {
        return m_PayType;
    }

    /**
     * 设置支付方式
     *
     * @param payType int
     */
    public void setPayType(int payType) {
        m_PayType = payType;
    }


    /**
     * Returns a localized name for types 1, 2 and 3 from the current activity's strings; with no
     * current context, or with any other type, it falls back to the stored name.
     */
    public String getPayTypeName() {
        Context context = EasyOrder.getInstance().getCurrentActivityContext();

        // A null context is mapped to -1, which no case matches, so the context is never
        // dereferenced when it is null.
        switch (context == null ? -1 : m_PayType) {
            case 1:
                return context.getString(R.string.payment_cash);
            case 2:
                return context.getString(R.string.payment_alipay);
            case 3:
                return context.getString(R.string.payment_wechat);
        }

        return m_PayTypeName;
    }

    public void setPayTypeName(String payTypeName) {
        m_PayTypeName = payTypeName;
    }

    public int getSerialNum() {
        return m_SerialNum;
    }

    public void setSerialNum(int serialNum) {
        m_SerialNum = serialNum;
    }

    public boolean isUnread() {
        return m_Unread;
    }

    public void setUnread(boolean unread) {
        m_Unread = unread;
    }

    @Override
    public String toString() {
        return "JDDD_Order{" +
                "m_ID='" + m_ID + '\'' +
                ", m_OrderTime='" + m_OrderTime + '\'' +
                ", m_TableCode='" + m_TableCode + '\'' +
                ", m_DeviceCode='" + m_DeviceCode + '\'' +
                ", m_DishList=" + m_DishList +
                ", m_TotalPrice=" + m_TotalPrice +
                ", m_DiscountPrice=" + m_DiscountPrice +
                ", m_Remark='" + m_Remark + '\'' +
                ", m_Sync=" + m_Sync +
                ", m_DatabaseID=" + m_DatabaseID +
                ", m_IsPaid=" + m_IsPaid +
                ", m_PayAmount=" + m_PayAmount +
                ", m_PayTime='" + m_PayTime + '\'' +
                ", m_PayType=" + m_PayType +
                ", m_PayTypeName='" + m_PayTypeName + '\'' +
                ", m_SerialNum=" + m_SerialNum +
                ", m_Unread=" + m_Unread +
                '}';
    }

    /**
     * Sums getTotalPrice of every dish; a null or empty list gives zero.
     */
    private Money calculateTotalPrice() {
        if (m_DishList == null) {
            return Money.zero();
        }

        Money total = Money.zero();

        for (JDDD_Dish dish : m_DishList) {
            total = total.add(dish.getTotalPrice());
        }

        return total;
    }

    /**
     * Recomputes the total from the dishes and, when it replaces the stored value, refreshes the
     * surcharges against it.
     */
    public void updateTotalPrice() {
        Money newTotal = calculateTotalPrice();

        if (m_TotalPrice != newTotal) {
            m_TotalPrice = newTotal;

            updateSurcharge();
        }
    }

    /**
     * Recomputes every ratio-based surcharge as base × ratio × 0.01, where the base is the
     * discount price if one is set, else the total. For example, total 100, discount 80 and ratio
     * 10 give 80 × 10 × 0.01 = 8. Surcharges with a negative ratio keep their amount.
     */
    private void updateSurcharge() {
        Money base = getDiscountPrice() == null ? getTotalPrice() : getDiscountPrice();

        for (JDDD_Surcharge surcharge : m_SurchargeList) {
            if (surcharge.getRatio() >= 0) {
                // 按比例计算附加费金额
                surcharge.setAmount(base.multiply(surcharge.getRatio()).multiply(0.01));
            }
        }
    }

    /**
     * 合并另一个订单
     *
     * @param cOrder 另一个订单
     * @return 是否合并成功
     */
    public boolean merge(JDDD_Order cOrder) {
        return merge(cOrder, null);
    }

    /**
     * 合并另一个订单。
     *
     * @param cOrder 另一个订单
     * @param conflictDishId 用于接收冲突的菜品ID
     * @return 是否合并成功
     */
    public boolean merge(JDDD_Order cOrder, AtomicInteger conflictDishId) {
        // Paid or synced orders on either side are never merged. conflictDishId is set to 0 here,
        // while a dish conflict below sets it to the dish's ID.
        if (isPaid() || cOrder.isPaid() || isSync() || cOrder.isSync()) {
            if (conflictDishId != null) {
                conflictDishId.set(0);
            }

            return false;
        }

        // Dishes are only appended to or replaced in this copy, so existing dishes keep the same
        // index as in m_DishList, which the lookup below relies on.
        List<JDDD_Dish> newDishList = new ArrayList<>(m_DishList);

        // Incoming dishes are matched only against this order's original dishes, not against ones
        // appended earlier in this loop.
        for (JDDD_Dish newDish : cOrder.getDishList()) {
            // 判断是否有相同的菜品
            boolean isDishNew = true;
            for (JDDD_Dish curDish : m_DishList) {
                // A dish with the same ID that isMergeable accepts is either summed into the
                // existing line when it is identical, or ends the merge as a conflict.
                if (curDish.getID() == newDish.getID() && curDish.isMergeable(newDish)) {
                    if (curDish.isIdentical(newDish)) {
                        // 如果菜品完全一致，则更新数量
                        int index = m_DishList.indexOf(curDish);
                        // The entry is copied before its count changes, so m_DishList and its
                        // dishes stay untouched until the merge succeeds. Reading from newDishList
                        // means a second match adds to the already summed copy; e.g. counts 2 here
                        // and 3 incoming give a copy with 5.
                        JDDD_Dish copyDish = new JDDD_Dish(newDishList.get(index));
                        newDishList.set(index, copyDish);

                        copyDish.setCount(newDish.getCount() + copyDish.getCount());

                        // 如果合并，表示不是新菜品
                        isDishNew = false;
                        break;
                    } else {
                        // Returning here leaves this order unchanged, since no field has been
                        // assigned yet.
                        if (conflictDishId != null) {
                            conflictDishId.set(newDish.getID());
                        }

                        return false;
                    }
                }
            }

            // 如果是新菜，将新菜添加到菜单
            if (isDishNew) {
                // The incoming dish object itself is added, not a copy, so after the merge both
                // orders hold the same instance.
                newDishList.add(newDish);
            }
        }

        // The combined total is the sum of both stored totals, not a recalculation from the merged
        // dishes.
        Money totalPrice = m_TotalPrice;
        Money deltaTotalPrice = cOrder.getTotalPrice();
        m_TotalPrice = totalPrice.add(deltaTotalPrice);

        // 合并优惠
        Money discountPrice = getDiscountPrice();
        Money deltaDiscountPrice = cOrder.getDiscountPrice();
        // If either side has a discount, the merged discount sums each side's discount, using that
        // side's total where it has none. For example, totals 100 and 50 with only the second
        // discounted to 40 give a total of 150 and a discount of 140. With no discount on either
        // side it stays null.
        if (deltaDiscountPrice != null || discountPrice != null) {
            m_DiscountPrice = (discountPrice != null ? discountPrice : totalPrice).add(deltaDiscountPrice != null ? deltaDiscountPrice : deltaTotalPrice);
        }

        // 如果备注不是两个默认值的组合，将备注和并置当前订单的备注
        String defValue = StrUtils.defaultRemark(m_Remark);
        // Both remarks are stripped of the default derived from this order's remark before
        // deciding on a separator; the stripped incoming remark is then appended to the unstripped
        // current one.
        String deltaRemark = StrUtils.removeDefaultRemark(cOrder.getRemark(), defValue);
        String origRemark = StrUtils.removeDefaultRemark(m_Remark, defValue);

        // The "; " separator is added only when both stripped remarks have text.
        if (!origRemark.isEmpty() && !deltaRemark.isEmpty()) {
            m_Remark += "; ";
        }

        m_Remark += deltaRemark;

        // 更新订单
        m_DishList = newDishList;

        // 更新附加费
        updateSurcharge();

        return true;
    }

    /**
     * Uses the same condition that merge requires of each order: neither synced nor paid.
     */
    public boolean isEditable() {
        return !isSync() && !isPaid();
    }

    /**
     * 获取交易金额
     *
     * @return Money
     */
    public Money getTxnPrice() {
        // Adds all surcharge amounts to the base price, which is the discount if set, else the
        // total; e.g. total 100, discount 80 and a surcharge of 8 give 88.
        return (getDiscountPrice() == null ? getTotalPrice() : getDiscountPrice()).add(getSurchargeTotal());
    }

    /**
     * Sums the current amount of every surcharge, fixed or ratio-based; an empty list gives zero.
     */
    public Money getSurchargeTotal() {
        Money total = Money.zero();

        for (JDDD_Surcharge surcharge : m_SurchargeList) {
            // 累计
            total = total.add(surcharge.getAmount());
        }

        return total;
    }

    /**
     * Builds one price tag per surcharge; ratio-based ones get their ratio in parentheses,
     * followed by "%", after the name.
     */
    public List<UIUtils.PriceTag> getSurchargePriceTagList() {
        List<UIUtils.PriceTag> tagList = new ArrayList<>();
        for (JDDD_Surcharge surcharge : m_SurchargeList) {
            String name = surcharge.getName();
            if (surcharge.getRatio() >= 0) {
                // 比例附加费，增加比例信息
                name += "(" + StrUtils.normalizePrice(surcharge.getRatio()) + "%)";
            }

            String price = StrUtils.getPriceString(surcharge.getAmount());

            tagList.add(new UIUtils.PriceTag(name, price, true));
        }

        return tagList;
    }

    /**
     * 根据菜品首选ID获取对应菜品的数量
     *
     * @param primaryId int
     * @return int
     */
    public int getDishCount(int primaryId) {
        // Sums counts over every dish whose primary dish ID matches, so several lines of one dish
        // add up; no match gives 0.
        int count = 0;

        for (JDDD_Dish dish : m_DishList) {
            if (primaryId == dish.getPrimaryDishID()) {
                count += dish.getCount();
            }
        }

        return count;
    }

    /**
     * 根据菜品获取本单对应的菜品
     *
     * @param dish JDDD_Dish
     * @return JDDD_Dish
     */
    public JDDD_Dish getDish(JDDD_Dish dish) {
        // Returns the first dish of this order that isIdentical to the given one, or null when
        // none is.
        for (JDDD_Dish curDish : m_DishList) {
            if (dish.isIdentical(curDish)) {
                return curDish;
            }
        }

        return null;
    }

    @Override
    public boolean equals(Object obj) {
        // Self-check
        if (this == obj) return true;

        // Null and class-check
        if (obj == null || getClass() != obj.getClass()) return false;

        JDDD_Order order = (JDDD_Order) obj;

        // 订单信息必须符合
        if (!(getID().equals(order.getID()) &&
                Money.isEqual(getTotalPrice(), order.getTotalPrice()) &&
                Money.isEqual(getDiscountPrice(), order.getDiscountPrice()) && getRemark().equals(order.getRemark()) &&
                getDishList().size() == order.getDishList().size())) {
            return false;
        }

        // 菜品及对应的数量必须符合
        for (JDDD_Dish dish : getDishList()) {
            // Together with the equal list sizes checked above, each dish here must find an
            // identical dish in the other order with the same count.
            JDDD_Dish dish2 = order.getDish(dish);

            if (dish2 == null) {
                return false;
            }

            if (dish.getCount() != dish2.getCount()) {
                return false;
            }
        }

        return true;
    }
}
