/*
 * Serializable holder for one dish line within an order: category, id, image, name, quantity,
 * chosen tastes, price kind, price and remark, each reached through a plain getter and setter. The
 * nested Taste class describes one selected taste with its own price.
 */
package com.selnetra.data.local;

import java.io.Serializable;
import java.util.List;

public class OrderDish_sub implements Serializable {

	private static final long serialVersionUID = 1L;
	private String m_StringCatNO;
	private String m_StringId;
	private String m_StringImage;
	private String m_StringName;
	private int m_Number;

	/**
	 * The setter and getter pass the list reference through without copying, so changes the caller
	 * makes to the list show in this object.
	 */
	private List<Taste> m_ArrayKouwei;
	private int m_StringPriceKind;

	private float m_Price;
	private String m_StringRemark;

	public int getNumber() {
		return m_Number;
	}

	public void setNumber(int number) {
		this.m_Number = number;
	}

	public String getStringRemark() {
		return m_StringRemark;
	}

	public void setStringRemark(String StringRemark) {
		this.m_StringRemark = StringRemark;
	}

	public String getStringImage() {
		return m_StringImage;
	}

	public void setStringImage(String stringImage) {
		this.m_StringImage = stringImage;
	}

	public String getStringCatNO() {
		return m_StringCatNO;
	}

	public void setStringCatNO(String stringCatNO) {
		this.m_StringCatNO = stringCatNO;
	}

	public String getStringName() {
		return m_StringName;
	}

	public void setStringName(String stringName) {
		this.m_StringName = stringName;
	}

	public List<Taste> getArrayKouwei() {
		return m_ArrayKouwei;
	}

	public void setArrayKouwei(List<Taste> arrayKouwei) {
		this.m_ArrayKouwei = arrayKouwei;
	}

	public int getStringPriceKind() {
		return m_StringPriceKind;
	}

	public void setStringPriceKind(int stringPriceKind) {
		this.m_StringPriceKind = stringPriceKind;
	}

	public float getPrice() {
		return m_Price;
	}

	public void setPrice(float price) {
		this.m_Price = price;
	}

	public String getStringId() {
		return m_StringId;
	}

	public void setStringId(String stringId) {
		this.m_StringId = stringId;
	}

	/**
	 * Static nested and Serializable, so tastes are written along with their dish line when it is
	 * serialized. The fields are public and also exposed through accessors.
	 */
	public static class Taste implements Serializable {
		public String kw_id;
		public String kw_name;
		/**
		 * Price of this taste option, kept apart from the dish line's m_Price.
		 */
		public float price;
		public int hot;

		public String getKw_id() {
			return kw_id;
		}
		public void setKw_id(String kw_id) {
			this.kw_id = kw_id;
		}
		public String getKw_name() {
			return kw_name;
		}
		public void setKw_name(String kw_name) {
			this.kw_name = kw_name;
		}
		public float getPrice() {
			return price;
		}
		public void setPrice(float price) {
			this.price = price;
		}
		public int getHot() {
			return hot;
		}
		public void setHot(int hot) {
			this.hot = hot;
		}
	}
}
