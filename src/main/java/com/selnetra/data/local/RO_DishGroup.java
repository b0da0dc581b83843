/*
 * Ties one category number and name to its list of RO_Dish items and its list of RO_CategoryTaste
 * entries, exposed only through getters.
 */
package com.selnetra.data.local;

import java.io.Serializable;
import java.util.List;

public class RO_DishGroup implements Serializable {
	private static final long serialVersionUID = 1399001L;

	/** 类别编号 */
	private String cat_no;

	/** 类别名称 */
	private String cat_name1;

	/** 菜品 */
	private List<RO_Dish> menu_items;

	/**口味*/
	private List<RO_CategoryTaste> cykw_lst;

	public String getCat_no() {
		return cat_no;
	}

	public String getCat_name() {
		return cat_name1;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made by callers alter this group.
	 */
	public List<RO_Dish> getMenu_items() {
		return menu_items;
	}

	public List<RO_CategoryTaste> getCykw_lst() {
		return cykw_lst;
	}
}
