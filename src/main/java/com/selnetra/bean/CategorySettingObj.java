/*
 * Holds a category's settings as a serializable value, either empty or built from a JDDD_Category.
 * The settings are visibility, multi-select, the price display flags, list view, a display name
 * and a list of linked dish ids. The copying constructor converts the category's linked dish
 * collection into a list, and it stores an empty display name when that name equals the category
 * name. equals(CategorySettingObj) compares the hidden, multi-select and both price-visibility
 * flags, then the display name, then the linked dish ids without regard to their order.
 */
package com.selnetra.bean;

import com.selnetra.core.utils.CollectionUtils;
import com.selnetra.domain.model.JDDD_Category;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Structure of category settings.
 */
 
public class CategorySettingObj implements Serializable
{
	private static final long serialVersionUID = 1L;

	private boolean m_Hidden;
	private boolean m_MultiSelectable;
	private boolean m_AllPriceVisible;
	private boolean m_PriceTypeVisible;
	private boolean m_ListViewOnly;
	private boolean m_ListPriceHidden;
	private String m_DisplayName;
	/**
	 * Null until set; the setter stores the list reference passed in.
	 */
	private ArrayList<Integer> m_LinkedDishList;
	
	public CategorySettingObj()
	{
		// Only multi-select defaults to true; the other flags keep Java's false default, and the
		// display name and dish list stay null.
		this.m_MultiSelectable = true;
	}

	public CategorySettingObj(JDDD_Category category)
	{
		this.setHidden(category.isHidden());
		this.setMultiSelectable(category.isMultiSelectable());
		this.setAllPriceVisible(category.isAllPriceVisible());
		this.setPriceTypeVisible(category.isPriceTypeVisible());
		this.setListViewOnly(category.isListViewOnly());
		this.setListPriceHidden(category.isListPriceHidden());
		// The result of CollectionUtils.linkedSetToArray is stored directly as this object's list.
		this.setLinkedDishList(CollectionUtils.linkedSetToArray(category.getLinkedDishList()));
		// An empty string marks a display name equal to the category name. For example, name
		// "Drinks" with display name "Drinks" stores "", while display name "Cold Drinks" is kept.
		// getName() must not return null, or this line throws NullPointerException.
		if (category.getName().equals(category.getDisplayName())) {
			this.m_DisplayName = "";
		} else {
			this.m_DisplayName = category.getDisplayName();
		}
	}

	public boolean isHidden() {
		return m_Hidden;
	}

	public void setHidden(boolean m_Hidden) {
		this.m_Hidden = m_Hidden;
	}

	public boolean isMultiSelectable() {
		return m_MultiSelectable;
	}

	public void setMultiSelectable(boolean m_MultiSelectable) {
		this.m_MultiSelectable = m_MultiSelectable;
	}

	public boolean isAllPriceVisible() {
		return m_AllPriceVisible;
	}

	public void setAllPriceVisible(boolean m_AllPriceVisible) {
		this.m_AllPriceVisible = m_AllPriceVisible;
	}

	public boolean isPriceTypeVisible() {
		return m_PriceTypeVisible;
	}

	public void setPriceTypeVisible(boolean m_PriceTypeVisible) {
		this.m_PriceTypeVisible = m_PriceTypeVisible;
	}

	public boolean isListPriceHidden() {
		return m_ListPriceHidden;
	}

	public void setListPriceHidden(boolean m_ListPriceHidden) {
		this.m_ListPriceHidden = m_ListPriceHidden;
	}

	public boolean isListViewOnly() {
		return m_ListViewOnly;
	}

	public void setListViewOnly(boolean m_ListViewOnly) {
		this.m_ListViewOnly = m_ListViewOnly;
	}

	public String getDisplayName() {
		return m_DisplayName;
	}

	public void setDisplayName(String m_DisplayName) {
		this.m_DisplayName = m_DisplayName;
	}

	public ArrayList<Integer> getLinkedDishList() {
		return m_LinkedDishList;
	}

	public void setLinkedDishList(ArrayList<Integer> m_LinkedDishList) {
		this.m_LinkedDishList = m_LinkedDishList;
	}

	/**
	 * This method takes a CategorySettingObj, so it overloads Object.equals; calls through an
	 * Object reference still use identity. The argument must be non-null.
	 */
	public boolean equals(CategorySettingObj obj) {
		if (m_Hidden == obj.m_Hidden && m_MultiSelectable == obj.m_MultiSelectable
				&& m_AllPriceVisible == obj.m_AllPriceVisible && m_PriceTypeVisible == obj.m_PriceTypeVisible
				&& Objects.equals(m_DisplayName, obj.m_DisplayName)) {
			// With both lists present, they match when their sizes are equal and every id in this
			// list appears in the other. For example, [1,2,3] and [3,1,2] match, but [1,2] and
			// [1,3] do not.
			if (m_LinkedDishList != null && obj.m_LinkedDishList != null) {
				if (m_LinkedDishList.size() != obj.m_LinkedDishList.size()) {
					return false;
				}
				for (int dishId : m_LinkedDishList) {
					boolean found = false;
					for (int otherDishId : obj.m_LinkedDishList) {
						if (dishId == otherDishId) {
							found = true;
							break;
						}
					}
					if (!found) {
						return false;
					}
				}
				return true;
			} else {
				// When either list is null, the two match only if both are null.
				return m_LinkedDishList == obj.m_LinkedDishList;
			}
		} else {
			return false;
		}
	}
}
