/*
 * Wraps one SQLite database, opened through DBHelper, and offers all reads and writes for orders
 * and the things attached to them. That covers order dishes, their tastes and surcharges, order
 * change logs, payment methods, surcharge settings, taste groups, the active order per table, and
 * error logs. A single lazily created instance holds the helper and one writable handle that every
 * method shares. Multi-table writes for orders and taste groups run in one transaction and report
 * success as a boolean. If a step fails, the transaction ends without setTransactionSuccessful, so
 * the earlier steps roll back. Orders and their lines are mostly removed softly through an
 * is_deleted flag that the listing, counting and lookup queries filter on, while reset and
 * clearOrders discard data outright.
 */
package com.selnetra.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.selnetra.EasyOrder;
import com.selnetra.bean.ErrorLog;
import com.selnetra.bean.ItemSalesCount;
import com.selnetra.bean.SurchargeSetting;
import com.selnetra.bean.TasteGroupObj;
import com.selnetra.bean.TasteObj;
import com.selnetra.bean.log.DeletedOrderLog;
import com.selnetra.bean.log.NewOrderLog;
import com.selnetra.bean.log.OrderChangeLog;
import com.selnetra.core.model.Money;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Order;
import com.selnetra.domain.model.JDDD_Surcharge;
import com.selnetra.domain.model.JDDD_Taste;
import com.selnetra.domain.model.PaymentMethod;
import com.selnetra.manager.DishInfoManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances are obtained only through getInstance, and every method works on the shared m_Database
 * handle, so all callers see the same connection and the same open transactions.
 */
public class DBManager {
	/**
	 * Immutable row for the batch form of updateDishTasteSelectable: one dish and taste pair plus
	 * the selectable value, kept as an int that is written straight into is_selectable.
	 */
	public static class DishTasteSelectability {
		private final int m_DishId;
		private final int m_TasteId;
		private final int m_Selectable;
		public DishTasteSelectability(int DishId, int TasteId, int Selectable) {
			m_DishId = DishId;
			m_TasteId = TasteId;
			m_Selectable = Selectable;
		}
	}
	
	/**
	 * Stays null until the first getInstance call, which builds the manager and opens the
	 * database.
	 */
	private static DBManager m_DBManager = null;
	/**
	 * Replaced together with m_Database each time createDatabase runs; methods always read both
	 * fields through this instance, so a reset is seen by every later call.
	 */
	private DBHelper m_Helper;
	private SQLiteDatabase m_Database;
	

	/**
	 * Creates the manager, and with it the open database, on the first call only; every later call
	 * returns that same object.
	 */
	public static DBManager getInstance() {
		if (m_DBManager == null)
			m_DBManager = new DBManager();
		return m_DBManager;
	}
	
	/**
	 * Private, so getInstance is the only way to obtain a manager; construction opens the database
	 * at once.
	 */
	private DBManager() {
		createDatabase();
	}
	
	/**
	 * The helper is closed before the file is deleted, because an open connection still holds it.
	 * A fresh helper and handle are created whether or not the deletion succeeds, so the manager
	 * stays usable. The return value only reports whether the old file was removed.
	 */
	public boolean reset() {
		// Delete database
		m_Helper.close();
		if (!EasyOrder.getInstance().getApplicationContext().deleteDatabase("jddd.db")) {
			// Reopening even on failure keeps m_Database from pointing at a helper that was just
			// closed; the reopened database then still holds the old data.
			createDatabase();
			return false;
		}
		
		createDatabase();
		return true;
	}

	private void createDatabase() {
		// Builds a new helper on the application context and keeps its writable handle, which
		// every other method in this class uses directly.
		m_Helper = new DBHelper(EasyOrder.getInstance().getApplicationContext());
		m_Database = m_Helper.getWritableDatabase();
	}
	
	//
	// For database updating after fetching dish info
	
