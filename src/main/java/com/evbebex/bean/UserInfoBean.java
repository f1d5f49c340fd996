/*
 * Serializable holder for a user profile. Money and points are strings, while sex and is_cert are
 * ints.
 */
package com.evbebex.bean;

import java.io.Serializable;

public class UserInfoBean implements Serializable {

    public BeanData data;


    /**
     * BeanData is an inner class, so serializing it also writes its enclosing UserInfoBean. That
     * works because the outer class is Serializable too.
     */
    public class BeanData implements Serializable {
        public String head_pic;
        public String user_no;
        public int sex;
        public String contact;
        public String contact_mobile;
        public String nickname;
        public String user_money;
        public String user_points;
        public String birthday;
        public String place;
        public String education;
        public String area;
        public String height;
        public int is_cert;
        public String email;
        public String faith;

    }

}
