/*
 * Holds a category's display settings as a serializable value: item and menu display modes,
 * whether menu descriptions are shown, and a landscape and a portrait size scale. The no-argument
 * constructor fills every field with a fixed default, while the other constructor copies each
 * value from a JDDD_Category through the setters.
 */
package com.selnetra.bean;

import com.selnetra.constant.ConstantsValue;
import com.selnetra.domain.model.JDDD_Category;

import java.io.Serializable;

/**
 * Structure of category display settings.
 */
 
public class CategoryDisplaySettingObj implements Serializable { 

	private static final long serialVersionUID = 1L;

	private int m_ItemDisplayMode;
	private int m_MenuDisplayMode;
	private boolean m_DisplayMenuDesc;
	private int m_SizeScale;
	private int m_SizeScalePortrait;

	// Constructor
	public CategoryDisplaySettingObj()
	{
		// Both display modes start at the same global-settings constant, and description display
		// starts as true.
		this.m_ItemDisplayMode = ConstantsValue.DISPLAY_MODE_GLOBAL_SETTINGS;
		this.m_MenuDisplayMode = ConstantsValue.DISPLAY_MODE_GLOBAL_SETTINGS;
		this.m_DisplayMenuDesc = true;
		// The landscape and portrait scales start at the same global-settings value and can be set
		// independently afterwards.
		this.m_SizeScale = ConstantsValue.DISPLAY_SCALE_SIZE_GLOBAL_SETTINGS;
		this.m_SizeScalePortrait = ConstantsValue.DISPLAY_SCALE_SIZE_GLOBAL_SETTINGS;
	}

	// Constructor
	public CategoryDisplaySettingObj(JDDD_Category category)
	{
		// The category must be non-null; each value is copied as it is, with no range check.
		this.setItemDisplayMode(category.getItemDisplayMode());
		this.setMenuDisplayMode(category.getMenuDisplayMode());
		this.setDisplayMenuDesc(category.isDisplayMenuDesc());
		this.setSizeScale(category.getSizeScale());
		this.setSizeScalePortrait(category.getSizeScalePortrait());
	}

	public int getItemDisplayMode() {
		return m_ItemDisplayMode;
	}

	public void setItemDisplayMode(int m_ItemDisplayMode) {
		this.m_ItemDisplayMode = m_ItemDisplayMode;
	}

	public int getMenuDisplayMode() {
		return m_MenuDisplayMode;
	}

	public void setMenuDisplayMode(int m_MenuDisplayMode) {
		this.m_MenuDisplayMode = m_MenuDisplayMode;
	}

	public boolean isDisplayMenuDesc() {
		return m_DisplayMenuDesc;
	}

	public void setDisplayMenuDesc(boolean m_DisplayMenuDesc) {
		this.m_DisplayMenuDesc = m_DisplayMenuDesc;
	}

	public int getSizeScale() {
		return m_SizeScale;
	}

	public void setSizeScale(int m_SizeScale) {
		this.m_SizeScale = m_SizeScale;
	}

	public int getSizeScalePortrait() {
		return m_SizeScalePortrait;
	}

	public void setSizeScalePortrait(int m_SizeScalePortrait) {
		this.m_SizeScalePortrait = m_SizeScalePortrait;
	}
}
