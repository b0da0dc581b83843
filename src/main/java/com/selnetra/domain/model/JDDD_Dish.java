package com.selnetra.domain.model;

import android.graphics.Color;

import com.selnetra.EasyOrder;
import com.selnetra.core.model.Money;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.data.local.OrderDish_sub;
import com.selnetra.data.local.RO_Dish;
import com.selnetra.manager.DishInfoManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serializable menu item that can carry up to MAX_SUB_DISHES sub dishes and a list of tastes.
 * Pricing, names, images and order limits are read from it, and for sub dishes from the selected
 * one.
 */
public class JDDD_Dish implements Serializable {
    public static final int MAX_SUB_DISHES = 3;
    public static final int MAX_IMAGES = 6;
    /**
     * 6 - 2 = 4, the same as the four extra image columns read from RO_Dish.
     */
    public static final int MAX_SUB_IMAGES = MAX_IMAGES - 2;
    private int m_ID;
    private int m_CategoryID;
    private int m_TagID; // 0: none
    private String m_Name;
    private String m_DisplayName;
    private String m_SubName;
    private String m_Description;
    private String m_DisplayDesc;
    private String m_ImageName;
    private String m_ThumbnailName;
    private Money m_Price;
    /**
     * Null means no discount; getTxnPrice then falls back to m_Price.
     */
    private Money m_DiscountPrice = null;
    /**
     * A new dish starts at quantity 1, which getTotalPrice multiplies by.
     */
    private int m_Count = 1;

    private List<JDDD_Taste> m_TasteList;
    private final JDDD_Dish[] m_SubDishArray = new JDDD_Dish[MAX_SUB_DISHES];
    /**
     * -1 means no sub dish selected, and getSelectedDish returns this dish.
     */
    private int m_SelectedSubDishIdx = -1;
    /**
     * Equal to m_ID for a primary dish; see isPrimaryDish.
     */
    private int m_PrimaryDishID;
    private boolean m_Available = true;
    private boolean m_TasteSelectable = false;
    private boolean m_Hidden = false;
    private boolean m_VideoPlayable = false;
    private int m_MaxSubmitQuantity = 0;
    private int m_MaxQuantityPerOrder = 0;
    private int m_CooldownTime = 0;
    private boolean m_EditablePrice = false;
    private String m_EditablePriceName;
    private boolean m_MultiSelectable = true;
    private boolean m_PriceHidden = false;
    private boolean m_ViewOnly = false;
    private boolean m_ListPriceHidden = false;
    private boolean m_ListViewOnly = false;
    private boolean m_AllPriceVisible = false;
    private boolean m_PriceTypeVisible = false;
    private String[] m_SubImages;             // additional images (excluding the main image)
    private String[] m_SubThumbnails;         // pairs with m_SubImages

    /*****************************************************************************
     * Constructor(s)
     *****************************************************************************/
    /**
     * Default Constructor.
     * Initializes the member variables.
     */
    public JDDD_Dish() {
        // Starts non-null so the taste loops and size checks work on a fresh dish.
        m_TasteList = new ArrayList<>();
    }

    /**
     * Copy Constructor.
     *
     * @param dish to be copied
     */
    public JDDD_Dish(JDDD_Dish dish) {
        this();
        setID(dish.getID());
        setCategoryID(dish.getCategoryID());
        setTagID(dish.getTagID());
        setName(dish.getName());
        // copy the raw field rather than the fallback value
        setDisplayName(dish.m_DisplayName);
        setSubName(dish.getSubName());
        setDescription(dish.getDescription());
        // copy the raw field rather than the fallback value
        setDisplayDesc(dish.m_DisplayDesc);
        setImageName(dish.getImageName());
        setThumbnailName(dish.getThumbnailName());
        setSubImages(dish.getSubImages());
        setSubThumbnails(dish.getSubThumbnails());
        setPrice(dish.getPrice());
        setDiscountPrice(dish.getDiscountPrice());
        setCount(dish.getCount());
        setTasteList(dish.getTasteList());
        // === parent-level ===
        setAvailable(dish.isAvailable());
        setTasteSelectable(dish.isTasteSelectable());
        setHidden(dish.isHidden());
        setVideoPlayable(dish.m_VideoPlayable);
        setMaxSubmitQuantity(dish.getMaxSubmitQuantity());
        setMaxQuantityPerOrder(dish.getMaxQuantityPerOrder());
        setCooldownTime(dish.getCooldownTime());
        setEditablePrice(dish.isEditablePrice());
        setEditablePriceName(dish.getEditablePriceName());
        setMultiSelectable(dish.isMultiSelectable());
        setPriceHidden(dish.isPriceHidden());
        setViewOnly(dish.isViewOnly());
        setListPriceHidden(dish.isListPriceHidden());
        setListViewOnly(dish.isListViewOnly());
        setAllPriceVisible(dish.isAllPriceVisible());
        setPriceTypeVisible(dish.isPriceTypeVisible());
        // === child-level ===
        setPrimaryDishID(dish.getPrimaryDishID());
        // Copied as is; the sub dishes added below keep their indices, so it stays valid.
        setSelectedSubDishIdx(dish.getSelectedSubDishIdx());
        // addSubDish is the only writer of m_SubDishArray and always fills the lowest free slot,
        // so the source array has no gaps. Each sub dish is cloned recursively into the same
        // index, and the copied selected index still points at the matching copy. Null slots are
        // skipped.
        for (JDDD_Dish sub : dish.m_SubDishArray) {
            addSubDish(sub);
        }
    }

