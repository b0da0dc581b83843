package com.selnetra.core.printer.data;

import android.content.Context;
import android.graphics.Bitmap;

import com.selnetra.JDDD.R;
import com.selnetra.bean.PrinterSetting;
import com.selnetra.bean.log.OrderChangeLog;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.model.Money;
import com.selnetra.core.utils.ImageUtils;
import com.selnetra.domain.model.JDDD_Category;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.domain.model.JDDD_Surcharge;
import com.selnetra.manager.DishInfoManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The PrintContent class is to manage the info for printing order ticket.
 */
public class PrintContent {
    /**
     * The printer setting for current print task.
     */
    private final PrinterSetting m_Setting;

    /**
     * The differences between current log and the previous log.
     * The diff dishes are in {@link PrintContent#m_DishList}
     */
    private final OrderChangeLog m_Log;
    /**
     * The ordered dishes (after filtering out non-printable dishes if {@link PrintContent#m_IsPrintChangesOnly} == false).
     * <p>
     * or
     * <p>
     * The diff dishes (after filtering out non-printable dishes if {@link PrintContent#m_IsPrintChangesOnly} == true).
     */
    private final List<JDDD_Dish> m_DishList;
    /**
     * The order (Nullable)
     */
    private final JDDD_Order m_Order;
    /**
     * the text to be printed as the category header
     * key  -> index of m_DishList
     * value -> the text to be printed as the category header.
     */
    private final Map<Integer, String> m_CategoryHeaderMap;
    /**
     * if true
     * The PrintContent only include the diff dishes in current and the previous log.
     * <p>
     * The diff dishes are in {@link PrintContent#m_DishList}
     */
    private final boolean m_IsPrintChangesOnly;

    /**
     * if true
     * The PrintContent include all dishes.<br/><br/>
     * if false
     * The PrintContent include not all dishes (some dishes are filtered by category).<br/><br/>
     */
    private final boolean m_IsPrintAll;
    /** the resource context, used to load localized text */
    private final Context m_Context;
    /**
     * Stays null until setLineSpace is called, since it is boxed and never set in the constructor.
     */
    private Byte m_LineSpace;
    private Bitmap m_HeaderImage;
    private Bitmap m_FooterImage;

    /**
     * Initialize the new PrintContent instance.
     *
     * @param context             the resource context, used to load localized text
     * @param isPrintChangesOnly  if the PrintContent only include the diff dishes in current and the previous log.
     * @param isPrintAll          if no dish was filtered out as non-printable.
     * @param order               the order (Nullable)
     * @param updatedLog          the updated log (Nullable)
     * @param updatedDishList     the ordered dishes (after filtering out non-printable dishes) or the diff dishes between current and the previous log (after filtering out non-printable dishes).
     * @param categoryHeaderMap   the map of category header to be printed. key is index of updatedDishList, value is the text to be printed as the category header
     * @param setting             the printer setting
     */
    public PrintContent(Context context, boolean isPrintChangesOnly, boolean isPrintAll,
                        JDDD_Order order, OrderChangeLog updatedLog, List<JDDD_Dish> updatedDishList,
                        Map<Integer, String> categoryHeaderMap,
                        PrinterSetting setting) {
        m_Context = context;
        m_IsPrintChangesOnly = isPrintChangesOnly;
        m_Order = order;
        m_Log = updatedLog;
        m_DishList = updatedDishList;
        m_CategoryHeaderMap = categoryHeaderMap;
        m_Setting = setting;
        m_IsPrintAll = isPrintAll;

        // Images are decoded lazily by their getters on first use, not here.
        m_HeaderImage = null;
        m_FooterImage = null;
    }

