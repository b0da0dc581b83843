/*
 * Serializable wrapper around a single list of WebOrderItem entries, exposed through a getter and
 * setter and printed by toString.
 */
package com.selnetra.http.bean;

import java.io.Serializable;
import java.util.List;

public class WebOrderItemList implements Serializable {

    /**
     * Null until setItem is called.
     */
    private List<WebOrderItem> item;

    public List<WebOrderItem> getItem() {
        return item;
    }

    public void setItem(List<WebOrderItem> item) {
        this.item = item;
    }

    @Override
    public String toString() {
        return "WebOrderItemList{" +
                "item=" + item +
                '}';
    }

}
