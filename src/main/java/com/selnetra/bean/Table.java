/*
 * Describes a table by its number and an integer is_on value; the fields are public and also have
 * accessors.
 */
package com.selnetra.bean;

public class Table {

	public String table_no;
	public int is_on;
	public String getTable_no() {
		return table_no;
	}
	public void setTable_no(String table_no) {
		this.table_no = table_no;
	}
	public int getIs_on() {
		return is_on;
	}
	public void setIs_on(int is_on) {
		this.is_on = is_on;
	}
	
}
