/*
 * Mutable position carrier; WorkAdapter posts it with the row position when tv_status is tapped.
 */
package com.evbebex.bean;

public class TongyiEvent {

    public int position;

    public TongyiEvent(int position) {
        this.position = position;
    }
}
