/*
 * Mutable record of one surcharge entry: an id, an on/off flag, a display name, a surcharge type
 * and a rate, with a toString for logging.
 */
package com.selnetra.bean;

public class SurchargeSetting {

	/**
	 * These are the values meant for m_Type, and new settings start with the fixed type.
	 */
	public static final int SURCHARGE_TYPE_FIX = 0;		// 固定加收
	public static final int SURCHARGE_TYPE_RATIO = 1;	// 比率加收

	private int m_Id = 0;
	private boolean m_IsOn = false;
	private String m_Name = "";
	private int m_Type = SURCHARGE_TYPE_FIX;
	/**
	 * The rate is a float stored as given, and setRate applies no range check.
	 */
	private float m_Rate = 0.0f;

	public int getId() {
		return m_Id;
	}

	public void setId(int m_Id) {
		this.m_Id = m_Id;
	}

	public boolean isOn() {
		return m_IsOn;
	}

	public void setIsOn(boolean m_IsOn) {
		this.m_IsOn = m_IsOn;
	}

	public String getName() {
		return m_Name;
	}

	public void setName(String m_Name) {
		this.m_Name = m_Name;
	}

	public int getType() {
		return m_Type;
	}

	public void setType(int m_Type) {
		this.m_Type = m_Type;
	}

	public float getRate() {
		return m_Rate;
	}

	public void setRate(float m_Rate) {
		this.m_Rate = m_Rate;
	}

	@Override
	public String toString() {
		return "SurchargeSetting{" +
				"m_Id=" + m_Id +
				", m_IsOn=" + m_IsOn +
				", m_Name='" + m_Name + '\'' +
				", m_Type=" + m_Type +
				", m_Rate=" + m_Rate +
				'}';
	}
}