    /**
     * Copy Constructor from RO_Dish.
     * Initializes the dish info.
     *
     * @param dish to be copied
     */
    public JDDD_Dish(RO_Dish dish) {
        this(); // default
        // Integer.parseInt throws NumberFormatException on a null or non-numeric id or category.
        setID(Integer.parseInt(dish.getMi_no()));
        setCategoryID(Integer.parseInt(dish.getCat_no()));
        setName(dish.getMi_name1());
        setSubName(dish.getMi_name2());
        setDescription(dish.getMi_descript());
        setImageName(dish.getMi_bimg());
        setThumbnailName(dish.getMi_simg());
        setPrice(Money.of(dish.getPrice1()));
        String ig_no = dish.getIg_no();
        int id = getID();
        // An empty ig_no makes the dish its own primary, so isPrimaryDish returns true.
        setPrimaryDishID(StrUtils.isEmptyStr(ig_no) ? id : Integer.parseInt(ig_no));
        // determine dish tag
        if(!StrUtils.isEmptyStr(dish.getIi_flag())) {
            setTagID(Integer.parseInt(dish.getIi_flag()));
        } else {
            setTagID(0);
        }

        // determine images
        String[][] imgArray = new String[][] {
                { dish.getMi_bimg1(),  dish.getMi_simg1()  },
                { dish.getMi_bimg2(),  dish.getMi_simg2()  },
                { dish.getMi_bimg3(),  dish.getMi_simg3()  },
                { dish.getMi_bimg4(),  dish.getMi_simg4()  }
        };
        ArrayList<String> imageArray = new ArrayList<>();
        ArrayList<String> thumbArray = new ArrayList<>();
        // Stops at the first empty big image, so later columns are ignored even if filled.
        // Thumbnails are taken by position, even if empty, so both arrays stay paired.
        for(int i = 0; i < 4; i++) {
            if(!StrUtils.isEmptyStr(imgArray[i][0])) {
                imageArray.add(imgArray[i][0]);
                thumbArray.add(imgArray[i][1]);
            } else {
                break;
            }
        }
        int cnt = imageArray.size();
        // Without sub images both arrays stay null, which hasSubImages and getSubImagesCount read
        // as "none".
        if(cnt > 0) {
            setSubImages(imageArray.toArray(new String[cnt]));
            setSubThumbnails(thumbArray.toArray(new String[cnt]));
        }
    }

    /**
     * Copy Constructor from OrderDish_sub.
     * Initializes the dish info.
     *
     * @param odSub to be copied
     */
    public JDDD_Dish(OrderDish_sub odSub) {
        this(); // default
        setID(Integer.parseInt(odSub.getStringId()));
        setCategoryID(Integer.parseInt(odSub.getStringCatNO()));
        setName(odSub.getStringName());
        setThumbnailName(odSub.getStringImage());
        setPrice(Money.of(odSub.getPrice()));

        // determine taste list
        List<OrderDish_sub.Taste> arr = odSub.getArrayKouwei();
        List<JDDD_Taste> tasteList = new ArrayList<>();
        for(OrderDish_sub.Taste taste : arr) {
            JDDD_Taste newTaste = new JDDD_Taste();
            newTaste.setId(taste.kw_id);
            newTaste.setName(taste.kw_name);
            newTaste.setHot(taste.hot);
            newTaste.setPrice(Money.of(taste.price));
            tasteList.add(newTaste);
        }
        // Assigned directly because the list was just built here; setTasteList would copy every
        // taste again.
        m_TasteList = tasteList;

        setCount(odSub.getNumber());
    }

    /*****************************************************************************
     * Getters and Setters
     *****************************************************************************/
    /**
     * 取得菜品编号
     *
     * @return 菜品编号
     */
    public int getID() {
        return m_ID;
    }

    /**
     * 设定菜品编号
     *
     * @param id 菜品编号
     */
    public void setID(int id) {
        m_ID = id;
    }

    /**
     * 取得菜品名称
     *
     * @return 菜品名称
     */
    public String getName() {
        return m_Name;
    }

    /**
     * 设定菜品名称
     *
     * @param name 菜品名称
     */
    public void setName(String name) {
        m_Name = name;
    }

