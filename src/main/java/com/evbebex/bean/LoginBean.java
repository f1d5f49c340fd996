/*
 * Holder of user_id and is_cert, where is_cert is a String rather than an int.
 */
package com.evbebex.bean;

public class LoginBean {

    public BeanData data;


    public class BeanData {
        public String user_id;
        public String is_cert;
    }

}