    /**
     * Create the PrintContent instance if there is any printable dish.
     *
     * @param context the resource context, used to load localized text
     * @param order   the order (Nullable)
     * @param updatedLog  the updated log (Nullable)
     * @param setting the printer setting (Nullable)
     * @return the PrintContent instance if there is any printable dish; else null.
     */
    public static PrintContent createPrintContent(Context context, JDDD_Order order, OrderChangeLog updatedLog, PrinterSetting setting) {

        // With neither an order nor a log there is no dish source, so nothing is printed.
        if (order == null && updatedLog == null) {
            return null;
        }

        // From here on, setting is non-null, which the static helpers below rely on.
        if (setting == null || !setting.isActive()) {
            return null;
        }

        // whether only the diff dishes of the log are printed
        boolean isPrintChangesOnly = (order == null || isPrintChangesOnly(updatedLog, setting));

        // updatedLog is non-null on the log branch: that branch is taken either because order is
        // null, and then the check above guarantees a log, or because isPrintChangesOnly returned
        // true, which it never does for a null log.
        List<? extends JDDD_Dish> sourceDishList = isPrintChangesOnly ? updatedLog.getDishList() : order.getDishList();

        List<JDDD_Dish> updatedDishList = getPrintableDishList(sourceDishList, setting);
        // A ticket is never built with zero dishes; callers get null instead.
        if (updatedDishList.isEmpty()) {
            return null;
        }

        // Find out the start position of each category.
        Map<Integer, String> categoryHeaderMap = getCategoryHeaderMap(context, updatedDishList, setting);

        // Filtering only removes dishes, so equal sizes mean no category was excluded.
        return new PrintContent(context, isPrintChangesOnly, updatedDishList.size() == sourceDishList.size(), order, updatedLog,
                updatedDishList, categoryHeaderMap, setting);
    }

    /**
     * 判斷是否只印出變化（打印更改）
     *
     * @param log     newest log
     * @param setting printer Setting
     * @return true - 只印出變化
     */
    private static boolean isPrintChangesOnly(OrderChangeLog log, PrinterSetting setting) {
        // A null log prints the full order. MERGE and DELETE always print the full order, APPEND
        // and UPDATE follow their auto-print-summary flags, and any other action prints changes
        // only.
        if (log == null) return false;
        if (log.getAction() == OrderChangeLog.LogAction.APPEND) return !setting.isAutoPrintAddOnOrderSummary();
        if (log.getAction() == OrderChangeLog.LogAction.UPDATE) return !setting.isAutoPrintUpdatedOrderSummary();
        if (log.getAction() == OrderChangeLog.LogAction.MERGE) return false;
        return log.getAction() != OrderChangeLog.LogAction.DELETE;
    }

    /**
     * Filter out non-printable dishes according to {@link PrinterSetting#getNonPrintableCategory()},
     * sort the printable dishes.
     *
     * @param dishList the source list to be filtered.
     * @return the sorted printable dishes
     */
    private static List<JDDD_Dish> getPrintableDishList(List<? extends JDDD_Dish> dishList, PrinterSetting setting) {

        List<JDDD_Dish> printDishList = new ArrayList<>();
        Set<String> nonPrintableCategory = setting.getNonPrintableCategory();
        for (JDDD_Dish dish : dishList) {
            // Category IDs are stored as strings in the setting, so the int ID is converted before
            // lookup.
            if (!nonPrintableCategory.contains(String.valueOf(dish.getCategoryID()))) {
                printDishList.add(dish);
            }
        }

        if (printDishList.isEmpty()) {
            return printDishList;
        }

        // Without category headers the list keeps its source order unless sorting by name;
        // Collections.sort is stable, so equal names keep source order.
        if (!setting.isPrintCategoryName()) {
            if (setting.isItemOrderByName()) {
                Collections.sort(printDishList, (dish1, dish2) -> dish1.getName().compareTo(dish2.getName()));
            }
            return printDishList;
        }

        // Sorting is according to category.
        Collections.sort(printDishList, (dish1, dish2) -> {
            // Categories or dishes not found get Integer.MAX_VALUE and sort last; Integer.compare
            // is used because subtracting MAX_VALUE from a small index would overflow.
            DishInfoManager dh = DishInfoManager.getInstance();
            int category1 = dh.getCategoryIdx(dish1.getCategoryID(), Integer.MAX_VALUE);
            int category2 = dh.getCategoryIdx(dish2.getCategoryID(), Integer.MAX_VALUE);
            if (category1 != category2) {
                return Integer.compare(category1, category2);
            }

            if (!setting.isItemOrderByName()) {
                int index1 = dh.getDishIdx(dish1.getID(), Integer.MAX_VALUE);
                int index2 = dh.getDishIdx(dish2.getID(), Integer.MAX_VALUE);

                return Integer.compare(index1, index2);
            }

            // String.compareTo is case-sensitive, so uppercase names sort before lowercase ones.
            return dish1.getName().compareTo(dish2.getName());
        });

        return printDishList;
    }