    /**
     * 取得菜品显示名称
     *
     * @return 菜品显示名称
     */
    public String getDisplayName() {
        return StrUtils.isEmptyStr(m_DisplayName) ? m_Name : m_DisplayName;
    }

    /**
     * 设定菜品显示名称
     *
     * @param name 菜品显示名称
     */
    public void setDisplayName(String name) {
        m_DisplayName = name;
    }

    /**
     * 取得菜品副名
     *
     * @return 菜品副名称
     */
    public String getSubName() {
        return m_SubName;
    }

    /**
     * 设定菜品副名
     *
     * @param subName 菜品副名称
     */
    public void setSubName(String subName) {
        m_SubName = subName;
    }

    /**
     * 取得菜品价格 (non-null)
     *
     * @return 菜品价格
     */
    public Money getPrice() {
        // Never returns null, so price arithmetic can skip null checks.
        return Money.zeroIfNull(m_Price);
    }

    /**
     * 设定菜品价格
     *
     * @param price 菜品价格
     */
    public void setPrice(Money price) {
        m_Price = price;
    }

    public void setPrice(Double price) {
        // Unboxing a null price throws NullPointerException.
        m_Price = Money.of(price.doubleValue());
    }

    /**
     * 设定菜品图片名称 (.jpg, .bmp...)
     *
     * @param imageName 菜品图片名称
     */
    public void setImageName(String imageName) {
        this.m_ImageName = imageName;
    }

    /**
     * 取得菜品图片名称
     *
     * @return 菜品图片名称
     */
    public String getImageName() {
        return m_ImageName;
    }

    /**
     * 设定菜品缩图名称 (.jpg, .bmp...)
     *
     * @param thumbnailName 菜品缩图名称
     */
    public void setThumbnailName(String thumbnailName) {
        this.m_ThumbnailName = thumbnailName;
    }

    /**
     * 取得菜品缩图名称
     *
     * @return 菜品缩图名称
     */
    public String getThumbnailName() {
        return m_ThumbnailName;
    }

    /**
     * 设定菜品描述
     *
     * @param desc 菜品描述
     */
    public void setDescription(String desc) {
        m_Description = desc;
    }

    /**
     * 取得菜品描述
     *
     * @return 菜品描述
     */
    public String getDescription() {
        return m_Description;
    }

    /**
     * 取得菜品显示描述
     *
     * @return 菜品显示描述
     */
    public String getDisplayDesc() {
        return StrUtils.isEmptyStr(m_DisplayDesc) ? m_Description : m_DisplayDesc;
    }

    /**
     * 设定菜品显示描述
     *
     * @param desc 菜品显示描述
     */
    public void setDisplayDesc(String desc) {
        m_DisplayDesc = desc;
    }

    /**
     * 设定菜品类别编号
     *
     * @param categoryID 菜品类别编号
     */
    public void setCategoryID(int categoryID) {
        m_CategoryID = categoryID;
    }

    /**
     * 取得菜品类别编号
     *
     * @return 菜品类别编号
     */
    public int getCategoryID() {
        return m_CategoryID;
    }

    /**
     * 取得菜品标签编号
     *
     * @return 菜品标签编号
     */
    public int getTagID() {
        return m_TagID;
    }

    /**
     * 设定菜品标签编号
     *
     * @param tagID 菜品标签编号
     */
    public void setTagID(int tagID) {
        m_TagID = tagID;
    }

    /**
     * 取得菜品折扣价格
     *
     * @return 菜品折扣价格
     */
    public Money getDiscountPrice() {
        return m_DiscountPrice;
    }

    /**
     * 设定菜品折扣价格
     *
     * @param discountPrice 菜品折扣价格
     */
    public void setDiscountPrice(Money discountPrice) {
        m_DiscountPrice = discountPrice;
    }

    /**
     * 取得菜品口味列表
     *
     * @return 菜品口味列表
     */
    public List<JDDD_Taste> getTasteList() {
        return m_TasteList;
    }

    /**
     * 设定菜品口味列表
     *
     * @param list 菜品口味列表
     */
    public void setTasteList(List<JDDD_Taste> list) {
        // Replaced with a new list of taste copies, so later edits to the caller's list or tastes
        // don't reach this dish. A null list leaves it empty, not null.
        m_TasteList = new ArrayList<>();
        if(list == null) {
            return;
        }
        for(JDDD_Taste taste : list) {
            JDDD_Taste newTaste = new JDDD_Taste(taste);
            m_TasteList.add(newTaste);
        }
    }

    /**
     * 取得菜品数量
     *
     * @return 菜品数量
     */
    public int getCount() {
        return m_Count;
    }

    /**
     * 设定菜品数量
     *
     * @param count 菜品数量
     */
    public void setCount(int count) {
        m_Count = count;
    }

    /**
     * 取得对应的主菜品编号
     * 来自 RO_Dish.ig_no
     *
     * @return 主菜品编号
     */
    public int getPrimaryDishID() {
        return m_PrimaryDishID;
    }

