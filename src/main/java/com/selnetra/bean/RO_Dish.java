/*
 * Holds one dish's data: a number, two names, category and stock codes, an item type, four float
 * prices with four matching text fields, an int flag, a unit, five pairs of large and small image
 * references, two descriptions, a partner code and a supply flag. Within the class only the copy
 * constructor assigns fields, and there are no setters, so any other filling happens outside this
 * class. Getters return the stored values unchanged, and toString prints all thirty fields. The
 * class is Serializable, so instances can be written out and read back while serialVersionUID
 * stays the same.
 */
package com.selnetra.bean;

import java.io.Serializable;

public class RO_Dish implements Serializable{

    /**
     * Fixed stream version id: if it changes, data serialized under the old value can no longer be
     * deserialized and fails with InvalidClassException, so change it only when the stored form is
     * meant to break.
     */
    private static final long serialVersionUID = 1399446L;

    private String mi_no;
    private String mi_name1;
    private String mi_name2;

    private String cat_no;
    private String ig_no;  //库存代码

    private String ii_flag; //菜单项目类型
    /**
     * Prices are float, so a value such as 12.30 is held only approximately and shows as 12.3 in
     * toString; each price is 0.0 when nothing sets it.
     */
    private float price1; //售价1
    private float price2; //售价2
    private float price3; //售价3
    private float price4; //售价4
    private String mi_pdes1;
    private String mi_pdes2;
    private String mi_pdes3;
    private String mi_pdes4;
    /**
     * An int rather than a boolean; it defaults to 0, and nothing in this class interprets its
     * value.
     */
    private int is_mprice;

    private String unit;

    private String mi_bimg; //大图片
    private String mi_simg; //小图片
    private String mi_bimg1; //大图片1
    private String mi_simg1; //小图片1
    private String mi_bimg2; //大图片2
    private String mi_simg2; //小图片2
    private String mi_bimg3; //大图片3
    private String mi_simg3; //小图片3
    private String mi_bimg4; //大图片4
    private String mi_simg4; //小图片4

    private String mi_descript;

    //附加属性
    private String mi_descript2;
    private String partner_no; //合作商

    /**
     * Defaults to false under the no-argument constructor, so isNo_supply returns false unless the
     * flag is filled in or copied from a dish where it is true.
     */
    private boolean no_supply;

    /**
     * Leaves every field at its Java default: Strings null, the four prices 0.0, is_mprice 0 and
     * no_supply false.
     */
    public RO_Dish(){}

    /**
     * Copies field by field, and a null dish throws NullPointerException. no_supply is copied too,
     * so a copy keeps the source's availability. The copied Strings are immutable, so sharing
     * their references keeps the copy independent. A new field must be added here and in toString.
     */
    public RO_Dish(RO_Dish dish){
        this.mi_no = dish.mi_no;
        this.mi_name1 = dish.mi_name1;
        this.mi_name2 = dish.mi_name2;

        this.cat_no = dish.cat_no;
        this.ig_no = dish.ig_no;

        this.ii_flag = dish.ii_flag;
        this.price1 = dish.price1;
        this.price2 = dish.price2;
        this.price3 = dish.price3;
        this.price4 = dish.price4;
        this.mi_pdes1 = dish.mi_pdes1;
        this.mi_pdes2 = dish.mi_pdes2;
        this.mi_pdes3 = dish.mi_pdes3;
        this.mi_pdes4 = dish.mi_pdes4;
        this.is_mprice = dish.is_mprice;

        this.unit = dish.unit;

        this.mi_bimg = dish.mi_bimg;
        this.mi_simg = dish.mi_simg;
        this.mi_bimg1 = dish.mi_bimg1;
        this.mi_simg1 = dish.mi_simg1;
        this.mi_bimg2 = dish.mi_bimg2;
        this.mi_simg2 = dish.mi_simg2;
        this.mi_bimg3 = dish.mi_bimg3;
        this.mi_simg3 = dish.mi_simg3;
        this.mi_bimg4 = dish.mi_bimg4;
        this.mi_simg4 = dish.mi_simg4;

        this.mi_descript = dish.mi_descript;

        this.mi_descript2 = dish.mi_descript2;
        this.partner_no = dish.partner_no;

        this.no_supply = dish.no_supply;
    }

