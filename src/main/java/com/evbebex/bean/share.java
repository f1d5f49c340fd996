package com.evbebex.bean;

public class share {

    /**
     * The share link itself (sharetask / shareskill reply a plain URL string).
     */
    public String data;

    public String getData() {
        return data;
    }

}
