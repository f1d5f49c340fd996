/*
 * Holder for a detailed person record: profile fields, availability, a list of skill entries and
 * an array of work photo strings.
 */
package com.evbebex.bean;

import java.util.List;

public class PeopleDetailBean {

    public BeanData data;


    public class BeanData {
        public String id;
        public String user_no;
        public String nickname;
        public int sex;
        public String head_pic;
        public String user_id;
        public String distance;

        public String desc;
        public int[] serviceable_time;
        /**
         * begin_time and end_time are strings here, while JobBean and WorkBean keep their times as
         * longs.
         */
        public String begin_time;
        public String end_time;
        public String faith;

        public int is_collection;

        public List<BeanSkill> skill;

        public class BeanSkill {
            /**
             * Only skill_desc defaults to an empty string; price, title and unit start null.
             */
            public String skill_desc = "";
            public String price;
            public String title;
            public String unit;

        }


        public String[] work_photo;

    }


}
