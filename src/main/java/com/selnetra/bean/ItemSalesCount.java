/*
 * Pairs an item id with its sales count as a serializable, mutable value. toString prints both
 * fields, e.g. ItemSalesCount{m_ItemId=7, m_SalesCount=3}.
 */
package com.selnetra.bean;

import java.io.Serializable;

public class ItemSalesCount implements Serializable 
{
	private static final long serialVersionUID= 1L;
	private int m_ItemId;
	private int m_SalesCount;

	/**
	 * Both values must be supplied, since there is no no-argument constructor.
	 */
	public ItemSalesCount(int itemId, int salesCount) 
	{
		this.m_ItemId = itemId;
		this.m_SalesCount= salesCount;
	}
	
	public int getItemId() {
		return m_ItemId;
	}
	
	public void setItemId(int itemId) {
		this.m_ItemId = itemId;
	}
	
	public int getSalesCount() {
		return m_SalesCount;
	}
	
	public void setSalesCount(int salesCount) {
		this.m_SalesCount = salesCount;
	}

	@Override
	public String toString() {
		return "ItemSalesCount{" +
				"m_ItemId=" + m_ItemId +
				", m_SalesCount=" + m_SalesCount +
				'}';
	}
}
