/*
 * Describes one menu category built from an RO_Category, with its tags, visibility flags and
 * display settings. Several settings start at a sentinel meaning "follow the global setting"; the
 * overloads taking a globalSettings argument return that argument while the sentinel is stored,
 * and the stored value otherwise. Fields the constructor leaves alone keep their defaults, so a
 * new category follows global display settings and is multi-selectable.
 */
package com.selnetra.bean;

import com.selnetra.constant.ConstantsValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * 菜單項目資料結構
 */
public class JDDD_Category implements Serializable
{
	private int m_Id;
	public int getId() {
		return m_Id;
	}

	public void setId(int id) {
		this.m_Id = id;
	}

	private String m_Name;
	public String getName() {
		return m_Name;
	}

	public void setName(String name) {
		this.m_Name = name;
	}

	private String m_ImageName;

	public void setImageName(String imageName) {
		this.m_ImageName = imageName;
	}

	public String getImageName() {
		return m_ImageName;
	}

	private List<RO_Tag> m_TagList;

	public List<RO_Tag> getTagList() {
		return m_TagList;
	}

	public void setTagList(List<RO_Tag> tags) {
		// Always replaces the list with a fresh one, so a null argument gives an empty list rather
		// than null; each tag is wrapped in a new RO_Tag built from it, so the list is not the
		// caller's list.
		m_TagList = new ArrayList<>();
		if(tags == null)
			return;
		for(RO_Tag tag : tags){
			RO_Tag newTag = new RO_Tag(tag);
			m_TagList.add(newTag);
		}
	}

	//是否隱藏
	private boolean m_Hidden;

	public boolean isHidden() {
		return m_Hidden;
	}

	public void setHidden(boolean hidden) {
		this.m_Hidden = hidden;
	}

	/*
	 * 是否多選
	 * true: 可多選
	 * false: 不可多選
	 */
	private boolean m_MultiSelectable = true;
	//get/set
	public boolean isMultiSelectable() {
		return m_MultiSelectable;
	}

	public void setMultiSelectable(boolean multiSelectable) {
		this.m_MultiSelectable = multiSelectable;
	}

	//是否隱藏價格
	private boolean m_PriceHidden = false;
	public boolean isPriceHidden() {
		return m_PriceHidden;
	}

	public void setPriceHidden(boolean priceHidden) {
		this.m_PriceHidden = priceHidden;
	}

	/*
	 * 是否只能看
	 * true: 只能看
	 * false: 可以訂
	 */
	private boolean m_ViewOnly = false;
	public boolean isViewOnly() {
		return m_ViewOnly;
	}

	public void setViewOnly(boolean viewOnly) {
		this.m_ViewOnly = viewOnly;
	}

	/*
	 * 標籤記數，true表示全部菜色已標籤
	 * false表示只有部分菜 有標籤
	 */
	private boolean m_AllDishesTagged = true;

	/*
	 * 將跟此標籤有關的菜色存到list做資料存取
	 */
	private ArrayList<Integer> m_LinkedDishList;

	/*
	 * 列出已連結之菜色 判斷全部或部分有標
	 */

	public boolean isAllDishesTagged(){
		// A non-empty linked dish list forces false over the stored flag: with linked ids [3, 7]
		// this returns false even after setAllDishesTagged(true), while a null or empty list
		// returns the stored flag.
		if( m_LinkedDishList != null && m_LinkedDishList.size() > 0)
		{
			return false;
		} else {
			return m_AllDishesTagged;
		}
	}

	public void setAllDishesTagged(boolean isAllTagged)
	{
		this.m_AllDishesTagged = isAllTagged;
	}


	/*
	 * 菜色顯示模式
	 */
	private int m_ItemDisplayMode = ConstantsValue.DISPLAY_MODE_GLOBAL_SETTINGS;

	public int getItemDisplayMode() {
		return m_ItemDisplayMode;
	}

	/**
	 * While the field is still at its default sentinel, getItemDisplayMode(g) returns g; after any
	 * other value is set, that value is returned whatever is passed.
	 */
	public int getItemDisplayMode(int globalSettings) {
		if(getItemDisplayMode() == ConstantsValue.DISPLAY_MODE_GLOBAL_SETTINGS) {
			return globalSettings;
		} else {
			return getItemDisplayMode();
		}
	}

