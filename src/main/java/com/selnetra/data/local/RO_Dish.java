/*
 * Holds one serializable menu item: identifiers, two names, four float prices, four text fields, a
 * unit, five pairs of image strings, two descriptions, a supply flag and a partner number. The
 * class declares no setters, so the copy constructor is the only shown code that fills fields, and
 * all other access is through getters or toString.
 */
package com.selnetra.data.local;

import java.io.Serializable;

public class RO_Dish  implements Serializable {
	/**
	 * Java compares this value with the one stored in a serialized stream, so changing it makes
	 * earlier serialized RO_Dish data fail to deserialize with InvalidClassException.
	 */
	private static final long	serialVersionUID	= 1399446L;

    /** 菜品编号 */
	private String mi_no;

    /** 菜品名称 */
	private String mi_name1;

    /** 菜品名称2 */
	private String mi_name2;

    /** 类别编号 */
	private String cat_no;

	private String ig_no;

	private String ii_flag;

	/**
	 * price1 to price4 are separate float slots; float cannot hold most decimal amounts exactly,
	 * for example 0.1f is stored as about 0.100000001.
	 */
	private float price1;

	private float price2;

	private float price3;

	private float price4;

	private String mi_pdes1;

	private String mi_pdes2;

	private String mi_pdes3;

	private String mi_pdes4;

	private int is_mprice;

    /** 单位 */
	private String unit;

    /** 菜品大图 */
	private String mi_bimg;

    /** 菜品小图 */
	private String mi_simg;

    /** 菜品大图 */
	private String mi_bimg1;

    /** 菜品小图 */
	private String mi_simg1;

    /** 菜品大图 */
	private String mi_bimg2;

    /** 菜品小图 */
	private String mi_simg2;

    /** 菜品大图 */
	private String mi_bimg3;

    /** 菜品小图 */
	private String mi_simg3;

    /** 菜品大图 */
	private String mi_bimg4;

    /** 菜品小图 */
	private String mi_simg4;

	private String mi_descript;

	private String mi_descript2;

	private boolean no_supply;

	private String partner_no;

	/**
	 * Leaves every field at its Java default: strings null, prices 0.0, is_mprice 0 and no_supply
	 * false.
	 */
	public RO_Dish() {	}

	/** Copies every field. */
	public RO_Dish(RO_Dish old) {
		// Shallow field-by-field copy; the String fields are immutable, so the copy shares no
		// mutable state with old, and a null old throws NullPointerException on this first read.
		this.mi_no = old.mi_no;
		this.mi_name1 = old.mi_name1;
		this.mi_name2 = old.mi_name2;
		this.cat_no = old.cat_no;
		this.ig_no = old.ig_no;
		this.ii_flag = old.ii_flag;
		this.price1 = old.price1;
		this.price2 = old.price2;
		this.price3 = old.price3;
		this.price4 = old.price4;
		this.mi_pdes1 = old.mi_pdes1;
		this.mi_pdes2 = old.mi_pdes2;
		this.mi_pdes3 = old.mi_pdes3;
		this.mi_pdes4 = old.mi_pdes4;
		this.is_mprice = old.is_mprice;
		this.unit = old.unit;
		this.mi_bimg = old.mi_bimg;
		this.mi_simg = old.mi_simg;
		this.mi_bimg1 = old.mi_bimg1;
		this.mi_simg1 = old.mi_simg1;
		this.mi_bimg2 = old.mi_bimg2;
		this.mi_simg2 = old.mi_simg2;
		this.mi_bimg3 = old.mi_bimg3;
		this.mi_simg3 = old.mi_simg3;
		this.mi_bimg4 = old.mi_bimg4;
		this.mi_simg4 = old.mi_simg4;
		this.mi_descript = old.mi_descript;
		this.mi_descript2 = old.mi_descript2;
		// Any new field must also be copied here, or copies silently lose it.
		this.no_supply = old.no_supply;
		this.partner_no = old.partner_no;
	}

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

	/**
	 * Returned as the raw int, with no mapping to a boolean.
	 */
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

	/**
	 * Returns false for any instance whose flag was never set, including one built by the no-arg
	 * constructor.
	 */
	public boolean isNo_supply() {
		return no_supply;
	}

	@Override
	public String toString() {
		// Prints all 30 fields, though not in declaration order; a null string prints inside the
		// quotes, for example mi_name2='null'.
		return "RO_Dish{" +
				"mi_no='" + mi_no + '\'' +
				", mi_name1='" + mi_name1+ '\'' +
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
