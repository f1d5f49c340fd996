// Backend stand-in (stubs/backend): orders, one state machine: 1 invited (waiting for the worker), 2 waiting for the
// employer, 3 ongoing (paid), 4 done (the worker credited), 5 refused or withdrawn. Taking, inviting, hiring,
// agreeing, paying (see Payments), completing with a price change, deleting; the worker's lists.
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Orders {
    static final Map<String, Order> ORDERS = new LinkedHashMap<>();

    static final class Order {
        final String id = Store.newId();
        String task_id;
        String employer;
        String worker;
        BigDecimal price;
        /** What the employer has paid for it and not got back. */
        BigDecimal paid = BigDecimal.ZERO;
        int state;
        boolean hiddenByEmployer;
        boolean hiddenByWorker;
    }

    static void register() {
        Server.route("order/addTaskOrder", Orders::take);
        Server.route("order/addSkillOrder", Orders::invite);
        Server.route("order/agreework", Orders::agreeWork);
        Server.route("order/agree", Orders::agreeWork);
        Server.route("order/disagreework", Orders::disagreeWork);
        Server.route("order/agreecase", Orders::agreeCase);
        Server.route("order/confirm", Orders::confirm);
        Server.route("order/edit_price", Orders::editPrice);
        Server.route("order/over", Orders::over);
        Server.route("order/del1", r -> delete(r, true));
        Server.route("order/del2", r -> delete(r, false));
        Server.route("user/beEmployed", Orders::beEmployed);
    }

    /** order_status as the rows carry it: 1 waiting, 3 ongoing, 4 done, 5 refused. */
    static int status(Order o) {
        return o.state <= 2 ? 1 : o.state;
    }

    static Order create(Tasks.Task t, String worker, int state) {
        Order o = new Order();
        o.task_id = t.id;
        o.employer = t.user_id;
        o.worker = worker;
        o.price = Tasks.amount(t.price) == null ? BigDecimal.ZERO : new BigDecimal(t.price);
        o.state = state;
        ORDERS.put(o.id, o);
        return o;
    }

    /** Why this worker can't get an order of this task, or null. */
    static String joinable(Tasks.Task t, String worker) {
        if (t == null || t.state != 1 || !t.hired.isEmpty()) {
            return "工作不存在或已下架";
        }
        if (!Tasks.open(t)) {
            return "工作人数已满";
        }
        if (t.user_id.equals(worker)) {
            return "雇主和零工不能是同一人";
        }
        for (Order o : ORDERS.values()) {
            if (o.task_id.equals(t.id) && o.worker.equals(worker) && o.state < 5) {
                return "已有该工作的订单";
            }
        }
        return null;
    }

    /** The order with this id in this state where the user is the worker (or the employer). */
    static Order find(Server.Req r, boolean employer, int state) {
        Order o = ORDERS.get(r.get("order_id"));
        return o != null && o.state == state && (employer ? o.employer : o.worker).equals(r.get("user_id")) ? o : null;
    }

    static Object take(Server.Req r) {
        String wrong = Store.USERS.containsKey(r.get("user_id")) ? joinable(Tasks.TASKS.get(r.get("id")), r.get("user_id")) : "用户不存在";
        if (wrong != null) {
            return Server.fail(wrong);
        }
        create(Tasks.TASKS.get(r.get("id")), r.get("user_id"), 2);
        return Server.ok("接单成功，等待雇主同意", null);
    }

    /** GET with renwu_id: invites the worker to one of the employer's tasks. Without it (the hire form): a direct hire. */
    static Object invite(Server.Req r) {
        People.Skill s = People.SKILLS.get(r.get("id"));
        if (r.get("renwu_id").isEmpty()) {
            return hire(r, s);
        }
        Tasks.Task t = Tasks.TASKS.get(r.get("renwu_id"));
        String wrong = s == null ? "该零工不存在" : t == null || !t.user_id.equals(r.get("user_id")) ? "请选择您发布的工作" : joinable(t, s.user_id);
        if (wrong != null) {
            return Server.fail(wrong);
        }
        create(t, s.user_id, 1);
        return Server.ok("邀请成功，等待零工同意", null);
    }

    /** A direct hire: a task for this worker alone, published with the worker invited once it is paid. */
    static Object hire(Server.Req r, People.Skill s) {
        String payCode = r.get("pay_code");
        Store.User u = Store.USERS.get(r.get("user_id"));
        BigDecimal amount = Tasks.amount(r.get("pay_money"));
        String wrong = u == null ? "用户不存在" : s == null ? "该零工不存在" : s.user_id.equals(u.id) ? "雇主和零工不能是同一人"
                : r.get("title").isEmpty() ? "请填写工作内容" : amount == null ? "请填写正确的金额" : null;
        if (wrong != null) {
            return Payments.failOrder(wrong, payCode);
        }
        Tasks.Task t = new Tasks.Task();
        t.user_id = u.id;
        t.hired = s.user_id;
        t.title = r.get("title");
        t.price = Server.money(amount);
        t.unit = r.get("unit");
        t.num = "1";
        t.begin_time = Tasks.time(r.get("begin_time"), 0);
        t.end_time = Tasks.time(r.get("end_time"), 0);
        t.lat = s.lat;
        t.lng = s.lng;
        t.pay_code = payCode;
        t.pay_money = t.settop_money = Server.money(amount);
        t.out_trade_no = Payments.create("hire", t.id, u.id, amount).out_trade_no;
        Tasks.TASKS.put(t.id, t);
        return Server.ok("请支付", Payments.orderData(t.id, payCode, t.out_trade_no, t.pay_money));
    }

    static Object agreeWork(Server.Req r) {
        Order o = find(r, false, 1);
        if (o == null) {
            return Server.fail("订单不存在或已处理");
        }
        if (o.paid.signum() > 0 && !Tasks.open(Tasks.TASKS.get(o.task_id))) {
            return Server.fail("工作人数已满");
        }
        o.state = o.paid.signum() > 0 ? 3 : 2;
        return Server.ok(o.state == 3 ? "已接单，工作进行中" : "已同意，等待雇主确认", null);
    }

    static void withdraw(Order o) {
        if (o.paid.signum() > 0) {
            Store.move(Store.USERS.get(o.employer), o.paid, "订单取消退款");
            o.paid = BigDecimal.ZERO;
        }
        o.state = 5;
    }

    static Object disagreeWork(Server.Req r) {
        Order o = find(r, false, 1);
        if (o == null) {
            return Server.fail("订单不存在或已处理");
        }
        withdraw(o);
        return Server.ok("已拒绝", null);
    }

    /** The employer agrees to a worker: a payment of the order's price, the order ongoing once it is paid. */
    static Object agreeCase(Server.Req r) {
        String payCode = r.get("pay_code");
        Order o = find(r, true, 2);
        String wrong = o == null ? "订单不存在或已处理" : !Tasks.open(Tasks.TASKS.get(o.task_id)) ? "工作人数已满" : null;
        if (wrong != null) {
            return Payments.failOrder(wrong, payCode);
        }
        Payments.Payment p = Payments.create("order", o.id, o.employer, o.price);
        return Server.ok("请支付", Payments.orderData(o.id, payCode, p.out_trade_no, Server.money(o.price)));
    }

    /** Confirming a worker needs the order paid (agreecase and its payment do both). */
    static Object confirm(Server.Req r) {
        Order o = find(r, true, 2);
        if (o == null || o.paid.compareTo(o.price) < 0 || !Tasks.open(Tasks.TASKS.get(o.task_id))) {
            return Server.fail(o == null ? "订单不存在或已处理" : "请先同意接单并支付");
        }
        o.state = 3;
        return Server.ok("已确认", null);
    }

    /** Done at this price: what was paid beyond it goes back to the employer, the worker gets the price. */
    static void complete(Order o, BigDecimal price) {
        BigDecimal back = o.paid.subtract(price);
        if (back.signum() > 0) {
            Store.move(Store.USERS.get(o.employer), back, "工作差价退款");
        }
        o.price = price;
        o.paid = price;
        o.state = 4;
        Store.move(Store.USERS.get(o.worker), price, "完成工作收入");
    }

    /** Completion with the final price: at most the paid price completes at once, more waits for the difference. */
    static Object editPrice(Server.Req r) {
        Order o = find(r, true, 3);
        BigDecimal price2 = Tasks.amount(r.get("price2"));
        if (o == null || price2 == null) {
            return Server.fail(o == null ? "订单不存在或不在进行中" : "请输入正确的金额");
        }
        if (price2.compareTo(o.price) <= 0) {
            complete(o, price2);
            return Server.ok("已确认完成", null);
        }
        Payments.Payment p = Payments.create("edit", o.id, o.employer, price2.subtract(o.price));
        p.price2 = price2;
        return Server.ok("请支付差价", Payments.orderData(o.id, r.get("pay_code"), p.out_trade_no, Server.money(p.amount)));
    }

    static Object over(Server.Req r) {
        Order o = find(r, true, 3);
        if (o == null) {
            return Server.fail("订单不存在或不在进行中");
        }
        complete(o, o.price);
        return Server.ok("已确认完成", null);
    }

    /** Deleting an order: not yet under way it is withdrawn; done or refused it leaves that side's lists. */
    static Object delete(Server.Req r, boolean byEmployer) {
        Order o = ORDERS.get(r.get("order_id"));
        if (o == null || !(byEmployer ? o.employer : o.worker).equals(r.get("user_id"))) {
            return Server.fail("订单不存在");
        }
        if (o.state == 3) {
            return Server.fail("工作进行中，不能删除");
        }
        if (o.state < 3) {
            withdraw(o);
        }
        if (byEmployer) {
            o.hiddenByEmployer = true;
        } else {
            o.hiddenByWorker = true;
        }
        return Server.ok("删除成功", null);
    }

    /** The worker's lists: 5 all, 2 waiting (invited, or waiting for the employer), 3 ongoing, 4 done. */
    static Object beEmployed(Server.Req r) {
        String type = r.get("type");
        List<Object> rows = new ArrayList<>();
        for (Order o : Tasks.newestFirst(ORDERS.values())) {
            boolean listed = type.equals("5") ? o.state < 5 : type.equals("2") ? o.state <= 2 : type.equals(String.valueOf(o.state));
            if (o.worker.equals(r.get("user_id")) && listed && !o.hiddenByWorker) {
                Tasks.Task t = Tasks.TASKS.get(o.task_id);
                Store.User boss = Store.USERS.get(o.employer);
                rows.add(Json.obj("id", t.id, "user_id", boss.id, "title", t.title, "price", Server.money(o.price), "unit", t.unit,
                        "begin_time", t.begin_time, "end_time", t.end_time, "type", o.state, "head_pic", boss.head_pic,
                        "nickname", boss.nickname, "order_id", o.id, "order_status", status(o),
                        "query_type", new int[]{0, 1, 0, 2, 3}[o.state]));
            }
        }
        return Server.ok("", Tasks.page(rows, r));
    }
}
