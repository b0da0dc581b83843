/*
 * A serializable taste option tied to a category by cat_no, with its own number, text and extra
 * amount. It is built only by copying another instance.
 */
package com.selnetra.bean;

import java.io.Serializable;

public class RO_CategoryTaste  implements Serializable{
    private static final long serialVersionUID = 1L;

    private String cat_no;
    private String kw_no;
    private String kw_nr;
    private float kw_amount; // dish more price

    public RO_CategoryTaste(RO_CategoryTaste taste) {
        cat_no = taste.getCat_no();
        kw_amount = taste.getKw_amount();
        kw_no = taste.getKw_no();
        kw_nr = taste.getKw_nr();
    }

    public String getCat_no() {
        return cat_no;
    }

    public String getKw_no() {
        return kw_no;
    }

    public String getKw_nr() {
        return kw_nr;
    }

    public float getKw_amount() {
        return kw_amount;
    }

    /**
     * Returns only kw_nr, so anything showing this object as a string shows that text.
     */
    @Override
    public String toString() {
        return kw_nr;
    }
}
