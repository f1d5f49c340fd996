/*
 * Immutable pair of a String msg and an int position; the constructor takes position first.
 */
package com.evbebex.bean;

public class DetailEvent {

    public final String msg;
    public final int position;

    public DetailEvent(int position, String msg) {
        this.msg = msg;
        this.position = position;
    }
}
