/*
 * List holder of job summaries. is_settop and is_cert are ints, while price, distance and the time
 * tags are strings.
 */
package com.evbebex.bean;

import java.util.List;

public class JobListBean {

    public List<BeanData> data;


    public class BeanData {
        public String id;
        public int is_settop;
        public String title;
        public String price_tag;
        public String place;
        public String price;
        public String distance;
        public int is_cert;
        public String work_time;
        public String execution_time_tag;
    }


}
