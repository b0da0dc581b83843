/*
 * Serializable wrapper holding one list of WebOrderItemSpec entries under the field name
 * spec_item, with a getter, setter and toString.
 */
package com.selnetra.http.bean;

import java.io.Serializable;
import java.util.List;

public class WebOrderItemSpecList implements Serializable {

    /**
     * Null until setSpec_item is called.
     */
    private List<WebOrderItemSpec> spec_item;

    public List<WebOrderItemSpec> getSpec_item() {
        return spec_item;
    }

    public void setSpec_item(List<WebOrderItemSpec> spec_item) {
        this.spec_item = spec_item;
    }

    @Override
    public String toString() {
        return "WebOrderItemList{" +
                "spec_item=" + spec_item +
                '}';
    }

}