	public void setItemDisplayMode(int itemDisplayMode) {
		this.m_ItemDisplayMode = itemDisplayMode;
	}



	/*
	 * 選單顯示模式
	 */
	private int m_MenuDisplayMode = ConstantsValue.DISPLAY_MODE_GLOBAL_SETTINGS;

	public int getMenuDisplayMode() {
		return m_MenuDisplayMode;
	}

	public int getMenuDisplayMode(int globalSettings){
		if(getMenuDisplayMode() == ConstantsValue.DISPLAY_MODE_GLOBAL_SETTINGS){
			return globalSettings;
		} else {
			return getMenuDisplayMode();
		}
	}

	public void setMenuDisplayMode(int menuDisplayMode) {
		this.m_MenuDisplayMode = menuDisplayMode;
	}

	/*
	 * 是否顯示選單說明
	 */
	private boolean m_DisplayMenuDesc = true; 



	public boolean isDisplayMenuDesc() {
		return m_DisplayMenuDesc;
	}

	/**
	 * Decides by the menu display mode, not by the description flag: while the menu display mode
	 * is the global sentinel the argument is returned, even if setDisplayMenuDesc was called.
	 */
	public boolean isDisplayMenuDesc(boolean globalSettings) {
		if(getMenuDisplayMode() == ConstantsValue.DISPLAY_MODE_GLOBAL_SETTINGS){
			return globalSettings;
		} else {
			return m_DisplayMenuDesc;
		}
	}

	public void setDisplayMenuDesc(boolean isDisplayDescription) {
		this.m_DisplayMenuDesc = isDisplayDescription;
	}

	/*
	 * 菜色縮放
	 */
	private int m_SizeScale = ConstantsValue.DISPLAY_SCALE_SIZE_GLOBAL_SETTINGS;

	public int getSizeScale() {
		return m_SizeScale;
	}

	public int getSizeScale(int globalSettings) {
		if(getSizeScale() == ConstantsValue.DISPLAY_SCALE_SIZE_GLOBAL_SETTINGS) {
			return globalSettings;
		} else {
			return getSizeScale();
		}
	}

	public void setSizeScale(int sizeScale) {
		this.m_SizeScale = sizeScale;
	}


	/*
	 * 是否可見標籤內所有菜式開價
	 * true: 可見
	 * false:不可見
	*/
	private boolean m_AllPriceVisible = false;

	public boolean isAllPriceVisible() {
		return m_AllPriceVisible;
	}

	public void setAllPriceVisible(boolean allPriceVisible) {
		this.m_AllPriceVisible = allPriceVisible;
	}


	/*
	 * 是否顯示價格種類
	 */
	private boolean m_PriceTypeVisible = false;

	public boolean isPriceTypeVisible() {
		return m_PriceTypeVisible;
	}

	public void setPriceTypeVisible(boolean priceTypeVisible) {
		this.m_PriceTypeVisible = priceTypeVisible;
	}


	public ArrayList<Integer> getLinkedDishList(){
		return m_LinkedDishList;
	}

	/**
	 * Stores the given list by reference, so later changes to it change what isAllDishesTagged
	 * reports.
	 */
	public void setLinkedDishList(ArrayList<Integer> linkedDishList) {
		m_LinkedDishList = linkedDishList;
	}

	public JDDD_Category(RO_Category cat) {
		// Integer.parseInt throws NumberFormatException when the category number is not a decimal
		// integer, so construction fails for such input.
		this.setId(Integer.parseInt(cat.getCat_no()));
		this.setName(cat.getCat_name1());
		this.setImageName(cat.getCat_img());
		this.setTagList(cat.getTagList());
		// Price-hidden and view-only become true only when the value equals 1; 0 or any other
		// value gives false.
		this.setPriceHidden(cat.getPriceHidden() == 1);
		this.setViewOnly(cat.getViewOnly() == 1);
	}


	public int getFistTagId(){
		// The constructor always goes through setTagList, so the list is non-null here; an empty
		// list gives 0, otherwise the id of the first tag in the order received.
		if(m_TagList.isEmpty()){
			return 0;
		}else{
			return m_TagList.get(0).getTagId();
		}
	}



}