    /**
     * 设定对应的主菜品编号
     *
     * @param id 主菜品编号
     */
    public void setPrimaryDishID(int id) {
        m_PrimaryDishID = id;
    }

    /**
     * 取得已选副菜索引
     *
     * @return 已选副菜索引
     */
    public int getSelectedSubDishIdx() {
        return m_SelectedSubDishIdx;
    }

    /**
     * 设定已选副菜索引
     *
     * @param idx 已选副菜索引
     */
    public void setSelectedSubDishIdx(int idx) {
        m_SelectedSubDishIdx = idx;
    }

    /**
     * 取得菜品是否可用
     *
     * @return true if dish is available
     */
    public boolean isAvailable() {
        return m_Available;
    }

    /**
     * 设定菜品可用标志
     *
     * @param available true if dish is available
     */
    public void setAvailable(boolean available) {
        m_Available = available;
    }

    /**
     * 取得菜品口味是否可选
     *
     * @return true if taste of the dish is selectable
     */
    public boolean isTasteSelectable() {
        return m_TasteSelectable;
    }

    /**
     * 设定菜品口味可选标志
     *
     * @param tasteSel true if taste of the dish is selectable
     */
    public void setTasteSelectable(boolean tasteSel) {
        m_TasteSelectable = tasteSel;
    }

    /**
     * 取得菜品隐藏标志
     *
     * @return true if dish is hidden
     */
    public boolean isHidden() {
        return m_Hidden;
    }

    /**
     * 设定菜品隐藏标志
     *
     * @param hidden true if dish is hidden
     */
    public void setHidden(boolean hidden) {
        m_Hidden = hidden;
    }

    /**
     * 取得菜品是否可播放视频
     *
     * @return true if video is playable
     */
    public boolean isVideoPlayable() {
        return isVideoPlayable(false);
    }

    /**
     * 取得菜品是否可播放视频
     *
     * @param forcePlay true if needs to play video no matter what playback option is selected
     *
     * @return true if video is playable
     */
    public boolean isVideoPlayable(boolean forcePlay) {
        // The global playback setting overrides the per-dish flag unless forcePlay is true.
        if (!forcePlay && !CommonUtils.isVideoPlaybackEnabled()) {
            return false;
        }

        return m_VideoPlayable;
    }

    /**
     * 设定菜品可否播放视频标志
     *
     * @param playable true if dish video is playable
     */
    public void setVideoPlayable(boolean playable) {
        m_VideoPlayable = playable;
    }

    /**
     * 取得数量上限
     *
     * @return 数量上限
     */
    public int getMaxSubmitQuantity() {
        return m_MaxSubmitQuantity;
    }

    /**
     * 设定数量上限
     *
     * @param maxSubmitQuantity 数量上限
     */
    public void setMaxSubmitQuantity(int maxSubmitQuantity) {
        m_MaxSubmitQuantity = maxSubmitQuantity;
    }

    /**
     * 取得单次订单数量上限
     *
     * @return 单次订单数量上限
     */
    public int getMaxQuantityPerOrder() {
        return m_MaxQuantityPerOrder;
    }

    /**
     * 设定单次订单数量上限
     *
     * @param val 单次订单数量上限
     */
    public void setMaxQuantityPerOrder(int val) {
        m_MaxQuantityPerOrder = val;
    }

    /**
     * 取得订单冷却时间
     *
     * @return 订单冷却时间
     */
    public int getCooldownTime() {
        return m_CooldownTime;
    }

    /**
     * 设定订单冷却时间
     *
     * @param val 订单冷却时间
     */
    public void setCooldownTime(int val) {
        m_CooldownTime = val;
    }

    /**
     * 取得是否为可编辑价格
     *
     * @return true if it's a editable price item
     */
    public boolean isEditablePrice() {
        return m_EditablePrice;
    }

    /**
     * 设定可编辑价格标志
     *
     * @param editablePrice true if it's a editable price item
     */
    public void setEditablePrice(boolean editablePrice) {
        m_EditablePrice = editablePrice;
    }

    /**
     * 取得可编辑价格名称
     *
     * @return editable price name
     */
    public String getEditablePriceName() {
        return m_EditablePriceName;
    }

    /**
     * 设定可编辑价格名称
     *
     * @param editablePriceName editable price name
     */
    public void setEditablePriceName(String editablePriceName) {
        m_EditablePriceName = editablePriceName;
    }

    /**
     * 取得可选标志
     *
     * @return true if the (selection) is multi-selectable
     */
    public boolean isMultiSelectable() {
        return m_MultiSelectable;
    }

    /**
     * 设定可选标志
     *
     * @param multiSelectable true if the (selection) is multi-selectable
     */
    public void setMultiSelectable(boolean multiSelectable) {
        m_MultiSelectable = multiSelectable;
    }
    /**
     * 取得隐藏价格标志
     *
     * @return true if the price of the item is hidden
     */
    public boolean isPriceHidden() {
        return m_PriceHidden;
    }
    /**
     * 设定隐藏价格标志
     *
     * @param priceHidden true if the price of the item is hidden
     */
    public void setPriceHidden(boolean priceHidden) {
        m_PriceHidden = priceHidden;
    }

