/*
 * Serializable record of a group's number, name and int order, read through getters only and
 * printed by toString; nothing in the class assigns its fields.
 */
package com.selnetra.data.local;

import java.io.Serializable;

public class RO_CategoryGroupInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String mg_no;
	private String mg_name;
	private int    mg_order;
	
	public String getMg_no() {
		return mg_no;
	}
	public String getMg_name() {
		return mg_name;
	}
	public int getMg_order() {
		return mg_order;
	}

	@Override
	public String toString() {
		return "RO_CategoryGroupInfo [mg_no=" + mg_no + ", mg_name="
				+ mg_name + ", mg_order=" + mg_order + "]";
	}
	
	
}
