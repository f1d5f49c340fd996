/*
 * Holder whose data field is a bare String array, null until assigned.
 */
package com.evbebex.bean;

public class ImgBean {

    public String[] data;

}
