/*
 * Immutable holder of an int msg, an int position and a String id, all fixed at construction.
 */
package com.evbebex.bean;

public class CheckEvent2 {
    public final int msg;
    public final int position;
    public final String id;

    public CheckEvent2(int msg, int position, String id) {
        this.msg = msg;
        this.position = position;
        this.id = id;
    }
}
