/*
 * Flat, serializable form of an order that mirrors JDDD_Order under other field names. It is built
 * from a JDDD_Order and is turned back into one by JDDD_Order's Order_sub constructor. Paid state
 * is stored as an int, 1 for paid and 0 otherwise. The dishes become Dish_sub entries, and the
 * surcharges are copied as JDDD_Surcharge instances.
 */
package com.selnetra.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Order_sub implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private float m_TotalPrice;  // dish累计总价
	private String m_StringAccount; // 用户帐号
	private String m_TimeForAdd;
	private String m_TableNumber; // 桌号
	private List<Dish_sub> m_DishListArray; // 点餐list
	private List<JDDD_Surcharge> m_SurchargeList;
	private String m_DishOrderNO;
	private String m_StringUDID; //设备号
	private float m_DiscountPrice;        // 折扣后的价格，optional. 如果无折扣值应设为-1，而不是0。因为0指全订单免费
	private String m_StringRemark;        // 整单备注

	/**
	 * 1 when paid, 0 otherwise; JDDD_Order reads only the value 1 as paid.
	 */
	private int m_IsPaid;
	private float m_PayAmount;
	private String m_PayTime = "";
	private int m_PayType;
	private String m_PayTypeName = "";


	/**
	 * The account is not set here and stays null until setStringAccount; sync, database ID, serial
	 * number and unread are not carried over.
	 */
	public Order_sub(JDDD_Order order) {
		this.m_TotalPrice = order.getTotalPrice();
		this.m_TimeForAdd = order.getOrderTime();
		this.m_TableNumber = order.getTableCode();
		this.m_DishOrderNO = order.getID();
		this.m_StringUDID = order.getDeviceCode();
		this.m_DiscountPrice = order.getDiscountPrice();
		this.m_StringRemark = order.getRemark();
		this.setIsPaid(order.isPaid() ? 1 : 0);
		this.setPayAmount(order.getPayAmount());
		this.setPayTime(order.getPayTime());
		this.setPayType(order.getPayType());
		this.setPayTypeName(order.getPayTypeName());
		// A null dish list on the source still gives an empty list here.
		this.m_DishListArray = new ArrayList<Dish_sub>();
		List<JDDD_Dish> dd_list = order.getDishList();
		if(dd_list!=null) {
			for (JDDD_Dish dish : dd_list) {
				Dish_sub dish_sub = new Dish_sub(dish);
				this.m_DishListArray.add(dish_sub);
			}
		}

		// Surcharges keep their stored amounts; nothing is recomputed in this class.
		this.m_SurchargeList = new ArrayList<>();
		List<JDDD_Surcharge> surchargeList = order.getSurchargeList();
		if(surchargeList != null) {
			for (JDDD_Surcharge s : surchargeList) {
				JDDD_Surcharge scg = new JDDD_Surcharge(s);
				m_SurchargeList.add(scg);
			}
		}
	}

	public float getTotalPrice() {
		return m_TotalPrice;
	}



	public void setTotalPrice(float m_TotalPrice) {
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



	public List<Dish_sub> getDishListArray() {
		return m_DishListArray;
	}



	/**
	 * Stores the given list itself, without copying.
	 */
	public void setDishListArray(List<Dish_sub> m_DishListArray) {
		this.m_DishListArray = m_DishListArray;
	}

	public List<JDDD_Surcharge> getSurchargeList() {
		return m_SurchargeList;
	}

	/**
	 * Stores the given list itself, without copying.
	 */
	public void setSurchargeList(List<JDDD_Surcharge> list) {
		m_SurchargeList = list;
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

	public float getDiscountPrice() {
		return m_DiscountPrice;
	}

	public void setDiscountPrice(float price) {
		m_DiscountPrice = price;
	}

	public String getRemark() {
		return m_StringRemark;
	}

	public void setRemark(String remark) {
		m_StringRemark = remark;
	}

	public int getIsPaid() {
		return m_IsPaid;
	}

	public void setIsPaid(int val) {
		m_IsPaid = val;
	}

	public float getPayAmount() {
		return m_PayAmount;
	}

	public void setPayAmount(float val) {
		m_PayAmount = val;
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
}
