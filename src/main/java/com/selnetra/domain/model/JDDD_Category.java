/*
 * Wraps a stored category record as a serializable model for display. The constructor first sets
 * defaults, then copies the id, name, image, tags and the price-hidden and view-only flags from
 * the record. The display settings (item mode, menu mode and size scale) start at a "global
 * settings" value. Their one-argument getters return the caller's fallback until a specific value
 * is set. Tags are copied into new RO_Tag objects. A non-empty linked dish set overrides the
 * all-dishes-tagged flag.
 */
package com.selnetra.domain.model;

import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.data.local.RO_Category;
import com.selnetra.data.local.RO_Tag;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 分类类
 *
 */
public class JDDD_Category implements Serializable {
	private int m_Id;
	private String m_Name;
	private String m_ImageName;
	private List<RO_Tag> m_TagList;
	private boolean m_Hidden;
	private boolean m_MultiSelectable;
	private boolean m_PriceHidden;
	private boolean m_ViewOnly;
	private boolean m_ListPriceHidden;
	private boolean m_ListViewOnly;
	private boolean m_AllDishesTagged;
	/**
	 * Both display modes start at DISPLAY_MODE_GLOBAL_SETTINGS, which the resolving getters treat
	 * as "use the caller's default".
	 */
	private int m_ItemDisplayMode;
	private int m_MenuDisplayMode;
	private boolean m_DisplayMenuDesc;
	private int m_SizeScale;
	private int m_SizeScalePortrait;
	private boolean m_AllPriceVisible;
	private boolean m_PriceTypeVisible;
	private String m_DisplayName;
	private LinkedHashSet<Integer> m_LinkedDishList;

	/**
	 * Defaults are assigned before the record is read, so fields the record does not supply
	 * (hidden, multi-select, display modes, display name) keep these values.
	 */
	public JDDD_Category(RO_Category category) {
		m_MultiSelectable = true;
		m_Hidden = false;
		m_PriceHidden = false;
		m_ViewOnly = false;
		m_ListPriceHidden = false;
		m_ListViewOnly = false;
		m_AllDishesTagged = true;

		m_ItemDisplayMode = ConstantsValue.DISPLAY_MODE_GLOBAL_SETTINGS;
		m_MenuDisplayMode = ConstantsValue.DISPLAY_MODE_GLOBAL_SETTINGS;
		m_DisplayMenuDesc = true;
		m_SizeScale = ConstantsValue.DISPLAY_SCALE_SIZE_GLOBAL_SETTINGS;
		m_SizeScalePortrait = ConstantsValue.DISPLAY_SCALE_SIZE_GLOBAL_SETTINGS;
		m_AllPriceVisible = false;
		m_PriceTypeVisible = false;
		m_DisplayName = "";

		// Integer.parseInt throws NumberFormatException if the category number is not a decimal
		// integer, which aborts construction; for example "12" gives id 12.
		setId(Integer.parseInt(category.getCat_no()));
		setName(category.getCat_name1());
		setImageName(category.getCat_img());
		setTagList(category.getTagList());
		// Only the code 1 counts as true, so 0, 2 or any other value becomes false; the view-only
		// flag below follows the same rule.
		setPriceHidden(category.getPriceHidden() == 1);
		setViewOnly(category.getViewOnly() == 1);
	}

	public int getId() {
		return m_Id;
	}

	public void setId(int id) {
		this.m_Id = id;
	}

	public String getName() {
		return m_Name;
	}

	public void setName(String name) {
		this.m_Name = name;
	}

	public void setImageName(String IMG) {
		this.m_ImageName = IMG;
	}

	public String getImageName() {

		return m_ImageName;
	}

	public List<RO_Tag> getTagList() {
		return m_TagList;
	}

	/**
	 * Always assigns a fresh ArrayList, so null input leaves an empty list rather than null. Later
	 * changes to the caller's list are not reflected here, because each element is wrapped in a
	 * new RO_Tag.
	 */
	public void setTagList(List<RO_Tag> tagList) {
		m_TagList = new ArrayList<RO_Tag>();
		if (tagList == null) {
			return;
		}

		for (RO_Tag info : tagList) {
			RO_Tag tagInfo = new RO_Tag(info);
			m_TagList.add(tagInfo);
		}
	}

	public boolean isHidden() {
		return m_Hidden;
	}

	public void setHidden(boolean IsHide) {
		m_Hidden = IsHide;
	}

	public boolean isMultiSelectable() {
		return m_MultiSelectable;
	}

	public void setMultiSelectable(boolean isMutiSelect) {
		this.m_MultiSelectable = isMutiSelect;
	}

	public boolean isPriceHidden() {
		return m_PriceHidden;
	}

	public void setPriceHidden(boolean priceHidden) {
		this.m_PriceHidden = priceHidden;
	}

	public boolean isViewOnly() {
		return m_ViewOnly;
	}

	public void setViewOnly(boolean viewOnly) {
		this.m_ViewOnly = viewOnly;
	}

	public boolean isListPriceHidden() {
		return m_ListPriceHidden;
	}

	public void setListPriceHidden(boolean isHiden) {
		this.m_ListPriceHidden = isHiden;
	}

