/*
 * Plain holder for one surcharge line: a name, an amount and a rate, with nothing here tying amt
 * to rate.
 */
package com.selnetra.http.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One surcharge of a WebOrder; rate below 0 means a fixed amount.
 */
public class WebOrderSurcharge implements Serializable {

    private String name;
    private BigDecimal amt;
    /**
     * A float keeps rate in binary floating point, unlike the exact BigDecimal amt.
     */
    private float rate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getAmt() {
        return amt;
    }

    public void setAmt(BigDecimal amt) {
        this.amt = amt;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    @Override
    public String toString() {
        return "WebOrderSurcharge{" +
                "name='" + name + '\'' +
                ", amt=" + amt +
                ", rate=" + rate +
                '}';
    }
}
