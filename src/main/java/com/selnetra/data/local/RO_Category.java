/*
 * Serializable category record holding a number, name, image, mg_no, two int flags and a tag list,
 * each with a getter and setter, plus a toString that lists every field.
 */
package com.selnetra.data.local;

import java.io.Serializable;
import java.util.List;

public class RO_Category implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cat_no;
    private String cat_name1;
    private String cat_img;
    /**
     * mg_no shares its name with the field of the same name in RO_CategoryGroupInfo.
     */
    private String mg_no;
    /**
     * Both flags are ints, stored and returned unchanged; the class gives no meaning to particular
     * values.
     */
    private int priceHidden;//隐藏价格
    private int viewOnly;//只看不点
    private List<RO_Tag> tagList;

    public void setCat_no(String cat_no) {
        this.cat_no = cat_no;
    }

    public String getCat_no() {
        return cat_no;
    }

    public void setCat_name1(String cat_name1) {
        this.cat_name1 = cat_name1;
    }

    public String getCat_name1() {
        return cat_name1;
    }

    public void setCat_img(String cat_img) {
        this.cat_img = cat_img;
    }

    public String getCat_img() {
        return cat_img;
    }

    public void setMg_no(String mg_no) {
        this.mg_no = mg_no;
    }

    public String getMg_no() {
        return mg_no;
    }

    public int getPriceHidden() {
        return priceHidden;
    }

    public void setPriceHidden(int priceHidden) {
        this.priceHidden = priceHidden;
    }

    public int getViewOnly() {
        return viewOnly;
    }

    public void setViewOnly(int viewOnly) {
        this.viewOnly = viewOnly;
    }

    public List<RO_Tag> getTagList() {
        return tagList;
    }

    public void setTagList(List<RO_Tag> tagList) {
        this.tagList = tagList;
    }

    /**
     * Prints every field, with tagList rendered through the list's own toString, which calls each
     * RO_Tag's toString.
     */
    @Override
    public String toString() {
        return "RO_Category{" +
                "cat_no='" + cat_no + '\'' +
                ", cat_name1='" + cat_name1 + '\'' +
                ", cat_img='" + cat_img + '\'' +
                ", mg_no='" + mg_no + '\'' +
                ", priceHidden=" + priceHidden +
                ", viewOnly=" + viewOnly +
                ", tagList=" + tagList +
                '}';
    }

}
