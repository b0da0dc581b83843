/*
 * Converts incoming web and cloud orders into local order objects checked against the dish
 * catalog, builds order IDs, and wraps the database singleton for saving, reading, merging and
 * deleting orders. Web orders keep their given ID and, in strict server mode, are rejected on
 * price, availability or quantity-limit mismatch; cloud orders get a new "CS" ID and only catalog
 * lookups. Each conversion returns null rather than a partial order when any item cannot be
 * matched. Table lookups and appendable flags link an active order to a table when add-on ordering
 * is enabled.
 */
package com.selnetra.manager;

import com.selnetra.bean.JDDD_Dish;
import com.selnetra.bean.JDDD_Order;
import com.selnetra.bean.JDDD_Surcharge;
import com.selnetra.bean.KWObj;
import com.selnetra.bean.log.MergedOrderLog;
import com.selnetra.bean.log.OrderChangeLog;
import com.selnetra.db.DBManager;
import com.selnetra.http.bean.CloudOrder;
import com.selnetra.http.bean.WebOrder;
import com.selnetra.http.bean.WebOrderItem;
import com.selnetra.http.bean.WebOrderItemSpec;
import com.selnetra.http.bean.WebOrderSurcharge;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 订单管理类
 */
public class OrderInfoManager {

    /**
     * 保存订单到DB
     */
    public static boolean saveOrder(JDDD_Order order, boolean keepDiscount) {
        if(order == null) return false;
        // The saved flag picks insert or update; keepDiscount only affects the insert path.
        if(!order.isSaved()) {
            if(!DBManager.getInstance().insertOrder(order, keepDiscount)) return false;
        } else {
            if(!DBManager.getInstance().updateOrder(order)) return false;
        }
        return true;
    }
    /**
     * 保存订单到DB
     */
    public static boolean saveOrder(JDDD_Order order) {
        // Defaults keepDiscount to true.
        return saveOrder(order, true);
    }

    /**
     * 判断orderID是否已经存在
     */
    public static boolean isOrderExisted(String orderId) {
        return DBManager.getInstance().isOrderExisted(orderId);
    }

    public static boolean setOrderExisted(String orderId) {
        return DBManager.getInstance().setOrderExisted(orderId);
    }

    public static int countUnreadOrder() {
        return DBManager.getInstance().countUnreadOrders();
    }

    public static boolean updateOrderDataAfterRead(String curOrderId) {
        return DBManager.getInstance().updateOrderDataAfterRead(curOrderId);
    }

    public static List<JDDD_Dish> normalizeSubmittedDishList(List<JDDD_Dish> submittedDishes) {
        List<JDDD_Dish> newList = new ArrayList<>();
        for(JDDD_Dish dish : submittedDishes) {
            // A parent dish with a chosen variant is replaced by a copy of that variant carrying
            // the parent's name, images, tastes and count; any other dish is added as the same
            // object, not a copy.
            if(dish.hasSubDishes() && dish.isSubDishSelected()) {
                int idx = dish.getSelectedSubDishIdx();
                JDDD_Dish subDish = new JDDD_Dish(dish.getSubDish(idx));
                subDish.setName(dish.getName());
                subDish.setImageName(dish.getImageName());
                subDish.setThumbnailName(dish.getThumbnailName());
                // Clearing the index keeps the copy from being treated as a parent with a
                // selection again.
                subDish.setSelectedSubDishIdx(-1);
                subDish.setTasteList(dish.getTasteList());
                subDish.setCount(dish.getCount());
                newList.add(subDish);
            } else {
                newList.add(dish);
            }
        }
        return newList;
    }

    public static void createOrderId(JDDD_Order order, Date now) {
        if(order == null) return;

        String dateStr = DateUtils.getNowTimeStr(now).substring(0, 12);
        // Needs a device token of at least 18 characters; characters 12 to 17 give a 6-character
        // part.
        String tokenStr = CommonUtils.getDeviceToken().substring(12, 18);
        // The stored serial is not advanced here; the next number wraps at 1000 and 0 becomes 1,
        // so the range is 1 to 999, e.g. stored 999 gives 1000 % 1000 = 0, then 1.
        int serialNum = (CommonUtils.getOrderSerialNum() + 1) % 1000;
        if(serialNum == 0) serialNum += 1;
        // Pads to three digits: 7 becomes "007", 42 becomes "042", so the ID is 12 + 6 + 3 = 21
        // characters.
        String numStr = serialNum < 10 ? "00" + serialNum : serialNum < 100 ? "0" + serialNum : String.valueOf(serialNum);
        order.setID(dateStr + tokenStr + numStr);
        order.setSerialNum(serialNum);
    }