    /**
     * 取得纯显示标志
     *
     * @return true if the item is view only
     */
    public boolean isViewOnly() {
        return m_ViewOnly;
    }

    /**
     * 设定纯显示标志
     *
     * @param viewOnly true if the item is view only
     */
    public void setViewOnly(boolean viewOnly) {
        m_ViewOnly = viewOnly;
    }

    /**
     * 取得上层隐藏价格标志
     *
     * @return true if the price of the item is hidden
     */
    public boolean isListPriceHidden() {
        // A dish whose own price is hidden is also hidden at list level.
        return m_PriceHidden || m_ListPriceHidden;
    }

    /**
     * 设定上层隐藏价格标志
     *
     * @param priceHidden true if the price of the item is hidden
     */
    public void setListPriceHidden(boolean priceHidden) {
        m_ListPriceHidden = priceHidden;
    }

    /**
     * 取得上层纯显示标志
     *
     * @return true if the item is view only
     */
    public boolean isListViewOnly() {
        // A view-only dish is also view-only at list level.
        return m_ViewOnly || m_ListViewOnly;
    }

    /**
     * 设定上层纯显示标志
     *
     * @param viewOnly true if the item is view only
     */
    public void setListViewOnly(boolean viewOnly) {
        m_ListViewOnly = viewOnly;
    }

    /**
     * 取得全部票种可见标志
     *
     * @return true if all prices are visible for customer
     */
    public boolean isAllPriceVisible() {
        return m_AllPriceVisible;
    }
    /**
     * 设定全部票种可见标志
     *
     * @param allPriceVisible true if all prices are visible for customer
     */
    public void setAllPriceVisible(boolean allPriceVisible) {
        m_AllPriceVisible = allPriceVisible;
    }

    /**
     * 取得票种类型可见标志
     *
     * @return true if prices' type is visible for customer
     */
    public boolean isPriceTypeVisible() {
        return m_PriceTypeVisible;
    }
    /**
     * 设定票种类型可见标志
     *
     * @param priceTypeVisible true if prices' type is visible for customer
     */
    public void setPriceTypeVisible(boolean priceTypeVisible) {
        m_PriceTypeVisible = priceTypeVisible;
    }

    /**
     * 取得副图
     *
     * @return 副图 path list
     */
    public String[] getSubImages() {
        return m_SubImages;
    }

    /**
     * 设定副图
     *
     * @param imageList 副图 path list
     */
    public void setSubImages(String[] imageList) {
        m_SubImages = imageList;
    }

    /**
     * 取得副图缩图
     *
     * @return 副图缩图 path list
     */
    public String[] getSubThumbnails() {
        return m_SubThumbnails;
    }

    /**
     * 设定副图缩图
     *
     * @param thumbList 副图缩图 path list
     */
    public void setSubThumbnails(String[] thumbList) {
        m_SubThumbnails = thumbList;
    }

    /**
     * Overrides default toString()
     *
     * @return string listing all the dish fields
     */
    @Override
    public String toString() {
        return "JDDD_Dish{" +
                "m_ID=" + m_ID +
                ", m_CategoryID=" + m_CategoryID +
                ", m_TagID=" + m_TagID +
                ", m_Name='" + m_Name + '\'' +
                ", m_DisplayName='" + m_DisplayName + '\'' +
                ", m_SubName='" + m_SubName + '\'' +
                ", m_Description='" + m_Description + '\'' +
                ", m_ImageName='" + m_ImageName + '\'' +
                ", m_ThumbnailName='" + m_ThumbnailName + '\'' +
                ", m_Price=" + m_Price +
                ", m_DiscountPrice=" + m_DiscountPrice +
                ", m_Count=" + m_Count +
                ", m_TasteList=" + m_TasteList +
                ", m_SubDishArray=" + Arrays.toString(m_SubDishArray) +
                ", m_SelectedSubDishIdx=" + m_SelectedSubDishIdx +
                ", m_PrimaryDishID=" + m_PrimaryDishID +
                ", m_Available=" + m_Available +
                ", m_TasteSelectable=" + m_TasteSelectable +
                ", m_Hidden=" + m_Hidden +
                ", m_VideoPlayable=" + m_VideoPlayable +
                ", m_MaxSubmitQuantity=" + m_MaxSubmitQuantity +
                ", m_EditablePrice=" + m_EditablePrice +
                ", m_EditablePriceName='" + m_EditablePriceName + '\'' +
                ", m_MultiSelectable=" + m_MultiSelectable +
                ", m_PriceHidden=" + m_PriceHidden +
                ", m_ViewOnly=" + m_ViewOnly +
                ", m_AllPriceVisible=" + m_AllPriceVisible +
                ", m_PriceTypeVisible=" + m_PriceTypeVisible +
                ", m_SubImages=" + Arrays.toString(m_SubImages) +
                ", m_SubThumbnails=" + Arrays.toString(m_SubThumbnails) +
                '}';
    }

