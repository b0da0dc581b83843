/*
 * A serializable menu category record with a number, name, image, group number and tag list. Two
 * int flags hold whether prices are hidden and whether it is view only. The field names follow the
 * snake_case keys of the data, and toString prints all the fields, including the tags.
 */
package com.selnetra.bean;

import java.io.Serializable;
import java.util.List;

public class RO_Category  implements Serializable{ 
	private static final long serialVersionUID = 1L;
	
	private String cat_no;
	private String cat_name1;
	private String cat_img;
	private String mg_no;
	/**
	 * Kept as an int, not a boolean; no meaning for specific values is set in this class.
	 */
	private int priceHidden;
	private int viewOnly;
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

	/**
	 * Holds the given list itself, without copying.
	 */
	public void setTagList(List<RO_Tag> tagList) {
		this.tagList = tagList;
	}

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
