/*
 * Holder for payment parameters: appid, noncestr, partnerid, prepayid, timestamp and sign, plus a
 * separate alipay string, all strings.
 */
package com.evbebex.bean;

public class PayMoneyBean {

    public BeanData data;


    public class BeanData {
        public String appid;
        public String noncestr;
        public String partnerid;
        public String prepayid;
        public String timestamp;
        public String sign;
        public String alipay;


    }


}
