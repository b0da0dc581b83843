/*
 * Holds one named, timestamped snapshot of a dish supply map. It is Serializable with a fixed
 * serialVersionUID and sorts by its creation-time text.
 */
package com.selnetra.bean;

import java.io.Serializable;
import java.util.Map;

// 菜品预先设置
public class DishSetting implements Serializable, Comparable<DishSetting> {
    private static final long serialVersionUID = 1L;

    // 名称
    private String m_Name = "";

    // 设置创建时间
    private String m_CreatedTime = "";

    // 商品列表
    private Map<String, DishSupplyObj> m_DishSupplyMap = null;

    public String getM_Name() {
        return m_Name;
    }

    public void setM_Name(String m_Name) {
        this.m_Name = m_Name;
    }

    public String getM_CreatedTime() {
        return m_CreatedTime;
    }

    public void setM_CreatedTime(String m_CreatedTime) {
        this.m_CreatedTime = m_CreatedTime;
    }

    /**
     * Null until set, so callers must handle a setting with no map.
     */
    public Map<String, DishSupplyObj> getM_DishSupplyMap() {
        return m_DishSupplyMap;
    }

    public void setM_DishSupplyMap(Map<String, DishSupplyObj> m_DishSupplyMap) {
        this.m_DishSupplyMap = m_DishSupplyMap;
    }

    @Override
    public int compareTo(DishSetting another) {
        // A null time on either side counts as equal; otherwise the strings compare
        // lexicographically, so "10" sorts before "9".
        if (getM_CreatedTime() == null || another.getM_CreatedTime() == null) {
            return 0;
        }
        return getM_CreatedTime().compareTo(another.getM_CreatedTime());
    }

}
