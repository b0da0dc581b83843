/*
 * Holds one menu dish for ordering: names, images, base and discount price, chosen tastes, a
 * quantity and up to three sub-dishes (price variants). It can be built from RO_Dish or Dish_sub
 * records, or copied from another dish. Pricing starts at the selected sub-dish, or this dish when
 * none is selected, adds this dish's taste prices and multiplies by the count. Image lookups use
 * one index space: when video playback is on, slot 0 is the video, followed by the main image and
 * then the sub-images. Several results also depend on global settings read through CommonUtils.
 */
package com.selnetra.bean;

import com.selnetra.main.EasyOrder;
import com.selnetra.manager.DishInfoManager;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.StrUtils;
import com.selnetra.utils.UIUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JDDD_Dish implements Serializable {

    private int m_ID;
    private int m_CategoryID;
    private int m_TagID;
    private String m_Name;
    private String m_SubName; 
    private String m_Description;
    private String m_ImageName;
    private String m_ThumbnailName;
    private float m_Price;
    /**
     * -1 means no discount, so the transaction price falls back to m_Price; any other value,
     * including 0, replaces the base price.
     */
    private float m_DiscountPrice = -1;
    private int m_Count = 1;
    private List<KWObj> m_TasteList;
    /**
     * -1 means no sub-dish selected; only values 0 to MAX_SUB_DISHES-1 count as a selection.
     */
    private int m_SelectedSubDishIdx = -1;
    /**
     * When this equals m_ID the dish counts as primary; otherwise it is shown as a variant with
     * its sub-name.
     */
    private int m_PrimaryDishID;
    private boolean m_Available = true;
    private boolean m_TasteSelectable = false;
    private boolean m_Hidden = false;
    private boolean m_VideoPlayable = false;
    private int m_MaxSubmitQuantity = 0;
    private boolean m_EditablePrice = false;
    private String m_EditablePriceName;
    private boolean m_MultiSelectable = true;
    private boolean m_PriceHidden = false;
    private boolean m_ViewOnly = false;
    private boolean m_AllPriceVisible = false;
    private boolean m_PriceTypeVisible = false;

    /**
     * Null when the dish has no extra images; hasSubImages and getImageIndex treat null as "none".
     * Kept index-aligned with m_SubThumbnails.
     */
    private String[] m_SubImages;
    private String[] m_SubThumbnails;
    public static final int MAX_SUB_IMAGES = 4;
    public static final int MAX_SUB_DISHES = 3;
    public static final int MAX_IMAGES = 6;

    /**
     * Fixed slots filled by addSubDish in first-free order; an empty slot is null.
     */
    private final JDDD_Dish [] m_SubDishArray = new JDDD_Dish[MAX_SUB_DISHES];

    public JDDD_Dish() {
        m_TasteList = new ArrayList<>();
    }

    // Copy constructor; taste list and sub-dishes are copied.
    public JDDD_Dish (JDDD_Dish srcDish) {
        // Starts with an empty taste list so the setters below always work on a fresh instance.
        this();
        setID(srcDish.getID());
        setCategoryID(srcDish.getCategoryID());
        setTagID(srcDish.getTagID());
        setName(srcDish.getName());
        setSubName(srcDish.getSubName());
        setDescription(srcDish.getDescription());
        setImageName(srcDish.getImageName());
        setThumbnailName(srcDish.getThumbnailName());
        // The sub-image and thumbnail arrays are assigned by reference, so the source and the copy
        // share them.
        setSubImages(srcDish.getSubImages());
        setSubThumbnails(srcDish.getSubThumbnails());
        setPrice(srcDish.getPrice());
        setDiscountPrice(srcDish.getDiscountPrice());
        setCount(srcDish.getCount());
        setTasteList(srcDish.getTasteList());
        setAvailable(srcDish.isAvailable());
        setTasteSelectable(srcDish.isTasteSelectable());
        setHidden(srcDish.isHidden());
        // Goes through isVideoPlayable, so the copy gets false whenever global video playback is
        // disabled, whatever the source's flag is.
        setVideoPlayable(srcDish.isVideoPlayable());
        setMaxSubmitQuantity(srcDish.getMaxSubmitQuantity());
        setEditablePrice(srcDish.isEditablePrice());
        setEditablePriceName(srcDish.getEditablePriceName());
        setMultiSelectable(srcDish.isMultiSelectable());
        setPriceHidden(srcDish.isPriceHidden());
        setViewOnly(srcDish.isViewOnly());
        setAllPriceVisible(srcDish.isAllPriceVisible());
        setPriceTypeVisible(srcDish.isPriceTypeVisible());
        setPrimaryDishID(srcDish.getPrimaryDishID());
        setSelectedSubDishIdx(srcDish.getSelectedSubDishIdx());
        // addSubDish skips null slots and copies each non-null sub-dish into the copy's next free
        // slot.
        for (JDDD_Dish subDish : srcDish.m_SubDishArray) {
            addSubDish(subDish);
        }
    }

    /**
     * Construct a dish bean from RO_Dish bean.
     */
    public JDDD_Dish (RO_Dish roDish) {
        this();
        // parseInt throws NumberFormatException if the item or category number is empty or not
        // numeric.
        setID(Integer.parseInt(roDish.getMi_no()));
        setCategoryID(Integer.parseInt(roDish.getCat_no()));
        setName(roDish.getMi_name1());
        setSubName(roDish.getMi_name2());
        setDescription(roDish.getMi_descript());
        setImageName(roDish.getMi_bimg());
        setThumbnailName(roDish.getMi_simg());
        setPrice(roDish.getPrice1());

        String igno = roDish.getIg_no();
        // An empty group number falls back to this dish's own ID, which makes the dish primary
        // (see isPrimaryDish).
        int pIgno = !StrUtils.isEmptyStr(igno) ? Integer.parseInt(igno) : getID();
        setPrimaryDishID(pIgno);

        if (!StrUtils.isEmptyStr(roDish.getIi_flag())) {
            int iFlag = Integer.parseInt(roDish.getIi_flag());
            setTagID(iFlag);
        } else {
            setTagID(0);
        }

        // Image/thumbnail pairs, collected until the first empty image.
        String subImages[] = {roDish.getMi_bimg1(), roDish.getMi_simg1(),
                              roDish.getMi_bimg2(), roDish.getMi_simg2(),
                              roDish.getMi_bimg3(), roDish.getMi_simg3(),
                              roDish.getMi_bimg4(), roDish.getMi_simg4()};
        // list collects the large images and list2 the matching thumbnails; they always have the
        // same length.
        ArrayList<String> list = new ArrayList<>();
        ArrayList<String> list2 = new ArrayList<>();
        // Pair i sits at j = 2i (image) and k = 2i+1 (thumbnail). Example: if only bimg1 and bimg2
        // are set, the loop stops at i = 2 and gives two images and their thumbnails. A thumbnail
        // is added even if it is empty.
        for (int i = 0, j = 0, k = 1; i < MAX_SUB_IMAGES; i++, j+=2, k+=2) {
            if (StrUtils.isEmptyStr(subImages[j])) break;
            list.add(subImages[j]);
            list2.add(subImages[k]);
        }

        int imageCount = list.size();
        // When no sub-image is found, both arrays stay null instead of becoming empty arrays.
        if (imageCount > 0) {
            String []imageArray  = new String[imageCount];
            String []image2Array = new String[imageCount];
            imageArray  = list.toArray(imageArray);
            image2Array = list2.toArray(image2Array);
            setSubImages(imageArray);
            setSubThumbnails(image2Array);
        }
    }

    /**
     * Construct a dish bean from Dish_sub bean.
     * @param subdish the source Dish_sub bean.
     */
    public JDDD_Dish (Dish_sub subdish) {
        // The primary dish ID is not set and stays 0, so isPrimaryDish holds only when the ID is
        // also 0.
        this();
        setID(Integer.parseInt(subdish.getStringId()));
        setCategoryID(Integer.parseInt(subdish.getStringCatNO()));
        setName(subdish.getStringName());
        setThumbnailName(subdish.getStringImage());
        setPrice(subdish.getPrice());
        // setTasteList copies each taste, so later edits to the Dish_sub list do not affect this
        // dish.
        setTasteList(subdish.getArrayKouwei());
        setCount(subdish.getNumber());
    }

    public int getID() {
        return m_ID;
    }


    public void setID(int id) {
        m_ID = id;
    }

    public String getName() {
        return m_Name;
    }

    public void setName(String name) {
        m_Name = name;
    }

    public String getSubName() {
        return m_SubName;
    }

    public void setSubName(String subName) {
        m_SubName = subName;
    }

    public float getPrice() {
        return m_Price;
    }

    public void setPrice(float price) {
        m_Price = price;
    }

    public void setImageName (String imageName) {
        m_ImageName = imageName;
    }

    public String getImageName() {
        return m_ImageName;
    }

    public void setThumbnailName(final String thumbnailName) {
        m_ThumbnailName = thumbnailName;
    }

    public String getThumbnailName() {
        return m_ThumbnailName;
    }

    public void setDescription(final String description) {
        m_Description = description;
    }

    public String getDescription() {
        return m_Description;
    }

    /**
     * get the category ID.
     * @return int: category ID.
     */
    public int getCategoryID() {
        return m_CategoryID;
    }

    /**
     * set the category ID.
     * @param catID int: category ID.
     */
    public void setCategoryID(int catID) {
        m_CategoryID = catID;
    }

    public int getTagID() {
        return m_TagID;
    }

    public void setTagID(int tagID) {
        m_TagID = tagID;
    }

    public float getDiscountPrice() {
        return m_DiscountPrice;
    }

    public void setDiscountPrice(float discountPrice) {
        this.m_DiscountPrice = discountPrice;
    }

    /**
     * Returns the live list; callers that change it change this dish's tastes and prices.
     */
    public List<KWObj> getTasteList() {
        return m_TasteList;
    }

    public void setTasteList(List<KWObj> tasteList) {
        // Always replaces the list with a new one holding copies; null input leaves an empty list,
        // never null.
        m_TasteList = new ArrayList<>();
        if (tasteList == null) return;
        for (KWObj obj : tasteList) {
            KWObj newObj = new KWObj(obj);
            m_TasteList.add(newObj);
        }
    }

    public int getCount() {
        return m_Count;
    }

    public void setCount(int count) {
        m_Count = count;
    }

    public int getPrimaryDishID() {
        return m_PrimaryDishID;
    }

    public void setPrimaryDishID(int primaryID) {
        m_PrimaryDishID = primaryID;
    }

    public int getSelectedSubDishIdx() {
        return m_SelectedSubDishIdx;
    }

    public void setSelectedSubDishIdx(int idx) {
        m_SelectedSubDishIdx = idx;
    }

    public boolean isAvailable() {
        return m_Available;
    }

    public void setAvailable(boolean available) {
        m_Available = available;
    }

    public boolean isTasteSelectable() {
        return m_TasteSelectable;
    }

    public void setTasteSelectable(boolean kwOn) {
        m_TasteSelectable = kwOn;
    }

    public boolean isHidden() {
        return m_Hidden;
    }

    public void setHidden(boolean hidden) {
        m_Hidden = hidden;
    }

    public boolean isVideoPlayable() {
        // A global switch overrides the per-dish flag; the image index functions below read it on
        // every call, so toggling it shifts all their indices by one.
        if (!CommonUtils.isVideoPlaybackEnabled()) return false;
        return m_VideoPlayable;
    }

    public void setVideoPlayable(boolean playable) {
        m_VideoPlayable = playable;
    }

    public int getMaxSubmitQuantity() {
        return m_MaxSubmitQuantity;
    }

    public void setMaxSubmitQuantity(int quantity) {
        m_MaxSubmitQuantity = quantity;
    }

    public boolean isEditablePrice() {
        return m_EditablePrice;
    }

    public void setEditablePrice(boolean editable) {
        m_EditablePrice = editable;
    }

    public String getEditablePriceName() {
        return m_EditablePriceName;
    }

    public void setEditablePriceName(String priceName) {
        m_EditablePriceName = priceName;
    }

    public boolean isMultiSelectable() {
        return m_MultiSelectable;
    }

    public void setMultiSelectable(boolean multisel) {
        m_MultiSelectable = multisel;
    }

    public boolean isPriceHidden() {
        return m_PriceHidden;
    }

    public void setPriceHidden(boolean showPrice) {
        m_PriceHidden = showPrice;
    }

    /**
     * Check if it's in view-only mode.
     * @return boolean.
     */
    public boolean isViewOnly() {
        return m_ViewOnly;
    }

    /**
     * Set the flag of view-only mode.
     * @param viewOnly boolean.
     */
    public void setViewOnly(boolean viewOnly) {
        m_ViewOnly = viewOnly;
    }

    public boolean isAllPriceVisible() {
        return m_AllPriceVisible;
    }

    public void setAllPriceVisible(boolean showAllPrice) {
        m_AllPriceVisible = showAllPrice;
    }

    public boolean isPriceTypeVisible() {
        return m_PriceTypeVisible;
    }

    public void setPriceTypeVisible(boolean showPriceType) {
        m_PriceTypeVisible = showPriceType;
    }

    public String[] getSubImages() {
        return m_SubImages;
    }

    public void setSubImages(String[] subImages) {
        m_SubImages = subImages;
    }

    public String [] getSubThumbnails() {
        return m_SubThumbnails;
    }

    public void setSubThumbnails(String[] subThumbnail) {
        m_SubThumbnails = subThumbnail;
    }

    @Override
    public String toString() {
        return "JDDD_Dish{" +
                "m_ID=" + m_ID +
                ", m_CategoryID=" + m_CategoryID +
                ", m_TagID=" + m_TagID +
                ", m_Name='" + m_Name + '\'' +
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
                ", m_MultiSelectable=" + m_MultiSelectable +
                ", m_PriceHidden=" + m_PriceHidden +
                ", m_ViewOnly=" + m_ViewOnly +
                ", m_AllPriceVisible=" + m_AllPriceVisible +
                ", m_PriceTypeVisible=" + m_PriceTypeVisible +
                ", m_SubImages=" + Arrays.toString(m_SubImages) +
                ", m_SubThumbnails=" + Arrays.toString(m_SubThumbnails) +
                '}';
    }

    /**
     * Check if there is a sub-dish selected.
     * @return  boolean.
     */
    public boolean isSubDishSelected() {
        // Only checks the range; the slot at the index may still be null.
        return 0 <= m_SelectedSubDishIdx && m_SelectedSubDishIdx < MAX_SUB_DISHES;
    }

    /**
     * Get the sub-dish by index.
     * @param idx int [index 0 based].
     * @return JDDD_Dish object (null if not found).
     */
    public JDDD_Dish getSubDish(int idx) {
        // Out-of-range indices return null instead of throwing; an empty slot in range also
        // returns null.
        if ((idx < 0) || (idx >= MAX_SUB_DISHES)) return null;
        return m_SubDishArray[idx];
    }

    /**
     * Add a copy of a sub-dish into the first free slot.
     * @param dish JDDD_Dish object.
     * @return int: slot index, or -1 if dish is null or no slot is free.
     */
    public int addSubDish (JDDD_Dish dish) {
        // Copies the given dish, so later changes to the argument do not reach the stored
        // sub-dish. Returns -1 when null is passed or all three slots are taken.
        if (null == dish) return -1;

        int idx;
        for (idx = 0; idx < MAX_SUB_DISHES; idx++) {
            if (null == m_SubDishArray[idx]) break;
        }

        if (MAX_SUB_DISHES == idx) return -1;
        m_SubDishArray[idx] = new JDDD_Dish(dish);
        return idx;
    }

    /**
     * Check if it has any sub-dish.
     * @return boolean
     */
    public boolean hasSubDishes() {
        for (int idx = 0; idx < MAX_SUB_DISHES; idx++) {
            if (null != m_SubDishArray[idx]) return true;
        }
        return false;
    }

    /**
     * get the selected sub-dish, or this dish if no sub-dish is selected.
     * @return JDDD_Dish object
     */
    public JDDD_Dish getSelectedDish() {
        // The selected sub-dish supplies only the price; taste list and count are still read from
        // this dish by the callers below.
        if (isSubDishSelected()) return m_SubDishArray[m_SelectedSubDishIdx];
        return this;
    }

    /**
     * get price of selected dish.
     * @return float
     */
    public float getDishPrice() {
        return getSelectedDish().getTxnPrice();
    }

    /**
     * get transaction price.
     * @return float
     */
    private float getTxnPrice() {
        // Uses an exact comparison with the -1 marker, so only a discount price set exactly to -1
        // counts as "no discount".
        if (getDiscountPrice() == -1) return getPrice();
        return getDiscountPrice();
    }

    /**
     * get summary of taste price.
     * @return float
     */
    public float getTastePrice() {
        // Sums the price of every taste in this dish's own list; an empty list gives 0.
        float tastePrice = 0;
        if (getTasteList() != null && getTasteList().size() != 0) {
            for (KWObj obj : getTasteList()) {
                tastePrice += obj.price;
            }
        }
        return tastePrice;
    }

    /**
     * get subtotal price only for dish and taste.
     * @return float
     */
    public float getSubtotalPrice () {
        // Example: a selected sub-dish at 12 with no discount plus tastes at 2 and 1 gives 15.
        return getDishPrice() + getTastePrice();
    }

    /**
     * get total price incl. dish count.
     * @return float
     */
    public float getTotalPrice() {
        // Continuing the example, a count of 2 gives 30. A count of 0 gives 0.
        return getSubtotalPrice() * m_Count;
    }

    /**
     * Check if 2 dishes are identical.
     * @param dish The other dish to compare.
     * @return boolean
     */
    boolean isIdentical(JDDD_Dish dish) {
        // Identity needs the same ID, category, name, transaction price (compared through
        // CommonUtils.isEqualValue rather than ==) and taste set. Count and sub-dish selection are
        // not compared.
        if (m_ID != dish.m_ID) return false;
        if (m_CategoryID != dish.getCategoryID()) return false;
        if (!m_Name.equals(dish.getName())) return false;

        float priceA = getTxnPrice(), priceB = dish.getTxnPrice();
        if (!CommonUtils.isEqualValue(priceA, priceB)) return false;
        if (m_TasteList.size() != dish.getTasteList().size()) return false;
   
        // Every taste here must have at least one taste in the other list with the same kw_id, and
        // every such match must pass KWObj.isIdentical. Together with the size check, this makes
        // the two sets match.
        for (KWObj kwA : m_TasteList) {
            boolean found = false;
            for (KWObj kwB : dish.getTasteList()) {
                if (kwA.kw_id.equals(kwB.kw_id)) {
                    found = true;
                    if (!kwA.isIdentical(kwB))	return false;
                }
            }
            if(!found) return false;
        }
        return true;
    } // isIdentical

    /**
     * Check if 2 dishes can be merged.
     * @param dish The other dish to compare.
     * @return boolean
     */
    boolean isMergeable(JDDD_Dish dish) {
        // Looser than isIdentical: only the dish ID and the set of taste IDs must match. Prices,
        // names and taste details are ignored.
        if (m_ID != dish.m_ID) return false;
        if (m_TasteList.size() != dish.getTasteList().size()) return false;

        if (m_TasteList.size() != dish.getTasteList().size()) return false;

        // Tastes match by kw_id only; the inner loop stops at the first taste with the same ID.
        for (KWObj kwA : m_TasteList) {
            boolean found = false;
            for (KWObj kwB : dish.getTasteList()) {
                if (kwA.kw_id.equals(kwB.kw_id)) {
                    found = true;
                    break;
                }
            }
            if (!found) return false;
        }
        return true;
    } // isMergeable

    // Is this dish a primary one?
    public boolean isPrimaryDish() {
        return m_ID == getPrimaryDishID();
    }

    public String getDisplayName() {
        // Example: name "Noodles" with sub-name "Large" on a variant shows as "Noodles - Large"; a
        // plain primary dish shows only "Noodles".
        if (isMultipleType())
            return m_Name + " - " + m_SubName;
        else
            return m_Name;
    }

    public boolean isMultipleType() {
        // A dish counts as a variant when it is not primary, has any sub-dish, or is set to show
        // its price type.
        return !isPrimaryDish() || hasSubDishes() || isPriceTypeVisible();
    }

    public boolean canDirectAdd() {
        // Direct add needs no choice from the user. It is refused when taste selection is on both
        // for this dish and globally, or when a sub-dish has to be picked.
        if (isTasteSelectable() && CommonUtils.isTasteSelectable()) return false;
        return !hasSubDishes();
    }

    // Price tags of this dish and its visible sub-dishes.
    public List<UIUtils.PriceTag> getPriceTagList() {
        final List<UIUtils.PriceTag> tagList = new ArrayList<>();

        String priceTextString = CommonUtils.getPriceTextColor();
        // An empty configured color string selects the built-in default instead of parsing.
        int priceTextColor = priceTextString.isEmpty() ?
                0xFFFFFFFF : UIUtils.colorFromHexString(priceTextString); // white by default

        String promoTextString = CommonUtils.getDiscountTextColor();
        int   promoTextColor = promoTextString.isEmpty() ?
                0xFFFF0000 : UIUtils.colorFromHexString(promoTextString); // red by default

        // An editable-price dish shows its price label instead of an amount and never uses the
        // discount color. A discounted dish shows its transaction price in the promo color.
        String priceString = isEditablePrice() ? m_EditablePriceName :
                StrUtils.getPriceString(getTxnPrice());
        int txtColor = m_DiscountPrice != -1 && !isEditablePrice() ? promoTextColor : priceTextColor;
        // The first tag is always this dish, shown even when hidden. Sub-dish tags follow in slot
        // order.
        tagList.add(new UIUtils.PriceTag(getSubName(), priceString, isAvailable(), txtColor));

        for (JDDD_Dish subDish : m_SubDishArray) {
            // Hidden sub-dishes get no tag, so tag positions do not have to match sub-dish slot
            // indices.
            if (null != subDish && !subDish.isHidden()) {
                priceString = subDish.isEditablePrice() ? subDish.m_EditablePriceName :
                        StrUtils.getPriceString(subDish.getTxnPrice());
                txtColor = subDish.getDiscountPrice() != -1 &&
                        !subDish.isEditablePrice() ? promoTextColor : priceTextColor;
                tagList.add(new UIUtils.PriceTag(subDish.getSubName(), priceString,
                        subDish.isAvailable(), txtColor));
            }
        }

        return tagList;
    }

    public boolean hasSubImages() {
        // Any non-null sub-image array counts, even an empty one. Without one, a non-empty main
        // image counts only while video is playable.
        if (m_SubImages != null) return true;
        if (m_ImageName != null && ! m_ImageName.equals("") && isVideoPlayable())
            return true;
        return false;
    }

    public int getSubImagesCount() {
        // With no sub-image array the result is 1 or 0, following hasSubImages.
        if (m_SubImages == null)
            return hasSubImages() ? 1 : 0;

        int count = m_SubImages.length;
        // With video on, one more is added for the video slot. The main image itself is not
        // counted here.
        if (isVideoPlayable()) count++;
        return count;
    }

    public String getImagePath(int index) {
        if (index < 0) return "";
        // Index 0 is the video preview. The rest are shifted down so that the main image and
        // sub-images keep the numbering they have without video.
        if (isVideoPlayable()) {
            if (index == 0) return DishInfoManager.getVideoPreviewPath(m_ID);
            index--;
        }

        String dir = EasyOrder.getInstance().getItemRscDir();
        // After the shift, 0 is the main image and n >= 1 is m_SubImages[n-1]. Example: video on
        // with two sub-images, index 3 becomes 2 and gives m_SubImages[1].
        if (index == 0) return dir + getImageName();
        String path = "";
        try {
            // An index beyond the array is caught and yields only the resource directory.
            path = m_SubImages[index-1];
        } catch (ArrayIndexOutOfBoundsException e) {
            // out of range: fall back to the bare directory
        }

        return dir + path;
    }

    public String getThumbnailPath(int index) {
        if (index < 0) return "";
        // Uses the same index scheme as getImagePath, so an index picks the matching thumbnail.
        if (isVideoPlayable()) {
            if (index == 0) return DishInfoManager.getVideoThumbnailPath(m_ID);
            index--;
        }

        String dir = EasyOrder.getInstance().getItemRscDir();
        if (index == 0) return dir + getThumbnailName();
        String path = "";
        try {
            // Reads m_SubThumbnails at the same position as m_SubImages, since both come from the
            // same pairs.
            path = m_SubThumbnails[index-1];
        } catch (ArrayIndexOutOfBoundsException e) {
            // out of range: fall back to the bare directory
        }

        return dir + path;
    }

    public int getImageIndex(String imagePath) {
        // Inverse of getImagePath. ofst is 1 when the video takes slot 0, and the main image and
        // sub-images then move up by one.
        int ofst = 0;
        if (isVideoPlayable()) {
            String videoPath = DishInfoManager.getVideoPreviewPath(m_ID);
            // The video preview is matched by exact path, while the images below are matched by
            // substring, so a path that contains a file name anywhere matches.
            if (imagePath.equals(videoPath)) return 0;
            ofst = 1;
        }

        // The main image is checked first, so a path that matches both the main image and a
        // sub-image resolves to the main image.
        if (imagePath.contains(getImageName())) return ofst;

        int i, count = m_SubImages == null ? 0 : m_SubImages.length;
        if (count == 0) return -1;
        for (i=0; i < count; i++) {
            // Example: no video and the path contains m_SubImages[1], so the result is 2, which
            // getImagePath(2) maps back to that image.
            if (imagePath.contains(m_SubImages[i]))
                return i+ofst+1;
        }

        // -1 when nothing matches, including when no sub-images exist.
        return -1;
    }
}
