/*
 * Holds one order: its dishes, surcharges, prices, whole-order remark, and payment and sync state.
 * It converts to and from Order_sub. Surcharge amounts are derived: updateSurcharge recomputes
 * each ratio-based entry from the discount price, or from the total when the discount is negative.
 * It runs whenever the total, the discount or the surcharge list changes through their setters.
 * The dish and surcharge setters rebuild their lists from per-item copies. merge folds another
 * unpaid, unsynced order into this one, adding counts of identical dishes and summing the prices.
 */
package com.selnetra.bean;

import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JDDD_Order  implements Serializable {
	private static final long serialVersionUID = 1399L;

	private String m_ID;           // 订单id，一个order对应０～多个dish
	private String m_OrderTime;    // 点餐时间
	private String m_TableCode;    // 桌号
	private String m_DeviceCode;    // 设备号
	private List<JDDD_Dish> m_DishList = new ArrayList<>();  // 一个order对应多个dish, 内有所有点餐信息
	private List<JDDD_Surcharge> m_SurchargeList = new ArrayList<>();
	private float m_TotalPrice;   // dish累计总价
	private float m_DiscountPrice = -1;     // 折扣后的价格，optional. 如果无折扣值应设为-1，而不是0。因为0指全订单免费
	private String m_Remark = "";            // 整单备注

	private boolean m_Sync;   				// isOrderUploaded
	private int m_DatabaseID;				// only for database operation
	private boolean m_IsPaid;               // 此订单是否支付
	private float m_PayAmount;              // 总支付价格
	private String m_PayTime = "";          // 支付时间
	private int m_PayType;                  // 支付方式类型
	private String m_PayTypeName = "";      // 支付方式名称
	private int m_SerialNum;                // 订单流水号
	private boolean m_Unread;               // 是否为未读新单

	public JDDD_Order() {
	}

	/** 由Order_sub转换过来  */
	public JDDD_Order(Order_sub order1) {
		this();

		setID(order1.getDishOrderNO());
		setOrderTime(order1.getTimeForAdd());
		setTotalPrice(order1.getTotalPrice());
		setTableCode(order1.getTableNumber());
		setDeviceCode(order1.getStringUDID());
		setDiscountPrice(order1.getDiscountPrice());
		setRemark( order1.getRemark());

		setPaid(order1.getIsPaid() == 1);
		setPayAmount(order1.getPayAmount());
		setPayTime(order1.getPayTime());
		setPayType(order1.getPayType());
		setPayTypeName(order1.getPayTypeName());

		List<Dish_sub> dishListArray = order1.getDishListArray();
 		List<JDDD_Dish> list = new ArrayList<>();
		if (dishListArray != null) {
			for (Dish_sub dish : dishListArray) {
				JDDD_Dish d = new JDDD_Dish(dish);
				list.add(d);
			}
		}
		setDishList(list);

		// Assigned directly rather than through setSurchargeList, so the amounts stay as received
		// and are not recomputed; sync, database ID, serial number and unread keep their defaults.
		m_SurchargeList = new ArrayList<>();
		List<JDDD_Surcharge> surchargeList = order1.getSurchargeList();
		if (surchargeList != null) {
			for (JDDD_Surcharge s : surchargeList) {
				JDDD_Surcharge scg = new JDDD_Surcharge(s);
				m_SurchargeList.add(scg);
			}
		}
	}

	/**
	 * setSurchargeList is called last, so its updateSurcharge sees the final total and discount;
	 * the earlier setTotalPrice and setDiscountPrice calls recompute over the still-empty field
	 * list.
	 */
	public JDDD_Order(JDDD_Order order) {
		this();

		setID(order.getID());
		setOrderTime(order.getOrderTime());
		setTotalPrice(order.getTotalPrice());
		setTableCode(order.getTableCode());
		setDeviceCode(order.getDeviceCode());
		setDiscountPrice(order.getDiscountPrice());
		setRemark(order.getRemark());
		setDishList(order.getDishList());
		setSync(order.isSync());
		setDatabaseID(order.getDatabaseID());

		setPaid(order.isPaid());
		setPayAmount(order.getPayAmount());
		setPayTime(order.getPayTime());
		setPayType(order.getPayType());
		setPayTypeName(order.getPayTypeName());
        setSerialNum(order.getSerialNum());
		setUnread(order.isUnread());

		setSurchargeList(order.getSurchargeList());
	}

	public String getID() {
		return m_ID;
	}

	public void setID(String id) {
		m_ID = id;
	}

	public String getOrderTime() {
		return m_OrderTime;
	}

	public void setOrderTime(String orderTime) {
		m_OrderTime = orderTime;
	}

	public List<JDDD_Dish> getDishList() {
		return m_DishList;
	}

    public void setDishList(List<JDDD_Dish> dishList) {
	    // A null argument leaves an empty list, never null; each entry is a new JDDD_Dish from its
	    // copy constructor.
	    m_DishList = new ArrayList<>();
		if(dishList == null) return;
		for (JDDD_Dish dish : dishList) {
			JDDD_Dish copy = new JDDD_Dish(dish);
			m_DishList.add(copy);
		}
	}

	public List<JDDD_Surcharge> getSurchargeList() {
		return m_SurchargeList;
	}

	public void setSurchargeList(List<JDDD_Surcharge> surchargeList) {
		// As with dishes, null gives an empty list; the copied ratio-based amounts are then
		// recomputed from this order's current price.
		m_SurchargeList = new ArrayList<>();
		if(surchargeList == null) return;
		for (JDDD_Surcharge source : surchargeList) {
			JDDD_Surcharge copy = new JDDD_Surcharge(source);
			m_SurchargeList.add(copy);
		}
		updateSurcharge();
	}

	public void setTableCode(String tableCode) {
		m_TableCode = tableCode;
	}

	public String getTableCode() {
		return m_TableCode;
	}

    public void setTotalPrice(float totalPrice) {
        m_TotalPrice = totalPrice;
	    updateSurcharge();
	}

    public float getTotalPrice() {
		return m_TotalPrice;
	}

	public void setDeviceCode(String deviceCode) {
		m_DeviceCode = deviceCode;
	}

	public String getDeviceCode() {
		return m_DeviceCode;
	}

	public float getDiscountPrice() {
		return m_DiscountPrice;
	}

	public void setDiscountPrice(float discountPrice) {
		m_DiscountPrice = discountPrice;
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

	public void setDatabaseID(int id) {
		m_DatabaseID = id;
	}

	/**
	 * The default database ID of 0 means the order has not been stored.
	 */
	public boolean isSaved() {
		return getDatabaseID() != 0;
	}

	public boolean isPaid() {
		return m_IsPaid;
	}

	public void setPaid(boolean paid) {
		m_IsPaid = paid;
	}

	public float getPayAmount() {
		return m_PayAmount;
	}

	public void setPayAmount(float payAmount) {
		m_PayAmount = payAmount;
	}

	public String getPayTime() {
		return m_PayTime;
	}

	public void setPayTime(String time) {
		m_PayTime = time;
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

	public void setPayTypeName(String name) {
		m_PayTypeName = name;
	}

	public int getSerialNum() {
		return m_SerialNum;
	}

	public void setSerialNum(int id) {
		m_SerialNum = id;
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
	 * Sums each dish's own total; an empty list gives 0.
	 */
	private float calculateTotalPrice() {
		if (m_DishList == null) return 0;
		float total = 0;
		for (JDDD_Dish dish : m_DishList) {
			total += dish.getTotalPrice();
		}
		return total;
	}

	/**
	 * Surcharges are recomputed only when the summed dish total differs from the stored total.
	 */
	public void updateTotalPrice() {
		float total = calculateTotalPrice();
		if (m_TotalPrice != total) {
			m_TotalPrice = total;
			updateSurcharge();
		}
	}

	private void updateSurcharge() {
		// A discount of 0 is a real price (free order), so only a negative value falls back to the
		// total.
		float price = getDiscountPrice() < 0 ? getTotalPrice() : getDiscountPrice();
		for (JDDD_Surcharge entry : m_SurchargeList) {
			// Fixed surcharges (negative ratio) keep their amount; e.g. price 100 with ratio 10
			// gives 100 * 10 * 0.01 = 10, passed to CommonUtils.round with 2.
			if (entry.getRatio() >= 0) {
				entry.setAmount(CommonUtils.round(price * entry.getRatio() * 0.01f, 2));
			}
		}
	}

	public boolean merge(JDDD_Order other) {
		// Paid or synced orders, on either side, are never merged.
		if (isPaid() || other.isPaid() || isSync() || other.isSync()) return false;

		// Changes are built in this separate list, so any return false before the field
		// assignments below leaves this order untouched.
		List<JDDD_Dish> list = new ArrayList<>(m_DishList);  // shallow copy
		for (JDDD_Dish d2 : other.getDishList()) {
			boolean dishMerged = false;
			for (JDDD_Dish d1 : m_DishList) {
				// At most one matching dish per incoming dish; a same-ID mergeable dish that is
				// not identical makes the whole merge fail.
				if (d1.getID() == d2.getID() && d1.isMergeable(d2)) {
					if (d1.isIdentical(d2)) {
						// merge
						JDDD_Dish copy = new JDDD_Dish(list.get(m_DishList.indexOf(d1)));
						copy.setCount(copy.getCount() + d2.getCount());
						list.set(m_DishList.indexOf(d1), copy);
					} else { // NO merge
						return false;
					}
					dishMerged = true;
					break;
				}
			}
			// Unmatched dishes from the other order are added as the same objects.
			if(!dishMerged) {
				list.add(d2);
			}
		}

		// All merge done. Now merge other fields
		float totalPrice = this.m_TotalPrice + other.getTotalPrice();
		float p1 = this.m_DiscountPrice;
		float p2 = other.getDiscountPrice();
		// Summed only if either side has a discount; the side without one counts at its total,
		// e.g. totals 50 and 30 with a discount of 25 on the second give a discount of 75 and a
		// total of 80.
		if(p2 != -1 || p1 != -1) {
			p1 = p1 != -1 ? p1 : this.m_TotalPrice;
			p2 = p2 != -1 ? p2 : other.getTotalPrice();
			this.m_DiscountPrice = p1 + p2;
		}
		this.m_TotalPrice = totalPrice;

		String defRemark = StrUtils.defaultRemark(m_Remark);
		String r2 = StrUtils.removeDefaultRemark(other.getRemark(), defRemark);
		String r1 = StrUtils.removeDefaultRemark(m_Remark, defRemark);
		// The "; " separator goes in only when both remarks, stripped of the default remark, are
		// non-empty; the other order's stripped remark is then appended.
		if(!r1.isEmpty() && !r2.isEmpty()) {
			m_Remark += "; ";  // append a separator
		}
		m_Remark += r2;

		m_DishList = list;
		// Ratio surcharges follow the merged price.
		updateSurcharge();
		return true;
	}

	public boolean isEditable() {
		return !isSync() && !isPaid();
	}

	/**
	 * Payable amount: discount price, or the total when there is no discount, plus all surcharge
	 * amounts; e.g. total 80, no discount and surcharges of 8 give 88.
	 */
	public float getTxnPrice() {
		return (getDiscountPrice() < 0 ? getTotalPrice() : getDiscountPrice()) + getSurchargeTotal();
	}

	public float getSurchargeTotal() {
		float total = 0;
		for (JDDD_Surcharge surcharge : m_SurchargeList) {
			total += surcharge.getAmount();
		}
		return total;
	}

	/**
	 * Ratio-based entries show their percentage after the name, e.g. "Service(10%)"; fixed ones
	 * show the name alone.
	 */
	public List<UIUtils.PriceTag> getSurchargePriceTagList() {
		List<UIUtils.PriceTag> list = new ArrayList<>();
		for (JDDD_Surcharge surcharge : m_SurchargeList) {
			String name = surcharge.getName();
			if(surcharge.getRatio() >= 0) {
				name += "(" + StrUtils.normalizePrice(surcharge.getRatio()) + "%)";
			}
			String str = StrUtils.getPriceString(surcharge.getAmount());
			list.add(new UIUtils.PriceTag(name, str, true));
		}
		return list;
	}

	/**
	 * Several entries may share one primary dish ID, so their counts are added together.
	 */
	public int getDishCount(int primaryDishID) {
		int count = 0;
		for (JDDD_Dish dish : m_DishList) {
			if (primaryDishID == dish.getPrimaryDishID()) {
				count += dish.getCount();
			}
		}
		return count;
	}

	/**
	 * Returns the first dish for which isIdentical holds, or null.
	 */
	public JDDD_Dish getDish(JDDD_Dish d1) {
		for (JDDD_Dish d2 : m_DishList) {
			if(d1.isIdentical(d2))
				return d2;
		}
		return null;
	}
}
