/*
 * Converts one JDDD_Dish into a serializable upload line. The only constructor reads the dish's
 * count, description, thumbnail, category, name, tastes and subtotal, turning the numeric ids into
 * strings. The getters and setters then expose or replace each field.
 */
package com.selnetra.data.remote.upload;

import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Taste;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class UploadOrderDishDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private int m_Number;

    private String m_StringRemark;

    private String m_StringImage;

    private String m_StringCatNO;

    private String m_StringName;

    private List<JDDD_Taste> m_ArrayKouwei;

    /**
     * Despite its prefix this is an int, and the constructor always sets it to 0.
     */
    private int m_StringPriceKind;

    /**
     * Holds the dish's subtotal rather than a unit price, as taken in the constructor.
     */
    private BigDecimal m_Price;

    private String m_StringId;

    public int getNumber() {
        return m_Number;
    }

    public void setNumber(int m_Number) {
        this.m_Number = m_Number;
    }

    public String getStringRemark() {
        return m_StringRemark;
    }

    public void setStringRemark(String m_StringRemark) {
        this.m_StringRemark = m_StringRemark;
    }

    public String getStringImage() {
        return m_StringImage;
    }

    public void setStringImage(String m_StringImage) {
        this.m_StringImage = m_StringImage;
    }

    public String getStringCatNO() {
        return m_StringCatNO;
    }

    public void setStringCatNO(String m_StringCatNO) {
        this.m_StringCatNO = m_StringCatNO;
    }

    public String getStringName() {
        return m_StringName;
    }

    public void setStringName(String m_StringName) {
        this.m_StringName = m_StringName;
    }

    public List<JDDD_Taste> getArrayKouwei() {
        return m_ArrayKouwei;
    }

    public void setArrayKouwei(List<JDDD_Taste> m_ArrayKouwei) {
        this.m_ArrayKouwei = m_ArrayKouwei;
    }

    public int getStringPriceKind() {
        return m_StringPriceKind;
    }

    public void setStringPriceKind(int m_StringPriceKind) {
        this.m_StringPriceKind = m_StringPriceKind;
    }

    public BigDecimal getPrice() {
        return m_Price;
    }

    public void setPrice(BigDecimal m_Price) {
        this.m_Price = m_Price;
    }

    /**
     * Being the only constructor, it means every instance is built from a dish. getSubtotalPrice()
     * must be non-null, because amount() is called on it directly.
     */
    public UploadOrderDishDTO(JDDD_Dish dish) {
        m_Number = dish.getCount();
        m_StringRemark = dish.getDescription();
        m_StringImage = dish.getThumbnailName();
        // Category and dish ids pass through String.valueOf, so a category id of 12 is stored as
        // "12".
        m_StringCatNO = String.valueOf(dish.getCategoryID());
        m_StringName = dish.getName();
        // Stores the list returned by getTasteList directly; no new list is built here.
        m_ArrayKouwei = dish.getTasteList();
        m_StringPriceKind = 0;
        m_Price = dish.getSubtotalPrice().amount();
        m_StringId = String.valueOf(dish.getID());
    }

    public String getStringId() {
        return m_StringId;
    }

    public void setStringId(String m_StringId) {
        this.m_StringId = m_StringId;
    }
}
