/*
 * Logs a DELETE, and each dish of the removed order keeps its full count as its variation.
 */
package com.selnetra.bean.log;

import com.selnetra.domain.model.JDDD_Order;

public class DeletedOrderLog extends OrderChangeLog {

    public DeletedOrderLog(JDDD_Order order) {
        super(order);

        setAction(LogAction.DELETE);
    }
}
