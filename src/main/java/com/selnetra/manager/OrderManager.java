/*
 * Handles restaurant orders from three sources: it takes them in, converts them, stores them, and
 * tracks per-order dish cooldowns. submitOrder holds one static lock while it either saves an
 * incoming order as new or merges it into the table's active add-on order. It then records
 * cooldown start times for the submitted dishes, and for non-local sources it broadcasts the order
 * and may auto-print it. The toOrder overloads build orders from web and cloud payloads by looking
 * up each dish in DishInfoManager. The asynchronous edit, delete, pay and merge methods each start
 * a thread, take the same lock, and compare the caller's snapshot with the stored copy before
 * writing. The in-memory cooldown map is shared static state guarded by that lock, and
 * cleanExpiredCooldown prunes it.
 */
package com.selnetra.manager;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.bean.log.AddOnOrderLog;
import com.selnetra.bean.log.OrderChangeLog;
import com.selnetra.core.model.Money;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.db.DBManager;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.domain.model.JDDD_Surcharge;
import com.selnetra.domain.model.JDDD_Taste;
import com.selnetra.http.bean.CloudOrder;
import com.selnetra.http.bean.WebOrder;
import com.selnetra.http.bean.WebOrderItem;
import com.selnetra.http.bean.WebOrderItemSpec;
import com.selnetra.http.bean.WebOrderSurcharge;
import com.selnetra.interfaces.Callback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Every member is static, so all callers share one lock and one cooldown map for the whole
 * process.
 */
public class OrderManager {
    /**
     * The source decides whether submitOrder checks for repeated IDs, validates, marks merged
     * orders unread, broadcasts, and which time base the change log uses; getValue exposes 0, 1 or
     * 2.
     */
    public enum OrderSource {
        ORDER_SOURCE_LOCAL(0),
        ORDER_SOURCE_NETWORK(1),
        ORDER_SOURCE_CLOUD(2);

        private final int value;