    /**
     * 找出每個類目的起始位置及其標題
     *
     * @param context          context
     * @param dishList         菜品list
     * @param printerSetting   打印配置
     * @return Map<Integer, String>
     */
    private static Map<Integer, String> getCategoryHeaderMap(Context context, List<? extends JDDD_Dish> dishList,
                                                             PrinterSetting printerSetting) {
        Map<Integer, String> categoryHeaders = new HashMap<>();

        if (!printerSetting.isPrintCategoryName()) {
            return categoryHeaders;
        }

        // A header is added at every index where the category differs from the previous dish, so
        // this relies on the list being grouped by category, which getPrintableDishList does
        // whenever category names are printed.
        int currentCategory = -1;
        for (int i = 0; i < dishList.size(); i++) {
            int categoryId = dishList.get(i).getCategoryID();
            if (currentCategory != categoryId) {
                currentCategory = categoryId;
                JDDD_Category category = DishInfoManager.getInstance().getCategory(categoryId);
                if (category == null) {
                    // unknown categories are sorted last, grouped under a single header
                    CharSequence categoryHeader = "*** " + context.getString(R.string.button_others) + " ***";
                    categoryHeaders.put(i, (String) categoryHeader);
                    // Stops scanning at the first unknown category; this relies on such dishes
                    // being sorted after all known ones.
                    break;
                }
                CharSequence categoryHeader = "*** " + category.getName() + " ***";
                categoryHeaders.put(i, (String) categoryHeader);

            }
        }

        return categoryHeaders;
    }

    public List<JDDD_Dish> getDishList() {
        return m_DishList;
    }

    public Map<Integer, String> getCategoryHeaderMap() {
        return m_CategoryHeaderMap;
    }

    public Context getContext() {
        return m_Context;
    }

    /**
     * @return if true the PrintContent only include the diff dishes in current and the previous log.
     * <p>
     * The diff dishes are in {@link #getDishList()}
     */
    public boolean issPrintChangesOnly() {
        return m_IsPrintChangesOnly;
    }

    /**
     * if true
     * The PrintContent include all dishes.
     * <p>
     * False
     * The PrintContent include not all dishes.
     *
     * @return the m_IsPrintAll
     */
    public boolean isPrintAll() {
        return m_IsPrintAll;
    }

    /**
     * @return the difference between cur pos log and previous pos log (Nullable)
     */
    public OrderChangeLog getLog() {
        return m_Log;
    }

    /**
     * @return the printer setting for current print task.
     */
    public PrinterSetting getSetting() {
        return m_Setting;
    }

    public Byte getLineSpace() {
        return m_LineSpace;
    }

    public void setLineSpace(Byte lineSpace) {
        this.m_LineSpace = lineSpace;
    }

    /**
     * In changes-only mode these getters read only the log and never fall back to the order; with
     * no source they return an empty string.
     */
    public String getTableCode() {
        if (m_IsPrintChangesOnly) {
            if (m_Log != null) {
                return m_Log.getTableId();
            }
        } else if (m_Order != null) {
            return m_Order.getTableCode();
        }
        return "";
    }

    public String getTime() {
        if (m_IsPrintChangesOnly) {
            if (m_Log != null) {
                return m_Log.getLocalLogTime();
            }
        } else if (m_Order != null) {
            return m_Order.getOrderTime();
        }
        return "";
    }

    public String getOrderId() {
        if (m_IsPrintChangesOnly) {
            if (m_Log != null) {
                return m_Log.getOrderNum();
            }
        } else if (m_Order != null) {
            return m_Order.getID();
        }
        return "";
    }

