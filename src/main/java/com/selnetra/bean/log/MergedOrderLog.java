/*
 * Records a MERGE with the same field mapping as the append log: current values come from the
 * merged order, original ones from the new order, and dish variations are set to the merged-order
 * counts.
 */
package com.selnetra.bean.log;

import com.selnetra.domain.model.JDDD_Dish;
import com.selnetra.domain.model.JDDD_Order;

public class MergedOrderLog extends OrderChangeLog {

    public MergedOrderLog(JDDD_Order origOrder, JDDD_Order newOrder, JDDD_Order mergedOrder) {
        super(origOrder);

        setAction(LogAction.MERGE);
        setTableId(mergedOrder.getTableCode());
        setOrigTableId(newOrder.getTableCode());
        setRemarks(mergedOrder.getRemark());
        setOrigRemarks(newOrder.getRemark());
        setDiscountPrice(mergedOrder.getDiscountPrice());
        setOrigDiscountPrice(newOrder.getDiscountPrice());

        int i = 0;
        for (JDDD_Dish dish: origOrder.getDishList()) {
            int variation = countDish(dish, mergedOrder);
            m_DishList.get(i++).setVariation(variation);
        }

        // Dishes missing from the merged order got a variation of 0 from countDish and are removed
        // here, after the index-based loop so positions still line up.
        validate();
    }
}
