/*
 * Holder whose data starts as an empty BeanData, so data is non-null until reassigned.
 */
package com.evbebex.bean;

public class ReleaseBean {

    public BeanData data = new BeanData();

    public class BeanData {
        public String id;
        public String pay_code;
        public String total_amount;
        public String out_trade_no;
    }


}
