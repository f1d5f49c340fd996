/*
 * Holder for one person summary with string identifiers, distance and faith, an is_collection int
 * and an int array serviceable_time.
 */
package com.evbebex.bean;

public class PeopleBean {

    public BeanData data;


    public class BeanData {
        public String id;
        public String nickname;
        public String user_id;
        public String user_no;

        public String distance;

        public String faith;
        public String desc;
        public int is_collection;
        public int[] serviceable_time;

    }


}
