/*
 * Caches orders as JSON files under ConstantsValue.DATA_CACHE_SAVE_PATH and loads cached ones
 * back. saveOrderForSync wraps each order in UploadOrderDTO and then in a BatchUploadOrderDTO
 * carrying the account and UDID, and writes it to order_<udid>_<hash>.txt. getOldOrderData reads
 * two index files, to_sync_file.txt and synced_file.txt, which list order file names, parses each
 * listed file as Order_subs and turns every entry into a JDDD_Order. Orders found through
 * synced_file.txt are marked synced. delSyncFiles empties a directory.
 */
package com.selnetra.core.utils;

import android.util.Log;

import com.selnetra.bean.SyncFileObj;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.data.local.Order_sub;
import com.selnetra.data.local.Order_subs;
import com.selnetra.data.remote.upload.BatchUploadOrderDTO;
import com.selnetra.data.remote.upload.UploadOrderDTO;
import com.selnetra.domain.model.JDDD_Order;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SyncOperation {
    private final static String TAG = "SyncOperation";

    /**
     * filePath joins path and filename with no separator, so the path constant must end with one.
     * Saving with the same udid and hash overwrites the earlier file. The method returns false
     * when the directory cannot be made or the write fails, and a null orderList throws.
     */
    public static boolean saveOrderForSync(List<JDDD_Order> orderList, String save_udid, String hash) {
        // Confirm the order files storage path
        String path = ConstantsValue.DATA_CACHE_SAVE_PATH;

        // Create the directory if it doesn't exist
        File file = new File(path);
        if (!file.exists()) {
            boolean mkdir = file.mkdirs();
            if (!mkdir) {
                return false;
            }
        }
        String filename = "order_" + save_udid + "_" + hash + ".txt";
        String filePath = path + filename;

        List<UploadOrderDTO> uploadOrderDTOList = new ArrayList<>();
        for(JDDD_Order order : orderList) {
            uploadOrderDTOList.add(new UploadOrderDTO(order));
        }
        BatchUploadOrderDTO batchOrder = new BatchUploadOrderDTO();
        batchOrder.data = uploadOrderDTOList;
        batchOrder.m_StringAccount = CommonUtils.getAccount();
        batchOrder.m_StringUDID = save_udid;
        String json = new Gson().toJson(batchOrder);

        FileOutputStream os = null;
        try {
            // Empty the file content, or create file if it doesn't exist
            os = new FileOutputStream(filePath);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            byte[] buf = json.getBytes();
            os.write(buf);
            return true;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found: " + e.getMessage(), e);
        } catch (IOException e) {
            Log.e("FileUtil", "File write failed: " + e.getMessage(), e);
        } finally {
            // Runs on every path, including after the return in try, so the stream is closed
            // whether the write succeeded or not.
            FileUtils.closeQuietly(os);
        }
        return false;
    }

    /**
     * Deletes only direct children and keeps the directory itself. A non-empty subdirectory cannot
     * be deleted and makes the result false. A missing path, or one that is not a directory, lists
     * as null and reports true.
     */
    public static boolean delSyncFiles(String path) {
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files == null) return true;
        boolean result = true;  // track whether all deletions succeed
        for (File file : files) {
            if (!file.delete()) {
                result = false; // set to false if deletion fails
            }
        }
        return result;
    }

    public static List<JDDD_Order> getOldOrderData() {
        String path = ConstantsValue.DATA_CACHE_SAVE_PATH;
        List<Order_sub> orderList = new ArrayList<>();
        List<JDDD_Order> jdddOrderList = new ArrayList<>();

        // Unsynced orders come first in the result, then synced ones, each group in index-file
        // order.
        List<SyncFileObj> unsyncFiles = readSyncObject(false, path);
        if (unsyncFiles != null && !unsyncFiles.isEmpty()) {
            for (int i = 0; i < unsyncFiles.size(); i++) {
                List<Order_sub> unsyncOrders = readObject(path + unsyncFiles.get(i).fileName);
                // A listed file that cannot be read or parsed adds nothing, and the other files
                // still load.
                if (unsyncOrders != null) orderList.addAll(unsyncOrders);
            }
        }
        for (Order_sub order : orderList) {
            jdddOrderList.add(new JDDD_Order(order));
        }
        // Cleared so the same list can gather the synced orders without converting the unsynced
        // ones twice.
        orderList.clear();

        List<SyncFileObj> syncedFiles = readSyncObject(true, path);
        if (syncedFiles != null && !syncedFiles.isEmpty()) {
            for (int i = 0; i < syncedFiles.size(); i++) {
                List<Order_sub> syncedOrders = readObject(path + syncedFiles.get(i).fileName);
                if (syncedOrders != null) orderList.addAll(syncedOrders);
            }
        }
        for (Order_sub order : orderList) {
            JDDD_Order jdddOrder = new JDDD_Order(order);
            jdddOrder.setSync(true);
            jdddOrderList.add(jdddOrder);
        }
        return jdddOrderList;
    }

    private static List<Order_sub> readObject(String filePath) {
        String json = FileUtils.readFileContent(filePath);
        return getOrderList(json);
    }

    /**
     * Returns null when parsing fails or Gson yields null, as it does for empty input; callers
     * treat null as no orders.
     */
    private static List<Order_sub> getOrderList(String json) {
        List<Order_sub> list = null;
        try {
            Gson g = new Gson();
            Order_subs orders = g.fromJson(json, Order_subs.class);
            if (orders == null) return null;
            list = orders.data;
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "JSON syntax error while parsing order list: " + e.getMessage(), e);
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error while parsing order list: " + e.getMessage(), e);
        }
        return list;
    }

    private static List<SyncFileObj> getFileList(String json) {
        Type type = new TypeToken<List<SyncFileObj>>() {}.getType();
        List<SyncFileObj> list = null;
        try {
            Gson g = new Gson();
            list = g.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, "JSON syntax error while parsing order list: " + e.getMessage(), e);
        } catch (Exception e) {
            Log.e(TAG, "Unexpected error while parsing order list: " + e.getMessage(), e);
        }
        return list;
    }

    /**
     * isSynced picks the index file: synced_file.txt when true, to_sync_file.txt when false.
     * Either path gives null when the file is missing or malformed.
     */
    private static List<SyncFileObj> readSyncObject(boolean isSynced, String path) {
        String fullPath;
        if (isSynced) {
            fullPath = path + "synced_file.txt";
        } else {
            fullPath = path + "to_sync_file.txt";
        }
        String json = FileUtils.readFileContent(fullPath);
        return getFileList(json);
    }
}
