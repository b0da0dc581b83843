/*
 * Holds one dish's supply status as public mutable fields: price, no-supply and hidden flags,
 * video playability, a maximum submit quantity, editable-price settings and display text.
 * equals(DishSupplyObj) compares every field, using Objects.equals for the strings so that null
 * matches null.
 */
package com.selnetra.bean;

import java.io.Serializable;
import java.util.Objects;

/**
 * Structure of dish supply status.
 */

public class DishSupplyObj implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Starts at -1 until a price is assigned.
	 */
	public 	float 	p_price = -1;
	public 	boolean 	no_supply;		// Item supply status, true represents no supply for the dish.
	public  boolean  m_IsHidden;
	public  boolean  m_VideoPlayable;
	public  int      m_MaxSubmitQuantity;
	public  boolean  m_IsEditablePrice;
	public  String   m_EditablePriceName;
	public  String   m_DisplayName;
	public  String   m_DisplayDesc;

	public boolean equals(DishSupplyObj obj) {
		// Price is compared with float ==, so both prices must be exactly the same value; the
		// argument must be non-null.
		return p_price == obj.p_price
				&& no_supply == obj.no_supply
				&& m_IsHidden == obj.m_IsHidden
				&& m_VideoPlayable == obj.m_VideoPlayable
				&& m_MaxSubmitQuantity == obj.m_MaxSubmitQuantity
				&& m_IsEditablePrice == obj.m_IsEditablePrice
				&& Objects.equals(m_EditablePriceName, obj.m_EditablePriceName)
				&& Objects.equals(m_DisplayName, obj.m_DisplayName)
				&& Objects.equals(m_DisplayDesc, obj.m_DisplayDesc);
	}
}
