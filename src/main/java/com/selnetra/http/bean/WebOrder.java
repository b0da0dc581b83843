/*
 * Plain holder of one order's values, filled through setters, with the dish lines and surcharges
 * nested in item_list and surcharge_list. No field is checked or derived here, so total holds
 * whatever the caller sets and is not computed from the lines or surcharges.
 */
package com.selnetra.http.bean;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * An order as one tablet posts it to another tablet's local server (Gson, snake_case names).
 */
public class WebOrder implements Serializable {

    /**
     * With Gson's default naming, each field name here is the JSON key it maps to, so renaming a
     * field changes the key that is sent or read.
     */
    private String order_id;
    private String table_id;
    private String pad_id;
    private String remarks;
    /**
     * BigDecimal keeps the amount as exact decimal digits, unlike the double total of CloudOrder.
     */
    private BigDecimal total;
    private WebOrderItemList item_list;
    private WebOrderSurchargeList surcharge_list;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getTable_id() {
        return table_id;
    }

    public void setTable_id(String table_id) {
        this.table_id = table_id;
    }

    /**
     * pad_id has a setter but no getter; within this class only serialization and toString read
     * it.
     */
    public void setPad_id(String pad_id) {
        this.pad_id = pad_id;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public WebOrderItemList getItem_list() {
        return item_list;
    }

    public void setItem_list(WebOrderItemList item_list) {
        this.item_list = item_list;
    }

    public WebOrderSurchargeList getSurcharge_list() {
        return surcharge_list;
    }

    public void setSurcharge_list(WebOrderSurchargeList surcharge_list) {
        this.surcharge_list = surcharge_list;
    }

    @Override
    public String toString() {
        return "WebOrder{" +
                "order_id='" + order_id + '\'' +
                ", table_id='" + table_id + '\'' +
                ", pad_id='" + pad_id + '\'' +
                ", remarks='" + remarks + '\'' +
                ", total=" + total +
                ", item_list=" + item_list +
                ", surcharge_list=" + surcharge_list +
                '}';
    }
}
