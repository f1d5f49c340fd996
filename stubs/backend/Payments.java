// Backend stand-in (stubs/backend): payments. pay_code money pays from the balance at once; alipay and weixin answer
// the order data those SDKs take and stay unpaid (no wallet or payment server exists here) until the payment-notify
// path, which only tests call, reports them paid. A paid payment has its effect on the task or order it is for.
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

final class Payments {
    /** The server's own merchant settings. */
    static final String WECHAT_APPID = "YOUR_WECHAT_APPID";
    static final String WECHAT_PARTNER = "YOUR_WECHAT_MCHID";
    static final String ALIPAY_APPID = "YOUR_ALIPAY_APPID";
    static final String SIGN_KEY = "YOUR_MERCHANT_KEY";
    static final Map<String, Payment> PAYMENTS = new LinkedHashMap<>();

    static final class Payment {
        final String out_trade_no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + Store.newId();
        /** top (a task's top fee), hire (a direct hire), order (agreeing to a worker), edit (a raised final price). */
        String purpose;
        String ref;
        String user_id;
        BigDecimal amount;
        BigDecimal price2;
        String pay_code = "";
        boolean paid;
    }

    static void register() {
        Server.route("payment/pay", Payments::pay);
        Server.route("payment/pay_case", Payments::pay);
        Server.route("payment/pay_edit", Payments::pay);
        Server.route("/payment/notify", Payments::notified);
    }

    static Payment create(String purpose, String ref, String userId, BigDecimal amount) {
        Payment p = new Payment();
        p.purpose = purpose;
        p.ref = ref;
        p.user_id = userId;
        p.amount = amount;
        PAYMENTS.put(p.out_trade_no, p);
        return p;
    }

    /** The order data a payment step goes on with (the app echoes pay_code to pick its branch). */
    static Map<String, Object> orderData(String id, String payCode, String outTradeNo, String total) {
        return Json.obj("id", id, "pay_code", payCode, "out_trade_no", outTradeNo, "total_amount", total);
    }

    /** A refusal where the app reads data without checking code: data stays an object. */
    static Map<String, Object> failOrder(String msg, String payCode) {
        return Server.reply(0, msg, orderData("", payCode, "", "0.00"));
    }

    /** Why this payment can't be made, or null. */
    static String refused(Payment p) {
        if (p == null) {
            return "支付订单不存在";
        }
        if (p.paid) {
            return "该订单已支付";
        }
        if (p.purpose.equals("top") || p.purpose.equals("hire")) {
            Tasks.Task t = Tasks.TASKS.get(p.ref);
            return t != null && t.state == 0 && p.out_trade_no.equals(t.out_trade_no) ? null : "该工作无需支付";
        }
        Orders.Order o = Orders.ORDERS.get(p.ref);
        if (p.purpose.equals("order")) {
            return o == null || o.state != 2 ? "订单已处理" : Tasks.open(Tasks.TASKS.get(o.task_id)) ? null : "工作人数已满";
        }
        return o != null && o.state == 3 ? null : "订单已处理";
    }

    static void settle(Payment p) {
        p.paid = true;
        if (p.purpose.equals("top") || p.purpose.equals("hire")) {
            Tasks.Task t = Tasks.TASKS.get(p.ref);
            t.state = 1;
            if (p.purpose.equals("top")) {
                t.topPaid = p.amount;
            } else {
                Orders.create(t, t.hired, 1).paid = p.amount;
            }
            return;
        }
        Orders.Order o = Orders.ORDERS.get(p.ref);
        o.paid = o.paid.add(p.amount);
        if (p.purpose.equals("order")) {
            o.state = 3;
        } else {
            Orders.complete(o, p.price2);
        }
    }

    static Object pay(Server.Req r) {
        Payment p = PAYMENTS.get(r.get("out_trade_no"));
        String code = r.get("pay_code");
        String wrong = refused(p);
        if (wrong == null && !code.matches("money|alipay|weixin")) {
            wrong = "请选择支付方式";
        }
        if (wrong != null) {
            return Server.fail(wrong);
        }
        p.pay_code = code;
        if (code.equals("money")) {
            Store.User u = Store.USERS.get(p.user_id);
            if (u.money.compareTo(p.amount) < 0) {
                return Server.fail("余额不足，请选择其他支付方式");
            }
            Store.move(u, p.amount.negate(), p.purpose.equals("top") ? "置顶费用" : p.purpose.equals("edit") ? "补付工钱" : "支付工钱");
            settle(p);
            return Server.ok("支付成功", null);
        }
        String subject = p.purpose.equals("top") ? "置顶费用" : "支付工钱";
        if (code.equals("alipay")) {
            String order = "app_id=" + ALIPAY_APPID + "&biz_content=" + URLEncoder.encode(Json.write(Json.obj("out_trade_no",
                    p.out_trade_no, "total_amount", Server.money(p.amount), "subject", subject)), StandardCharsets.UTF_8)
                    + "&charset=utf-8&method=alipay.trade.app.pay&timestamp=" + System.currentTimeMillis() / 1000 + "&version=1.0";
            return Server.ok("", Json.obj("alipay", order + "&sign=" + md5(order + SIGN_KEY)));
        }
        Map<String, Object> data = Json.obj("appid", WECHAT_APPID, "noncestr", md5(p.out_trade_no + System.nanoTime()),
                "partnerid", WECHAT_PARTNER, "prepayid", "wx" + p.out_trade_no,
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, Object> e : data.entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        data.put("sign", md5(text + "key=" + SIGN_KEY).toUpperCase());
        return Server.ok("", data);
    }

    /** Not the app's: the payment service reports out_trade_no paid (tests call it); the same effects, no balance used. */
    static Object notified(Server.Req r) {
        Payment p = PAYMENTS.get(r.get("out_trade_no"));
        String wrong = refused(p);
        if (wrong != null) {
            return Server.fail(wrong);
        }
        settle(p);
        return Server.ok("支付成功", null);
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