    /*****************************************************************************
     * Public interface methods
     *****************************************************************************/
    /**
     * 是否选择副菜
     *
     * @return true if it's selected
     */
    public boolean isSubDishSelected() {
        // Only an index inside 0..MAX_SUB_DISHES-1 counts as selected.
        return (m_SelectedSubDishIdx >= 0) && (m_SelectedSubDishIdx < MAX_SUB_DISHES);
    }

    /**
     * 取得副菜品
     *
     * @param idx 副菜索引
     * @return 副菜品
     */
    public JDDD_Dish getSubDish(int idx) {
        // Out-of-range indices return null instead of throwing.
        return ((idx < 0) || (idx >= MAX_SUB_DISHES)) ? null : m_SubDishArray[idx];
    }

    /**
     * 添加副菜品。 (clone the param dish)
     *
     * @param dish 副菜品
     * @return 已添入副菜索引
     */
    public int addSubDish(JDDD_Dish dish) {
        if(dish == null) {
            return -1;
        }
        int idx = 0;
        // Finds the first empty slot. All three full gives idx == MAX_SUB_DISHES.
        while(idx < MAX_SUB_DISHES && m_SubDishArray[idx] != null) {
            idx++;
        }
        if(idx == MAX_SUB_DISHES) {
            return -1;
        }
        // Stores a clone, so later changes to the caller's dish are not seen here.
        m_SubDishArray[idx] = new JDDD_Dish(dish);
        return idx;
    }

