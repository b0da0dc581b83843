/*
 * Holds one selectable option with an ID, a name, a price and a hot value. An option is built
 * empty, copied from another option, or converted from an RO_Taste record, and fromRO converts a
 * whole list of records.
 */
package com.selnetra.domain.model;

import com.selnetra.core.model.Money;
import com.selnetra.data.local.RO_Taste;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 备选项模型
 */
public class JDDD_Taste implements Serializable {
    private static final long serialVersionUID = 1L;

    private String m_Name;
    private Money m_Price;
    private int m_Hot;
    private String m_Id;

    public JDDD_Taste() {
    }

    /**
     * The price is read through getPrice, so a missing price in the source becomes zero in the
     * copy.
     */
    public JDDD_Taste(JDDD_Taste cKeyword) {
        setId(cKeyword.getId());
        setHot(cKeyword.getHot());
        setName(cKeyword.getName());
        setPrice(cKeyword.getPrice());
    }

    public JDDD_Taste(RO_Taste roTaste) {
        setId(roTaste.kw_id);
        setHot(roTaste.hot);
        setName(roTaste.kw_name);
        setPrice(Money.of(roTaste.price));
    }

    public String getId() {
        return m_Id;
    }

    public void setId(String tID) {
        m_Id = tID;
    }

    public String getName() {
        return m_Name;
    }

    public void setName(String mName) {
        m_Name = mName;
    }

    public Money getPrice() {
        return Money.zeroIfNull(m_Price);
    }

    public void setPrice(Money mPrice) {
        m_Price = mPrice;
    }

    public void setPrice(double mPrice) {
        m_Price = Money.of(mPrice);
    }

    public int getHot() {
        return m_Hot;
    }

    public void setHot(int hot) {
        m_Hot = hot;
    }

    /**
     * Returns just the name, so a list of options prints as their names.
     */
    @Override
    public String toString() {
        return m_Name;
    }

    /**
     * Two options match only when ID, name and price all agree; the hot value is not compared.
     */
    boolean isIdentical(JDDD_Taste cKeyword) {
        return m_Id.equals(cKeyword.getId()) && m_Name.equals(cKeyword.getName()) && Money.isEqual(m_Price, cKeyword.getPrice());
    }

    public static List<JDDD_Taste> fromRO(List<RO_Taste> roTastes) {
        List<JDDD_Taste> nList = new ArrayList<>();

        // A null input gives an empty list rather than null.
        if (roTastes == null) {
            return nList;
        }

        for (RO_Taste RO_taste : roTastes) {
            nList.add(new JDDD_Taste(RO_taste));
        }

        return nList;
    }
}
