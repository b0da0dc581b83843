package com.selnetra.http.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An order placed through the cloud, as FetchCloudOrderServlet lists it in
 * FetchCloudOrderResult.orderList (Gson, field names as the getters name them).
 */
public class CloudOrder implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Server time, "yyyy-MM-dd HH:mm:ss" (Asia/Shanghai). */
    private String dateTime;
    private String tableId;
    private String remark;
    private double total;
    private List<Item> itemList;

    public String getDateTime() {
        return dateTime;
    }

    public String getTableId() {
        return tableId;
    }

    public String getRemark() {
        return remark;
    }

    public double getTotal() {
        return total;
    }

    public List<Item> getItemList() {
        return itemList;
    }

    @Override
    public String toString() {
        return "CloudOrder{" +
                "dateTime='" + dateTime + '\'' +
                ", tableId='" + tableId + '\'' +
                ", remark='" + remark + '\'' +
                ", total=" + total +
                ", itemList=" + itemList +
                '}';
    }

    /** One dish line: the menu dish id, its count and the chosen tastes. */
    public static class Item implements Serializable {

        private static final long serialVersionUID = 1L;

        private int itemId;
        private int count;
        private List<Spec> specList;

        public int getItemId() {
            return itemId;
        }

        public int getCount() {
            return count;
        }

        public List<Spec> getSpecList() {
            return specList;
        }

        @Override
        public String toString() {
            return "Item{" +
                    "itemId=" + itemId +
                    ", count=" + count +
                    ", specList=" + specList +
                    '}';
        }
    }

    /** One chosen taste, by its menu taste id. */
    public static class Spec implements Serializable {

        private static final long serialVersionUID = 1L;

        private int specId;

        public int getSpecId() {
            return specId;
        }

        @Override
        public String toString() {
            return "Spec{" +
                    "specId=" + specId +
                    '}';
        }
    }
}
