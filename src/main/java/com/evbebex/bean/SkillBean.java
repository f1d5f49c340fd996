/*
 * Holder for skill settings: a description, begin and end times as strings, an int array
 * serviceable_time, a skill list and work photos.
 */
package com.evbebex.bean;

import java.util.List;

public class SkillBean {

    public BeanData data;

    public class BeanData {
        public String desc;
        public String begin_time;
        public String end_time;
        public int[] serviceable_time;

        public List<BeanSkill> skill;

        public class BeanSkill {
            public String title;
            public String price;
            public String unit;
        }

        public String[] work_photo;

    }


}
