/*
 * Records an UPDATE by comparing two versions of an order. Fields come from the updated order,
 * with the original order's values as the before side, and each original dish gets the updated
 * count and the signed change.
 */
package com.selnetra.bean.log;

import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Order;

public class UpdatedOrderLog extends OrderChangeLog {

    public UpdatedOrderLog(JDDD_Order updatedOrder, JDDD_Order origOrder) {
        super(origOrder);

        setAction(LogAction.UPDATE);
        setTableId(updatedOrder.getTableCode());
        setOrigTableId(origOrder.getTableCode());
        setRemarks(updatedOrder.getRemark());
        setOrigRemarks(origOrder.getRemark());
        setDiscountPrice(updatedOrder.getDiscountPrice());
        setOrigDiscountPrice(origOrder.getDiscountPrice());

        // Clears the flag the parent set for any non-empty dish list, so it becomes true only when
        // some count actually changes.
        setDishUpdated(false);

        int i = 0;
        for (JDDD_Dish dish: origOrder.getDishList()) {
            int origCount = countDish(dish, origOrder);
            int updatedCount = countDish(dish, updatedOrder);
            // Example: 3 originally and 1 now gives count 1 and variation -2, and a dish dropped
            // entirely gives -3. Only dishes in the original order are visited.
            int variation = updatedCount - origCount;

            m_DishList.get(i).setCount(updatedCount);
            m_DishList.get(i++).setVariation(variation);

            if (variation != 0)
                setDishUpdated(true);
        }

        validate();
    }
}