	public List<Integer> getDishSelectabilityList(int dishId) {
		// Collects the taste_id of every tb_taste row for this dish with is_selectable equal to 1.
		// Tastes with no row, or with 0, are left out, so an empty list means no taste is marked
		// selectable for the dish.
		List<Integer> list = new ArrayList<>();
		Cursor cursor = m_Database.rawQuery("SELECT * FROM tb_taste WHERE dish_id = ? AND is_selectable = 1",
				new String[] {String.valueOf(dishId)});
		while (cursor.moveToNext()) {
			int id = cursor.getInt(getColumnIndex(cursor, "taste_id"));
			list.add(id);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Upserts one dish and taste flag: it tries an UPDATE first and inserts only when no row
	 * matched. Example: dish 5, taste "3", selectable 1 with no existing row gives 0 rows updated,
	 * so a new row (5, 3, 1) is inserted and the insert result decides the return value.
	 */
	public boolean updateDishTasteSelectable(int dishId, String tasteId, int selectable) {
		ContentValues values = new ContentValues();
		values.put("is_selectable", selectable);
		if (m_Database.update("tb_taste", values, "dish_id = ? AND taste_id = ?",
							new String[] {String.valueOf(dishId), tasteId}) != 0)
			return true;
		
		// The key columns are added only now, so the UPDATE above changes is_selectable alone and
		// the insert carries the full row.
		values.put("dish_id", dishId);
		values.put("taste_id", tasteId);
		return (m_Database.insert("tb_taste", null, values) != -1);
	}
	
	/**
	 * Writes the whole list in one transaction using INSERT OR REPLACE, so a row that conflicts on
	 * a unique constraint is replaced instead of aborting the batch. Values are concatenated into
	 * the SQL text; all three are ints, so no quoting is involved. An empty list commits nothing
	 * and returns true.
	 */
	public boolean updateDishTasteSelectable(List<DishTasteSelectability> selectList) {
		boolean failed = false;
		m_Database.beginTransaction();
		try {
			// Set before the loop and set back to 1 in the finally block, so the setting is
			// restored on both the success and the failure path.
			m_Database.execSQL("PRAGMA AUTOCOMMIT = 0;");
			for (DishTasteSelectability selectability : selectList) {
				m_Database.execSQL(
						"INSERT OR REPLACE INTO `tb_taste`(" +
								"`dish_id`, " +
								"`taste_id`, " +
								"`is_selectable`" +
								") VALUES(" +
								selectability.m_DishId + ", " +
								selectability.m_TasteId + ", " +
								selectability.m_Selectable +
								");");
			}

			// Reached only when every insert succeeded. An SQLException skips this call, so
			// endTransaction rolls back every row of the batch.
			m_Database.setTransactionSuccessful();
		} catch (SQLException e) {
			// The exception is logged and turned into a false return instead of propagating to the
			// caller.
			Log.e("SQLException", e.getMessage());
			failed = true;
		} finally {
			m_Database.endTransaction();
			m_Database.execSQL("PRAGMA AUTOCOMMIT = 1;");
		}
		return !failed;
	}
	
	/**
	 * Clears every per-dish taste flag together with all taste groups and their taste memberships.
	 * The "1 = 1" clause matches every row, so the three tables end empty.
	 */
	public void resetDishTasteSelectable() {
		m_Database.delete("tb_taste", "1 = 1", null);
		
		// Also delete taste group info
		m_Database.delete("tb_taste_group", "1 = 1", null);
		m_Database.delete("tb_taste_group_taste", "1 = 1", null);
	}
	
	//
	// For database updating after ordering
	
	public boolean deleteOrder(JDDD_Order Order) {
		// Soft-deletes an order in one transaction. It flags the tb_order row and its
		// tb_order_dish rows, frees any table that held it as the active order, and writes a
		// DeletedOrderLog. Any failing step ends the transaction unmarked, rolling back the steps
		// before it. An order with no dish rows counts as a failure, because the second update
		// must touch at least one row.
		m_Database.beginTransaction();
		
		// Mark the order and its dishes as deleted
		ContentValues valueDeleted = new ContentValues();
		valueDeleted.put("is_deleted", 1);
		// Keyed on the database row id that insertOrder or the order queries set, not on the order
		// number.
		if (m_Database.update("tb_order", valueDeleted, "id = ?", new String[] { String.valueOf(Order.getDatabaseID()) }) == 0) {
			m_Database.endTransaction();
			return false;
		}
		if (m_Database.update("tb_order_dish", valueDeleted, "order_id = ?", new String[] { String.valueOf(Order.getDatabaseID()) }) == 0) {
			m_Database.endTransaction();
			return false;
		}
		
		// Reset active order record
		deleteActiveOrder(Order.getDatabaseID());
		
		// Insert the order delete log
		if (!insertOrderChangeLog(new DeletedOrderLog(Order))) {
			m_Database.endTransaction();
			return false;
		}
		
		// Marked successful only after the log insert, so the flags, the active-order removal and
		// the log commit together.
		m_Database.setTransactionSuccessful();
		m_Database.endTransaction();
		return true;
	}
	
	/**
	 * Saves the order's editable header fields, then, guided by the change log, replaces
	 * surcharges and dishes and records the log, all in one transaction. A null log saves the
	 * header only. For an UPDATE log, surcharges are rewritten when the original and new discount
	 * prices differ, and dishes when the log lists changed dishes. Any other action rewrites both.
	 */
	public boolean updateOrder(JDDD_Order Order, OrderChangeLog ork) {
		m_Database.beginTransaction();
		
		// Update order info
		ContentValues valueOrder = new ContentValues();
		valueOrder.put("remark", Order.getRemark());
		valueOrder.put("discount_price", Order.getDiscountPriceOrDefault().toDouble());
		valueOrder.put("price", Order.getTotalPrice().toDouble());
		valueOrder.put("transaction_price", Order.getTxnPrice().toDouble());
		valueOrder.put("table_id", Order.getTableCode());
		valueOrder.put("is_paid", Order.isPaid());
		valueOrder.put("pay_amt", Order.getPayAmount().toDouble());
		valueOrder.put("pay_time", Order.getPayTime());
		valueOrder.put("pay_type", Order.getPayType());
		valueOrder.put("pay_name", Order.getPayTypeName());

		// Zero rows updated means no tb_order row has this id, so nothing else is attempted and
		// the transaction rolls back.
		if (m_Database.update("tb_order", valueOrder, "id = ?", new String[] { String.valueOf(Order.getDatabaseID()) }) == 0) {
			m_Database.endTransaction();
			return false;
		}
		
		if (ork == null) {
			m_Database.setTransactionSuccessful();
			m_Database.endTransaction();
			return true;
		}
		
		// Both default to true, so any action other than UPDATE rewrites surcharges and dishes.
		boolean bSurchargeBeUpdate = true;
		boolean bDishBeUpdate = true;
		if (ork.getAction() == OrderChangeLog.LogAction.UPDATE) {
			// Example: an original discount of 10.0 and a new one of 10.0 leaves the surcharges
			// untouched unless the dish list also changed.
			boolean bEqualDiscountPrice = Money.isEqual(ork.getOrigDiscountPrice(), ork.getDiscountPrice());
			bSurchargeBeUpdate = !bEqualDiscountPrice;
			bDishBeUpdate = !ork.getDishList().isEmpty();
		}
		
		// A dish change forces the surcharge rewrite as well. Old surcharge rows are flagged
		// deleted rather than removed, and the order's current surcharge list is inserted as new
		// live rows.
		if (bSurchargeBeUpdate || bDishBeUpdate) {
			ContentValues valueSurcharge = new ContentValues();
			valueSurcharge.put("is_deleted", 1);

			// The number of updated rows is ignored here, since an order may have had no
			// surcharges to flag.
			m_Database.update("tb_order_surcharge", valueSurcharge,
					"order_id = ?", new String[]{String.valueOf(Order.getDatabaseID())});

			if (!insertOrderSurcharge(Order.getSurchargeList(), Order.getDatabaseID())) {
				m_Database.endTransaction();
				return false;
			}
		}
		
		if (bDishBeUpdate) {
			//update dish
			ContentValues valueOrderDish = new ContentValues();
			valueOrderDish.put("is_deleted", 1);

			// Unlike the surcharges, zero flagged dish rows counts as a failure here, so this path
			// expects the order to still have at least one live dish row.
			if (m_Database.update("tb_order_dish", valueOrderDish, "order_id = ?", new String[]{String.valueOf(Order.getDatabaseID())}) == 0) {
				m_Database.endTransaction();
				return false;
			}
			
			// The new dish rows reuse the order's original time as their created_time, not the
			// time of the edit.
			if (!insertOrderDishes(Order.getDishList(), Order.getDatabaseID(), Order.getOrderTime())) {
				m_Database.endTransaction();
				return false;
			}
		}
		
		// The log is written last, inside the same transaction, so a failed log insert also undoes
		// the header, surcharge and dish changes.
		if (!insertOrderChangeLog(ork)) {
			m_Database.endTransaction();
			return false;
		}

		m_Database.setTransactionSuccessful();
		m_Database.endTransaction();
		return true;
	}
	
	/**
	 * Header-only save: the same as passing a null log, so dishes, surcharges and change logs stay
	 * as they are.
	 */
	public boolean updateOrder(JDDD_Order Order) {
		return updateOrder(Order, null);
	}
	
	// insertOrder() won't insert to tb_active_order
	public boolean insertOrder(JDDD_Order Order, boolean keepLogTime) {
		// Inserts the order row, its dishes with their tastes, its surcharges and a NewOrderLog in
		// one transaction. On success the new row id is left in the order through setDatabaseID.
		// The id is set before the children are inserted, so if a later step fails the order
		// object still carries an id whose row was rolled back.
		m_Database.beginTransaction();
		
		// Insert order info and get the autoincreased id
		ContentValues valueOrder = new ContentValues();
		// Account and device token come from the current session through CommonUtils, not from the
		// order object.
		valueOrder.put("account", CommonUtils.getAccount());
		valueOrder.put("device_token", CommonUtils.getDeviceToken());
		valueOrder.put("order_num", Order.getID());
		valueOrder.put("price", Order.getTotalPrice().toDouble());
		valueOrder.put("discount_price", Order.getDiscountPriceOrDefault().toDouble());
		valueOrder.put("transaction_price", Order.getTxnPrice().toDouble());
		valueOrder.put("table_id", Order.getTableCode());
		valueOrder.put("remark", Order.getRemark());
		valueOrder.put("created_time", Order.getOrderTime());
		valueOrder.put("is_sync", Order.isSync());
		valueOrder.put("is_paid", Order.isPaid());
		valueOrder.put("pay_amt", Order.getPayAmount().toDouble());
		valueOrder.put("pay_time", Order.getPayTime());
		valueOrder.put("pay_type", Order.getPayType());
		valueOrder.put("pay_name", Order.getPayTypeName());
		valueOrder.put("is_unread", Order.isUnread());
		// New orders always start live; only setOrderExisted writes rows that are already flagged.
		valueOrder.put("is_deleted", 0);
		long res = m_Database.insert("tb_order", null, valueOrder);
		if (res == -1) {
			m_Database.endTransaction();
			return false;
		}
		// The row id is narrowed to int; ids above Integer.MAX_VALUE would wrap to negative
		// values.
		int orderID = (int)res;
		Order.setDatabaseID(orderID);
		
		if (!insertOrderDishes(Order.getDishList(), orderID, Order.getOrderTime())) {
			m_Database.endTransaction();
			return false;
		}
		
		if (!insertOrderSurcharge(Order.getSurchargeList(), orderID)) {
			m_Database.endTransaction();
			return false;
		}
		
		// Insert log
		NewOrderLog newol = new NewOrderLog(Order);
		// Unless keepLogTime is set, the log time is taken from the order's created time converted
		// by DateUtils.getServerTimeFromTime. With keepLogTime the NewOrderLog keeps the time it
		// was built with.
		if (!keepLogTime)
			newol.setLogTime(DateUtils.getServerTimeFromTime(Order.getOrderTime()));
		
		if (!insertOrderChangeLog(newol)) {
			m_Database.endTransaction();
			return false;
		}
		
		m_Database.setTransactionSuccessful();
		m_Database.endTransaction();
		return true;
	}
	
	/**
	 * Inserts one tb_order_dish row per dish and one tb_order_dish_taste row per chosen taste,
	 * linking each taste to its new dish row id. It returns false at the first failed insert
	 * without undoing earlier rows, relying on the caller's transaction, as in insertOrder and
	 * updateOrder. An empty dish list writes nothing and returns true.
	 */
	private boolean insertOrderDishes(List<JDDD_Dish> dishList, int OrderID, String OrderTime) {
		// Insert order dishes
		for (JDDD_Dish dish : dishList) {
			ContentValues valueDish = new ContentValues();
			valueDish.put("order_id", OrderID);
			valueDish.put("created_time", OrderTime);
			valueDish.put("dish_id", dish.getID());
			valueDish.put("name", dish.getName());
			valueDish.put("sub_name", dish.getSubName());
			valueDish.put("type_id", dish.getCategoryID());
			valueDish.put("count", dish.getCount());
			// Stored as 0 or 1; getDishList reads it back to decide whether to resolve the primary
			// dish id from the menu.
			valueDish.put("is_multiple_type", dish.isMultipleType() ? 1 : 0);
			valueDish.put("price", dish.getDishPrice().toDouble());
			valueDish.put("image", dish.getThumbnailName());
			valueDish.put("is_deleted", 0);
			
			long res = m_Database.insert("tb_order_dish", null, valueDish);
			if (res == -1)
				return false;
			
			// The key the tastes hang from is this new row's id, not the menu dish id.
			int dishID = (int)res;
			
			// Insert order dish tastes
			List<JDDD_Taste> tasteList = dish.getTasteList();
			// A null or empty taste list is allowed and simply writes no taste rows for that dish.
			if (tasteList != null && !tasteList.isEmpty()) {
				for (JDDD_Taste taste : dish.getTasteList()) {
					ContentValues valueTaste = new ContentValues();
					valueTaste.put("order_dish_id", dishID);
					valueTaste.put("taste_id", taste.getId());
					valueTaste.put("taste_name", taste.getName());
					valueTaste.put("taste_price", taste.getPrice().toDouble());
					
					if (m_Database.insert("tb_order_dish_taste", null, valueTaste) == -1)
						return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Inserts each surcharge as a new live row for the order, keeping name, amount and rate as
	 * they are at save time. Like insertOrderDishes it stops at the first failure and leaves
	 * rollback to the caller's transaction; an empty list succeeds with nothing written.
	 */
	private boolean insertOrderSurcharge(List<JDDD_Surcharge> surcharges, int OrderID) {
		for (JDDD_Surcharge surcharge: surcharges) {
			ContentValues orderSurcharge = new ContentValues();
			orderSurcharge.put("order_id", OrderID);
			orderSurcharge.put("name", surcharge.getName());
			orderSurcharge.put("amt", surcharge.getAmount().toDouble());
			orderSurcharge.put("rate", surcharge.getRatio());
			orderSurcharge.put("is_deleted", 0);
			if (m_Database.insert("tb_order_surcharge", null, orderSurcharge) == -1)
				return false;
		}
		return true;
	}
	
	/**
	 * Writes one tb_log_order header row, then its dish and taste rows. It opens no transaction of
	 * its own. Inside deleteOrder, updateOrder and insertOrder it shares theirs. When called
	 * directly, a later failed insert can leave the header row without all of its dishes.
	 */
	public boolean insertOrderChangeLog(OrderChangeLog ork) {
		ContentValues values = new ContentValues();
		values.put("order_num", ork.getOrderNum());
		values.put("action", ork.getAction().getValue());
		values.put("orig_table_id", ork.getOrigTableId());
		values.put("table_id", ork.getTableId());
		values.put("orig_remarks", ork.getOrigRemarks());
		values.put("remarks", ork.getRemarks());
		// A missing discount is stored as -1, and getOrderChangeLogList reads it back as -1.0
		// rather than null.
		values.put("orig_discount", ork.getOrigDiscountPrice() != null ? ork.getOrigDiscountPrice().toDouble() : -1);
		values.put("discount_price", ork.getDiscountPrice() != null ? ork.getDiscountPrice().toDouble() : -1);
		values.put("dish_updated", ork.isDishUpdated());
		values.put("created_at", ork.getLogTime());
		
		long id = m_Database.insert("tb_log_order", null, values);
		if (id == -1)
			return false;

		//count dish logs and make seq.
		ork.setSeq(countDishUpdatedLog(ork.getOrderNum()));

		// The header's row id is narrowed to int and becomes the parent key for the dish rows.
		return insertOrderChangeLogDishes(ork.getDishList(), (int)id);
	}
	
	/**
	 * Writes each logged dish with its variation, count, full name and price. Its tastes follow,
	 * keyed by the new tb_log_order_dish row id, which is stored in the dish_id column of
	 * tb_log_order_dish_taste. It stops at the first failed insert, leaving rollback to any
	 * enclosing transaction.
	 */
	private boolean insertOrderChangeLogDishes(List<OrderChangeLog.Dish> dishList, int id) {
		for (OrderChangeLog.Dish dish : dishList) {
			ContentValues values = new ContentValues();
			values.put("log_order_id", id);
			values.put("dish_id", dish.getID());
			values.put("variation", dish.getVariation());
			values.put("count", dish.getCount());
			values.put("name", dish.getFullName());
			values.put("price", dish.getDishPrice().toDouble());
			
			long did = m_Database.insert("tb_log_order_dish", null, values);
			if (did == -1)
				return false;
			
			List<JDDD_Taste> tasteList = dish.getTasteList();
			if (tasteList != null && !tasteList.isEmpty()) {
				for (JDDD_Taste taste : dish.getTasteList()) {
					// A fresh ContentValues for each taste, so the dish columns put above do not
					// carry into the taste row.
					values = new ContentValues();
					values.put("dish_id", (int)did);
					values.put("taste_id", taste.getId());
					values.put("name", taste.getName());
					values.put("price", taste.getPrice().toDouble());
					
					if (m_Database.insert("tb_log_order_dish_taste", null, values) == -1)
						return false;
				}
			}
		}
		return true;
	}
	
	//
	// For database updating after server updating
	public List<OrderChangeLog> getOrderChangeLogList(String orderNum) {
		// Returns every log for one order number, newest first by id, rebuilding each
		// OrderChangeLog from its row. Dish details are loaded only for rows flagged dish_updated,
		// so other logs keep the dish list a new OrderChangeLog starts with. An order with no logs
		// gives an empty list.
		List<OrderChangeLog> logList = new ArrayList<>();
		
		Cursor cursor = m_Database.rawQuery("SELECT * FROM tb_log_order WHERE order_num=? ORDER BY id DESC", new String[] { orderNum });
		while (cursor.moveToNext()) {
			OrderChangeLog l = new OrderChangeLog();
			l.setId(cursor.getInt(getColumnIndex(cursor, "id")));
			l.setOrderNum(orderNum);
			l.setAction(OrderChangeLog.LogAction.fromValue(cursor.getInt(getColumnIndex(cursor, "action"))));
			l.setOrigTableId(cursor.getString(getColumnIndex(cursor, "orig_table_id")));
			l.setTableId(cursor.getString(getColumnIndex(cursor, "table_id")));
			l.setOrigRemarks(cursor.getString(getColumnIndex(cursor, "orig_remarks")));
			l.setRemarks(cursor.getString(getColumnIndex(cursor, "remarks")));
			// A -1 stored for a missing discount comes back as -1.0, not as null.
			l.setOrigDiscountPrice(cursor.getDouble(getColumnIndex(cursor, "orig_discount")));
			l.setDiscountPrice(cursor.getDouble(getColumnIndex(cursor, "discount_price")));
			l.setDishUpdated(cursor.getInt(getColumnIndex(cursor, "dish_updated")) == 1);
			l.setLogTime(cursor.getString(getColumnIndex(cursor, "created_at")));
			
			if (l.isDishUpdated())
				l.setDishList(getOrderChangeLogDishList(l.getId()));
			logList.add(l);
		}
		cursor.close();
		
		return logList;
	}
	
	/**
	 * Rebuilds the logged dishes of one log row. The category is not stored with the log; it is
	 * looked up from the current menu through DishInfoManager. Each dish's primary id is set to
	 * its own id, and its tastes are loaded by the tb_log_order_dish row id.
	 */
	private List<OrderChangeLog.Dish> getOrderChangeLogDishList (int orderLogID) {
		List<OrderChangeLog.Dish> logDishList = new ArrayList<>();
		
		Cursor cursor = m_Database.rawQuery("SELECT * FROM tb_log_order_dish WHERE log_order_id = ?", new String[] { String.valueOf(orderLogID) });
		while(cursor.moveToNext()) {
			OrderChangeLog.Dish d = new OrderChangeLog.Dish(new JDDD_Dish());
			d.setID(cursor.getInt(getColumnIndex(cursor, "dish_id")));
			d.setCategoryID(DishInfoManager.getCategoryId(d.getID()));
			d.setPrice(cursor.getDouble(getColumnIndex(cursor, "price")));
			d.setName(cursor.getString(getColumnIndex(cursor, "name")));
			d.setCount(cursor.getInt(getColumnIndex(cursor, "count")));
			d.setVariation(cursor.getInt(getColumnIndex(cursor, "variation")));
			
			// The row's own id, not its dish_id, is what insertOrderChangeLogDishes wrote into the
			// taste rows.
			d.setTasteList(getOrderChangeLogTasteList(cursor.getInt(getColumnIndex(cursor, "id"))));
			d.setPrimaryDishID(d.getID());
			logDishList.add(d);
		}
		
		cursor.close();
		return logDishList;
	}
	
	/**
	 * In this table dish_id holds the parent tb_log_order_dish row id. Taste ids are read as ints
	 * and turned into strings, the form JDDD_Taste is given them in.
	 */
	private List<JDDD_Taste> getOrderChangeLogTasteList(int orderLogDishID) {
		List<JDDD_Taste> tasteList = new ArrayList<>();
		
		Cursor cursor = m_Database.rawQuery("SELECT * FROM tb_log_order_dish_taste WHERE dish_id = ?", new String[] { String.valueOf(orderLogDishID) });
		while (cursor.moveToNext()) {
			JDDD_Taste taste = new JDDD_Taste();
			taste.setId(String.valueOf(cursor.getInt(getColumnIndex(cursor, "taste_id"))));
			taste.setName(cursor.getString(getColumnIndex(cursor, "name")));
			taste.setPrice(cursor.getDouble(getColumnIndex(cursor, "price")));
			tasteList.add(taste);
		}
		cursor.close();
		return tasteList;
	}
	
	/**
	 * COUNT(*) always yields exactly one row, so the loop runs once. The column name passed to
	 * getColumnIndex must match the expression text "COUNT(*)", which SQLite uses as the result
	 * column name.
	 */
	public int countDishUpdatedLog(String orderNum) {
		int count = 0;
		Cursor cursor = m_Database.rawQuery("SELECT COUNT(*) FROM tb_log_order WHERE order_num=? AND dish_updated=1 AND `action`>1", new String[] {orderNum});
		while (cursor.moveToNext())
			count = cursor.getInt(getColumnIndex(cursor, "COUNT(*)"));
		cursor.close();
		
		return count;
	}
	
	//
	// For order list
	
	public int getNumOrders(int iPaidState) {
		// Counts live orders. iPaidState -1 keeps unpaid orders only, 1 keeps paid orders only,
		// and any other value, such as 0, counts both. The same mapping is used by the turnover
		// and list queries below.
		String strSQL = "SELECT COUNT(*) FROM tb_order WHERE is_deleted = 0 ";
		if (iPaidState == -1)
			strSQL += "AND is_paid = 0 ";
		else if (iPaidState == 1)
			strSQL += "AND is_paid = 1 ";

		Cursor cursor = m_Database.rawQuery(strSQL, null);
		int numOrders = 0;
		while (cursor.moveToNext())
			numOrders = cursor.getInt(getColumnIndex(cursor, "COUNT(*)"));
		cursor.close();
		return numOrders;
	}

	/**
	 * Counts live orders that are neither synced nor paid; no paid-state argument applies here.
	 */
	public int getNumMergeableOrder() {
		String strSQL = "SELECT COUNT(*) FROM tb_order WHERE is_deleted = 0 AND is_sync = 0 AND is_paid = 0";

		Cursor cursor = m_Database.rawQuery(strSQL, null);
		int numOrders = 0;
		while (cursor.moveToNext())
			numOrders = cursor.getInt(getColumnIndex(cursor, "COUNT(*)"));
		cursor.close();
		return numOrders;
	}
	
	/**
	 * Falls back to the all-time count when either bound is null. BETWEEN is inclusive at both
	 * ends and compares created_time as stored, so the bounds must use the same text format for
	 * the comparison to follow time order.
	 */
	public int getNumOrders(String createdTimeFrom, String createdTimeTo, int iPaidState) {
		if (createdTimeFrom == null || createdTimeTo == null)
			return getNumOrders(iPaidState);
		
		String strSQL = "SELECT COUNT(*) FROM tb_order WHERE is_deleted = 0 AND created_time BETWEEN (?) AND (?) ";
		if (iPaidState == -1)
			strSQL += "AND is_paid = 0 ";
		else if (iPaidState == 1)
			strSQL += "AND is_paid = 1 ";
		
		Cursor cursor = m_Database.rawQuery(strSQL, new String[] {createdTimeFrom, createdTimeTo});
		int numOrders = 0;
		while (cursor.moveToNext())
			numOrders = cursor.getInt(getColumnIndex(cursor, "COUNT(*)"));
		cursor.close();
		return numOrders;
	}
	
	/**
	 * A null or empty table code returns 0 instead of counting all orders. The code is matched as
	 * a substring with LIKE, so "1" also counts tables "10" and "21".
	 */
	public int getNumOrders(String TableCode, int iPaidState) {
		if (TableCode == null || TableCode.isEmpty())
			return 0;
		
		int numOrders = 0;
		String strSQL = "SELECT COUNT(*) FROM tb_order WHERE is_deleted = 0 AND table_id LIKE ? ";
		if (iPaidState == -1)
			strSQL += "AND is_paid = 0 ";
		else if (iPaidState == 1)
			strSQL += "AND is_paid = 1 ";

		Cursor cursor = m_Database.rawQuery(strSQL, new String[] { "%" + TableCode + "%" });
		while (cursor.moveToNext())
			numOrders = cursor.getInt(getColumnIndex(cursor, "COUNT(*)"));
		cursor.close();
		return numOrders;
	}
	
	/**
	 * Sums transaction_price over live orders with the same paid-state filter as getNumOrders. SUM
	 * over no rows yields SQL NULL, which getDouble reads as 0.
	 */
	public double getTurnover(int iPaidState) {
		// Get the turnover for all orders
		String strSQL = "SELECT SUM(transaction_price) FROM tb_order WHERE is_deleted = 0 ";
		if (iPaidState == -1)
			strSQL += "AND is_paid = 0 ";
		else if (iPaidState == 1)
			strSQL += "AND is_paid = 1 ";

		Cursor cursor = m_Database.rawQuery(strSQL, null);
		double Turnover = 0;
		while (cursor.moveToNext())
			Turnover = cursor.getDouble(getColumnIndex(cursor, "SUM(transaction_price)"));
		cursor.close();
		return Turnover;
	}
	
	/**
	 * Same null fallback and inclusive created_time range as the counting overload, applied to the
	 * transaction_price sum.
	 */
	public double getTurnover(String createdTimeFrom, String createdTimeTo, int iPaidState) {
		if (createdTimeFrom == null || createdTimeTo == null)
			return getTurnover(iPaidState);

		String strSQL = "SELECT SUM(transaction_price) FROM tb_order WHERE is_deleted = 0 AND created_time BETWEEN (?) AND (?) ";
		if (iPaidState == -1)
			strSQL += "AND is_paid = 0 ";
		else if (iPaidState == 1)
			strSQL += "AND is_paid = 1 ";
		
		Cursor cursor = m_Database.rawQuery(strSQL, new String[] {createdTimeFrom, createdTimeTo});
		double Turnover = 0;
		while (cursor.moveToNext())
			Turnover = cursor.getDouble(getColumnIndex(cursor, "SUM(transaction_price)"));
		cursor.close();
		return Turnover;
	}

	/**
	 * Paged list filtered by table code and paid state over all time, including orders already
	 * synced.
	 */
	public List<JDDD_Order> getOrderList(int iPage, int PageSize, String TableCode, int iSettled) {
		return getOrderList(iPage, PageSize, false, iSettled, null, null, TableCode);
	}
	
	public List<JDDD_Order> getOrderList(int iPage, int PageSize, int iSettled, String CreatedTimeFrom, String CreatedTimeTo) {
		return getOrderList(iPage, PageSize, false, iSettled, CreatedTimeFrom, CreatedTimeTo);
	}
	
	/**
	 * Returns every unsynced live order in one unpaged query, because PageSize is 0. The flag maps
	 * false to iSettled 1, paid only, and true to 0, paid and unpaid.
	 */
	public List<JDDD_Order> getNonSyncOrderList(boolean includeDished) {
		return getOrderList(0, 0, true, !includeDished ? 1 : 0, null, null);
	}
	
	/**
	 * Unsynced, unpaid live orders. OffSet is passed as the page index, so the SQL offset is
	 * OffSet times RowCount.
	 */
	public List<JDDD_Order> getEditableOrderList(int OffSet, int RowCount) {
		return getOrderList(OffSet, RowCount, true, -1, null, null);
	}
	
	public List<JDDD_Order> getOrderList(int iPage, int PageSize, boolean bNonSync, int iSettled, String CreatedTimeFrom, String CreatedTimeTo) {
		return getOrderList(iPage, PageSize, bNonSync, iSettled, CreatedTimeFrom, CreatedTimeTo, null);
	}
	
	/**
	 * Builds one SELECT from optional filters, adding bound values in the order their placeholders
	 * appear, then loads each order's dishes and surcharges with further queries. Results come
	 * newest first by id. A negative page returns an empty list, and PageSize 0 leaves out LIMIT
	 * so the whole filtered set is returned.
	 */
	public List<JDDD_Order> getOrderList(int iPage, int PageSize, boolean bNonSync, int iSettled, String CreatedTimeFrom, String CreatedTimeTo, String TableCode) {
		List<JDDD_Order> list = new ArrayList<>();
		List<String> params = new ArrayList<>();

		if (iPage < 0)
			return list;

		// Example: page 2 with size 20 gives offset 40, which yields the 41st to 60th newest
		// matching rows.
		int offset = iPage * PageSize;
		String strSQL = "";
		if (bNonSync)
			strSQL = "SELECT * FROM tb_order WHERE is_deleted = 0 AND is_sync = 0 ";
		else
			strSQL =  "SELECT * FROM tb_order WHERE is_deleted = 0 ";
		
		if (iSettled == -1)
			strSQL += "AND is_paid = 0 ";
		else if (iSettled == 1)
			strSQL += "AND is_paid = 1 ";
		
		// The range applies only when both bounds are given; a single bound is ignored.
		if (CreatedTimeFrom != null && CreatedTimeTo != null) {
			strSQL += "AND created_time BETWEEN (?) AND (?) ";
			params.add(CreatedTimeFrom);
			params.add(CreatedTimeTo);
		}
		
		if (TableCode != null && !TableCode.isEmpty()) {
			strSQL += "AND table_id LIKE ?";
			params.add("%" + TableCode + "%");
		}

		strSQL += "ORDER BY id DESC ";
		if (PageSize != 0) {
			strSQL += "LIMIT ?,?";
			params.add(String.valueOf(offset));
			params.add(String.valueOf(PageSize));
		}

		// Parameters line up with placeholders: the range bounds, then the table pattern, then
		// offset and page size.
		Cursor cursor = m_Database.rawQuery(strSQL, params.toArray(new String[params.size()]));
		while (cursor.moveToNext()) {
			JDDD_Order order = new JDDD_Order();
			order.setID(cursor.getString(getColumnIndex(cursor, "order_num")));
			order.setOrderTime(cursor.getString(getColumnIndex(cursor, "created_time")));
			order.setTableCode(cursor.getString(getColumnIndex(cursor, "table_id")));
			order.setDeviceCode(cursor.getString(getColumnIndex(cursor, "device_token")));
			order.setDatabaseID(cursor.getInt(getColumnIndex(cursor, "id")));
			order.setTotalPrice(cursor.getDouble(getColumnIndex(cursor, "price")));
			order.setDiscountPrice(cursor.getDouble(getColumnIndex(cursor, "discount_price")));
			order.setRemark(cursor.getString(getColumnIndex(cursor, "remark")));
			order.setSync(cursor.getInt(getColumnIndex(cursor, "is_sync")) == 1);
			order.setPaid(cursor.getInt(getColumnIndex(cursor, "is_paid")) == 1);
			order.setPayAmount(cursor.getDouble(getColumnIndex(cursor, "pay_amt")));
			order.setPayTime(cursor.getString(getColumnIndex(cursor, "pay_time")));
			order.setPayType(cursor.getInt(getColumnIndex(cursor, "pay_type")));
			order.setPayTypeName(cursor.getString(getColumnIndex(cursor, "pay_name")));
			order.setUnread(cursor.getInt(getColumnIndex(cursor, "is_unread")) == 1);
			
			// Each order costs two more queries, plus one taste query per dish, so large pages
			// issue many queries.
			order.setDishList(getDishList(order.getDatabaseID()));
			order.setSurchargeList(getSurchargeList(order.getDatabaseID()));
			list.add(order);
		}
		cursor.close();
		
		return list;
	}
	
	/**
	 * Returns the live order with this row id, filled with its dishes and surcharges. It returns
	 * null when the id is unknown or the order is flagged deleted.
	 */
	public JDDD_Order getOrder(int DatabaseID) {
		JDDD_Order Order = null;
		
		Cursor cursor = m_Database.rawQuery("SELECT * FROM tb_order WHERE id=? AND is_deleted=0", new String[] { String.valueOf(DatabaseID) });
		while (cursor.moveToNext()) {
			Order = new JDDD_Order();
			Order.setID(cursor.getString(getColumnIndex(cursor, "order_num")));
			Order.setOrderTime(cursor.getString(getColumnIndex(cursor, "created_time")));
			Order.setTableCode(cursor.getString(getColumnIndex(cursor, "table_id")));
			Order.setDeviceCode(cursor.getString(getColumnIndex(cursor, "device_token")));
			Order.setDatabaseID(cursor.getInt(getColumnIndex(cursor, "id")));
			Order.setTotalPrice(cursor.getDouble(getColumnIndex(cursor, "price")));
			Order.setDiscountPrice(cursor.getDouble(getColumnIndex(cursor, "discount_price")));
			Order.setRemark(cursor.getString(getColumnIndex(cursor, "remark")));
			Order.setSync(cursor.getInt(getColumnIndex(cursor, "is_sync")) == 1);
			Order.setPaid(cursor.getInt(getColumnIndex(cursor, "is_paid")) == 1);
			Order.setPayAmount(cursor.getDouble(getColumnIndex(cursor, "pay_amt")));
			Order.setPayTime(cursor.getString(getColumnIndex(cursor, "pay_time")));
			Order.setPayType(cursor.getInt(getColumnIndex(cursor, "pay_type")));
			Order.setPayTypeName(cursor.getString(getColumnIndex(cursor, "pay_name")));
			Order.setUnread(cursor.getInt(getColumnIndex(cursor, "is_unread")) == 1);
			
			Order.setDishList(getDishList(DatabaseID));
			Order.setSurchargeList(getSurchargeList(DatabaseID));
		}
		cursor.close();
		
		return Order;
	}
	
	/**
	 * Looks up a live order by its server order number. If several live rows share the number, the
	 * last row the cursor returns wins, since each row overwrites Order.
	 */
	public JDDD_Order getOrder(String serverOrderNum) {
		JDDD_Order Order = null;

		Cursor cursor = m_Database.rawQuery("SELECT * FROM tb_order WHERE order_num=? AND is_deleted=0", new String[] { serverOrderNum });
		while (cursor.moveToNext()) {
			Order = new JDDD_Order();
			Order.setDatabaseID(cursor.getInt(getColumnIndex(cursor, "id")));
			Order.setID(cursor.getString(getColumnIndex(cursor, "order_num")));
			Order.setOrderTime(cursor.getString(getColumnIndex(cursor, "created_time")));
			Order.setTableCode(cursor.getString(getColumnIndex(cursor, "table_id")));
			Order.setDeviceCode(cursor.getString(getColumnIndex(cursor, "device_token")));
			Order.setTotalPrice(cursor.getDouble(getColumnIndex(cursor, "price")));
			Order.setDiscountPrice(cursor.getDouble(getColumnIndex(cursor, "discount_price")));
			Order.setRemark(cursor.getString(getColumnIndex(cursor, "remark")));
			Order.setSync(cursor.getInt(getColumnIndex(cursor, "is_sync")) == 1);
			Order.setPaid(cursor.getInt(getColumnIndex(cursor, "is_paid")) == 1);
			Order.setPayAmount(cursor.getDouble(getColumnIndex(cursor, "pay_amt")));
			Order.setPayTime(cursor.getString(getColumnIndex(cursor, "pay_time")));
			Order.setPayType(cursor.getInt(getColumnIndex(cursor, "pay_type")));
			Order.setPayTypeName(cursor.getString(getColumnIndex(cursor, "pay_name")));
			Order.setUnread(cursor.getInt(getColumnIndex(cursor, "is_unread")) == 1);

			Order.setDishList(getDishList(Order.getDatabaseID()));
			Order.setSurchargeList(getSurchargeList(Order.getDatabaseID()));
		}
		cursor.close();

		return Order;
	}
	
	/**
	 * Only live surcharge rows are returned, so the rows flagged by updateOrder are skipped; rate
	 * is read back as a float.
	 */
	private List<JDDD_Surcharge> getSurchargeList(int OrderID) {
		List<JDDD_Surcharge> list = new ArrayList<>();
		
		Cursor cursor = m_Database.rawQuery("SELECT * FROM tb_order_surcharge WHERE is_deleted = 0 AND order_id = ?", new String[] { String.valueOf(OrderID) });
		while (cursor.moveToNext()) {
			JDDD_Surcharge surcharge = new JDDD_Surcharge();
			surcharge.setName(cursor.getString(getColumnIndex(cursor, "name")));
			surcharge.setAmount(cursor.getDouble(getColumnIndex(cursor, "amt")));
			surcharge.setRatio(cursor.getFloat(getColumnIndex(cursor, "rate")));
			list.add(surcharge);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Rebuilds an order's live dishes from the snapshot stored with each line (name, price, image,
	 * count) and attaches their tastes.
	 */
	private List<JDDD_Dish> getDishList(int OrderID) {
		List<JDDD_Dish> list = new ArrayList<>();
		
		Cursor cursor = m_Database.rawQuery("SELECT * FROM tb_order_dish WHERE is_deleted = 0 AND order_id = ?", new String[] { String.valueOf(OrderID) });
		while (cursor.moveToNext()) {
			JDDD_Dish dish = new JDDD_Dish();
			dish.setID(cursor.getInt(getColumnIndex(cursor, "dish_id")));
			dish.setCategoryID(cursor.getInt(getColumnIndex(cursor, "type_id")));
			dish.setPrice(cursor.getDouble(getColumnIndex(cursor, "price")));
			dish.setName(cursor.getString(getColumnIndex(cursor, "name")));
			dish.setSubName(cursor.getString(getColumnIndex(cursor, "sub_name")));
			dish.setThumbnailName(cursor.getString(getColumnIndex(cursor, "image")));
			dish.setCount(cursor.getInt(getColumnIndex(cursor, "count")));
			boolean bIsMultipleType = cursor.getInt(getColumnIndex(cursor, "is_multiple_type")) != 0;
			
			// The primary id defaults to the dish's own id. For lines stored as multiple-type, it
			// is taken from the current menu's dish when DishInfoManager still knows that id;
			// otherwise the default stays.
			dish.setPrimaryDishID(dish.getID());
			if (bIsMultipleType) {
				JDDD_Dish masterDish = DishInfoManager.getInstance().getDish(dish.getID());
				if (masterDish != null)
					dish.setPrimaryDishID(masterDish.getPrimaryDishID());
			}
			
			// Tastes are keyed by this tb_order_dish row id, not by the menu dish id.
			dish.setTasteList(getTasteList(cursor.getInt(getColumnIndex(cursor, "id"))));
			list.add(dish);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Reads the taste name and price saved with the order line, not current menu values.
	 */
	private List<JDDD_Taste> getTasteList(int OrderDishID) {
		List<JDDD_Taste> list = new ArrayList<>();
		
		Cursor cursor = m_Database.rawQuery("SELECT * FROM tb_order_dish_taste WHERE order_dish_id = ?", new String[] { String.valueOf(OrderDishID) });
		while (cursor.moveToNext()) {
			JDDD_Taste taste = new JDDD_Taste();
			taste.setId(String.valueOf(cursor.getInt(getColumnIndex(cursor, "taste_id"))));
			taste.setName(cursor.getString(getColumnIndex(cursor, "taste_name")));
			taste.setPrice(cursor.getDouble(getColumnIndex(cursor, "taste_price")));
			list.add(taste);
		}
		cursor.close();
		return list;
	}
	
	//
	// For database updating after being synced with server
	
	public boolean updateOrdersAsSync(boolean bOnlyPaidOrder) {
		// Flags live unsynced orders as synced, or only the paid ones when bOnlyPaidOrder is set.
		// It returns false when no row changed, which includes the case where nothing was pending.
		ContentValues values = new ContentValues();
		values.put("is_sync", 1);
		String strConditions = "is_deleted = 0 AND is_sync = 0";
		if (bOnlyPaidOrder)
			strConditions += " AND is_paid = 1";
		return m_Database.update("tb_order", values, strConditions, null) != 0;
	}
	
	/**
	 * True as soon as one live unsynced order exists; only the first row is examined.
	 */
	public boolean isNeedSync() {
		boolean res = false;
		Cursor cursor = m_Database.rawQuery("SELECT * FROM tb_order WHERE is_deleted = 0 AND is_sync = 0", null);
		if (cursor.moveToNext())
			res = true;
		cursor.close();
		
		return res;
	}
	
	/**
	 * Drops and recreates every order, order-log and active-order table through DBHelper. All
	 * orders, including soft-deleted ones and the rows written by setOrderExisted, are gone.
	 * Payment methods, surcharge settings, taste tables and error logs are kept.
	 */
	public void clearOrders() {
		m_Database.execSQL("DROP TABLE IF EXISTS tb_order");
		m_Database.execSQL("DROP TABLE IF EXISTS tb_order_dish");
		m_Database.execSQL("DROP TABLE IF EXISTS tb_order_dish_taste");
		m_Database.execSQL("DROP TABLE IF EXISTS tb_order_surcharge");
		m_Database.execSQL("DROP TABLE IF EXISTS tb_log_order");
		m_Database.execSQL("DROP TABLE IF EXISTS tb_log_order_dish");
		m_Database.execSQL("DROP TABLE IF EXISTS tb_log_order_dish_taste");
		m_Database.execSQL("DROP TABLE IF EXISTS tb_active_order");
		m_Helper.createTableOrder(m_Database);
		m_Helper.createTableOrderDish(m_Database);
		m_Helper.createTableDishTaste(m_Database);
		m_Helper.createTableOrderSurcharge(m_Database);
		m_Helper.createTableLogOrder(m_Database);
		m_Helper.createTableLogOrderDish(m_Database);
		m_Helper.createTableLogOrderDishTaste(m_Database);
		m_Helper.createTableActiveOrder(m_Database);
	}
	
	//
	// For hot sales chart
	public List<JDDD_Dish> getHotSaleDishList(String startDate, String endDate, boolean paidOnly) {
		// Ranks dishes by the total ordered count across live order lines of live orders,
		// optionally only paid orders and a created-time range. Rows are grouped by dish_id, so
		// name, category and image are bare columns. SQLite fills bare columns from one row of the
		// group, so they come from one of that dish's lines.
		String sql = null;
		List<JDDD_Dish> list = new ArrayList<>();
		List<String> params = new ArrayList<>();

		if (paidOnly) {
			sql = "SELECT SUM(count), * FROM tb_order_dish AS a LEFT JOIN tb_order AS b ON a.order_id = b.id WHERE a.is_deleted = 0 AND b.is_deleted = 0 AND b.is_paid = 1 ";
		} else {
			sql = "SELECT SUM(count), * FROM tb_order_dish AS a LEFT JOIN tb_order AS b ON a.order_id = b.id WHERE a.is_deleted = 0 AND b.is_deleted = 0 ";
		}
		
		// Both bounds are needed for the range; args stays null when no range is given.
		if (startDate != null && endDate != null) {
			sql += "AND b.created_time BETWEEN (?) AND (?) ";
			params.add(startDate);
			params.add(endDate);
		}

		sql += "GROUP BY dish_id ORDER BY SUM(count) DESC";

		String[] args = null;
		if (!params.isEmpty())
			args = params.toArray(new String[params.size()]);

		Cursor cursor = m_Database.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			JDDD_Dish dish = new JDDD_Dish();
			dish.setID(cursor.getInt(getColumnIndex(cursor, "dish_id")));
			dish.setCategoryID(cursor.getInt(getColumnIndex(cursor, "type_id")));
			dish.setName(cursor.getString(getColumnIndex(cursor, "name")));
			dish.setThumbnailName(cursor.getString(getColumnIndex(cursor, "image")));
			// Count here holds the summed quantity across all matching lines, not one line's
			// count.
			dish.setCount(cursor.getInt(getColumnIndex(cursor, "SUM(count)")));
			list.add(dish);
		}
		cursor.close();
		
		return list;
	}
	
	/**
	 * Returns the top size menu items by quantity sold, where sales of an item's up to three sub
	 * items count toward the parent item. It first refreshes the temporary #tb_item table from the
	 * visible dish list. A size of 0, or a failed refresh, gives an empty list.
	 */
	public List<ItemSalesCount> getHotSaleDishList(int size, boolean paidOnly) {
		List<ItemSalesCount> list = new ArrayList<>();
		
		// size is appended to the SQL text as a number; in SQLite a negative LIMIT means no upper
		// bound.
		if (size == 0 || !createItemTable())
			return list;

		String sql = null;
		// An order line matches an item when its dish_id equals the item or any of its sub items.
		// The WHERE conditions on b and c then drop items with no matching sales, even though the
		// joins are LEFT.
		if (paidOnly) 
			sql = "SELECT a.item_id, SUM(count) FROM `#tb_item` AS a LEFT JOIN tb_order_dish AS b ON a.item_id = b.dish_id OR a.sub_item1 = b.dish_id OR a.sub_item2 = b.dish_id OR a.sub_item3 = b.dish_id LEFT JOIN tb_order AS c ON b.order_id = c.id WHERE b.is_deleted = 0 AND c.is_deleted = 0 AND c.is_paid = 1 ";
		else 
			sql = "SELECT a.item_id, SUM(count) FROM `#tb_item` AS a LEFT JOIN tb_order_dish AS b ON a.item_id = b.dish_id OR a.sub_item1 = b.dish_id OR a.sub_item2 = b.dish_id OR a.sub_item3 = b.dish_id LEFT JOIN tb_order AS c ON b.order_id = c.id WHERE b.is_deleted = 0 AND c.is_deleted = 0 ";
		
		sql += "GROUP BY a.item_id ORDER BY SUM(count) DESC LIMIT ";
		sql += size;

		Cursor cursor = m_Database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			int itemID = cursor.getInt(getColumnIndex(cursor, "item_id"));
			int count = cursor.getInt(getColumnIndex(cursor, "SUM(count)"));
			list.add(new ItemSalesCount(itemID, count));
		}
		cursor.close();
		return list;
	}
	
	//
	// For update order info on order view
	public boolean updateOrderDataAfterRead(String orderNumber) {
    	// Clears the unread flag for the live order with this number. It returns false when no
    	// live order has it.
    	ContentValues values = new ContentValues();
    	values.put("is_unread", 0);

		return m_Database.update("tb_order", values, "order_num = ? AND is_deleted=0", new String[] { orderNumber }) != 0;
    }
	
	public int countUnreadOrders() {
		// Counts live orders still flagged unread; COUNT(*) always yields one row.
		Cursor cursor = m_Database.rawQuery("SELECT COUNT(*) FROM tb_order WHERE is_deleted=0 AND is_unread=1", null);
		int count = 0;
		while (cursor.moveToNext())
			count = cursor.getInt(getColumnIndex(cursor, "COUNT(*)"));
		cursor.close();
		return count;
	}
	
	//
	// For order duplication check
	
	public boolean isOrderExisted(String serverOrderNum) {
		// Checks every row with this number, flagged deleted or not, so placeholders written by
		// setOrderExisted and soft-deleted orders both count as existing.
		boolean existed = false;
		Cursor cursor = m_Database.rawQuery("SELECT id FROM tb_order WHERE order_num=?", new String[] { serverOrderNum });
		while (cursor.moveToNext())
			existed = true;
		cursor.close();
		return existed;
	}
	
	/**
	 * Records an order number as seen by inserting a bare row that is already flagged deleted. The
	 * row has no dishes and is hidden from the queries that filter on is_deleted = 0, but
	 * isOrderExisted still finds it.
	 */
	public boolean setOrderExisted(String serverOrderNum) {
		 ContentValues values = new ContentValues();
		 values.put("order_num", serverOrderNum);
		 values.put("is_deleted", 1);
		 return m_Database.insert("tb_order", null, values) != -1;
	}
	
	//
	// For payment method
	
	public List<PaymentMethod> getPaymentMethodList() {
		// Returns all methods in table order; the on flag is kept in the is_selectable column.
		List<PaymentMethod> methodList = new ArrayList<>();
		Cursor cursor = m_Database.rawQuery("SELECT * FROM tb_payment_method", null);
		while (cursor.moveToNext()) {
			PaymentMethod pm = new PaymentMethod();
			pm.setId(cursor.getInt(getColumnIndex(cursor, "id")));
			pm.setType(cursor.getInt(getColumnIndex(cursor, "type")));
			pm.setOn(cursor.getInt(getColumnIndex(cursor, "is_selectable")) == 1);
			pm.setSeq(cursor.getInt(getColumnIndex(cursor, "seq")));
			pm.setName(cursor.getString(getColumnIndex(cursor, "name")));
			methodList.add(pm);
		}
		cursor.close();
		return methodList;
	}
	
	/**
	 * Updates the row with the method's id if one exists. Otherwise it inserts a new row and
	 * writes the generated id back to the method. The method's own id is not sent on insert, so a
	 * method whose id the table does not know receives a new id.
	 */
	public boolean updatePaymentMethod(PaymentMethod method) {
		boolean existed = false;
		Cursor cursor = m_Database.rawQuery("SELECT * FROM tb_payment_method WHERE id = ?", new String[] { String.valueOf(method.getId()) });
		while(cursor.moveToNext())
			existed = true;
		cursor.close();
		
		if (existed) {			
			ContentValues values = new ContentValues();
			values.put("type", method.getType());
			values.put("name", method.getName());
			values.put("is_selectable", method.isOn());
			values.put("seq", method.getSeq());
			
			return m_Database.update("tb_payment_method", values, "id = ?", new String[] { String.valueOf(method.getId()) }) != 0;
		} else {
			// Insert new entry
			ContentValues values = new ContentValues();
			values.put("type", method.getType());
			values.put("name", method.getName());
			values.put("is_selectable", method.isOn());
			values.put("seq", method.getSeq());
			
			// ID is an auto increased field
			long res = m_Database.insert("tb_payment_method", null, values);
			if (res == -1)
				return false;
			
			method.setId((int)res);
			return true;
		}
	}
	
	public void deleteAllPaymentMethod() {
		// Removes every payment method; "1 = 1" matches all rows.
		m_Database.delete("tb_payment_method", "1 = 1", null);
	}
	
	//
	// For surcharge
	
	public void deleteAllSurcharge() {
		// Clears every surcharge setting; getSurchargeSetting recreates a default row for any id
		// asked for later.
		m_Database.delete("tb_config_surcharge", "1 = 1", null);
	}
	
	/**
	 * Reads the setting with this id, creating a default row (off, empty name, type 0, rate 0)
	 * when none exists. In that case the returned object carries only the id, and its other fields
	 * are whatever a new SurchargeSetting holds. A failed default insert is only logged, and the
	 * setting is still returned.
	 */
	public SurchargeSetting getSurchargeSetting(int id) {
		boolean found = false;

		Cursor cursor = m_Database.rawQuery("SELECT * FROM tb_config_surcharge WHERE id = ?", new String[] { String.valueOf(id) });
		SurchargeSetting setting = new SurchargeSetting();
		if (cursor.moveToNext()) {
			found = true;
			
			setting.setId(id);
			setting.setIsOn(cursor.getInt(getColumnIndex(cursor, "is_on")) == 1);
			setting.setName(cursor.getString(getColumnIndex(cursor, "name")));
			setting.setType(cursor.getInt(getColumnIndex(cursor, "type")));
			setting.setRate(cursor.getFloat(getColumnIndex(cursor, "rate")));
		}
		cursor.close();

		if (!found) {
			// No record yet: insert a default one
			ContentValues values = new ContentValues();
			values.put("id", id);
			values.put("is_on", 0);
			values.put("name", "");
			values.put("type", 0);
			values.put("rate", 0);
			
			if (m_Database.insert("tb_config_surcharge", null, values) == -1)
				Log.e("DBManager", "Failed to insert tb_config_surcharge.");
			setting.setId(id);
		}

		return setting;
	}
	
	/**
	 * Updates only, never inserts, so it returns false when no row has the id; getSurchargeSetting
	 * is what creates the row first.
	 */
	public boolean updateSurchargeSetting(SurchargeSetting setting) {
		ContentValues values = new ContentValues();
		values.put("id", setting.getId());
		values.put("is_on", setting.isOn() ? 1 : 0);
		values.put("name", setting.getName());
		values.put("type", setting.getType());
		values.put("rate", setting.getRate());
		
		return m_Database.update("tb_config_surcharge", values, "id = ?", new String[] { String.valueOf(setting.getId()) }) != 0;
	}
	
	public List<TasteObj> getTastes(int tasteGroupID) {
		// Lists every membership row of one taste group with its selectable and selected flags,
		// without filtering on dish.
		Cursor cursor = m_Database.rawQuery("SELECT * FROM tb_taste_group_taste WHERE taste_group_id = ?", new String[] { String.valueOf(tasteGroupID) });
		List<TasteObj> list = new ArrayList<>();
		while (cursor.moveToNext()) {
			TasteObj to = new TasteObj();
			to.setTasteId(cursor.getInt(getColumnIndex(cursor, "taste_id")));
			to.setSelectable(cursor.getInt(getColumnIndex(cursor, "is_selectable")) == 1);
			to.setSelected(cursor.getInt(getColumnIndex(cursor, "is_selected")) == 1);
			list.add(to);
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Returns the taste ids this dish already uses in its other taste groups, meaning rows for the
	 * dish whose group id differs. A taste placed in several groups appears once per row.
	 */
	public List<Integer> getUneditableTastes(int dishId, int tasteGroupID) {
		Cursor cursor = m_Database.rawQuery("SELECT * FROM tb_taste_group_taste WHERE dish_id = ? AND taste_group_id <> ?", new String[] { String.valueOf(dishId), String.valueOf(tasteGroupID) });
		List<Integer> list = new ArrayList<>();
		while (cursor.moveToNext())
			list.add(cursor.getInt(getColumnIndex(cursor, "taste_id")));
		cursor.close();
		return list;
	}
	
	/**
	 * Replaces a group's tastes in one transaction: it deletes the old rows, then inserts one row
	 * per given taste for this dish. Any failure rolls back both the delete and the inserts. An
	 * empty list leaves the group with no tastes.
	 */
	public boolean updateTasteGroupTastes(int tasteGroupID, int dishId, List<TasteObj> tastes) {
		m_Database.beginTransaction();
		
		if (!resetTasteGroupTaste(tasteGroupID)) {
			m_Database.endTransaction();
			return false;
		}
		
		for (TasteObj taste : tastes) {
			if (!updateTasteGroupTaste(tasteGroupID, dishId, taste)) {
				m_Database.endTransaction();
				return false;
			}
		}
		m_Database.setTransactionSuccessful();
		m_Database.endTransaction();
		return true;
	}
	
	/**
	 * Plain insert of one membership row; the two flags are read back elsewhere by comparing with
	 * 1.
	 */
	private boolean updateTasteGroupTaste(int tasteGroupID, int dishId, TasteObj taste) {
		ContentValues values = new ContentValues();
		values.put("taste_group_id", tasteGroupID);
		values.put("dish_id", dishId);
		values.put("taste_id", taste.getTasteId());
		values.put("is_selectable", taste.isSelectable());
		values.put("is_selected", taste.isSelected());
		return m_Database.insert("tb_taste_group_taste", null, values) != -1;
	}
	
	/**
	 * Deletes a group's rows and succeeds only when the number deleted equals the number counted
	 * just before. A group with no rows succeeds without a delete. Example: 4 counted and 4
	 * deleted gives true.
	 */
	public boolean resetTasteGroupTaste(int tasteGroupID) {
		int count = 0;
		Cursor cursor = m_Database.rawQuery("SELECT COUNT(*) FROM tb_taste_group_taste WHERE taste_group_id = ?", new String[] { String.valueOf(tasteGroupID) });
		while (cursor.moveToNext())
			count = cursor.getInt(getColumnIndex(cursor, "COUNT(*)"));
		cursor.close();

		if (count == 0)
			return true;
		
		return m_Database.delete("tb_taste_group_taste", "taste_group_id = ?", new String[] { String.valueOf(tasteGroupID) }) == count;
	}
	
	//
	// For taste groups
	
	public List<TasteGroupObj> getTasteGroups(int DishID) {
		// All groups of a dish, enabled or not, in ascending seq order.
		Cursor cursor = m_Database.rawQuery("SELECT * FROM tb_taste_group WHERE dish_id = ? ORDER BY seq", new String[] { String.valueOf(DishID) });
		List<TasteGroupObj> list = new ArrayList<>();
		while (cursor.moveToNext()) {
			TasteGroupObj to = new TasteGroupObj();
			to.setId(cursor.getInt(getColumnIndex(cursor, "id")));
			to.setDishId(DishID);
			to.setSeq(cursor.getInt(getColumnIndex(cursor, "seq")));
			to.setName(cursor.getString(getColumnIndex(cursor, "name")));
			to.setRequired(cursor.getInt(getColumnIndex(cursor, "is_required")) == 1);
			to.setMultiSelectable(cursor.getInt(getColumnIndex(cursor, "is_multi")) == 1);
			to.setEnabled(cursor.getInt(getColumnIndex(cursor, "is_enabled")) == 1);
			to.setMaxSelect(cursor.getInt(getColumnIndex(cursor, "max_select")));
			list.add(to);
		}
		cursor.close();
		return list;
	}
	
	public boolean hasEnabledTasteGroups(int dishId) {
		int count = 0;
		// COUNT(*) always yields one row, so count is the number of enabled groups for the dish.
		Cursor cursor = m_Database.rawQuery("SELECT COUNT(*) FROM tb_taste_group WHERE dish_id = ? AND is_enabled = 1", new String[] { String.valueOf(dishId) });
		while (cursor.moveToNext())
			count = cursor.getInt(getColumnIndex(cursor, "COUNT(*)"));
		cursor.close();
		return count > 0;
	}
	
	public List<TasteGroupObj> getEnabledTasteGroups(int dishId) {
		// Same rows as getTasteGroups filtered to is_enabled = 1, so the enabled flag is set to
		// true without reading it.
		Cursor cursor = m_Database.rawQuery("SELECT * FROM tb_taste_group WHERE dish_id = ? AND is_enabled = 1 ORDER BY seq", new String[] { String.valueOf(dishId) });
		List<TasteGroupObj> list = new ArrayList<>();
		while (cursor.moveToNext()) {
			TasteGroupObj taste = new TasteGroupObj();
			taste.setId(cursor.getInt(getColumnIndex(cursor, "id")));
			taste.setName(cursor.getString(getColumnIndex(cursor, "name")));
			taste.setDishId(dishId);
			taste.setSeq(cursor.getInt(getColumnIndex(cursor, "seq")));
			taste.setRequired(cursor.getInt(getColumnIndex(cursor, "is_required")) == 1);
			taste.setMultiSelectable(cursor.getInt(getColumnIndex(cursor, "is_multi")) == 1);
			taste.setMaxSelect(cursor.getInt(getColumnIndex(cursor, "max_select")));
			taste.setEnabled(true);
			list.add(taste);
		}
		cursor.close();
		return list;
	}
	
	//
	// For enabled tastes
	
	public List<TasteObj> getSelectableTastes(int TasteGroupID) {
		// Only the group's selectable rows, so selectable is set to true directly and only the
		// selected flag is read.
		Cursor cursor = m_Database.rawQuery("SELECT * FROM tb_taste_group_taste WHERE taste_group_id = ? AND is_selectable = 1", new String[] { String.valueOf(TasteGroupID) });
		List<TasteObj> list = new ArrayList<>();
		while (cursor.moveToNext()) {
			TasteObj to = new TasteObj();
			to.setSelectable(true);
			to.setTasteId(cursor.getInt(getColumnIndex(cursor, "taste_id")));
			to.setSelected(cursor.getInt(getColumnIndex(cursor, "is_selected")) == 1);
			list.add(to);
		}
		cursor.close();
		return list;
	}
	
	//
	// For taste group sequence swapping
	
	public boolean swapTasteGroup(int tId1, int s2, int tId2, int s1) {
		// Exchanges the positions of two groups in one transaction: tId1 is parked at seq 0, then
		// tId2 gets s2 and tId1 gets s1. A zero id skips that group's updates, and an update
		// touching no row rolls back the whole swap. Example: group 7 at seq 1 and group 9 at seq
		// 2, called as (7, 1, 9, 2), ends with 9 at 1 and 7 at 2.
		m_Database.beginTransaction();
		
		// Parking tId1 at 0 first means the two rows never hold the same seq between steps.
		if (tId1 != 0) {
			ContentValues values = new ContentValues();
			values.put("seq", 0);
			if (m_Database.update("tb_taste_group", values, "id = ?", new String[] { String.valueOf(tId1) }) == 0) {
				m_Database.endTransaction();
				return false;
			}
		}
		
		if (tId2 != 0) {
			ContentValues values = new ContentValues();
			values.put("seq", s2);
			if (m_Database.update("tb_taste_group", values, "id = ?", new String[] { String.valueOf(tId2) }) == 0) {
				m_Database.endTransaction();
				return false;
			}
		}
		
		if (tId1 != 0) {
			ContentValues values = new ContentValues();
			values.put("seq", s1);
			if (m_Database.update("tb_taste_group", values, "id = ?", new String[] { String.valueOf(tId1) }) == 0) {
				m_Database.endTransaction();
				return false;
			}
		}
		
		m_Database.setTransactionSuccessful();
		m_Database.endTransaction();
		return true;
	}
	
	/**
	 * Id 0 marks a group that is not stored yet, so it is inserted; any other id is updated in
	 * place.
	 */
	public boolean saveTasteGroup(TasteGroupObj group) {
		if (group.getId() == 0)
			return insertTasteGroup(group);
		return updateTasteGroup(group);
	}

	// If succeeded, id field in TasteGroupObj will be updated.
	private boolean insertTasteGroup(TasteGroupObj group) {
		// Stores every field, including dish and seq, and on success writes the new row id back to
		// the group.
		ContentValues values = new ContentValues();
		values.put("name", group.getName());
		values.put("dish_id", group.getDishId());
		values.put("seq", group.getSeq());
		values.put("is_required", group.isRequired() ? 1 : 0);
		values.put("is_multi", group.isMultiSelectable() ? 1 : 0);
		values.put("is_enabled", group.isEnabled() ? 1 : 0);
		values.put("max_select", group.getMaxSelect());
		
		long res = m_Database.insert("tb_taste_group", null, values);
		if (res == -1)
			return false;
		
		group.setId((int)res);
		return true;
	}
	
	/**
	 * Dish and seq are left unchanged here; in this class seq moves only through swapTasteGroup.
	 * It returns false when no row has the id.
	 */
	private boolean updateTasteGroup(TasteGroupObj group) {
		ContentValues values = new ContentValues();
		values.put("name", group.getName());
		values.put("is_required", group.isRequired() ? 1 : 0);
		values.put("is_multi", group.isMultiSelectable() ? 1 : 0);
		values.put("is_enabled", group.isEnabled() ? 1 : 0);
		values.put("max_select", group.getMaxSelect());
		
		return m_Database.update("tb_taste_group", values, "id = ?", new String[] { String.valueOf(group.getId()) }) != 0;
	}
	
	public void deleteTasteGroup(int dishId) {
		// Removes all groups of a dish by dish id, not by group id; their tb_taste_group_taste
		// rows are not touched here.
		m_Database.delete("tb_taste_group", "dish_id = ?", new String[] { String.valueOf(dishId) });
	}
	
	//
	// For active order
	
	public boolean isOrderActive(int orderId, String tableId) {
		// True when the table's active order is this id. A table with no active entry maps to 0,
		// so an orderId of 0 also matches it.
		return getOrderDBIdForTable(tableId) == orderId;
	}
	
	public int getOrderDBIdForTable(String tableId) {
		// Returns the first active order id for the table, or 0 when there is none. String.valueOf
		// turns a null tableId into the text "null" rather than a null argument.
		Cursor cursor = m_Database.rawQuery("SELECT order_id FROM tb_active_order WHERE table_id = ?", new String[] { String.valueOf(tableId) });
		int id = 0;
		if (cursor.moveToNext())
			id = cursor.getInt(getColumnIndex(cursor, "order_id"));
		cursor.close();
		return id;
	}
	
	/**
	 * Makes an order the table's active, appendable order, or clears it. If another order already
	 * holds the table, nothing changes and the result is true only for a clear request. Otherwise
	 * setting inserts with CONFLICT_REPLACE, so a row conflicting on a unique key is replaced, and
	 * clearing deletes this order's active rows. Example: with table "A3" held by order 12, (15,
	 * "A3", true) returns false.
	 */
	public boolean setOrderAppendable(int DBId, String tableId, boolean appendable) {
		// Check if the table has already been set as appendable
		boolean bAppendable = canActiveAppendOrder(DBId, tableId);
		
		if (!bAppendable)
			return !appendable;
		if (appendable) {
			ContentValues values = new ContentValues();
			values.put("order_id", DBId);
			values.put("table_id", tableId);
			return m_Database.insertWithOnConflict("tb_active_order", null, values, SQLiteDatabase.CONFLICT_REPLACE) > -1;
		} else {
			deleteActiveOrder(DBId);
			return true;
		}
	}
	
	/**
	 * True when the table has no active order or its active order is DBId; only the first matching
	 * row is checked.
	 */
	public boolean canActiveAppendOrder(int DBId, String tableId) {
		Cursor cursor = m_Database.rawQuery("SELECT order_id FROM tb_active_order WHERE table_id = ?", new String[] { String.valueOf(tableId) });
		boolean canAppend = true;
		if (cursor.moveToNext()) {
			int id = cursor.getInt(getColumnIndex(cursor, "order_id"));
			if (id != DBId)
				canAppend = false;
		}
		
		cursor.close();
		return canAppend;
	}
	
	public void deleteAllActiveOrder() {
		// Empties the active-order table, so every table becomes free to take any order.
		m_Database.delete("tb_active_order", "1 = 1", null);
	}
	
	public void deleteActiveOrder(int DBId) {
		// Removes every active row for this order id, whichever table it was on; deleteOrder calls
		// it inside its own transaction.
		m_Database.delete("tb_active_order", "order_id = ?", new String[] { String.valueOf(DBId) });
	}
	
	//
	// Utilities
	
	private int getColumnIndex(Cursor cursor, String Column) {
		// Wraps Cursor.getColumnIndex so that a missing column is logged and replaced by index 0
		// instead of -1. A misspelt name then reads column 0 rather than throwing.
		int index = cursor.getColumnIndex(Column);
		if (index == -1) {
			Log.e("getColumnIndex", "Invalid column:" + Column);
			index = 0;
		}
		return index;
	}
	
	// Fill a temporary table with the visible items and their sub items
	public boolean createItemTable() {
		// Has DBHelper create the temporary #tb_item table, then fills it in one transaction. Each
		// non-hidden available dish gets one row with the ids of its first three sub dishes, NULL
		// where absent. INSERT OR REPLACE lets repeated calls overwrite a row that conflicts on a
		// unique key instead of failing. An SQLException is logged and gives false.
		m_Helper.createItemTempTable(m_Database);
		boolean err = false;
		m_Database.beginTransaction();
		List<JDDD_Dish> dishList = DishInfoManager.getInstance().getAvailableDishList();
		try {
			m_Database.execSQL("PRAGMA AUTOCOMMIT = 0;");
			
			for (JDDD_Dish dish : dishList) {
				// Hidden dishes get no row, so their sales cannot be ranked by getHotSaleDishList.
				if (dish.isHidden())
					continue;
				
				m_Database.execSQL(
						"INSERT OR REPLACE INTO `#tb_item` (" +
							"`item_id`, " +
							"`sub_item1`, " +
							"`sub_item2`, " +
							"`sub_item3`) VALUES(" +
							dish.getID() + ", " +
							(dish.getSubDish(0) != null ? dish.getSubDish(0).getID() : "NULL") + ", " +
							(dish.getSubDish(1) != null ? dish.getSubDish(1).getID() : "NULL") + ", " +
							(dish.getSubDish(2) != null ? dish.getSubDish(2).getID() : "NULL") +
								");"
				);
			}

			// Reached only if every insert succeeded; otherwise endTransaction discards the partly
			// filled table contents.
			m_Database.setTransactionSuccessful();
		} catch (SQLException e) {
			Log.e("SQLException", e.getMessage());
			err = true;
		} finally {
			m_Database.endTransaction();
			m_Database.execSQL("PRAGMA AUTOCOMMIT = 1;");
		}
		
		return !err;
	}

	/**
	 * Insert an error log.
	 *
	 * @param log an ErrorLog instance
	 * @return true for success, false for failure.
	 */
	public boolean insertErrorLog(ErrorLog log) {
		ContentValues values = new ContentValues();
		// The scope is stored as its numeric value and restored with Scope.fromValue when read.
		values.put("err_scope", log.getScope().getValue());
		values.put("err_msg", log.getMessage());
		values.put("created_at", log.getLogTime());
		return m_Database.insert("tb_error_log", null, values) != -1;
	}

	/**
	 * Get a list of all error logs ordered from newest to oldest.
	 *
	 * @return a list of ErrorLog instance.
	 */
	public List<ErrorLog> getErrorLogList() {
		// created_at is ordered as text, so newest-first follows time only if log times use a
		// sortable format.
		String sql = "SELECT * FROM tb_error_log" +
				" ORDER BY created_at DESC";
		Cursor cursor = m_Database.rawQuery(sql, null);
		List<ErrorLog> logList = new ArrayList<>();
		while (cursor.moveToNext()) {
			ErrorLog log = new ErrorLog();
			log.setScope(ErrorLog.Scope.fromValue(cursor.getInt(getColumnIndex(cursor, "err_scope"))));
			log.setMessage(cursor.getString(getColumnIndex(cursor, "err_msg")));
			log.setLogTime(cursor.getString(getColumnIndex(cursor, "created_at")));
			logList.add(log);
		}
		cursor.close();
		return logList;
	}

	/**
	 * Limit the size of error log table by deleting old logs. This operation will keep
	 * the most recent logs.
	 *
	 * @param maxRows max number of rows to keep in the table
	 */
	public void limitErrorLogTableSize(int maxRows) {
		// Finds the created_at of the maxRows-th newest log and deletes every log strictly older
		// than it. Logs sharing that timestamp are all kept, so the table can end with more than
		// maxRows rows. Example: 12 logs and maxRows 10 make the 10th newest time the cutoff, and
		// the two older logs are removed unless they share it.
		String sql = "SELECT COUNT(*) FROM tb_error_log";
		Cursor cursor = m_Database.rawQuery(sql, null);

		int count = 0;
		while (cursor.moveToNext())
			count = cursor.getInt(getColumnIndex(cursor, "COUNT(*)"));
		cursor.close();

		// At or under the limit nothing is deleted, which also skips the second query.
		if (count <= maxRows)
			return;

		sql = "SELECT created_at FROM tb_error_log" +
				" ORDER BY created_at DESC LIMIT ?";
		cursor = m_Database.rawQuery(sql, new String[] { String.valueOf(maxRows) });

		String lastTime = "";
		// moveToLast lands on the oldest of the rows to keep, whose time becomes the cutoff.
		if (cursor.moveToLast())
			lastTime = cursor.getString(getColumnIndex(cursor, "created_at"));
		cursor.close();

		// When StrUtils reports the cutoff as empty, nothing is deleted. With maxRows 0 the LIMIT
		// query returns no row, lastTime stays empty, and the table is left as it is.
		if (StrUtils.isEmptyStr(lastTime))
			return;

		m_Database.delete("tb_error_log", "created_at < ?",
				new String[] { lastTime });
	}
}
