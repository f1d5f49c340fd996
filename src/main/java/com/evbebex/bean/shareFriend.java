package com.evbebex.bean;

/**
 * Reply holder whose data object carries a url and a thumb string, each read through a getter.
 */
public class shareFriend {

    public BeanData data;

    public BeanData getData() {
        return data;
    }


    public class BeanData {
        public String url;
        public String thumb;

        public String getUrl() {
            return url;
        }

        public String getThumb() {
            return thumb;
        }
    }

}
