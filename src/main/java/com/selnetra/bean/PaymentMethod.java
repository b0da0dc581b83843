/*
 * A payment method entry with an ID, a numeric type, a sort number, an on/off flag and a display
 * name. It has only plain accessors. toString prints the sort number under the label m_Sequence.
 */
package com.selnetra.bean;

public class PaymentMethod {

	private int m_Id;
	private int m_Type;          // 支付方式类型
	private int m_Seq;           // 排序号
	private boolean m_IsOn;             // 是否开启
	private String  m_Name;             // 自定义显示名称

	public int getId() {
		return m_Id;
	}

	public void setId(int id) {
		m_Id = id;
	}

	public int getType() {
		return m_Type;
	}

	public void setType(int type) {
		m_Type = type;
	}

	public int getSeq() {
		return m_Seq;
	}

	public void setSeq(int seq) {
		m_Seq = seq;
	}

	public boolean isOn() {
		return m_IsOn;
	}

	public void setOn(boolean on) {
		m_IsOn = on;
	}

	public String getName() {
		return m_Name;
	}

	public void setName(String name) {
		m_Name = name;
	}

	@Override
	public String toString() {
		return "PaymentMethod{" +
				"m_Id=" + m_Id +
				", m_Type=" + m_Type +
				", m_Sequence=" + m_Seq +
				", m_IsOn=" + m_IsOn +
				", m_Name='" + m_Name + '\'' +
				'}';
	}
}
