package com.braderio.m9ikandian.entity;

import com.braderio.m9ikandian.entity.httpparam.BaseParam;

/**
 * Query binding an order to the user who has just logged in.
 */
public class BindOrderByUserParam extends BaseParam {
    private String orderId;
    private String userToken;

    public BindOrderByUserParam(String orderId, String userToken) {
        this.orderId = orderId;
        this.userToken = userToken;
    }
}
