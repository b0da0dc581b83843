/*
 * Holds one dish's settings as a serializable value. It can be built from a DishSupplyObj or from
 * a JDDD_Dish, and equals compares it field by field with another instance. fromMap converts a
 * keyed map of supply objects into settings under the same keys.
 */
package com.selnetra.data.local;

import com.selnetra.bean.DishSupplyObj;
import com.selnetra.core.model.Money;
import com.selnetra.domain.model.JDDD_Dish;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class DishSetting implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * -1 marks the absence of a discount price. The JDDD_Dish constructor stores it when
     * getDiscountPrice() returns null, and the no-arg constructor keeps it.
     */
    public double m_DiscountPrice = -1d;
    public boolean m_Available;
    public boolean m_IsHidden;
    public boolean m_VideoPlayable;
    public int m_MaxSubmitQuantity;

    public int m_MaxQuantityPerOrder;
    public int m_CooldownTime;
    public boolean m_IsEditablePrice;
    public String m_EditablePriceName;

    public String m_DisplayName;
    public String m_DisplayDesc;

    public DishSetting() {
    }

    public DishSetting(DishSupplyObj supplyObj) {
        m_DiscountPrice = supplyObj.p_price;
        // The supply object carries a no-supply flag, so availability is its negation: no_supply
        // true gives m_Available false.
        m_Available = !supplyObj.no_supply;
        m_IsHidden = supplyObj.m_IsHidden;
        m_VideoPlayable = supplyObj.m_VideoPlayable;
        m_MaxSubmitQuantity = supplyObj.m_MaxSubmitQuantity;

        m_IsEditablePrice = supplyObj.m_IsEditablePrice;
        m_EditablePriceName = supplyObj.m_EditablePriceName;

        m_DisplayName = supplyObj.m_DisplayName;
        m_DisplayDesc = supplyObj.m_DisplayDesc;
    }

    public DishSetting(JDDD_Dish dish) {
        m_DiscountPrice = dish.getDiscountPrice() != null ? dish.getDiscountPrice().toDouble() : -1d;
        m_Available = dish.isAvailable();
        m_IsHidden = dish.isHidden();
        m_VideoPlayable = dish.isVideoPlayable(true);
        m_MaxSubmitQuantity= dish.getMaxSubmitQuantity();

        m_MaxQuantityPerOrder = dish.getMaxQuantityPerOrder();
        m_CooldownTime =  dish.getCooldownTime();
        m_IsEditablePrice = dish.isEditablePrice();
        m_EditablePriceName = dish.getEditablePriceName();

        // Display name and description are kept only when they differ from the dish's own name and
        // description; a matching value is stored as an empty string. For example, a dish named
        // Tea with display name Tea gets m_DisplayName "".
        if (dish.getName().equals(dish.getDisplayName()))
            m_DisplayName = "";
        else
            m_DisplayName = dish.getDisplayName();
        if (dish.getDescription().equals(dish.getDisplayDesc()))
            m_DisplayDesc = "";
        else
            m_DisplayDesc = dish.getDisplayDesc();
    }

    /**
     * Overloads rather than overrides Object.equals, so it is picked only where the argument's
     * static type is DishSetting. Prices are compared as Money values built from the doubles, and
     * text fields with Objects.equals, so two nulls match.
     */
    public boolean equals(DishSetting obj) {
        return Money.of(m_DiscountPrice).equals(Money.of(obj.m_DiscountPrice))
                && m_Available == obj.m_Available
                && m_IsHidden == obj.m_IsHidden
                && m_VideoPlayable == obj.m_VideoPlayable
                && m_MaxSubmitQuantity == obj.m_MaxSubmitQuantity

                && m_MaxQuantityPerOrder == obj.m_MaxQuantityPerOrder
                && m_CooldownTime == obj.m_CooldownTime
                && m_IsEditablePrice == obj.m_IsEditablePrice
                && Objects.equals(m_EditablePriceName, obj.m_EditablePriceName)

                &&Objects.equals(m_DisplayName,obj.m_DisplayName)
                &&Objects.equals(m_DisplayDesc,obj.m_DisplayDesc)
                ;
    }

    /**
     * A null map yields a new empty map. Otherwise each value goes through the DishSupplyObj
     * constructor and is put under its original key in a new HashMap.
     */
    public static Map<String, DishSetting> fromMap(Map<String, DishSupplyObj> map) {
        if (map == null)
            return new HashMap<>();
        else {
            Map<String, DishSetting> settingMap = new HashMap<>();
            for (Map.Entry<String, DishSupplyObj> entry : map.entrySet())
                settingMap.put(entry.getKey(), new DishSetting(entry.getValue()));
            return settingMap;
        }
    }

}