    /**
     * 是否具有副菜品
     *
     * @return true if the dish has sub-dishes
     */
    public boolean hasSubDishes() {
        for(int i = 0; i < MAX_SUB_DISHES; i++) {
            if(m_SubDishArray[i] != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取所选的菜品 (sub(nn) or primary)
     *
     * @return 所选的菜品
     */
    public JDDD_Dish getSelectedDish() {
        // An in-range index returns that slot as stored, which is null if no sub dish was added
        // there.
        return (m_SelectedSubDishIdx >= 0 && m_SelectedSubDishIdx < MAX_SUB_DISHES) ?
                m_SubDishArray[m_SelectedSubDishIdx] : this;
    }

    /**
     * Dish price refers to the selected dish's
     *
     * @return 菜品单价
     */
    public Money getDishPrice() {
        // Uses the selected sub dish's own price and discount when one is selected.
        return getSelectedDish().getTxnPrice();
    }

    /**
     * Transaction price is the price used/committed in ordering
     *
     * @return 交易价格
     */
    public Money getTxnPrice() {
        // A discount price replaces the list price whenever it is set, whatever its value. Price
        // 12 with discount 10 gives 10.
        return (getDiscountPrice() == null) ? getPrice() : getDiscountPrice();
    }

    /**
     * Taste price refers to a composite price of all selected tastes
     *
     * @return 口味加价
     */
    public Money getTastePrice() {
        // Zero for no tastes, so a dish without tastes costs just its dish price.
        Money sum = Money.zero();
        if((getTasteList() == null) || getTasteList().isEmpty()) {
            return sum;
        }
        // sum up all the tastes' price adjustments
        for(JDDD_Taste taste : getTasteList()) {
            sum = sum.add(taste.getPrice());
        }
        return sum;
    }

    /**
     * Subtotal price refers to the price of a unit including taste price
     *
     * @return 小计价格
     */
    public Money getSubtotalPrice() {
        return getDishPrice().add(getTastePrice());
    }

    /**
     * Total price refers to price of (number of) units requested
     *
     * @return 总价格
     */
    public Money getTotalPrice() {
        // Uses this dish's tastes and count on top of the selected dish price. Dish 10 with tastes
        // 1 and 2 gives subtotal 13, and count 2 gives 26.
        return getSubtotalPrice().multiply(m_Count);
    }

    /**
     * Checks if two JDDD_Dish are identical (differ only by quantity)
     *
     * @param dish the JDDD_Dish to be checked
     * @return true if two JDDD_Dish are identical (differ only by quantity)
     */
    boolean isIdentical(JDDD_Dish dish) {
        // Count is ignored; id, category, name, transaction price and the taste set must all
        // match. m_Name must be non-null here.
        if( (m_ID != dish.m_ID) ||
            (m_CategoryID != dish.getCategoryID()) ||
            (!m_Name.equals(dish.getName())) ||
            (!Money.isEqual(getTxnPrice(), dish.getTxnPrice())) ||
            (m_TasteList.size() != dish.getTasteList().size()) )
        {
            return false;
        }

        // Equal list sizes plus a fully identical match by id for each of this dish's tastes make
        // the two taste lists equal.
        for(JDDD_Taste taste : m_TasteList) {
            boolean foundMatch = false;
            List<JDDD_Taste> searchTarget = dish.getTasteList();
            for(JDDD_Taste searchItem : searchTarget) {
                if(taste.getId().equals(searchItem.getId())) {
                    if(!taste.isIdentical(searchItem)) {
                        return false;
                    }
                    foundMatch = true;
                }
            }
            if(!foundMatch) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if two JDDD_Dish are mergeable (add up their quantity)
     * note: only check the "parent" attributes
     *
     * @param dish 食物项
     * @return true if two JDDD_Dish can be merged (its quantities are added up)
     */
    boolean isMergeable(JDDD_Dish dish) {
        // Only the id and the set of taste ids are compared. Price, name and taste details may
        // differ between mergeable dishes.
        if( (m_ID != dish.m_ID) || m_TasteList.size() != dish.getTasteList().size() ) {
            return false;
        }

        // check if two arrays of same length contain same elements is to check if one array contains the other,
        // since the length is the same
        if(m_TasteList.size() != dish.getTasteList().size()) {
            return false;
        }

        // Any taste id here with no match in the other list blocks the merge.
        Outer:
        for(JDDD_Taste taste : m_TasteList) {
            for(JDDD_Taste taste2 : dish.getTasteList()) {
                if(taste.getId().equals(taste2.getId())) {
                    continue Outer;
                }
            }
            return false;
        }

        return true;
    }

    /**
     * 查询点餐项是否是主项（非副菜）
     *
     * @return true if this dish is primary
     */
    public boolean isPrimaryDish() {
        // A dish from the default constructor has both ids 0 and counts as primary.
        return getID() == getPrimaryDishID();
    }
    
    /**
     * 获取菜品全名 (including sub-name if there is, or simply name)
     *
     * @return 菜品全名
     */
    public String getFullName() {
        // The sub name is added only for multiple-type dishes. Otherwise the plain name is
        // returned.
        return isMultipleType() ? (m_Name + " - " + m_SubName) : m_Name;
    }

    /**
     * 是否有多种类型
     *
     * @return 是否有多种类型
     */
    public boolean isMultipleType() {
        // A sub dish, a dish with sub dishes, or one with visible price types counts as multiple
        // type.
        return (!isPrimaryDish() || hasSubDishes() || isPriceTypeVisible());
    }

    /**
     * 是否可以直接添加
     *
     * @return 是否可以直接添加
     */
    public boolean canDirectAdd() {
        // Taste selection blocks a direct add only when both the dish flag and the global setting
        // are on.
        if (isTasteSelectable() && CommonUtils.isTasteSelectable()) {
            return false;
        }

        // Dishes with sub dishes need a choice first, so they can't be added directly.
        if (hasSubDishes()) {
            return false;
        }

        return true;
    }

    /**
     * 取得价格字段列表
     *
     * @return 价格字段列表
     */
    public List<UIUtils.PriceTag> getPriceTagList() {
        List<UIUtils.PriceTag> priceList = new ArrayList<>();

        // main price tag
        String priceColorStr = CommonUtils.getPriceTextColor();
        // An empty configured color falls back to white for normal prices and red for discounts.
        int priceColor = (priceColorStr.isEmpty()) ? Color.WHITE :
                UIUtils.colorFromHexString(priceColorStr);
        String discountColorStr = CommonUtils.getDiscountTextColor();
        int discountColor = (discountColorStr.isEmpty()) ? Color.RED :
                UIUtils.colorFromHexString(discountColorStr);
        // Editable-price dishes show their editable price name instead of an amount, always in the
        // normal color.
        String priceStr = isEditablePrice() ? getEditablePriceName() : StrUtils.getPriceString(getTxnPrice());
        int color = (m_DiscountPrice == null) || isEditablePrice() ? priceColor : discountColor;
        // The first tag is always this dish, labelled with its sub name. Sub dish tags follow in
        // slot order.
        priceList.add(new UIUtils.PriceTag(getSubName(), priceStr, isAvailable(), color));

        // sub-price tags
        for(JDDD_Dish subDish : m_SubDishArray) {
            // Empty slots and hidden sub dishes get no tag.
            if((subDish == null) || subDish.isHidden()) {
                continue;
            }
            String subPriceStr = subDish.isEditablePrice() ? subDish.getEditablePriceName() : StrUtils.getPriceString(subDish.getTxnPrice());
            int subColor = (subDish.getDiscountPrice() == null) || subDish.isEditablePrice() ? priceColor : discountColor;
            priceList.add(new UIUtils.PriceTag(subDish.getSubName(), subPriceStr, subDish.isAvailable(), subColor));
        }
        return priceList;
    }

    /**
     * Checks if the dish has sub-images (items / detail pages)
     *
     * @return true if the dish has sub-images
     */
    public boolean hasSubImages() {
        // A non-null sub image array counts even when empty. Without one, the dish has extra pages
        // only when it has a main image and a playable video.
        if(m_SubImages != null) {
            return true;
        }

        if(m_ImageName == null || m_ImageName.isEmpty()) {
            return false;
        }

        return isVideoPlayable();
    }

    /**
     * 获取子图片数量
     *
     * @return 子图片数量
     */
    public int getSubImagesCount() {
        // Counts sub images plus the video slot, not the main image. With no sub images this is 1
        // only when a main image exists and video is playable, otherwise 0. With 3 sub images and
        // video it is 4.
        if(m_SubImages == null) {
            return hasSubImages() ? 1 : 0;
        }

        int subImagesCount = m_SubImages.length;
        return isVideoPlayable() ? (subImagesCount + 1) : subImagesCount;
    }

    /**
     * Get image path by specified index. All 'sub-images if there is' plus one video (if any).
     *
     * @param index of the image
     *
     * @return path of the image
     */
    public String getImagePath(int index) {
        if(index < 0) {
            return "";
        }

        // The video takes one extra index, either after all images or before them. With a main
        // image and 2 sub images, show-last gives 0 = main, 1–2 = sub, 3 = video. Show-first gives
        // 0 = video, 1 = main, 2–3 = sub, so the index is shifted down by one here.
        if(isVideoPlayable()) {
            if (CommonUtils.isItemVideoShowLast()) {
                if (index == getSubImagesCount()) {
                    return DishInfoManager.getVideoPreviewPath(m_ID);
                }
            } else {
                if (index == 0) {
                    return DishInfoManager.getVideoPreviewPath(m_ID);
                }
                index -= 1;
            }
        }

        String filePath = EasyOrder.getInstance().getItemRscDir();

        // After any video shift, index 0 is the main image and index k maps to m_SubImages[k - 1].
        if(index == 0) {
            return filePath + getImageName();
        } else {
            String subImagePath;
            // An index past the last sub image yields the resource directory with an empty file
            // name rather than throwing.
            try {
                subImagePath = m_SubImages[index-1];
            } catch(ArrayIndexOutOfBoundsException e) {
                subImagePath = "";
            }
            return filePath + subImagePath;
        }
    }

    /**
     * Get thumbnail path by specified index. All 'sub-thumbnails if there is' plus one video (if any).
     *
     * @param index of the thumbnail
     *
     * @return path of the thumbnail
     */
    public String getThumbnailPath(int index) {
        if(index < 0) {
            return "";
        }

        // Must use the same index layout as getImagePath so an image and its thumbnail share an
        // index.
        if(isVideoPlayable()) {
            if (CommonUtils.isItemVideoShowLast()) {
                if (index == getSubImagesCount()) {
                    return DishInfoManager.getVideoThumbnailPath(m_ID);
                }
            } else {
                if (index == 0) {
                    return DishInfoManager.getVideoThumbnailPath(m_ID);
                }
                index -= 1;
            }
        }

        String filePath = EasyOrder.getInstance().getItemRscDir();

        if(index == 0) {
            return filePath + getThumbnailName();
        } else {
            String subThumbPath;
            // An out-of-range index yields the bare resource directory path.
            try {
                subThumbPath = m_SubThumbnails[index-1];
            } catch(ArrayIndexOutOfBoundsException e) {
                subThumbPath = "";
            }
            return filePath + subThumbPath;
        }
    }

    /**
     *
     * Get image index by specified image path.
     *
     * @param imagePath of the image
     *
     * @return index of the image if there is, -1 if not a valid index.
     */
    public int getImageIndex(String imagePath) {
        if(StrUtils.isEmptyStr(imagePath)) {
            return -1;
        }

        int firstIndex = 0;
        if (isVideoPlayable()) {
            if (CommonUtils.isItemVideoShowLast()) {
                // In show-last mode the video's index equals getSubImagesCount(), the same value
                // getImagePath treats as the video slot.
                if (imagePath.equals(DishInfoManager.getVideoPreviewPath(m_ID))) {
                    return getSubImagesCount();
                }
            } else {
                if (imagePath.equals(DishInfoManager.getVideoPreviewPath(m_ID))) {
                    return 0;
                }
                firstIndex = 1;
            }
        }

        // Matched with contains, not equals, so a full path that includes the directory still
        // matches the bare file name. The main image is checked before the sub images.
        if(imagePath.contains(getImageName())) {
            return firstIndex;
        }

        int subImagesCount = (m_SubImages != null) ? m_SubImages.length : 0;
        if(subImagesCount == 0) {
            return -1;
        }

        for(int i = 0; i < subImagesCount; i++) {
            if(imagePath.contains(m_SubImages[i])) {
                // Inverse of getImagePath: sub image i sits at i + 1, plus 1 more when the video
                // comes first. With show-first, m_SubImages[0] maps to index 2.
                return i + firstIndex + 1;
            }
        }

        return -1;
    }
}
