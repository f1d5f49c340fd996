/*
 * Immutable carrier of one int position, fixed at construction.
 */
package com.evbebex.bean;

public class MyReleaseCancleEvent {

    public final int position;

    public MyReleaseCancleEvent(int position) {
        this.position = position;
    }
}
