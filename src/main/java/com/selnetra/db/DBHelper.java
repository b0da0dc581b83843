/*
 * Creates and migrates the app's local SQLite database through Android's SQLiteOpenHelper.
 * onCreate builds the tables and indexes for a fresh install, and onUpgrade walks an existing
 * database forward from its stored version. The table and index helpers use CREATE ... IF NOT
 * EXISTS, so the same helper can serve both paths and repeat without error. Upgrade steps run in
 * rising version order, and each step bumps a working version so the next one chains on. The
 * temporary item table is built separately, on demand, by createItemTempTable.
 */
package com.selnetra.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "jddd.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and new versions, so each
     * raise needs a matching step in onUpgrade.
     */
    private static final int DATABASE_VERSION = 11;

    /**
     * Package-private, so only classes in com.selnetra.db can construct it; passing null as the
     * factory uses the default cursor factory.
     */
    DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // tb_taste is created inline rather than through a helper, and its index must follow it
        // because an index cannot be built on a table that does not exist yet.
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_taste(id INTEGER PRIMARY KEY AUTOINCREMENT, dish_id INTEGER, taste_id INTEGER, is_selectable INTEGER)");
        createIndexOnTableTaste(db);
        createTableOrder(db);
        createTableOrderDish(db);
        createTableDishTaste(db);
        createTablePaymentMethod(db);
        createTableOrderSurcharge(db);
        createTableConfigSurcharge(db);
        createTableTasteGroup(db);
        createTableTasteGroupTaste(db);
        createTableLogOrder(db);
        createTableLogOrderDish(db);
        createTableLogOrderDishTaste(db);
        createTableActiveOrder(db);
        createTableErrorLog(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Returns at once when the stored version is not older, for example when called with 11
        // and 11.
        if (oldVersion >= newVersion) return;

        // Kept because oldVersion is incremented below, while the version-8 step needs the version
        // the database started at.
        final int startVersion = oldVersion;

        /* upgrade from version 1 to final version */
        if (oldVersion == 1) {
            // A version-1 database gets the tables of later versions created in one pass and then
            // returns, so neither the incremental steps nor the final version check run for it.
            createTableOrder(db);
            createTableOrderDish(db);
            createTableDishTaste(db);
            createTablePaymentMethod(db);
            createTableOrderSurcharge(db);
            createTableConfigSurcharge(db);
            createTableTasteGroup(db);
            createTableTasteGroupTaste(db);
            createTableLogOrder(db);
            createTableLogOrderDish(db);
            createTableLogOrderDishTaste(db);
            createTableActiveOrder(db);
            createTableErrorLog(db);
            createTableClientCommand(db);
            createTableServerCommand(db);
            // This path creates only the tb_taste index, not the table, so it relies on tb_taste
            // already being present at version 1.
            createIndexOnTableTaste(db);
            return;
        }

        /* incremental update, one version step at a time */
        if (oldVersion == 2) {
            // Step from 2 to 3: ALTER TABLE without a default leaves both new columns NULL in
            // existing rows.
            db.execSQL("ALTER TABLE tb_order_dish ADD COLUMN sub_name VARCHAR(50)");
            db.execSQL("ALTER TABLE tb_order_dish ADD COLUMN is_multiple_type INTEGER");
            // Each step bumps oldVersion so that the next if matches. A version-3 database
            // therefore runs the steps for 3, 4, 5 and onward through 10 in turn.
            oldVersion++;
        }
        if (oldVersion == 3) {
            // Step from 3 to 4. Building the unique order_num index fails if existing rows already
            // share an order number.
            db.execSQL("ALTER TABLE tb_order ADD COLUMN is_unread TINYINT");
            // add index on (order_num of tb_order)
            createIndexOrderNum(db);
            oldVersion++;
        }
        if (oldVersion == 4) {
            // Step from 4 to 5; existing payment methods get a NULL seq.
            db.execSQL("ALTER TABLE tb_payment_method ADD COLUMN seq INTEGER");
            oldVersion++;
        }
        if (oldVersion == 5) {
            // Step from 5 to 6 adds indexes on tables that already exist, plus the two surcharge
            // tables.
            createIndexOrderIdOnTableOrderDish(db);
            createIndexDishIdOnTableOrderDishTaste(db);
            createTableOrderSurcharge(db);
            createTableConfigSurcharge(db);
            oldVersion++;
        }
        if (oldVersion == 6) {
            // Step from 6 to 7; createTableTasteGroup already defines max_select on the table it
            // creates.
            createTableTasteGroup(db);
            createTableTasteGroupTaste(db);
            oldVersion++;
        }
        if (oldVersion == 7) {
            // Step from 7 to 8 adds the three log tables and the active-order table.
            createTableLogOrder(db);
            createTableLogOrderDish(db);
            createTableLogOrderDishTaste(db);
            createTableActiveOrder(db);
            oldVersion++;
        }
        if (oldVersion == 8) {
            // taste groups created during this upgrade already have "max_select"
            if (startVersion > 6) {
                db.execSQL("ALTER TABLE tb_taste_group ADD COLUMN max_select INTEGER");
            }
            oldVersion++;
        }
        // Step from 9 to 10. Building the unique tb_taste index fails if the table already holds
        // the same (dish_id, taste_id) pair twice.
        if (oldVersion == 9) {
            // create index for "dish_id, taste_id" as a unique index
            createIndexOnTableTaste(db);

            // Repeats the index helper from the version-5 step; IF NOT EXISTS leaves any index
            // that already exists unchanged.
            createIndexOrderIdOnTableOrderDish(db);

            oldVersion++;
        }
        if (oldVersion == 10) {
            // Step from 10 to 11 adds the error-log table.
            createTableErrorLog(db);
            oldVersion++;
        }
        if (oldVersion == 11) {
            // Reached right after the 10-to-11 step, because oldVersion is 11 by then; IF NOT
            // EXISTS makes this call do nothing when the table is already there.
            createTableErrorLog(db);
        }
        // Catches versions no step handles. A stored version of 0 matches no step, stays 0 and
        // only logs here, and a newVersion above 11 does the same. Nothing is thrown, so the
        // database opens with whatever schema it has.
        if (oldVersion != newVersion) {
            Log.e("DB init", "Wrong db version!");
        }
    }

    /**
     * The unique index on (dish_id, taste_id) makes inserting the same pair twice fail.
     */
    private void createIndexOnTableTaste(SQLiteDatabase db) {
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_dish_taste_id_tb_taste ON tb_taste (dish_id, taste_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_dish_taste_id_tb_taste ON tb_taste (dish_id)");
    }

    void createTableOrder(SQLiteDatabase db) {
        // SQLite ignores the size arguments of FLOAT(10,2) and stores the values as REAL, so two
        // decimals are not enforced.
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_order (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "account VARCHAR(50)," +
                "device_token VARCHAR(50)," +
                "price FLOAT(10,2)," +
                "created_time DATETIME," +
                "discount_price FLOAT(10,2)," +
                "transaction_price FLOAT(10,2)," +
                "order_num VARCHAR(50)," +
                "table_id VARCHAR(50)," +
                "remark VARCHAR(255)," +
                "is_sync INTEGER," +
                "is_deleted INTEGER," +
                "is_unread TINYINT," +

                // paid info
                "is_paid INTEGER," +
                "pay_amt FLOAT(10,2)," +
                "pay_time DATETIME," +
                "pay_type INTEGER," +
                "pay_name VARCHAR(30)" +

                ")");

        // add index: (unique index on order_num)
        createIndexOrderNum(db);
    }

    void createTableOrderDish(SQLiteDatabase db) {
        // The fresh definition already includes sub_name and is_multiple_type, the columns that
        // the version-2 step adds for older databases.
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_order_dish (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "count INTEGER," +
                "dish_id INTEGER," +
                "type_id INTEGER," +
                "order_id INTEGER," +
                "name VARCHAR(50)," +
                "sub_name VARCHAR(50)," +
                "is_multiple_type INTEGER," +
                "price FLOAT(10,2)," +
                "image VARCHAR(50)," +
                "created_time DATETIME," +
                "is_deleted INTEGER" +
                ")");

        // Adds indexes on order_id and dish_id for lookups by either column.
        createIndexOrderIdOnTableOrderDish(db);
    }

    void createTableDishTaste(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_order_dish_taste (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "order_dish_id INTEGER, " +
                "taste_id INTEGER, " +
                "taste_name VARCHAR(30), " +
                "taste_price FLOAT(10,2)" +
                ")");
        createIndexDishIdOnTableOrderDishTaste(db);
    }

    private void createTablePaymentMethod(SQLiteDatabase db) {
        // Includes seq, the column that the version-4 step adds to older databases.
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_payment_method (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "type INTEGER, " +
                "seq INTEGER, " +
                "name VARCHAR(30), " +
                "is_selectable INTEGER" +
                ")");
    }

    void createTableOrderSurcharge(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_order_surcharge (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "order_id INTEGER, " +
                "name VARCHAR(50), " +
                "amt FLOAT(10,2), " +
                "rate FLOAT(10,2), " +
                "is_deleted INTEGER" +
                ")");

        // Indexed by order_id, so surcharges can be found by their order.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_order_id_tb_order_surcharge ON tb_order_surcharge (order_id)");
    }

    private void createTableConfigSurcharge(SQLiteDatabase db) {
        // INTEGER PRIMARY KEY without AUTOINCREMENT aliases the rowid. Inserts may supply the id;
        // if one is left out, SQLite picks one and may reuse the ids of deleted rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_config_surcharge (" +
                "id INTEGER PRIMARY KEY, " +
                "name VARCHAR(50), " +
                "type INTEGER, " +
                "rate FLOAT(10,2), " +
                "is_on INTEGER" +
                ")");
    }

    private void createTableTasteGroup(SQLiteDatabase db) {
        // Because max_select is part of the fresh definition, the version-8 step skips its ALTER
        // for tables created during the same upgrade.
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_taste_group (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "dish_id INTEGER, " +
                "name VARCHAR(50), " +
                "seq INTEGER, " +
                "is_required TINYINT, " +
                "is_multi TINYINT, " +
                "max_select INTEGER, " +
                "is_enabled TINYINT" +
                ")");
        // Two groups of the same dish cannot share a seq value.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_dish_id_seq_tb_taste_group ON tb_taste_group (dish_id, seq)");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_dish_id_tb_taste_group ON tb_taste_group (dish_id)");
    }

    private void createTableTasteGroupTaste(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_taste_group_taste (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "dish_id INTEGER, " +
                "taste_group_id INTEGER, " +
                "taste_id INTEGER, " +
                "is_selectable TINYINT, " +
                "is_selected TINYINT" +
                ")");
        // A taste can appear at most once within one group.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_taste_id_tb_taste_group_taste ON tb_taste_group_taste (taste_group_id, taste_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_taste_group_id_tb_taste_group_taste ON tb_taste_group_taste (taste_group_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_dish_id_tb_taste_group_taste ON tb_taste_group_taste (dish_id)");
    }

    private void createIndexOrderNum(SQLiteDatabase db) {
        // SQLite treats NULLs as distinct in a unique index, so several orders may still have a
        // NULL order_num.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_order_num ON tb_order (order_num)");
    }

    private void createIndexOrderIdOnTableOrderDish(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_order_id_tb_order_dish ON tb_order_dish (order_id)");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_dish_id_tb_order_dish ON tb_order_dish (dish_id)");
    }

    private void createIndexDishIdOnTableOrderDishTaste(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_order_dish_id_tb_order_order_dish_taste ON tb_order_dish_taste (order_dish_id)");
    }

    void createTableLogOrder(SQLiteDatabase db) {
        // `action` is quoted because ACTION is an SQLite keyword.
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_log_order (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "order_num VARCHAR(50), " +
                "`action` INTEGER, " +
                "orig_table_id VARCHAR(50), " +
                "table_id VARCHAR(50), " +
                "orig_remarks VARCHAR(255), " +
                "remarks VARCHAR(255), " +
                "orig_discount FLOAT(10,2), " +
                "discount_price FLOAT(10,2), " +
                "dish_updated INTEGER, " +
                " created_at DATETIME" +
                ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_order_num_tb_log_order ON tb_log_order (order_num)");
    }

    void createTableLogOrderDish(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_log_order_dish (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "log_order_id INTEGER, " +
                "dish_id INTEGER, " +
                "variation INTEGER, " +
                "count INTEGER, " +
                "name VARCHAR(50), " +
                "price FLOAT(10,2)" +
                ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_order_id_tb_log_order_dish ON tb_log_order_dish (log_order_id)");
    }

    void createTableLogOrderDishTaste(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_log_order_dish_taste (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "dish_id INTEGER, " +
                "taste_id INTEGER, " +
                "name VARCHAR(30), " +
                "price FLOAT(10,2)" +
                ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_dish_id_tb_log_order_dish_taste ON tb_log_order_dish_taste (dish_id)");
    }

    void createTableActiveOrder(SQLiteDatabase db) {
        // order_id is the key and table_id is unique, so a table_id can appear on at most one row,
        // though several rows may have a NULL table_id.
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_active_order (" +
                "order_id INTEGER PRIMARY KEY, " +
                "table_id VARCHAR(50)" +
                ")");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS idx_table_id_tb_active_order ON tb_active_order (table_id)");
    }

    void createItemTempTable(SQLiteDatabase db) {
        // Dropping first gives every call an empty table, since CREATE ... IF NOT EXISTS alone
        // would keep old rows. A TEMP table lasts only for the current connection, and the name is
        // backtick-quoted because it starts with #.
        db.execSQL("DROP TABLE IF EXISTS `#tb_item`");
        db.execSQL("CREATE TEMP TABLE IF NOT EXISTS `#tb_item` (" +
                "item_id INTEGER PRIMARY KEY, " +
                "sub_item1 INTEGER, " +
                "sub_item2 INTEGER, " +
                "sub_item3 INTEGER" +
                ")");
    }

    void createTableErrorLog(SQLiteDatabase db) {
        // INTEGER PRIMARY KEY aliases the rowid, and the created_at index serves filtering or
        // ordering by time.
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_error_log (" +
                "id INTEGER PRIMARY KEY, " +
                "err_scope INTEGER, " +
                "err_msg VARCHAR(500), " +
                "created_at DATETIME" +
                ")");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_created_at_tb_error_log ON tb_error_log (created_at)");
    }

    void createTableClientCommand(SQLiteDatabase db) {
        // BIGINT PRIMARY KEY is not spelled INTEGER PRIMARY KEY, so exec_ts does not alias the
        // rowid; it acts as a separate unique key, giving one row per exec_ts value.
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_client_cmd (" +
                "exec_ts BIGINT PRIMARY KEY, " +
                "status TINYINT" +
                ")");
    }

    void createTableServerCommand(SQLiteDatabase db) {

    }

}
