/*
 * Holder whose nested data object carries a single session_id string.
 */
package com.evbebex.bean;

public class CodeBean {

    public BeanData data;


    public class BeanData {
        public String session_id;
    }


}