        OrderSource(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Cooldown record for one order: start times are epoch seconds keyed by primary dish ID.
     * m_MaxCooldownTs caches the latest expiry so cleanExpiredCooldown can skip orders that cannot
     * have expired yet.
     */
    public static class OrderDishCooldownState {

        // 记录订单内各菜的冷却起始时间（菜ID-起始时间）
        public final Map<Integer, Long> m_DishCooldownStartDict;
        // 订单内所有菜冷却最大结束时间戳
        public long m_MaxCooldownTs;

        public OrderDishCooldownState() {
            m_MaxCooldownTs = 0L;
            m_DishCooldownStartDict = new HashMap<>();
        }
    }

    /**
     * Serializes every read-compare-write against the database and every access to
     * m_OrderCooldownMap. Java monitors are reentrant, so validateOrderCooldown and
     * updateCooldownTime can take it again while submitOrder already holds it.
     */
    private static final Object m_Lock = new Object();
    /**
     * Keyed by the order's string ID, not its database ID. It is a plain HashMap, so each reader
     * and writer must hold m_Lock, as every method here does.
     */
    private static final Map<String, OrderDishCooldownState> m_OrderCooldownMap = new HashMap<>();

    /**
     * The submit codes reuse the numbers of the update codes below with different meanings (401
     * and 402 differ), so a caller must know which method produced a code.
     */
    public static final int SUBMIT_ORDER_RESULT_ERROR = 400;
    public static final int SUBMIT_ORDER_RESULT_SUCCESS = 200;
    public static final int SUBMIT_ORDER_RESULT_ERROR_INVALID_PARAM = 401;
    public static final int SUBMIT_ORDER_RESULT_ERROR_REPEATED_ORDER = 402;
    public static final int SUBMIT_ORDER_RESULT_ERROR_MERGE_ORDER = 403;

    public static final int UPDATE_ORDER_RESULT_ERROR = 400;
    public static final int UPDATE_ORDER_RESULT_SUCCESS = 200;
    public static final int UPDATE_ORDER_RESULT_ERROR_TABLE_OCCUPIED = 401;
    public static final int UPDATE_ORDER_RESULT_ERROR_ORDER_MODIFIED = 402;

    /**
     * 提交订单
     */
    public static int submitOrder(JDDD_Order order, StringBuilder errorMsg, OrderSource orderSource) {
        // Same as the full overload, except the caller gets no merged order or change log back.
        return submitOrder(order, null, null, errorMsg, orderSource);
    }

    /**
     * Returns a SUBMIT_ORDER_RESULT code. On success, and on a repeated network order, errorMsg
     * receives the order time; on failure it receives a readable reason. The lock covers the
     * existence check, the save or merge and the cooldown update, so two submissions for one table
     * cannot both see no existing order.
     */
    public static int submitOrder(JDDD_Order order,
                                  AtomicReference<JDDD_Order> resultOrderRef,
                                  AtomicReference<OrderChangeLog> resultOrderChangeLogRef,
                                  StringBuilder errorMsg,
                                  OrderSource orderSource) {
        JDDD_Order resultOrder;
        OrderChangeLog changeLog = null;

        synchronized (m_Lock) {
            // A network order whose ID was already recorded is rejected as a repeat before any
            // merge is attempted, so a resent web order is not added twice.
            if (orderSource == OrderSource.ORDER_SOURCE_NETWORK && DBManager.getInstance().isOrderExisted(order.getID())) {
                errorMsg.append(order.getOrderTime());
                return SUBMIT_ORDER_RESULT_ERROR_REPEATED_ORDER;
            }

            // 不管网络单还是本地单，遇到存在的订单统一做合并处理
            JDDD_Order existingOrder = getOrder(order.getTableCode());
            // getOrder returns null when add-on ordering is disabled or the table has no active
            // order, and in those cases every submission is stored as a new order.
            if (existingOrder == null) {
                // 不存在的订单走有效性检查
                if (orderSource != OrderSource.ORDER_SOURCE_CLOUD && !validateOrder(order, order.getDishList(), errorMsg)) {
                    return SUBMIT_ORDER_RESULT_ERROR;
                }
                // Only local orders pass true as the active flag; network and cloud orders are
                // saved with false.
                if (!saveOrder(order, orderSource == OrderSource.ORDER_SOURCE_LOCAL)) {
                    Log.e("OrderManager", "Failed to save the order:" + order);
                    return SUBMIT_ORDER_RESULT_ERROR;
                }
                // An unpaid, unsynced new order becomes the table's appendable order only when
                // both add-on settings are on. This runs after the save, so it uses the database
                // ID the order has at that point.
                if (!order.isPaid() && !order.isSync() &&
                    CommonUtils.isAddOnOrderEnabled() && CommonUtils.isOrderDefaultAddOnEnabled()) {
                    setOrderAppendable(order.getDatabaseID(), order.getTableCode(), true);
                }
                resultOrder = order;

                // Stores the serial number that createCloudOrderId gave this order, so the next
                // cloud ID counts on from it; the counter advances only when a cloud order is
                // actually saved.
                if (orderSource == OrderSource.ORDER_SOURCE_CLOUD) {
                    CommonUtils.setCloudOrderSerialNum(order.getSerialNum());
                }
            } else {
                // The merge runs on a new object built from existingOrder rather than on
                // existingOrder itself, so existingOrder can still be passed to AddOnOrderLog as
                // the state before the add-on.
                resultOrder = new JDDD_Order(existingOrder);
                // Appended network and cloud orders are flagged unread so staff notice them; local
                // add-ons are not.
                if (orderSource != OrderSource.ORDER_SOURCE_LOCAL) {
                    resultOrder.setUnread(true);
                }

                // merge writes the index of the conflicting item here when it fails; the error
                // message is built from it.
                AtomicInteger errorIndex = new AtomicInteger();
                if (resultOrder.merge(order, errorIndex)) {
                    // Validation runs on the merged order, so per-order quantity limits apply to
                    // the combined total, while the cooldown check receives only the newly
                    // submitted dishes.
                    if (orderSource != OrderSource.ORDER_SOURCE_CLOUD && !validateOrder(resultOrder, order.getDishList(), errorMsg)) {
                        return SUBMIT_ORDER_RESULT_ERROR;
                    }

                    // 保存附加单
                    changeLog = new AddOnOrderLog(resultOrder, existingOrder, order);
                    // Cloud order times already come from the server clock in toOrder(CloudOrder);
                    // local and network times are converted to server time first.
                    if (orderSource == OrderSource.ORDER_SOURCE_CLOUD) {
                        changeLog.setLogTime(order.getOrderTime());
                    } else {
                        changeLog.setLogTime(DateUtils.getServerTimeFromTime(order.getOrderTime()));
                    }

                    // Writes the merged order and its add-on log in one call; on failure nothing
                    // past this point runs, so no cooldown is recorded.
                    if (!updateOrder(resultOrder, changeLog)) {
                        Log.e("OrderManager", "Failed to save the appended order:" + resultOrder);
                        return SUBMIT_ORDER_RESULT_ERROR;
                    }

                    // Only network add-ons are recorded as existing here, which feeds the
                    // repeated-order check at the top.
                    if (orderSource == OrderSource.ORDER_SOURCE_NETWORK) {
                        setOrderExisted(order.getID());
                    }
                } else {
                    // When items conflict, local and network submissions are rejected with 403. A
                    // cloud order instead falls back to being saved as its own order, so it is
                    // never lost.
                    if (orderSource != OrderSource.ORDER_SOURCE_CLOUD) {
                        Log.e("OrderManager", "Failed to update the appended order:" + resultOrder);

                        String errMsg = AppInfoManager.getString(R.string.prompt_item_different_info);
                        int itemIdx = errorIndex.get();
                        // The message combines the localized conflict text with the index of the
                        // item that failed to merge.
                        errorMsg.append(AppInfoManager.constructItemMergeErrMsg(errMsg, itemIdx));

                        return SUBMIT_ORDER_RESULT_ERROR_MERGE_ORDER;
                    } else {
                        // Saved with the active flag false and without validation, the same as a
                        // new cloud order.
                        if (!saveOrder(order, false)) {
                            Log.e("OrderManager", "Failed to save the cloud order:" + order);
                            return SUBMIT_ORDER_RESULT_ERROR;
                        }

                        resultOrder = order;
                        CommonUtils.setCloudOrderSerialNum(order.getSerialNum());
                    }
                }
            }

            // After a merge, resultOrder carries the existing order's ID, so add-on dishes collect
            // under the table's order. Only the dishes in the incoming order get a fresh start
            // time.
            updateCooldownTime(order, resultOrder.getID());
        }

        // This runs outside the synchronized block, so broadcasting and printing do not hold
        // m_Lock.
        if (orderSource != OrderSource.ORDER_SOURCE_LOCAL) {
            didReceiveOrder(resultOrder, changeLog);
        }

        // The change log stays null unless a merge succeeded, so callers must allow a null log for
        // new orders.
        if (resultOrderChangeLogRef != null) {
            resultOrderChangeLogRef.set(changeLog);
        }
        if (resultOrderRef != null) {
            resultOrderRef.set(resultOrder);
        }
        errorMsg.append(order.getOrderTime());
        return SUBMIT_ORDER_RESULT_SUCCESS;
    }

    /**
     * Optimistic update: dbOrder is the copy the caller edited from. It is reloaded by ID and
     * compared, and the result is 401 if the target table cannot take the add-on slot, 402 if the
     * stored order changed, 400 on a write failure, and 200 otherwise. The callback runs on the
     * worker thread while m_Lock is held.
     */
    public static void updateOrderChanges(JDDD_Order order, OrderChangeLog orderChangeLog,
                                          JDDD_Order dbOrder,
                                          Callback<Integer> onComplete) {
        new Thread(() -> {
            synchronized (m_Lock) {
                DBManager dbManager = DBManager.getInstance();

                // Fresh copy from the database, used both for the staleness check and for the old
                // table code when moving the add-on slot.
                JDDD_Order many = dbManager.getOrder(dbOrder.getID());

                // Checked against the edited order's table code, which may differ from the stored
                // one when the order is moved to another table.
                if (!dbManager.canActiveAppendOrder(order.getDatabaseID(), order.getTableCode())) {
                    onComplete(onComplete, UPDATE_ORDER_RESULT_ERROR_TABLE_OCCUPIED);
                    return;
                }

                if (!dbOrder.equals(many)) {
                    onComplete(onComplete, UPDATE_ORDER_RESULT_ERROR_ORDER_MODIFIED);
                    return;
                }

                if (!dbManager.updateOrder(order, orderChangeLog)) {
                    onComplete(onComplete, UPDATE_ORDER_RESULT_ERROR);
                    return;
                }

                // Passes the stored database ID and old table with the new table code, so an
                // active add-on slot follows the order to its new table.
                setOrderAppendable(many.getDatabaseID(), many.getTableCode(), order.getTableCode());
                // Drops cooldown records for dishes the edit removed, so they can be ordered again
                // at once.
                syncCooldownRecords(order);

                onComplete(onComplete, UPDATE_ORDER_RESULT_SUCCESS);
            }
        }).start();
    }

    /**
     * A null order reports false at once on the caller's thread. Otherwise the order is deleted
     * only if it still matches the stored copy, so an order someone else changed in the meantime
     * is kept.
     */
    public static void deleteOrder(JDDD_Order order, Callback<Boolean> onComplete) {
        if (order == null) {
            onComplete(onComplete, false);
            return;
        }

        new Thread(() -> {
            synchronized (m_Lock) {
                DBManager dbManager = DBManager.getInstance();

                JDDD_Order many = dbManager.getOrder(order.getID());
                if (!order.equals(many)) {
                    onComplete(onComplete, false);
                    return;
                }

                onComplete(onComplete, dbManager.deleteOrder(order));
            }
        }).start();
    }

    /**
     * Saves the paid version only if dbOrder still matches the stored copy. After saving, it
     * removes the order's active record, so a paid order is no longer returned as the table's
     * add-on target.
     */
    public static void savePaidOrder(JDDD_Order order, JDDD_Order dbOrder,
                                     Callback<Boolean> onComplete) {
        if (order == null) {
            onComplete(onComplete, false);
            return;
        }

        new Thread(() -> {
            synchronized (m_Lock) {
                DBManager dbManager = DBManager.getInstance();

                JDDD_Order many = dbManager.getOrder(order.getID());
                if (!dbOrder.equals(many)) {
                    onComplete(onComplete, false);
                    return;
                }

                if (!saveOrder(order)) {
                    onComplete(onComplete, false);
                    return;
                }

                dbManager.deleteActiveOrder(order.getDatabaseID());

                onComplete(onComplete, true);
            }
        }).start();
    }

    /**
     * Asynchronous toggle of the add-on flag. Only activation checks canActiveAppendOrder, which
     * yields 401 when it fails; deactivation is always attempted. The result is 400 or 200
     * depending on the write.
     */
    public static void setOrderAppendable(JDDD_Order order, boolean active, Callback<Integer> onComplete) {
        new Thread(() -> {
            synchronized (m_Lock) {
                DBManager dbManager = DBManager.getInstance();

                int dbId = order.getDatabaseID();
                String tableCode = order.getTableCode();

                if (active && !dbManager.canActiveAppendOrder(dbId, tableCode)) {
                    onComplete(onComplete, UPDATE_ORDER_RESULT_ERROR_TABLE_OCCUPIED);
                    return;
                }

                if (!setOrderAppendable(dbId, tableCode, active)) {
                    onComplete(onComplete, UPDATE_ORDER_RESULT_ERROR);
                    return;
                }

                onComplete(onComplete, UPDATE_ORDER_RESULT_SUCCESS);
            }
        }).start();
    }

    /**
     * Both source orders must still match their stored copies; otherwise the result is 402. The
     * merged order is written with its change log, and existingOrder2's record is then deleted, so
     * the merged content stays under existingOrder1's record.
     */
    public static void saveMergedOrder(JDDD_Order mergedOrder,
                                       JDDD_Order existingOrder1,
                                       JDDD_Order existingOrder2,
                                       OrderChangeLog orderChangeLog, Callback<Integer> onComplete) {
        new Thread(() -> {
            synchronized (m_Lock) {
                DBManager dbManager = DBManager.getInstance();

                JDDD_Order order1 = dbManager.getOrder(existingOrder1.getID());
                if (!existingOrder1.equals(order1)) {
                    onComplete(onComplete, UPDATE_ORDER_RESULT_ERROR_ORDER_MODIFIED);
                    return;
                }

                JDDD_Order order2 = dbManager.getOrder(existingOrder2.getID());
                if (!existingOrder2.equals(order2)) {
                    onComplete(onComplete, UPDATE_ORDER_RESULT_ERROR_ORDER_MODIFIED);
                    return;
                }

                if (!updateOrder(mergedOrder, orderChangeLog)) {
                    onComplete(onComplete, UPDATE_ORDER_RESULT_ERROR);
                    return;
                }

                deleteOrder(existingOrder2);

                onComplete(onComplete, UPDATE_ORDER_RESULT_SUCCESS);
            }
        }).start();
    }

    /**
     * The two overloads differ by callback type; both do nothing when no callback was given, so
     * every async method accepts a null callback.
     */
    private static void onComplete(Callback<Integer> onComplete, int result) {
        if (onComplete != null) {
            onComplete.onResult(result);
        }
    }

    private static void onComplete(Callback<Boolean> onComplete, boolean result) {
        if (onComplete != null) {
            onComplete.onResult(result);
        }
    }

    /**
     * Tells listeners in the app about the new or extended order by its database ID. Auto-printing
     * needs both printing mode and the auto-print setting, and it receives the change log so an
     * add-on can be printed with it.
     */
    private static void didReceiveOrder(JDDD_Order order, OrderChangeLog orderChangeLog) {
        Intent intent = new Intent("event.network.newOrder");
        intent.putExtra("extra.newOrderDBId", order.getDatabaseID());
        LocalBroadcastManager.getInstance(EasyOrder.getInstance()).sendBroadcast(intent);

        // 接单时，根据自动打印选项，自动打印订单
        if (AppInfoManager.getInstance().isPrintingMode() && CommonUtils.isAutoPrintEnabled()) {
            PrinterManager.getInstance().printOrder(order, orderChangeLog, EasyOrder.getInstance().getCurrentActivityContext(), null);
        }
    }

    /**
     * Inserts when the order has never been saved and updates otherwise; isActiveOrder matters
     * only for an insert.
     */
    public static boolean saveOrder(JDDD_Order order, boolean isActiveOrder) {
        if (order == null) {
            return false;
        }

        if (!order.isSaved()) {
            return DBManager.getInstance().insertOrder(order, isActiveOrder);
        } else {
            return DBManager.getInstance().updateOrder(order);
        }
    }

    /**
     * Defaults the active flag to true, which makes a new order the active one when it is
     * inserted.
     */
    public static boolean saveOrder(JDDD_Order order) {
        return saveOrder(order, true);
    }

    public static boolean isOrderExisted(String orderId) {
        return DBManager.getInstance().isOrderExisted(orderId);
    }

    public static boolean setOrderExisted(String orderId) {
        return DBManager.getInstance().setOrderExisted(orderId);
    }

    public static int countUnreadOrder() {
        return DBManager.getInstance().countUnreadOrders();
    }

    public static boolean updateOrderDataAfterRead(String orderId) {
        return DBManager.getInstance().updateOrderDataAfterRead(orderId);
    }

    /**
     * Replaces each dish that has a selected sub-dish with a copy of that sub-dish, carrying the
     * parent's name, images, tastes and count. Its selected index is set to -1 so it reads as a
     * plain dish. Other dishes are passed through as the same objects, and the input list itself
     * is not modified.
     */
    public static List<JDDD_Dish> normalizeSubmittedDishList(List<JDDD_Dish> dishList) {
        List<JDDD_Dish> normalizedDishList = new ArrayList<>();

        for (JDDD_Dish dish : dishList) {
            if (dish.hasSubDishes() && dish.isSubDishSelected()) {
                int subDishIdx = dish.getSelectedSubDishIdx();
                JDDD_Dish subDish = dish.getSubDish(subDishIdx);

                JDDD_Dish normalizedDish = new JDDD_Dish(subDish);
                normalizedDish.setName(dish.getName());
                normalizedDish.setImageName(dish.getImageName());
                normalizedDish.setThumbnailName(dish.getThumbnailName());
                normalizedDish.setSelectedSubDishIdx(-1);
                normalizedDish.setTasteList(dish.getTasteList());

                // 点单时的数量需要单独同步
                normalizedDish.setCount(dish.getCount());

                normalizedDishList.add(normalizedDish);
            } else {
                normalizedDishList.add(dish);
            }
        }

        return normalizedDishList;
    }

    /**
     * 生成编号规则
     *
     * @param order 订单
     */
    public static void createOrderId(JDDD_Order order, Date date) {
        if (order == null)
            return;

        String deviceToken = CommonUtils.getDeviceToken();
        String timestamp = DateUtils.getNowTimeStr(date).substring(0, 12);
        String suffix = deviceToken.substring(12, 18);

        int serialNum = CommonUtils.getOrderSerialNum();
        serialNum = (serialNum + 1) % 1000;
        if (serialNum == 0)
            serialNum++;

        // Left-pads the serial to three digits: 7 becomes "007", 42 becomes "042", and 123 stays
        // "123".
        String numberStr = serialNum < 10 ? ("00" + serialNum) : serialNum < 100 ? ("0" + serialNum) : String.valueOf(serialNum);
        String orderId = timestamp + suffix + numberStr;
        order.setID(orderId);
        order.setSerialNum(serialNum);
    }

    /**
     * Cloud ID = "CS" + characters 2 to 9 of the time string + the same token slice + a 3-digit
     * serial from the separate cloud counter, which submitOrder stores back after saving. Two
     * conversions with no save in between therefore get the same serial.
     */
    private static void createCloudOrderId(JDDD_Order order, Date date) {
        if (order == null || date == null)
            return;

        String timestamp = DateUtils.getNowTimeStr(date).substring(2, 10);
        String suffix = CommonUtils.getDeviceToken().substring(12, 18);

        int serialNum = CommonUtils.getCloudOrderSerialNum();
        serialNum = (serialNum + 1) % 1000;
        if (serialNum == 0)
            serialNum++;

        String numberStr = serialNum < 10 ? ("00" + serialNum) : serialNum < 100 ? ("0" + serialNum) : String.valueOf(serialNum);
        String orderId = "CS" + timestamp + suffix + numberStr;
        order.setID(orderId);
        order.setSerialNum(serialNum);
    }

    /**
     * 把网络订单转换成本地订单
     *
     * @param webOrder 网络订单数据
     * @param errMsg   错误信息
     * @return 本地订单格式数据
     */
    public static JDDD_Order toOrder(WebOrder webOrder, StringBuilder errMsg) {
        String dateTime = DateUtils.getTime(Calendar.getInstance().getTime());

        JDDD_Order order = new JDDD_Order();
        order.setID(webOrder.getOrder_id());
        order.setTableCode(webOrder.getTable_id());
        order.setRemark(webOrder.getRemarks());
        order.setTotalPrice(Money.of(webOrder.getTotal()));
        order.setUnread(true);
        order.setOrderTime(dateTime);
        List<JDDD_Dish> dishList = new ArrayList<>();
        List<WebOrderItem> itemList = webOrder.getItem_list().getItem();
        for (WebOrderItem webItem : itemList) {
            int itemID = webItem.getItem_id();
            int count = webItem.getCount();
            Money price = Money.of(webItem.getItem_price());

            JDDD_Dish dish = DishInfoManager.getInstance().getDish(itemID);
            // A zero-count item rejects the whole order with no message; it is checked before the
            // catalog lookup.
            if (count == 0) {
                return null;
            } else if (dish == null) {
                errMsg.append(AppInfoManager.getString(R.string.prompt_item_not_exist));
                errMsg.append("(");
                errMsg.append(webItem.getItem_name());
                errMsg.append(")");
                return null;
            } else if (CommonUtils.isServerStrictMode()) {
                // 有折扣价时以折扣价比对
                boolean isSamePrice = Money.isEqual(dish.getPrice(), price);
                if (dish.getDiscountPrice() != null) {
                    isSamePrice = Money.isEqual(dish.getDiscountPrice(), price);
                }
                if (!isSamePrice) {
                    errMsg.append(AppInfoManager.getString(R.string.prompt_item_different_price));
                    errMsg.append("(");
                    errMsg.append(webItem.getItem_name());
                    errMsg.append(")");
                    return null;
                }

                boolean available = dish.isAvailable();
                if (!available) {
                    errMsg.append(AppInfoManager.getString(R.string.prompt_item_unavailable));
                    errMsg.append("(");
                    errMsg.append(webItem.getItem_name());
                    errMsg.append(")");
                    return null;
                }
            }

            List<JDDD_Taste> tasteList = new ArrayList<>();
            List<WebOrderItemSpec> specList = webItem.getSpec_list().getSpec_item();
            for (WebOrderItemSpec webSpec : specList) {
                JDDD_Taste taste = new JDDD_Taste();
                taste.setId(webSpec.getSpec_id());
                taste.setName(webSpec.getSpec_name());
                taste.setPrice(Money.of(webSpec.getSpec_price()));
                tasteList.add(taste);
            }

            // The catalog dish is copied, overridden with the web count, price and tastes, and
            // copied again, so the list never holds the catalog object itself.
            JDDD_Dish detailedDish = new JDDD_Dish(dish);
            detailedDish.setCount(count);
            detailedDish.setPrice(price);
            detailedDish.setDiscountPrice(null);
            detailedDish.setTasteList(tasteList);
            JDDD_Dish clonedDetailedDish = new JDDD_Dish(detailedDish);

            dishList.add(clonedDetailedDish);
        }
        order.setDishList(dishList);

        // Runs after all items are converted, so repeated lines of one primary dish are summed
        // before the limit is checked.
        if (!validateOrderMaxSubmit(order, errMsg))
            return null;

        List<JDDD_Surcharge> surchargeList = new ArrayList<>();
        // The surcharge list is optional in the payload; when it is absent the order gets an empty
        // list, not null.
        if (webOrder.getSurcharge_list() != null) {
            List<WebOrderSurcharge> webSurchargeList = webOrder.getSurcharge_list().getSurcharges();
            for (WebOrderSurcharge webSurcharge : webSurchargeList) {
                JDDD_Surcharge surcharge = new JDDD_Surcharge();
                surcharge.setName(webSurcharge.getName());
                surcharge.setAmount(Money.of(webSurcharge.getAmt()));
                surcharge.setRatio(webSurcharge.getRate());
                surchargeList.add(surcharge);
            }
        }
        order.setSurchargeList(surchargeList);

        return order;
    }

    /**
     * Counts are totalled per primary dish ID. A limit of zero or less means unlimited, and the
     * first dish over its limit stops the check with a message naming the limit.
     */
    private static boolean validateOrderMaxSubmit(JDDD_Order order, StringBuilder errMsg) {
        Set<Integer> dishIdSet = primaryDishIdSetFromDishList(order.getDishList());
        for (int dishId : dishIdSet) {
            int count = order.getDishCount(dishId);
            JDDD_Dish dish = DishInfoManager.getInstance().getDish(dishId);
            if (dish.getMaxSubmitQuantity() > 0 && count > dish.getMaxSubmitQuantity()) {
                errMsg.append(AppInfoManager.getString(R.string.prompt_exceed_add_to_cart_limit));
                errMsg.append("\n");
                errMsg.append(dish.getName());
                errMsg.append(" (");
                errMsg.append(AppInfoManager.getString(R.string.upper_limit));
                errMsg.append(dish.getMaxSubmitQuantity());
                errMsg.append(")");

                return false;
            }
        }

        return true;
    }

    /**
     * Collapses dishes to unique primary IDs; a null or empty list gives an empty set, so callers
     * passing null skip their checks.
     */
    private static Set<Integer> primaryDishIdSetFromDishList(List<JDDD_Dish> dishList) {
        Set<Integer> primaryDishIdSet = new HashSet<>();
        if (dishList != null && !dishList.isEmpty()) {
            for (JDDD_Dish dish : dishList) {
                primaryDishIdSet.add(dish.getPrimaryDishID());
            }
        }

        return primaryDishIdSet;
    }

    /**
     * The per-order limit is checked against the whole order, where a limit of zero or less means
     * unlimited and dishes missing from the catalog are skipped. The cooldown check then uses
     * removeDishes, which submitOrder fills with the incoming dishes.
     */
    public static boolean validateOrder(JDDD_Order order, List<JDDD_Dish> removeDishes, StringBuilder errMsg) {
        Set<Integer> dishIdSet = primaryDishIdSetFromDishList(order.getDishList());

        // 先在主单上验证菜最大数量是否允许
        for (int dishId : dishIdSet) {
            int checkingCount = order.getDishCount(dishId);
            JDDD_Dish dish = DishInfoManager.getInstance().getDish(dishId);
            if (dish == null) {
                continue;
            }
            if (dish.getMaxQuantityPerOrder() > 0 && checkingCount > dish.getMaxQuantityPerOrder()) {
                errMsg.append(AppInfoManager.getString(R.string.prompt_exceed_quantity_per_order));
                errMsg.append("\n");
                errMsg.append(dish.getName());
                errMsg.append(" (");
                errMsg.append(AppInfoManager.getString(R.string.upper_limit));
                errMsg.append(dish.getMaxQuantityPerOrder());
                errMsg.append(")");
                return false;
            }
        }

        // 通过子单中要提交的各菜，验证冷却时间是否满足，而不是拿合并后的数量验证
        if (!validateOrderCooldown(order, removeDishes, errMsg))
            return false;

        return true;
    }

    /**
     * Returns true when there is no order or no cooldown record for its ID. Otherwise the first
     * incoming dish still cooling down fails the check, and its remaining minutes are appended to
     * errMsg; errMsg may be null.
     */
    public static boolean validateOrderCooldown(JDDD_Order order, List<JDDD_Dish> removeDishes,
                                                StringBuilder errMsg) {
        StringBuilder errMsgBuilder = new StringBuilder();
        synchronized (m_Lock) {
            if (order == null) {
                return true;
            }

            String orderId = order.getID();
            OrderDishCooldownState cooldownState = m_OrderCooldownMap.get(orderId);
            if (cooldownState == null) {
                return true;
            }

            Set<Integer> dishIdSet = primaryDishIdSetFromDishList(removeDishes);
            // Epoch seconds, the same unit updateCooldownTime stores.
            long curTs = System.currentTimeMillis() / 1000;
            int remainingMin;
            for (int dishId : dishIdSet) {
                Long cooldownStartTs = cooldownState.m_DishCooldownStartDict.get(dishId);
                if (cooldownStartTs == null) {
                    continue;
                }

                JDDD_Dish dish = DishInfoManager.getInstance().getDish(dishId);
                if (dish == null) {
                    continue;
                }

                int cooldownInterval = dish.getCooldownTime();
                if (cooldownInterval <= 0) {
                    // A dish whose configured cooldown is now zero or less loses its record for
                    // good, so a later catalog change cannot reactivate an old start time.
                    cooldownState.m_DishCooldownStartDict.remove(dishId);
                    continue;
                }

                // 使用秒更安全; 剩余分钟向上取整，最少显示1
                long remainingSecs = (cooldownStartTs + cooldownInterval * 60L) - curTs;
                if (remainingSecs <= 0L) {
                    continue;
                }

                remainingMin = Math.max((int) Math.ceil(remainingSecs / 60.0), 1);

                errMsgBuilder.append(AppInfoManager.getString(R.string.prompt_order_item_in_cooldown));
                errMsgBuilder.append("\n");
                errMsgBuilder.append(dish.getName());
                errMsgBuilder.append(" (");
                errMsgBuilder.append(AppInfoManager.getString(R.string.remaining)).append(" ");
                errMsgBuilder.append(remainingMin).append(" ");
                errMsgBuilder.append(AppInfoManager.getString(R.string.min));
                errMsgBuilder.append(")");
                // Only one blocked dish is reported; the set has no defined order, so which dish
                // that is does not follow the order's dish list.
                break;
            }
        }

        if (errMsgBuilder.length() > 0 && errMsg != null) {
            errMsg.append(errMsgBuilder);
        }
        return errMsgBuilder.length() == 0;
    }


    /**
     * 把云端订单转换成本地订单
     *
     * @param webOrder 云端订单数据
     * @return 本地订单格式数据
     */
    public static JDDD_Order toOrder(CloudOrder webOrder) {
        JDDD_Order order = new JDDD_Order();

        String serverTimestamp = DateUtils.getTimeFromServerTime(webOrder.getDateTime());
        Date now = DateUtils.getDateTime(serverTimestamp);
        createCloudOrderId(order, now);
        order.setTableCode(webOrder.getTableId());
        order.setRemark(webOrder.getRemark());
        order.setOrderTime(serverTimestamp);
        order.setTotalPrice(webOrder.getTotal());
        order.setUnread(true);
        List<JDDD_Dish> dishList = new ArrayList<>();
        List<CloudOrder.Item> itemList = webOrder.getItemList();
        for (CloudOrder.Item cloudItem : itemList) {
            int itemID = cloudItem.getItemId();
            int count = cloudItem.getCount();
            JDDD_Dish dish = DishInfoManager.getInstance().getDish(itemID);
            if (dish == null || count == 0) {
                return null;
            }

            List<JDDD_Taste> tasteList = new ArrayList<>();
            List<CloudOrder.Spec> specList = cloudItem.getSpecList();
            for (CloudOrder.Spec cloudSpec : specList) {
                int specId = cloudSpec.getSpecId();
                JDDD_Taste taste = DishInfoManager.getInstance().getTaste(specId);
                if (taste == null) {
                    continue;
                }

                tasteList.add(taste);
            }

            JDDD_Dish detailedDish = new JDDD_Dish(dish);
            detailedDish.setDiscountPrice(null);
            detailedDish.setCount(count);
            detailedDish.setTasteList(tasteList);
            dishList.add(new JDDD_Dish(detailedDish));
        }
        order.setDishList(dishList);

        return order;
    }

    /**
     * Loads by database ID without checking whether add-on ordering is enabled.
     */
    public static JDDD_Order getOrder(int dbId) {
        return DBManager.getInstance().getOrder(dbId);
    }

    /**
     * Finds the table's active add-on order, where 0 means the table has none. If the record
     * points to an order that no longer loads, the stale record is removed and null is returned.
     */
    public static JDDD_Order getOrder(String tableCode) {
        if (!CommonUtils.isAddOnOrderEnabled()) {
            return null;
        }

        int orderDBId = DBManager.getInstance().getOrderDBIdForTable(tableCode);
        if (orderDBId == 0) {
            return null;
        }

        JDDD_Order order = getOrder(orderDBId);
        if (order == null) {
            // 订单已不存在，清除其活动记录
            DBManager.getInstance().deleteActiveOrder(orderDBId);
        }

        return order;
    }

    public static boolean setOrderAppendable(int orderDBId, String tableCode, boolean appendable) {
        return DBManager.getInstance().setOrderAppendable(orderDBId, tableCode, appendable);
    }

    /**
     * Acts only if the order is currently active for its old table; otherwise a moved order does
     * not gain an add-on slot it never had.
     */
    public static void setOrderAppendable(int orderDBId, String tableCode, String newTableCode) {
        if (!DBManager.getInstance().isOrderActive(orderDBId, tableCode)) {
            return;
        }

        // The REPLACE on the order_id key moves the add-on slot to the (new) table.
        DBManager.getInstance().setOrderAppendable(orderDBId, newTableCode, true);
    }

    public static boolean updateOrder(JDDD_Order order, OrderChangeLog orderChangeLog) {
        return DBManager.getInstance().updateOrder(order, orderChangeLog);
    }

    public static boolean deleteOrder(JDDD_Order order) {
        if (order == null) {
            return false;
        }

        return DBManager.getInstance().deleteOrder(order);
    }

    /**
     * Merges secondOrder into firstOrder without saving anything. On an item conflict it logs the
     * conflicting item's index through ErrorLogManager and returns false instead of giving the
     * caller text.
     */
    public static boolean mergeOrder(JDDD_Order firstOrder, JDDD_Order secondOrder) {
        AtomicInteger errorIndex = new AtomicInteger();
        if (!firstOrder.merge(secondOrder, errorIndex)) {
            String errMsg = AppInfoManager.getString(R.string.err_merge_failure);
            errMsg += "\n" + AppInfoManager.getString(R.string.prompt_item_different_info);
            int itemIdx = errorIndex.get();
            ErrorLogManager.logOrderError(AppInfoManager.constructItemMergeErrMsg(errMsg, itemIdx));
            return false;
        }

        return true;
    }

    public static int countDishUpdatedLog(String orderId) {
        return DBManager.getInstance().countDishUpdatedLog(orderId);
    }

    /**
     * Removes every table's active record, so getOrder(tableCode) returns null for all tables
     * until new ones are set.
     */
    public static void disableActiveOrder() {
        DBManager.getInstance().deleteAllActiveOrder();
    }

    /**
     * Each dish with a positive cooldown gets now as its start under its primary ID, which
     * restarts any earlier cooldown for it; the cached max only grows here. Example: at 5000 with
     * cooldowns 10 and 3, the max becomes 5600. The entry is created before the loop, so an order
     * with no cooldown dishes gets an empty record that the next clean-up removes.
     */
    public static void updateCooldownTime(JDDD_Order order, String orderId) {
        if (order == null || orderId == null || orderId.isEmpty()) {
            return;
        }

        List<JDDD_Dish> dishList = order.getDishList();
        if (dishList == null || dishList.isEmpty()) {
            return;
        }

        synchronized (m_Lock) {
            OrderDishCooldownState cooldownState = m_OrderCooldownMap.get(orderId);
            if (cooldownState == null) {
                cooldownState = new OrderDishCooldownState();
                m_OrderCooldownMap.put(orderId, cooldownState);
            }

            long curTs = System.currentTimeMillis() / 1000;
            int cooldownInterval;
            for (JDDD_Dish dish : dishList) {
                cooldownInterval = dish.getCooldownTime();
                if (cooldownInterval <= 0) {
                    continue;
                }

                int dishId = dish.getPrimaryDishID();
                cooldownState.m_DishCooldownStartDict.put(dishId, curTs);

                long dishExpireTs = curTs + (long) cooldownInterval * 60;
                if (dishExpireTs > cooldownState.m_MaxCooldownTs) {
                    cooldownState.m_MaxCooldownTs = dishExpireTs;
                }
            }
        }
    }

    /**
     * Keeps only records for primary dishes still in the order. If none remain, the order's entry
     * is removed. Otherwise the cached max is recomputed from current catalog intervals, so it can
     * fall as well as rise.
     */
    public static void syncCooldownRecords(JDDD_Order order) {
        if (order == null) {
            return;
        }

        synchronized (m_Lock) {
            OrderDishCooldownState cooldownState = m_OrderCooldownMap.get(order.getID());
            if (cooldownState == null) {
                return;
            }

            Set<Integer> dishIdSet = primaryDishIdSetFromDishList(order.getDishList());
            List<Integer> toRemoveDishIdList = new ArrayList<>();
            // IDs are collected first and removed afterwards, because removing from the map while
            // looping over its keySet would throw ConcurrentModificationException.
            for (int dishId : cooldownState.m_DishCooldownStartDict.keySet()) {
                if (!dishIdSet.contains(dishId)) {
                    toRemoveDishIdList.add(dishId);
                }
            }

            for (Integer dishId : toRemoveDishIdList) {
                cooldownState.m_DishCooldownStartDict.remove(dishId);
            }

            if (cooldownState.m_DishCooldownStartDict.isEmpty()) {
                m_OrderCooldownMap.remove(order.getID());
                return;
            }

            long expireTs;
            long maxExpireTs = 0;
            for (int dishId : cooldownState.m_DishCooldownStartDict.keySet()) {
                Long cooldownStartTs = cooldownState.m_DishCooldownStartDict.get(dishId);
                if (cooldownStartTs == null) {
                    continue;
                }

                JDDD_Dish dish = DishInfoManager.getInstance().getDish(dishId);
                if (dish == null) {
                    continue;
                }

                int cooldownInterval = dish.getCooldownTime();
                expireTs = cooldownStartTs + (long) cooldownInterval * 60;
                if (expireTs > maxExpireTs) {
                    maxExpireTs = expireTs;
                }
            }

            cooldownState.m_MaxCooldownTs = maxExpireTs;
        }
    }

    /**
     * An order whose cached max is still in the future is skipped cheaply. Every other order is
     * rescanned and removed once no dish expires later than now; dishes missing from the catalog
     * never keep an order alive. Removal waits until after the loop for the same iteration reason.
     */
    public static void cleanExpiredCooldown() {
        synchronized (m_Lock) {
            long curTs = System.currentTimeMillis() / 1000;

            List<String> toRemoveOrderIdList = new ArrayList<>();
            long expireTs;
            boolean allDishExpired;

            Log.i("CooldownGC", String.format("开始清扫，当前时间戳: %d, 订单冷却总数: %d", curTs,
                    m_OrderCooldownMap.size()));

            for (String orderId : m_OrderCooldownMap.keySet()) {
                OrderDishCooldownState orderCooldownState = m_OrderCooldownMap.get(orderId);

                // 缓存的 maxTs 尚未到期时直接跳过
                if (orderCooldownState.m_MaxCooldownTs > 0 && orderCooldownState.m_MaxCooldownTs > curTs) {
                    Log.i("CooldownGC", String.format("OrderId:%s 保留，maxTs:%d（还未到期）", orderId
                            , orderCooldownState.m_MaxCooldownTs));
                    continue;
                }

                allDishExpired = true;
                long maxExpireTsNew = 0L;
                for (int dishId : orderCooldownState.m_DishCooldownStartDict.keySet()) {
                    Long cooldownStartTs = orderCooldownState.m_DishCooldownStartDict.get(dishId);
                    if (cooldownStartTs == null) {
                        continue;
                    }

                    JDDD_Dish dish = DishInfoManager.getInstance().getDish(dishId);
                    if (dish == null) {
                        continue;
                    }

                    int cooldownInterval = dish.getCooldownTime();
                    expireTs = cooldownStartTs + (long) cooldownInterval * 60;

                    if (expireTs > curTs) {
                        allDishExpired = false;
                    }
                    if (expireTs > maxExpireTsNew) {
                        maxExpireTsNew = expireTs;
                    }
                }

                // The refreshed max is stored even for kept orders, so a later pass can skip them
                // until the new time.
                orderCooldownState.m_MaxCooldownTs = maxExpireTsNew;

                if (allDishExpired) {
                    Log.i("CooldownGC", String.format("OrderId:%s 标记删除，maxTs:%d（已到期）", orderId
                            , orderCooldownState.m_MaxCooldownTs));
                    toRemoveOrderIdList.add(orderId);
                }
            }

            for (String orderId : toRemoveOrderIdList) {
                m_OrderCooldownMap.remove(orderId);
            }

            Log.i("CooldownGC", String.format("批量移除完成，删除数量:%d，剩余冷却订单数量:%d", toRemoveOrderIdList.size(),
                    m_OrderCooldownMap.size()));
        }
    }
}
