/*
 * Plain holder for one chosen spec: its id, display name and extra price, set and read through
 * getters and setters with no checks.
 */
package com.selnetra.http.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One taste (spec) chosen for a WebOrderItem.
 */
public class WebOrderItemSpec implements Serializable {

    /**
     * spec_id is a String, unlike the int item_id of WebOrderItem.
     */
    private String spec_id;
    private String spec_name;
    private BigDecimal spec_price;

    public String getSpec_id() {
        return spec_id;
    }

    public void setSpec_id(String spec_id) {
        this.spec_id = spec_id;
    }

    public String getSpec_name() {
        return spec_name;
    }

    public void setSpec_name(String spec_name) {
        this.spec_name = spec_name;
    }

    public BigDecimal getSpec_price() {
        return spec_price;
    }

    public void setSpec_price(BigDecimal spec_price) {
        this.spec_price = spec_price;
    }

    @Override
    public String toString() {
        return "WebOrderItemSpec{" +
                "spec_id='" + spec_id + '\'' +
                ", spec_name='" + spec_name + '\'' +
                ", spec_price=" + spec_price +
                '}';
    }
}