    public String getRemarks() {
        if (m_IsPrintChangesOnly) {
            if (m_Log != null) {
                return m_Log.getRemarks();
            }
        } else if (m_Order != null ) {
            return m_Order.getRemark();
        }
        return "";
    }

    /**
     * In changes-only mode this is the log's price difference, not the order total; zero when
     * there is no source.
     */
    public Money getTotalPrice() {
        if (m_IsPrintChangesOnly) {
            if (m_Log != null) {
                return m_Log.getTotalPriceDiff();
            }
        } else if (m_Order != null) {
            return m_Order.getTotalPrice();
        }
        return Money.zero();
    }

    /**
     * Unlike the other price getters, this returns null rather than zero when there is no source,
     * so callers must check for null.
     */
    public Money getDiscountPrice() {
        if (m_IsPrintChangesOnly) {
            if (m_Log != null) {
                return m_Log.getDiscountPrice();
            }
        } else if (m_Order != null) {
            return m_Order.getDiscountPrice();
        }
        return null;
    }

    /**
     * Transaction and payment values always come from the order, even in changes-only mode; zero
     * without an order.
     */
    public Money getTxnPrice() {
        if (m_Order != null) {
            return m_Order.getTxnPrice();
        }
        return Money.zero();
    }

    public Money getPayAmount() {
        if (m_Order != null) {
            return m_Order.getPayAmount();
        }
        return Money.zero();
    }

    public boolean isPaid() {
        if (m_Order != null) {
            return m_Order.isPaid();
        }
        return false;
    }

    public boolean hasSurcharge() {
        if (m_Order != null) {
            return !m_Order.getSurchargeList().isEmpty();
        }
        return false;
    }

    public List<JDDD_Surcharge> getSurchargeList() {
        if (m_Order != null) {
            return m_Order.getSurchargeList();
        }
        // A new empty list on each call when there is no order.
        return new ArrayList<>();
    }

    public String getPayTypeName() {
        if (m_Order != null) {
            return m_Order.getPayTypeName();
        }
        return "";
    }

    /**
     * Cached after the first successful decode. If decoding yields null, the field stays null and
     * the file is decoded again on the next call. m_Setting must be non-null here.
     */
    public Bitmap getHeaderImage() {
        if (m_HeaderImage == null) {
            if (m_Setting.isPrintHeaderImage()) {
                final int reqWidth = m_Setting.getImageWidth();
                final int reqHeight = 0;
                Bitmap image = ImageUtils.decodeSampledBitmapFromFile(ConstantsValue.IMAGE_PRINTER_HEADER, reqWidth, reqHeight);
                image = resizedBitmap(image, m_Setting.getHeaderImageSizeScale());
                m_HeaderImage = image;
            }
        }
        return m_HeaderImage;
    }

    public Bitmap getFooterImage() {
        if (m_FooterImage == null) {
            if (m_Setting.isPrintFooterImage()) {
                final int reqWidth = m_Setting.getImageWidth();
                final int reqHeight = 0;
                Bitmap image = ImageUtils.decodeSampledBitmapFromFile(ConstantsValue.IMAGE_PRINTER_FOOTER, reqWidth, reqHeight);
                image = resizedBitmap(image, m_Setting.getFooterImageSizeScale());
                m_FooterImage = image;
            }
        }
        return m_FooterImage;
    }

    private Bitmap resizedBitmap(Bitmap image, int percentage) {
        if (image == null) {
            return null;
        }
        // For an image width of 192 at 100% and a 300x200 source: ratio 0.667, height 128.5
        // becomes 128, cropped to 120, width 180. A scaled height under 24 becomes 0.
        float newWidth = m_Setting.getImageWidth() * percentage * 0.01f;
        float ratio = (float) image.getHeight() / image.getWidth();
        int roundHeight = (int) (newWidth * ratio + 0.5f);
        int remainder = roundHeight % 24;
        // crop the height down to a multiple of 24
        roundHeight -= remainder;
        // resize the width to keep the ratio
        int roundWidth = (int) (roundHeight / ratio + 0.5f);
        image = ImageUtils.resizeBitmap(image, roundWidth, roundHeight);
        return image;
    }
}
