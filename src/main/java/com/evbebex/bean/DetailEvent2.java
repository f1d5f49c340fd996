/*
 * Immutable triple of int position, String msg and String id. WorkAdapter fills it with
 * query_type, order_id and the item id, in that order.
 */
package com.evbebex.bean;

public class DetailEvent2 {

    public final String msg;
    public final int position;
    public final String id;


    public DetailEvent2(int position, String msg, String id) {
        this.msg = msg;
        this.position = position;
        this.id = id;
    }
}
