/*
 * A named surcharge on an order; its ratio is a percentage of the order price, and a negative
 * ratio marks a fixed amount. The default constructor gives an empty name, an amount of 0 and
 * ratio -1 (fixed). JDDD_Order recomputes the amount only for ratio-based entries.
 */
package com.selnetra.bean;

import java.io.Serializable;

public class JDDD_Surcharge  implements Serializable {
	private static final long serialVersionUID = 1L;

	private String m_Name;
	private float m_Amount;        // Actual surcharge amount
	private float m_Ratio;        // percentage of the order price; < 0 means a fixed amount

	public JDDD_Surcharge() {
		m_Name = "";
		m_Amount = 0;
		m_Ratio = -1;
	}


	/**
	 * Field-by-field copy, used by JDDD_Order and Order_sub so that each list holds its own
	 * instances.
	 */
	public JDDD_Surcharge(JDDD_Surcharge source) {
		m_Name = source.getName();
		m_Amount = source.getAmount();
		m_Ratio = source.getRatio();
	}

	public String getName() {
		return m_Name;
	}

	public void setName(String name) {
		m_Name = name;
	}

	public float getAmount() {
		return m_Amount;
	}

	public void setAmount(float amount) {
		m_Amount = amount;
	}

	public float getRatio() {
		return m_Ratio;
	}

	public void setRatio(float ratio) {
		m_Ratio = ratio;
	}

	@Override
	public String toString() {
		return "JDDD_Surcharge{" +
				"m_Name='" + m_Name + '\'' +
				", m_Amount=" + m_Amount +
				", m_Ratio=" + m_Ratio +
				'}';
	}
}
