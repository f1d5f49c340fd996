/*
 * Immutable carrier of a single String msg, set by the constructor.
 */
package com.evbebex.bean;

public class PayEvent {

    public final String msg;

    public PayEvent(String msg) {
        this.msg = msg;
    }
}
