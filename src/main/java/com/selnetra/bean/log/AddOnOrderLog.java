/*
 * Records an APPEND. Table, remarks and discount come from the merged order, with the new order's
 * values as the originals, and each original dish's variation becomes its count in the merged
 * order.
 */
package com.selnetra.bean.log;

import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Order;

public class AddOnOrderLog extends OrderChangeLog {

    public AddOnOrderLog(JDDD_Order origOrder, JDDD_Order newOrder, JDDD_Order mergedOrder) {
        super(origOrder);

        setAction(LogAction.APPEND);
        setTableId(mergedOrder.getTableCode());
        setOrigTableId(newOrder.getTableCode());
        setRemarks(mergedOrder.getRemark());
        setOrigRemarks(newOrder.getRemark());
        setDiscountPrice(mergedOrder.getDiscountPrice());
        setOrigDiscountPrice(newOrder.getDiscountPrice());

        // Index i matches the parent's dish list, which was built from the same list in the same
        // order.
        int i = 0;
        for (JDDD_Dish dish: origOrder.getDishList()) {
            int variation = countDish(dish, mergedOrder);
            m_DishList.get(i++).setVariation(variation);
        }

        validate();
    }
}
