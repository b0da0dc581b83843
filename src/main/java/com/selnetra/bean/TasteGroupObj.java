/*
 * Describes a group of taste options attached to a dish: ids, sequence, name, a list of TasteObj
 * entries and the selection rules (enabled, required, multi-select, maximum selections). validate
 * enforces those rules by rewriting the selected flags of the contained TasteObj items in place.
 * The other members only hold values.
 */
package com.selnetra.bean;

import java.util.Iterator;
import java.util.List;

public class TasteGroupObj {
	private int m_Id = 0;
	private int m_DishId = 0;
	private int m_Seq = 0;
	private String m_Name = "";
	/**
	 * Null until set, and validate treats a null list and an empty list alike by returning without
	 * changes.
	 */
	private List<TasteObj> m_TasteList = null;
	private boolean m_Enabled = false;
	private boolean m_Required = false;
	/**
	 * When false, validate caps selections at one regardless of m_MaxSelect.
	 */
	private boolean m_MultiSelectable = true;
	/**
	 * Zero (the default) or any negative value means no upper limit when multi-select is on,
	 * because validate trims only when the cap is positive.
	 */
	private int m_MaxSelect = 0;

	public TasteGroupObj() {

	}

	public TasteGroupObj(int dishId, int seq, String name) {
		this();

		m_DishId = dishId;
		m_Seq = seq;
		m_Name = name;
	}

	public int getId() {
		return m_Id;
	}

	public void setId(int m_Id) {
		this.m_Id = m_Id;
	}

	public int getDishId() {
		return m_DishId;
	}

	public void setDishId(int m_DishId) {
		this.m_DishId = m_DishId;
	}

	public int getSeq() {
		return m_Seq;
	}

	public void setSeq(int m_Seq) {
		this.m_Seq = m_Seq;
	}

	public String getName() {
		return m_Name;
	}

	public void setName(String m_Name) {
		this.m_Name = m_Name;
	}

	public List<TasteObj> getTasteList() {
		return m_TasteList;
	}

	public void setTasteList(List<TasteObj> m_TasteList) {
		this.m_TasteList = m_TasteList;
	}

	public boolean isEnabled() {
		return m_Enabled;
	}

	public void setEnabled(boolean m_EnableMultiSelect) {
		this.m_Enabled = m_EnableMultiSelect;
	}

	public boolean isRequired() {
		return m_Required;
	}

	public void setRequired(boolean m_Required) {
		this.m_Required = m_Required;
	}

	public boolean isMultiSelectable() {
		return m_MultiSelectable;
	}

	public void setMultiSelectable(boolean multiSelectable) {
		this.m_MultiSelectable = multiSelectable;
	}

	public int getMaxSelect() {
		return m_MaxSelect;
	}

	public void setMaxSelect(int m_MaxSelect) {
		this.m_MaxSelect = m_MaxSelect;
	}

	/**
	 * Call after selection flags change. It first makes sure a required group has a selection,
	 * then clears extra selections in list order.
	 */
	public void validate() {
		if (m_TasteList == null || m_TasteList.isEmpty())
			return;

		// a required group must have at least one selected taste
		if (m_Required) {
			// The loop stops at the first selected taste, so selectedCount ends as 0 or 1. It only
			// answers whether any taste is selected.
			int selectedCount = 0;
			for (TasteObj taste : m_TasteList) {
				if (taste.isSelected()) {
					selectedCount++;
					break;
				}
			}
			// A required group with nothing chosen gets its first taste selected. This runs before
			// trimming, so the default counts toward the cap.
			if (selectedCount == 0)
				m_TasteList.get(0).setSelected(true);
		}

		// deselect tastes beyond the allowed selection count
		int selectedCount = 0;
		// Example: with multi-select on, max 2 and tastes 0, 2 and 3 selected, tastes 0 and 2 stay
		// selected and 3 is cleared. With multi-select off, only the earliest selected taste
		// stays.
		int maxSelect = m_MultiSelectable ? m_MaxSelect : 1;
		if (maxSelect > 0) {
			Iterator<TasteObj> it = m_TasteList.iterator();
			while(it.hasNext()) {
				TasteObj taste = it.next();
				if (taste.isSelected()) {
					if (selectedCount >= maxSelect)
						taste.setSelected(false);
					else
						selectedCount++;
				}
			}
		}
	}

	@Override
	public String toString() {
		return "TasteGroupObj{" +
				"m_Id=" + m_Id +
				", m_DishId=" + m_DishId +
				", m_Seq=" + m_Seq +
				", m_Name='" + m_Name + '\'' +
				", m_TasteList=" + m_TasteList +
				", m_Enabled=" + m_Enabled +
				", m_Required=" + m_Required +
				", m_MultiSelectable=" + m_MultiSelectable +
				", m_MaxSelect=" + m_MaxSelect +
				'}';
	}
}
