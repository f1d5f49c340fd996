/*
 * Immutable carrier of two ints, msg and position, fixed at construction.
 */
package com.evbebex.bean;

public class CheckEvent {
    public final int msg;
    public final int position;

    public CheckEvent(int msg, int position) {
        this.msg = msg;
        this.position = position;
    }
}
