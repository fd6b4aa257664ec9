package com.braderio.m9ikandian.entity;

import java.io.Serializable;

/**
 * An order looked up from its QR code: its id, and the user it is bound to (null while it is bound
 * to none).
 */
public class OrderInfo implements Serializable {
    private String id;
    private String userId;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }
}
