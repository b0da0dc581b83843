/*
 * Serializable wrapper holding one list of WebOrderSurcharge entries, reached through
 * getSurcharges and setSurcharges and printed by toString.
 */
package com.selnetra.http.bean;

import java.io.Serializable;
import java.util.List;

public class WebOrderSurchargeList implements Serializable {

    /**
     * Null until setSurcharges is called.
     */
    private List<WebOrderSurcharge> surcharges;

    public List<WebOrderSurcharge> getSurcharges() {
        return surcharges;
    }

    public void setSurcharges(List<WebOrderSurcharge> surcharges) {
        this.surcharges = surcharges;
    }

    @Override
    public String toString() {
        return "WebOrderSurchargeList{" +
                "surcharges=" + surcharges +
                '}';
    }

}
