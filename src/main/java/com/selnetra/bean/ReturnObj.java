/*
 * Response holder with a code, a text field and a list of Order_sub entries.
 */
package com.selnetra.bean;

import java.util.List;

/****************************************************
	返回信息
 ***************************************************/
public class ReturnObj {

	public int code;
	public String what;
	public List<Order_sub> ret;
	
}
