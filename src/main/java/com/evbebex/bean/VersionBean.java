/*
 * Serializable holder for version info: an int version_id, file_url, version_str, an int
 * force_flag and intro text.
 */
package com.evbebex.bean;

import java.io.Serializable;

public class VersionBean implements Serializable {

    public BeanData data;


    /**
     * Like UserInfoBean, this inner class serializes along with its enclosing VersionBean.
     */
    public class BeanData implements Serializable {
        public int version_id;
        public String file_url;
        public String version_str;
        public int force_flag;
        public String intro;

    }

}
