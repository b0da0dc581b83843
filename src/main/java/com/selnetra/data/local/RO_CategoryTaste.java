package com.selnetra.data.local;

import java.io.Serializable;

// 口味
public class RO_CategoryTaste implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * cat_no str 菜品类别id, kw_no str 口味ID, kw_nr str  口味名称, kw_amount float 口味价格
	 * 
	 */
	
	private String    cat_no;
	private String    kw_no;
	private String    kw_nr;
	private float     kw_amount;

	/**
	 * The only constructor copies another taste, so there is no no-argument constructor. Passing
	 * null throws NullPointerException.
	 */
	public RO_CategoryTaste( RO_CategoryTaste taste) {
		super();
		this.cat_no      = taste.getCat_no();//分类
		this.kw_amount   = taste.getKw_amount();//价格
		this.kw_no       = taste.getKw_no();//口味
		this.kw_nr       = taste.getKw_nr();//名称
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
	 * Returns only the name, so string conversion shows just kw_nr, or null when it is unset.
	 */
	@Override
	public String toString() {
		return kw_nr;
	}

	
}
