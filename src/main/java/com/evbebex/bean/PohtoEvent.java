/*
 * Immutable carrier of one int position, fixed at construction.
 */
package com.evbebex.bean;

public class PohtoEvent {

    public final int position;

    public PohtoEvent(int position) {
        this.position = position;
    }
}
