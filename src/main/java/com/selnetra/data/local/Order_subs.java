/*
 * Groups Order_sub records with an account and UDID in public fields.
 */
package com.selnetra.data.local;

import java.util.List;

public class Order_subs {
    public String m_StringAccount;
	public String m_StringUDID;
	public List<Order_sub> data;
}
