/*
 * List holder of person summaries. sex is an int, while skills, availability, distance and
 * description are strings.
 */
package com.evbebex.bean;

import java.util.List;

public class PeopleListBean {

    public List<BeanData> data;


    public class BeanData {
        public String id;
        public String nickname;
        public int sex;
        public String head_pic;
        public String skill_tag;
        public String serviceable_time_tag;
        public String distance;
        public String user_id;
        public String desc;

    }


}
