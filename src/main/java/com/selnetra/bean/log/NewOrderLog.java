/*
 * Logs a CREATE, recording each dish of the order with its full count as its variation.
 */
package com.selnetra.bean.log;

import com.selnetra.domain.model.JDDD_Order;

public class NewOrderLog extends OrderChangeLog {

    public NewOrderLog(JDDD_Order order) {
        super(order);

        setAction(LogAction.CREATE);
    }
}