    private static void createCloudOrderId(JDDD_Order order, Date dateTime) {
        if(order == null || dateTime == null) return;
        // Uses the cloud order's own time rather than the current time, and a separate cloud
        // serial counter.
        String dateStr = DateUtils.getNowTimeStr(dateTime).substring(2, 10);
        String tokenStr = CommonUtils.getDeviceToken().substring(12, 18);
        int serialNum = (CommonUtils.getCloudOrderSerialNum() + 1) % 1000;
        if(serialNum == 0) serialNum += 1;
        String numStr = serialNum < 10 ? "00" + serialNum : serialNum < 100 ? "0" + serialNum : String.valueOf(serialNum);
        // The "CS" prefix plus 8 date characters, 6 token characters and 3 serial digits gives 19
        // characters.
        order.setID("CS" + dateStr + tokenStr + numStr);
        order.setSerialNum(serialNum);
    }

    /**
     * 将网络订单转换为本地订单
     */
    public static JDDD_Order toOrder(WebOrder webOrder) {
        // Order time is the moment of conversion, not a time sent with the web order.
        String orderTime = DateUtils.getTime(Calendar.getInstance().getTime());
        JDDD_Order order = new JDDD_Order();
        order.setID(webOrder.getOrder_id());
        order.setTableCode(webOrder.getTable_id());
        order.setRemark(webOrder.getRemarks());
        order.setTotalPrice(webOrder.getTotal());
        order.setUnread(true);
        order.setOrderTime(orderTime);

        List<JDDD_Dish> dishList = new ArrayList<>();
        for(WebOrderItem item : webOrder.getItem_list().getItem()) {
            int dishId = item.getItem_id();
            int count = item.getCount();
            float price = item.getItem_price();
            JDDD_Dish dish = DishInfoManager.getInstance().getDish(dishId);
            // One unknown dish or a zero count rejects the whole order.
            if(dish == null || count == 0) return null;

            if(CommonUtils.isServerStrictMode()) {
                boolean isPriceValid = dish.getPrice() == price;
                // When the catalog has a discount price (0 or more), only that price is accepted;
                // otherwise the regular price must match exactly.
                if(dish.getDiscountPrice() >= 0) {
                    isPriceValid = dish.getDiscountPrice() == price;
                }
                if(isPriceValid) {
                    if(!dish.isAvailable()) return null;
                } else {
                    return null;
                }
            }

            List<KWObj> tastelist = new ArrayList<>();
            // Taste entries are built from the web spec fields as sent, without a catalog lookup.
            for(WebOrderItemSpec itemSpec : item.getSpec_list().getSpec_item()) {
                KWObj taste = new KWObj();
                taste.kw_id = itemSpec.getSpec_id();
                taste.kw_name = itemSpec.getSpec_name();
                taste.price = itemSpec.getSpec_price();
                tastelist.add(taste);
            }

            JDDD_Dish orderedDish = new JDDD_Dish(dish);
            orderedDish.setCount(count);
            // The charged price comes from the web order, and the discount is cleared with -1 so
            // the catalog discount is not applied again.
            orderedDish.setPrice(price);
            orderedDish.setDiscountPrice(-1.0f);
            orderedDish.setTasteList(tastelist);

            dishList.add(new JDDD_Dish(orderedDish));
        }

        order.setDishList(dishList);

        // Quantity limits are checked only after every item is built, because they depend on
        // totals per primary dish.
        if(CommonUtils.isServerStrictMode() && !isValid(order)) {
            return null;
        }

        // set surcharge list
        List<JDDD_Surcharge> surchargeList = new ArrayList<>();
        // A missing surcharge list yields an empty list, not null.
        if(webOrder.getSurcharge_list() != null) {
            for(WebOrderSurcharge item : webOrder.getSurcharge_list().getSurcharges()) {
                JDDD_Surcharge surcharge = new JDDD_Surcharge();
                surcharge.setName(item.getName());
                surcharge.setAmount(item.getAmt());
                surcharge.setRatio(item.getRate());
                surchargeList.add(surcharge);
            }
        }
        order.setSurchargeList(surchargeList);

        return order;

    }

    private static boolean isValid(JDDD_Order order) {
        Map<Integer, Integer> maxSubmitMap = new HashMap<>();
        for(JDDD_Dish dish : order.getDishList()) {
            int maxSubmit = dish.getMaxSubmitQuantity();
            // A variant takes the limit of its primary dish, so all variants share one cap.
            if(dish.getID() != dish.getPrimaryDishID()) {
                JDDD_Dish primaryDish = DishInfoManager.getInstance().getDish(dish.getPrimaryDishID());
                maxSubmit = primaryDish.getMaxSubmitQuantity();
            }
            // A limit of 0 or less means no limit and is not recorded.
            if(maxSubmit > 0) {
                maxSubmitMap.put(dish.getPrimaryDishID(), maxSubmit);
            }
        }

        Set<Map.Entry<Integer, Integer>> maxSubmitSet = maxSubmitMap.entrySet();
        for(Map.Entry<Integer, Integer> maxSubmitInfo : maxSubmitSet) {
            // Counts are summed per primary dish ID; e.g. a limit of 2 with 3 ordered returns
            // false.
            int dishCount = order.getDishCount(maxSubmitInfo.getKey());
            int maxSubmit = maxSubmitInfo.getValue();
            if(dishCount > maxSubmit) {
                return false;
            }
        }

        return true;
    }

