/*
 * Groups a list of Order_sub records with an account and a device string.
 */
package com.selnetra.bean;

import java.util.List;

public class OrdersObj {


	public String m_StringAccount;
	public List<Order_sub> data;
	
	public String m_StringUDID;

}