    /**
     * Like every getter in the class, returns the field with no check or conversion, so a dish
     * built with the no-argument constructor gives null here.
     */
    public String getMi_no() {
        return mi_no;
    }

    public String getMi_name1() {
        return mi_name1;
    }

    public String getIg_no() {
        return ig_no;
    }

    public String getIi_flag() {
        return ii_flag;
    }

    public float getPrice1() {
        return price1;
    }

    public float getPrice2() {
        return price2;
    }

    public float getPrice3() {
        return price3;
    }

    public float getPrice4() {
        return price4;
    }

    public String getMi_pdes1() {
        return mi_pdes1;
    }

    public String getMi_pdes2() {
        return mi_pdes2;
    }

    public String getMi_pdes3() {
        return mi_pdes3;
    }

    public String getMi_pdes4() {
        return mi_pdes4;
    }

    public int getIs_mprice() {
        return is_mprice;
    }

    public String getUnit() {
        return unit;
    }

    public String getMi_bimg() {
        return mi_bimg;
    }

    public String getMi_simg() {
        return mi_simg;
    }

    public String getMi_bimg1() {
        return mi_bimg1;
    }

    public String getMi_simg1() {
        return mi_simg1;
    }

    public String getMi_bimg2() {
        return mi_bimg2;
    }

    public String getMi_simg2() {
        return mi_simg2;
    }

    public String getMi_bimg3() {
        return mi_bimg3;
    }

    public String getMi_simg3() {
        return mi_simg3;
    }

    public String getMi_bimg4() {
        return mi_bimg4;
    }

    public String getMi_simg4() {
        return mi_simg4;
    }

    public String getMi_descript() {
        return mi_descript;
    }

    public String getCat_no() {
        return cat_no;
    }

    public String getMi_name2() {
        return mi_name2;
    }

    public String getMi_descript2() {
        return mi_descript2;
    }

    public String getPartner_no() {
        return partner_no;
    }

    public boolean isNo_supply() {
        return no_supply;
    }

    @Override
    public String toString() {
        // Prints the fields in a different order from their declarations: ii_flag comes before
        // ig_no, and price2 to price4 come after the images. A null String prints as the text
        // null, for example mi_name2='null', and floats use Float.toString form, such as
        // price1=0.0.
        return "RO_Dish{" +
                "mi_no='" + mi_no + '\'' +
                ", mi_name1='" + mi_name1 + '\'' +
                ", mi_name2='" + mi_name2 + '\'' +
                ", cat_no='" + cat_no + '\'' +
                ", ii_flag='" + ii_flag + '\'' +
                ", ig_no='" + ig_no + '\'' +
                ", price1=" + price1 +
                ", unit='" + unit + '\'' +
                ", mi_descript='" + mi_descript + '\'' +
                ", mi_bimg='" + mi_bimg + '\'' +
                ", mi_simg='" + mi_simg + '\'' +
                ", mi_bimg1='" + mi_bimg1 + '\'' +
                ", mi_simg1='" + mi_simg1 + '\'' +
                ", mi_bimg2='" + mi_bimg2 + '\'' +
                ", mi_simg2='" + mi_simg2 + '\'' +
                ", mi_bimg3='" + mi_bimg3 + '\'' +
                ", mi_simg3='" + mi_simg3 + '\'' +
                ", mi_bimg4='" + mi_bimg4 + '\'' +
                ", mi_simg4='" + mi_simg4 + '\'' +
                ", price2=" + price2 +
                ", price3=" + price3 +
                ", price4=" + price4 +
                ", mi_pdes1='" + mi_pdes1 + '\'' +
                ", mi_pdes2='" + mi_pdes2 + '\'' +
                ", mi_pdes3='" + mi_pdes3 + '\'' +
                ", mi_pdes4='" + mi_pdes4 + '\'' +
                ", is_mprice=" + is_mprice +
                ", mi_descript2='" + mi_descript2 + '\'' +
                ", partner_no='" + partner_no + '\'' +
                ", no_supply=" + no_supply +
                '}';
    }
}