	public boolean isListViewOnly() {
		return m_ListViewOnly;
	}

	public void setListViewOnly(boolean viewOnly) {
		this.m_ListViewOnly = viewOnly;
	}

	/**
	 * A non-empty linked dish set forces false whatever the stored flag says; only a null or empty
	 * set lets m_AllDishesTagged decide.
	 */
	public boolean isAllDishesTagged() {

		if (null != m_LinkedDishList && !m_LinkedDishList.isEmpty())
			return false;

		return m_AllDishesTagged;
	}

	public void setAllDishesTagged(boolean allDishesTagged) {
		this.m_AllDishesTagged = allDishesTagged;
	}

	public int getItemDisplayMode() {
		return m_ItemDisplayMode;
	}

	/**
	 * While the field still holds DISPLAY_MODE_GLOBAL_SETTINGS, the caller's fallback is returned;
	 * any other stored mode wins.
	 */
	public int getItemDisplayMode(int deflt) {
		if (this.getItemDisplayMode() == ConstantsValue.DISPLAY_MODE_GLOBAL_SETTINGS) {
			return deflt;
		} else {
			return this.getItemDisplayMode();
		}
	}

	public void setItemDisplayMode(int itemDisplayMode) {
		this.m_ItemDisplayMode = itemDisplayMode;
	}

	public int getMenuDisplayMode() {
		return m_MenuDisplayMode;
	}

	public int getMenuDisplayMode(int deflt) {
		if (this.getMenuDisplayMode() == ConstantsValue.DISPLAY_MODE_GLOBAL_SETTINGS) {
			return deflt;
		} else {
			return this.getMenuDisplayMode();
		}
	}

	public void setMenuDisplayMode(int menuDisplayMode) {
		this.m_MenuDisplayMode = menuDisplayMode;
	}

	public boolean isDisplayMenuDesc() {
		return m_DisplayMenuDesc;
	}

	/**
	 * Tests the menu display mode, not the description flag itself. The stored description flag
	 * applies only once a specific menu mode is set; otherwise deflt is returned.
	 */
	public boolean isDisplayMenuDesc(boolean deflt) {
		if (this.getMenuDisplayMode() == ConstantsValue.DISPLAY_MODE_GLOBAL_SETTINGS) {
			return deflt;
		} else {
			return this.isDisplayMenuDesc();
		}
	}

	public void setDisplayMenuDesc(boolean isDisplayMenuDesc) {
		this.m_DisplayMenuDesc = isDisplayMenuDesc;
	}

	public int getSizeScale() {
		return m_SizeScale;
	}

	/**
	 * Applies the same rule with DISPLAY_SCALE_SIZE_GLOBAL_SETTINGS; the portrait scale has no
	 * resolving getter and returns its raw value.
	 */
	public int getSizeScale(int deflt) {
		if (this.getSizeScale() == ConstantsValue.DISPLAY_SCALE_SIZE_GLOBAL_SETTINGS) {
			return deflt;
		} else {
			return this.getSizeScale();
		}
	}

	public void setSizeScale(int SizeScale) {
		this.m_SizeScale = SizeScale;
	}

	public int getSizeScalePortrait() {
		return m_SizeScalePortrait;
	}

	public void setSizeScalePortrait(int SizeScalePortrait) {
		this.m_SizeScalePortrait = SizeScalePortrait;
	}

	public boolean isAllPriceVisible() {
		return m_AllPriceVisible;
	}

	public void setAllPriceVisible(boolean allPriceVisible) { this.m_AllPriceVisible = allPriceVisible; }

	public boolean isPriceTypeVisible() {
		return m_PriceTypeVisible;
	}

	public void setPriceTypeVisible(boolean priceTypeVisible) { this.m_PriceTypeVisible = priceTypeVisible; }

	/**
	 * Falls back to m_Name while StrUtils.isEmptyStr reports the display name as empty, which is
	 * the case from construction until a display name is set.
	 */
	public String getDisplayName() {
		if (StrUtils.isEmptyStr(m_DisplayName)) {
			return m_Name;
		} else {
			return m_DisplayName;
		}
	}

	public void setDisplayName(String displayName) { this.m_DisplayName = displayName;
	}

	public LinkedHashSet<Integer> getLinkedDishList() {
		return m_LinkedDishList;
	}

	/**
	 * Keeps the caller's set itself rather than a copy, so the caller's later changes alter what
	 * isAllDishesTagged reports.
	 */
	public void setLinkedDishList(LinkedHashSet<Integer> linkedDishList) {
		this.m_LinkedDishList = linkedDishList;
	}

	/**
	 * 第一个Tag
	 */
	public int getFistTagId() {
		// Returns 0 when there are no tags, so callers cannot tell this case from a first tag
		// whose id is 0.
		if (!hasTags())
			return 0;

		return m_TagList.get(0).getTagId();
	}

	/**
	 * 是否包含tag
	 */
	public boolean hasTags() {
		// Guards the get(0) call in getFistTagId, which would otherwise throw on an empty list.
		return null != m_TagList && !m_TagList.isEmpty();
	}
}
