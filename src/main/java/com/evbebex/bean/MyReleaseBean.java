/*
 * List holder of records that combine listing fields, payment fields and status fields.
 */
package com.evbebex.bean;

import java.util.List;

public class MyReleaseBean {

    public List<BeanData> data;

    public class BeanData {
        public String id;
        public String user_id;
        public String title;
        public String price;
        public String unit;
        public String total_amount;
        public String settop_money;
        public long begin_time;
        public long end_time;
        /**
         * pay_code, pay_money and out_trade_no are all strings.
         */
        public String pay_code;
        public String pay_money;
        /**
         * query_type and order_status mirror the WorkBean fields that WorkAdapter uses to choose
         * its status label.
         */
        public int query_type;
        public String head_pic;
        public String nickname;
        public String order_id;
        public int order_status;
        public int status;
        public String out_trade_no;


    }


}
