/*
 * Carrier of one int position, set by the constructor but reassignable.
 */
package com.evbebex.bean;

public class DeleteEvent {
    public int position;

    public DeleteEvent(int position) {
        this.position = position;
    }
}
