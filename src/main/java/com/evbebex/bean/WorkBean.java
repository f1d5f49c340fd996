/*
 * List holder of the rows WorkAdapter binds. The adapter multiplies begin_time and end_time by
 * 1000 before formatting, and query_type and order_status pick the status label.
 */
package com.evbebex.bean;

import java.util.List;

public class WorkBean {

    public List<BeanData> data;


    public class BeanData {
        public String id;
        public String user_id;
        public String title;
        public String price;
        public String unit;
        public long begin_time;
        public long end_time;
        public int type;
        public String head_pic;
        public String nickname;
        public String order_id;
        public int order_status;
        public int query_type;

    }


}
