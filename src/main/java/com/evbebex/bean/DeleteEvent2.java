/*
 * Pair of ints, position and type, set by the constructor and reassignable.
 */
package com.evbebex.bean;

public class DeleteEvent2 {
    public int position;
    public int type;

    public DeleteEvent2(int position, int type) {
        this.position = position;
        this.type = type;
    }
}
