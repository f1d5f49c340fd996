/*
 * List holder of entries, each with a name, a long addtime and a money_tag string.
 */
package com.evbebex.bean;

import java.util.List;

public class MoneyDetailBean {

    public List<BeanData> data;


    public class BeanData {
        public String name;
        public long addtime;
        public String money_tag;
    }

}
