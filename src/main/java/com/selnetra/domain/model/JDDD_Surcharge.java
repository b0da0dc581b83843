/*
 * Holds one surcharge line of an order: a name, an amount and a ratio. A ratio of zero or more
 * marks a percentage surcharge whose amount the owning JDDD_Order recomputes, and a negative ratio
 * marks a fixed amount.
 */
package com.selnetra.domain.model;

import com.selnetra.core.model.Money;

import java.io.Serializable;

/**
 * 附加费模型
 */
public class JDDD_Surcharge implements Serializable {
    private static final long serialVersionUID = 1L;

    private float m_Ratio;
    private String m_Name;
    private Money m_Amount;

    public JDDD_Surcharge() {
        m_Name = "";
        m_Amount = Money.zero();
        // A ratio of -1 makes a new surcharge a fixed amount until a ratio is set.
        m_Ratio = -1;
    }

    /**
     * Copies name, amount and ratio, with a missing amount read as zero through getAmount.
     */
    public JDDD_Surcharge(JDDD_Surcharge cSurcharge) {
        m_Name = cSurcharge.getName();
        m_Amount = cSurcharge.getAmount();
        m_Ratio = cSurcharge.getRatio();
    }

    public String getName() {
        return m_Name;
    }

    public void setName(String mName) {
        m_Name = mName;
    }

    public Money getAmount() {
        return Money.zeroIfNull(m_Amount);
    }

    public void setAmount(Money mAmount) {
        m_Amount = mAmount;
    }

    public void setAmount(double mAmount) {
        m_Amount = Money.of(mAmount);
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
