/*
 * Base record of one change to an order: order number, action, log time, before-and-after table
 * id, remarks and discount price, and a list of log dishes that each carry a signed count change.
 * The order constructor fills the current side from one order and seeds each dish's variation with
 * its full count. Subclasses then overwrite the original-side fields and the variations, and call
 * validate to drop unchanged dishes. isModified and getTotalPriceDiff read the result.
 */
package com.selnetra.bean.log;

import com.selnetra.core.model.Money;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Order;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class OrderChangeLog {

    /**
     * Each action maps to a fixed int through getValue, and fromValue reverses that mapping.
     */
    public enum LogAction {
        UNKNOWN(0),
        CREATE(1),
        UPDATE(2),
        MERGE(3),
        APPEND(4),
        DELETE(5)
        ;

        private final int value;

        LogAction(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Scans all constants in turn: fromValue(4) gives APPEND, and an unmatched value such as 9
         * gives UNKNOWN rather than null or an exception.
         */
        public static LogAction fromValue(int value) {
            for (LogAction action : LogAction.values()) {
                if (action.getValue() == value)
                    return action;
            }
            return UNKNOWN;
        }
    }

    protected int m_Id = 0;
    protected LogAction m_Action = LogAction.UNKNOWN;
    protected String m_OrderNum = "";
    protected String m_LogTime = "";
    protected String m_OrigTableId = "";
    protected String m_TableId = "";
    protected String m_OrigRemarks = "";
    protected String m_Remarks = "";
    /**
     * Null means no discount price, and the Double setters turn -1 into null.
     */
    protected Money m_OrigDiscountPrice = null;
    protected Money m_DiscountPrice = null;
    protected boolean m_DishUpdated = false;
    protected int m_Seq;
    /**
     * Subclasses index into this list by position, so its order must follow the source order's
     * dish list.
     */
    protected List<Dish> m_DishList = new ArrayList<>();

    public OrderChangeLog() {

    }

    public OrderChangeLog(JDDD_Order order) {
        this();

        setOrderNum(order.getID());
        setTableId(order.getTableCode());
        setRemarks(order.getRemark());
        setDiscountPrice(order.getDiscountPrice());
        // The log time is stamped in server time when the object is built, and getLocalLogTime
        // passes it through DateUtils for display.
        setLogTime(DateUtils.getServerTime());

        // Only a non-empty dish list sets the updated flag. An order without dishes leaves the
        // flag false and the list empty.
        if (! order.getDishList().isEmpty()) {
            setDishUpdated(true);

            for (JDDD_Dish dish: order.getDishList()) {
                Dish logDish = new Dish(dish);
                // Seeding the variation with the full count means create and delete logs need no
                // further work, because the whole quantity counts as the change.
                logDish.setVariation(logDish.getCount());
                m_DishList.add(logDish);
            }
        }
    }

    public int getId() {
        return m_Id;
    }

    public void setId(int id) {
        m_Id = id;
    }

    public LogAction getAction() {
        return m_Action;
    }

    public void setAction(LogAction action) {
        m_Action = action;
    }

    public String getOrderNum() {
        return m_OrderNum;
    }

    public void setOrderNum(String orderNum) {
        m_OrderNum = orderNum;
    }

    public String getLogTime() {
        return m_LogTime;
    }

    public void setLogTime(String logTime) {
        m_LogTime = logTime;
    }

    public String getLocalLogTime() {
        return DateUtils.getTimeFromServerTime(m_LogTime);
    }

    public String getOrigTableId() {
        return m_OrigTableId;
    }

    public void setOrigTableId(String origTableId) {
        m_OrigTableId = origTableId;
    }

    public String getTableId() {
        return m_TableId;
    }

    public void setTableId(String tableId) {
        m_TableId = tableId;
    }

    public String getOrigRemarks() {
        return m_OrigRemarks;
    }

    public void setOrigRemarks(String origRemarks) {
        m_OrigRemarks = origRemarks;
    }

    public String getRemarks() {
        return m_Remarks;
    }

    public void setRemarks(String remarks) {
        m_Remarks = remarks;
    }

    public Money getOrigDiscountPrice() {
        return m_OrigDiscountPrice;
    }

    public void setOrigDiscountPrice(Money origDiscountPrice) {
        m_OrigDiscountPrice = origDiscountPrice;
    }

    // -1 stands for no discount price
    public void setOrigDiscountPrice(Double origDiscountPrice) {
        // The comparison unboxes the Double. Any other value, including 0, is wrapped by Money.of.
        m_OrigDiscountPrice = origDiscountPrice == -1 ? null : Money.of(origDiscountPrice);
    }

    public Money getDiscountPrice() {
        return m_DiscountPrice;
    }

    public void setDiscountPrice(Money discountPrice) {
        m_DiscountPrice = discountPrice;
    }

    // -1 stands for no discount price
    public void setDiscountPrice(Double discountPrice) {
        m_DiscountPrice = discountPrice == -1 ? null : Money.of(discountPrice);
    }

    public boolean isDishUpdated() {
        return m_DishUpdated;
    }

    public void setDishUpdated(boolean dishUpdated) {
        m_DishUpdated = dishUpdated;
    }

    public int getSeq() {
        return m_Seq;
    }

    public void setSeq(int seq) {
        m_Seq = seq;
    }

    public List<Dish> getDishList() {
        return m_DishList;
    }

    public void setDishList(List<Dish> dishList) {
        m_DishList = dishList;
    }

    /**
     * Looks up the matching dish with order.getDish and returns its count, or 0 when the order has
     * none, so a dish removed from an order reads as zero.
     */
    protected int countDish(JDDD_Dish origDish, JDDD_Order order) {
        int count = 0;
        JDDD_Dish dish = order.getDish(origDish);
        if (dish != null)
            count = dish.getCount();
        return count;
    }

    /**
     * Returns true as soon as the dishes changed or any before/after pair differs. The discount
     * pair goes through Money.isEqual, since either side may be null.
     */
    public boolean isModified() {
        if (isDishUpdated())
            return true;
        if (! m_OrigTableId.equals(m_TableId))
            return true;
        if (! m_OrigRemarks.equals(m_Remarks))
            return true;
        if (! Money.isEqual(m_OrigDiscountPrice, m_DiscountPrice))
            return true;
        return false;
    }

    /**
     * Sums each dish's subtotal price times its variation. A subtotal of 50 with variation -2 adds
     * -100, so removals lower the total.
     */
    public Money getTotalPriceDiff() {
        Money total = Money.zero();
        for (Dish dish: m_DishList) {
            Money subtotal = dish.getSubtotalPrice().multiply(dish.m_Variation);
            total = total.add(subtotal);
        }
        return total;
    }

    // drops dishes whose count did not change
    protected void validate() {
        // Removal goes through the ListIterator, which avoids the ConcurrentModificationException
        // that calling remove on the list during the loop would raise.
        ListIterator<Dish> iterator = m_DishList.listIterator();
        while (iterator.hasNext()) {
            Dish dish = iterator.next();
            if (dish.getVariation() == 0)
                iterator.remove();
        }
    }

    /**
     * Log dish built through the JDDD_Dish constructor, plus a signed variation: positive for
     * added quantity, negative for removed quantity.
     */
    public static class Dish extends JDDD_Dish {
        private int m_Variation = 0;

        public Dish(JDDD_Dish dish) {
            super(dish);
        }

        public int getVariation() {
            return m_Variation;
        }

        public void setVariation(int variation) {
            m_Variation = variation;
        }
    }
}
