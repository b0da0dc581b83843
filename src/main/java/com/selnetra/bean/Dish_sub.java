/*
 * Holds one ordered dish in serializable form, filled in one step by the constructor from a
 * JDDD_Dish and then read or changed through plain getters and setters. The dish's numeric ids are
 * kept here as strings.
 */
package com.selnetra.bean;

import java.io.Serializable;
import java.util.List;

public class Dish_sub implements Serializable
{
	private static final long serialVersionUID = 1L;
	private int m_Number;
	/* getter and setter methods */
	public int getNumber() {
		return m_Number;
	}
	public void setNumber(int number) {
		this.m_Number = number;
	}

	private String m_StringRemark;
	public String getStringRemark() {
		return m_StringRemark;
	}
	public void setStringRemark(String stringRemark) {
		this.m_StringRemark = stringRemark;
	}

	private String m_StringImage;
	public String getStringImage() {
		return m_StringImage;
	}
	public void setStringImage(String stringImage) {
		this.m_StringImage = stringImage;
	}

	private String m_StringCatNO;
	public String getStringCatNO() {
		return m_StringCatNO;
	}
	public void setStringCatNO(String stringCatNO) {
		this.m_StringCatNO = stringCatNO;
	}

	private String m_StringName;
	public String getStringName() {
		return m_StringName;
	}
	public void setStringName(String stringName) {
		this.m_StringName = stringName;
	}

	/**
	 * Taste entries for the dish; the constructor stores the list the dish returns without copying
	 * it.
	 */
	private List<KWObj> m_ArrayKouwei;
	public List<KWObj> getArrayKouwei() {
		return m_ArrayKouwei;
	}
	public void setArrayKouwei(List<KWObj> arrayKouwei) {
		this.m_ArrayKouwei = arrayKouwei;
	}

	private int m_StringPriceKind;
	public int getStringPriceKind() {
		return m_StringPriceKind;
	}
	public void setStringPriceKind(int stringPriceKind) {
		this.m_StringPriceKind = stringPriceKind;
	}

	private float m_Price;
	public float getPrice() {
		return m_Price;
	}
	public void setPrice(float price) {
		this.m_Price = price;
	}

	private String m_StringId;
	public String getStringId() {
		return m_StringId;
	}
	public void setStringId(String stringId) {
		this.m_StringId = stringId;
	}

	/**
	 * With no no-argument constructor, every instance starts from a JDDD_Dish; the category id and
	 * dish id become decimal strings, so a category id of 12 is stored as "12".
	 */
	public Dish_sub(JDDD_Dish dish){
		m_Number = dish.getCount();
		m_StringRemark = dish.getDescription();
		m_StringImage=dish.getThumbnailName();
		m_StringCatNO=String.valueOf(dish.getCategoryID());
		m_StringName=dish.getName();
		m_ArrayKouwei=dish.getTasteList();
		// The price kind is set to 0 here whatever the dish holds.
		m_StringPriceKind=0;
		// The price taken is the dish's subtotal price.
		m_Price=dish.getSubtotalPrice();
		m_StringId=String.valueOf(dish.getID());
	}

}
