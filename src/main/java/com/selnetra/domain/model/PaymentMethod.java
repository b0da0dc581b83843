/*
 * Holds one payment method's ID, type, sequence, on flag and name, with a plain getter and setter
 * for each and no logic of its own.
 */
package com.selnetra.domain.model;

public class PaymentMethod {
    private int m_Id;
    private int m_Type;
    private int m_Seq;
    private boolean m_IsOn;
    private String m_Name;

    public int getId() {
        return m_Id;
    }

    public void setId(int mID) {
        m_Id = mID;
    }

    public int getType() {
        return m_Type;
    }

    public void setType(int mType) {
        m_Type = mType;
    }

    public int getSeq() {
        return m_Seq;
    }

    public void setSeq(int mSequence) {
        m_Seq = mSequence;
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

    public void setName(String mName) {
        m_Name = mName;
    }

    @Override
    public String toString() {
        // The m_Seq field is printed under the label m_Sequence rather than under its field name.
        return "PaymentMethod{" +
                "m_Id=" + m_Id +
                ", m_Type=" + m_Type +
                ", m_Sequence=" + m_Seq +
                ", m_IsOn=" + m_IsOn +
                ", m_Name='" + m_Name + '\'' +
                '}';
    }
}
