/*
 * Plain holder for one dish line: menu id, name, count, unit price, line subtotal and chosen
 * specs. Nothing here derives one value from another.
 */
package com.selnetra.http.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * One dish line of a WebOrder.
 */
public class WebOrderItem implements Serializable {

    private int item_id;
    private String item_name;
    private int count;
    private BigDecimal item_price;
    /**
     * subtotal is stored as given and is not computed from item_price and count. It has a setter
     * but no getter, so in this class only serialization and toString read it.
     */
    private BigDecimal subtotal;
    private WebOrderItemSpecList spec_list;

    public int getItem_id() {
        return item_id;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public BigDecimal getItem_price() {
        return item_price;
    }

    public void setItem_price(BigDecimal item_price) {
        this.item_price = item_price;
    }

    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public WebOrderItemSpecList getSpec_list() {
        return spec_list;
    }

    public void setSpec_list(WebOrderItemSpecList spec_list) {
        this.spec_list = spec_list;
    }

    @Override
    public String toString() {
        return "WebOrderItem{" +
                "item_id=" + item_id +
                ", item_name='" + item_name + '\'' +
                ", count=" + count +
                ", item_price=" + item_price +
                ", subtotal=" + subtotal +
                ", spec_list=" + spec_list +
                '}';
    }
}
