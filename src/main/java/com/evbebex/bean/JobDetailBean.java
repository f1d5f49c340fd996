/*
 * Two-part holder: data.detail carries one full record with poster, photos, times and coordinates,
 * and data.list carries short summary records. Both nested levels are inner classes, so each needs
 * its enclosing instance.
 */
package com.evbebex.bean;

import java.util.List;

public class JobDetailBean {

    public BeanData data;

    public class BeanData {
        public BeanDetail detail;

        public class BeanDetail {
            public String id;
            public String user_id;
            public String title;
            public String desc;
            public String price;
            public String unit;
            public String place;
            public int sex;
            /**
             * nickname, head_pic and out_trade_no start as empty strings rather than null, so they
             * stay non-null unless assigned null.
             */
            public String nickname = "";
            public String head_pic = "";
            public String[] work_photo;
            public String out_trade_no = "";
            public long begin_time;
            public long end_time;
            /**
             * Coordinates are strings here, unlike the doubles in TaskBean, so numeric use needs
             * parsing.
             */
            public String lat;
            public String lng;
            public int is_collection;
        }


        public List<BeanList> list;

        /**
         * Summary entries keep every field, including distance and work_time, as a String.
         */
        public class BeanList {
            public String id;
            public String title;
            public String price_tag;
            public String place;
            public String distance;
            public String work_time;
        }


    }


}
