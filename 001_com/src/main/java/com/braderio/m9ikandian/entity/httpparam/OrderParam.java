/*
 * Carries an order id into the query string of an order request.
 */
package com.braderio.m9ikandian.entity.httpparam;

/**
 * Query naming one order.
 */
public class OrderParam extends BaseParam {
    private String orderId;

    public OrderParam(String orderId) {
        this.orderId = orderId;
    }
}
