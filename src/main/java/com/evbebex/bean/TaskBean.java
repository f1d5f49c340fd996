/*
 * List holder of entries, each an id with lat and lng as doubles.
 */
package com.evbebex.bean;

import java.util.List;

public class TaskBean {

    public List<BeanData> data;

    public class BeanData {
        public String id;
        public double lat;
        public double lng;

    }


}
