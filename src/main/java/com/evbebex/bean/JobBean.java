/*
 * Holder for one job record nested under data. Price and unit are strings, begin and end times are
 * longs, and is_collection is an int flag.
 */
package com.evbebex.bean;

public class JobBean {

    public BeanData data;


    /**
     * BeanData is an inner, non-static class, so creating one needs an enclosing JobBean instance.
     */
    public class BeanData {
        public String id;
        public String user_id;
        public String title;
        public String price;
        public String unit;
        public String desc;
        public String place;
        public String[] work_photo;
        public String method_tag;
        public long begin_time;
        public long end_time;
        public int is_collection;
    }


}
