/*
 * Serializable taste option with a hot flag, an id, a name and a float price, all public and
 * copyable.
 */
package com.selnetra.data.local;

import java.io.Serializable;

public class RO_Taste implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * 是否辣味口味
	 */
	public int hot;

	/**
	 * 口味编号
	 */
	public String kw_id;

	/**
	 * 口味名称
	 */
	public String kw_name;

	/**
	 * 口味价格
	 */
	public float price;

	public RO_Taste(){}

	public RO_Taste(RO_Taste old){
		this.hot = old.hot;
		this.kw_id = old.kw_id;
		this.kw_name = old.kw_name;
		this.price = old.price;
	}

	@Override
	public String toString() {
		// Only the name is printed, so two tastes with equal names look identical.
		return kw_name;
	}
}