    public static JDDD_Order toOrder(CloudOrder cloudOrder) {
        JDDD_Order order = new JDDD_Order();
        String orderTime = DateUtils.getTimeFromServerTime(cloudOrder.getDateTime());
        // The ID's date part comes from the server time after it is converted to local time
        // format.
        createCloudOrderId(order, DateUtils.getDate(orderTime));
        order.setTableCode(cloudOrder.getTableId());
        order.setRemark(cloudOrder.getRemark());
        order.setOrderTime(orderTime);
        // Prices stay as copied from the catalog dish; only the total comes from the cloud order.
        order.setTotalPrice(cloudOrder.getTotal());
        order.setUnread(true);

        List<JDDD_Dish> dishList = new ArrayList<>();
        for(CloudOrder.Item item : cloudOrder.getItemList()) {
            int dishId = item.getItemId();
            int count = item.getCount();
            JDDD_Dish dish = DishInfoManager.getInstance().getDish(dishId);
            if(dish == null || count == 0) return null;
            List<KWObj> tastelist = new ArrayList<>();
            for(CloudOrder.Spec spec : item.getSpecList()) {
                int tasteId = spec.getSpecId();
                KWObj taste = DishInfoManager.getInstance().getTaste(tasteId);
                // Unknown taste IDs are skipped instead of rejecting the order.
                if(taste == null) continue;
                tastelist.add(taste);
            }

            JDDD_Dish orderedDish = new JDDD_Dish(dish);
            orderedDish.setCount(count);
            orderedDish.setTasteList(tastelist);

            dishList.add(new JDDD_Dish(orderedDish));
        }

        order.setDishList(dishList);
        return order;
    }

    public static JDDD_Order getOrder(int orderDbId) {
        return DBManager.getInstance().getOrder(orderDbId);
    }

    public static JDDD_Order getOrder(String tableId) {
        if(!CommonUtils.isAddOnOrderEnabled()) return null;
        int orderDbId = DBManager.getInstance().getOrderDBIdForTable(tableId);
        // An ID of 0 means the table has no active order.
        if(orderDbId == 0) return null;
        JDDD_Order order = getOrder(orderDbId);
        // An active-order record pointing at a missing order is removed so later lookups stop
        // finding it.
        if(order == null) {
            DBManager.getInstance().deleteActiveOrder(orderDbId);
            return null;
        }
        return order;
    }

    public static boolean setOrderAppendable(int orderDbId, String tableId, boolean updateOrderList) {
        return DBManager.getInstance().setOrderAppendable(orderDbId, tableId, updateOrderList);
    }

    public static void setOrderAppendable(int orderDbId, String tableId) {
        // Only marks an order that is still active for that table, always requesting an order list
        // update.
        if(!DBManager.getInstance().isOrderActive(orderDbId, tableId)) return;
        DBManager.getInstance().setOrderAppendable(orderDbId, tableId, true);
    }

    public static boolean updateOrder(JDDD_Order newOrder, OrderChangeLog newLog) {
        return DBManager.getInstance().updateOrder(newOrder, newLog);
    }

    public static boolean deleteOrder(JDDD_Order order) {
        if(order == null) return false;
        return DBManager.getInstance().deleteOrder(order);
    }

    public static boolean mergeOrder(JDDD_Order destOrder, JDDD_Order sourceOrder1, JDDD_Order sourceOrder2) {
        MergedOrderLog log;
        // Source 2 is merged into the destination first so the log records the merged result along
        // with both sources.
        if(!destOrder.merge(sourceOrder2)) return false;
        log = new MergedOrderLog(destOrder, sourceOrder1, sourceOrder2);
        // Each step runs only if the previous one succeeded; the first failure returns false.
        if(!updateOrder(destOrder, log)) return false;
        if(!deleteOrder(sourceOrder2)) return false;
        return true;
    }

    public static int countDishUpdatedLog(String tableId) {
        return DBManager.getInstance().countDishUpdatedLog(tableId);
    }

    public static void disableActiveOrder() {
        // Removes every active-order record, so no order stays open for appending.
        DBManager.getInstance().deleteAllActiveOrder();
    }
}
