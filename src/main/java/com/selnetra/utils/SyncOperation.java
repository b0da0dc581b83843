/*
 * Stores order lists as JSON text files in the cache directory and reads them back.
 * saveOrderForSync turns each JDDD_Order into an Order_sub, wraps them with the account and the
 * first argument in an OrdersObj, and writes one file per call. getOldOrderData reads two index
 * files, each a JSON array of SyncFileObj. It loads every order file they name through readObject,
 * getJsonStr and getOrderList, and rebuilds JDDD_Order objects from them. Read and parse failures
 * are printed and turned into null, so a missing or malformed file adds no orders instead of
 * stopping the merge.
 */
package com.selnetra.utils;

import com.selnetra.bean.JDDD_Order;
import com.selnetra.bean.Order_sub;
import com.selnetra.bean.OrdersObj;
import com.selnetra.bean.SyncFileObj;
import com.selnetra.constant.ConstantsValue;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SyncOperation {
    public static boolean saveOrderForSync(List<JDDD_Order> list, String str, String str2) {
        String str3 = ConstantsValue.DATA_CACHE_SAVE_PATH;
        File file = new File(str3);
        // Returns false only when the directory is absent and mkdirs cannot create it; an existing
        // directory goes straight on.
        if (!file.exists() && !file.mkdirs()) {
            return false;
        }
        // The name is appended to the cache path with no separator added, so str "abc" and str2
        // "1" give the cache path followed by order_abc_1.txt.
        String str4 = str3 + "order_" + str + "_" + str2 + ".txt";
        List<Order_sub> arrayList = new ArrayList<>();
        for (JDDD_Order order : list) {
            arrayList.add(new Order_sub(order));
        }
        OrdersObj ordersObj = new OrdersObj();
        ordersObj.data = arrayList;
        ordersObj.m_StringAccount = CommonUtils.getAccount();
        ordersObj.m_StringUDID = str;
        String str5 = new Gson().toJson(ordersObj);
        FileOutputStream fileOutputStream = null;
        try {
            // Opening without append mode truncates an existing file, so a second save with the
            // same two arguments replaces the earlier orders.
            fileOutputStream = new FileOutputStream(str4);
            // getBytes uses the platform default charset, which matches the FileReader used by
            // getJsonStr when the data is read back.
            fileOutputStream.write(str5.getBytes());
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e2) {
            e2.printStackTrace();
            return false;
        } finally {
            // Runs after the return value is fixed, so the stream is closed on success and on both
            // failure paths.
            FileUtils.closeQuietly(fileOutputStream);
        }
    }

    /**
     * Deletes only the direct entries of the directory, not the directory itself. A non-empty
     * subdirectory fails to delete and makes the result false. A null listFiles, as for a path
     * that is not a directory, counts as success.
     */
    public static boolean delSyncFiles(String str) {
        int length;
        boolean result;
        File[] listFiles = (new File(str)).listFiles();
        if (listFiles != null) {
            result = true;
            length = listFiles.length;
            for (int i = 0; i < length; i++) {
                if (!listFiles[i].delete()) {
                    result = false;
                }
            }
        } else {
            result = true;
        }
        return result;
    }

    public static List<JDDD_Order> getOldOrderData() {
        String str = ConstantsValue.DATA_CACHE_SAVE_PATH;
        List<Order_sub> arrayList = new ArrayList();
        List<JDDD_Order> arrayList1 = new ArrayList();
        List<SyncFileObj> list = readSyncObject(false, str);
        int i;
        if (list != null && list.size() != 0) {
            for (i = 0; i < list.size(); i++) {
                // Each fileName from the index is resolved against the cache path in the same way
                // saveOrderForSync builds its path.
                List<Order_sub> readObject = readObject(str + ((SyncFileObj) list.get(i)).fileName);
                if (readObject != null) {
                    arrayList.addAll(readObject);
                }
            }
        }
        // Orders from the to-sync index come first in the result, followed by those from the
        // synced index, each in file order.
        for (Order_sub orderSub : arrayList) {
            arrayList1.add(new JDDD_Order(orderSub));
        }
        List<Order_sub> arrayList2 = new ArrayList();
        List<SyncFileObj> list2 = readSyncObject(true, str);
        if (list2 != null && list2.size() != 0) {
            for (i = 0; i < list2.size(); i++) {
                List<Order_sub> readObject2 = readObject(str + ((SyncFileObj) list2.get(i)).fileName);
                if (readObject2 != null) {
                    for (Order_sub orderSub2 : readObject2) {
                        arrayList2.add(orderSub2);
                    }
                }
            }
        }
        for (Order_sub orderSub3 : arrayList2) {
            JDDD_Order order = new JDDD_Order(orderSub3);
            // Marks that this order came from a file listed in synced_file.txt.
            order.setSync(true);
            arrayList1.add(order);
        }
        return arrayList1;
    }

    private static List<Order_sub> readObject(String str) {
        File file = new File(str);
        // A missing order file is created empty and yields null. On a later call the empty file
        // reads as "", and Gson parses that to null too.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
        // getJsonStr returns null on a read failure, and Gson returns null for null input, so
        // getOrderList then yields null.
        return getOrderList(getJsonStr(str));
    }

    private static List<Order_sub> getOrderList(String str) {
        List<Order_sub> arrayList = null;
        try {
            OrdersObj ordersObj = (OrdersObj) new Gson().fromJson(str, OrdersObj.class);
            return ordersObj == null ? null : ordersObj.data;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return arrayList;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    private static List<SyncFileObj> getFileList(String str) {
        Type type = new TypeToken<List<SyncFileObj>>() {
        }.getType();
        List<SyncFileObj> arrayList = null;
        try {
            return (List) new Gson().fromJson(str, type);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return arrayList;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    /**
     * Joins all lines with no separator. A pretty-printed JSON document still parses, but line
     * breaks inside string values are lost.
     */
    private static String getJsonStr(String str) {
        File file = new File(str);
        if (file.exists()) {
            String str2 = "";
            try {
                BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
                String readLine = bufferedReader.readLine();
                while (readLine != null) {
                    str2 = new StringBuilder(String.valueOf(str2)).append(readLine).toString();
                    readLine = bufferedReader.readLine();
                }
                bufferedReader.close();
                return str2;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e2) {
                e2.printStackTrace();
                return null;
            }
        }
        return null;
    }

    private static List<SyncFileObj> readSyncObject(boolean syncedFlag, String str) {
        // The flag selects the index: true reads synced_file.txt and false reads to_sync_file.txt.
        return getFileList(getJsonStr(syncedFlag ? str + "synced_file.txt" : str + "to_sync_file.txt"));
    }

    /**
     * Public File-based twin of the private path-based reader, with the same joining of lines and
     * the same null-on-failure result.
     */
    public static String getJsonStr(File file) {
        if (file.exists()) {
            String str = "";
            try {
                BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
                String readLine = bufferedReader.readLine();
                while (readLine != null) {
                    str = new StringBuilder(String.valueOf(str)).append(readLine).toString();
                    readLine = bufferedReader.readLine();
                }
                bufferedReader.close();
                return str;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e2) {
                e2.printStackTrace();
                return null;
            }
        }
        return null;
    }
}
