// Backend stand-in (stubs/backend): tasks. Release (with the top-placement fee), edit, cancel, the public map and
// list with distances, intro and detail, the employer's lists, shared helpers, and uploads stored and served back.
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class Tasks {
    /** The server's own setting: the fee for placing a task on top of the lists. */
    static final BigDecimal TOP_FEE = new BigDecimal("5.00");
    static final int PAGE_SIZE = 10;
    /** How far from the map centre markers are answered. */
    static final double MAP_RADIUS_KM = 50;
    static final Map<String, Task> TASKS = new LinkedHashMap<>();
    static final Map<String, byte[]> FILES = new HashMap<>();

    static final class Task {
        final String id = Store.newId();
        String user_id;
        String title = "";
        String desc = "";
        String price = "0";
        String unit = "";
        String num = "";
        String place = "";
        String province = "";
        String city = "";
        String area = "";
        String lat = "";
        String lng = "";
        long begin_time;
        long end_time;
        List<Object> work_photo = new ArrayList<>();
        int settop;
        String settop_money = "0.00";
        String pay_code = "";
        String pay_money = "";
        /** The payment this task waits for (top fee or direct hire), or paid. */
        String out_trade_no = "";
        /** 0 waiting for its payment, 1 published, -1 cancelled. */
        int state;
        String canclecause = "";
        BigDecimal topPaid = BigDecimal.ZERO;
        /** The worker of a direct hire: such a task is not offered to others. */
        String hired = "";
    }

    static void register() {
        Server.route("index/taskMap", Tasks::map);
        Server.route("index/taskList", Tasks::list);
        Server.route("index/taskIntro", Tasks::intro);
        Server.route("index/taskDetail", Tasks::detail);
        Server.route("index/sharetask", r -> TASKS.containsKey(r.get("id"))
                ? Server.ok("", r.base + "share?task=" + r.get("id")) : Server.fail("工作不存在"));
        Server.route("user/addTask", Tasks::add);
        Server.route("user/editTask", Tasks::edit);
        Server.route("task/cancel", Tasks::cancel);
        Server.route("user/employ", Tasks::employ);
        Server.route("set/addTaskView", r -> Server.ok("", Json.obj("fee", Server.money(TOP_FEE))));
        Server.route("set/uploadImageGroup", Tasks::upload);
        Server.route("/uploads/", Tasks::file);
    }

    // ---- helpers the other areas share

    static double coord(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    /** Great-circle distance in km (haversine), NaN when a point is unknown. */
    static double km(String lat1, String lng1, String lat2, String lng2) {
        double a1 = Math.toRadians(coord(lat1));
        double a2 = Math.toRadians(coord(lat2));
        double dl = Math.toRadians(coord(lng2) - coord(lng1));
        double h = Math.pow(Math.sin((a2 - a1) / 2), 2) + Math.cos(a1) * Math.cos(a2) * Math.pow(Math.sin(dl / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** The distance as the rows carry it ("1.2", the app adds "km"), "" when a point is unknown. */
    static String distance(String lat1, String lng1, String lat2, String lng2) {
        double d = km(lat1, lng1, lat2, lng2);
        return Double.isNaN(d) ? "" : String.format(Locale.ROOT, "%.1f", d);
    }

    static double sortKm(String lat1, String lng1, String lat2, String lng2) {
        double d = km(lat1, lng1, lat2, lng2);
        return Double.isNaN(d) ? Double.MAX_VALUE : d;
    }

    static <T> List<T> page(List<T> rows, Server.Req r) {
        int page = r.get("pageNo").matches("\\d{1,6}") ? Math.max(1, Integer.parseInt(r.get("pageNo"))) : 1;
        int from = Math.min(rows.size(), (page - 1) * PAGE_SIZE);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE_SIZE)));
    }

    /** A positive amount of money, null when the text is not one. */
    static BigDecimal amount(String s) {
        try {
            BigDecimal a = new BigDecimal(s.trim());
            return a.signum() > 0 ? a : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    static long time(String s, long old) {
        return s.matches("\\d{1,12}") ? Long.parseLong(s) : old;
    }

    /** JSON array text as a list; "" is an empty list; null when the text is no array. */
    @SuppressWarnings("unchecked")
    static List<Object> array(String text) {
        if (text.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            Object o = Json.parse(text);
            return o instanceof List ? (List<Object>) o : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Stores an uploaded file and answers the URL it is served back under. */
    static String save(Server.Req r, byte[] data, String fileName) {
        int dot = fileName.lastIndexOf('.');
        String ext = dot >= 0 && fileName.substring(dot).matches("\\.[A-Za-z0-9]{1,5}") ? fileName.substring(dot).toLowerCase() : "";
        String name = Store.newId() + ext;
        FILES.put(name, data);
        return r.base + "uploads/" + name;
    }

    static <T> List<T> newestFirst(Iterable<T> all) {
        List<T> list = new ArrayList<>();
        all.forEach(list::add);
        Collections.reverse(list);
        return list;
    }

    static int capacity(Task t) {
        return t.num.matches("\\d{1,6}") && Integer.parseInt(t.num) > 0 ? Integer.parseInt(t.num) : 1;
    }

    /** Published and not yet filled: orders ongoing or done take the places. */
    static boolean open(Task t) {
        int filled = 0;
        for (Orders.Order o : Orders.ORDERS.values()) {
            if (o.task_id.equals(t.id) && (o.state == 3 || o.state == 4)) {
                filled++;
            }
        }
        return t.state == 1 && filled < capacity(t);
    }

    static boolean offered(Task t) {
        return t.hired.isEmpty() && open(t);
    }

    static String workTime(Task t) {
        SimpleDateFormat f = new SimpleDateFormat("MM.dd HH:mm");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date(t.begin_time * 1000)) + "-" + f.format(new Date(t.end_time * 1000));
    }

    /** A task row of the lists (taskList, myCollection type 1). */
    static Map<String, Object> row(Task t, Server.Req r) {
        Store.User u = Store.USERS.get(t.user_id);
        return Json.obj("id", t.id, "is_settop", t.settop == 1 && t.state == 1 ? 1 : 0, "title", t.title,
                "price_tag", t.price + t.unit, "place", t.place, "price", t.price,
                "distance", distance(r.get("lat"), r.get("lng"), t.lat, t.lng), "is_cert", u.is_cert == 1 ? 1 : 0,
                "work_time", workTime(t), "execution_time_tag", Math.max(0, t.end_time - t.begin_time) / 3600 + "小时");
    }

    // ---- paths

    static Object map(Server.Req r) {
        List<Object> markers = new ArrayList<>();
        for (Task t : TASKS.values()) {
            if (offered(t) && !Double.isNaN(coord(t.lat) + coord(t.lng))
                    && !(km(r.get("lat"), r.get("lng"), t.lat, t.lng) > MAP_RADIUS_KM)) {
                markers.add(Json.obj("id", t.id, "lat", coord(t.lat), "lng", coord(t.lng)));
            }
        }
        return Server.ok("", markers);
    }

    /** Tasks on offer, searched by q, those on top first, then the nearest, then the newest. */
    static Object list(Server.Req r) {
        String q = r.get("q");
        List<Task> found = new ArrayList<>();
        for (Task t : newestFirst(TASKS.values())) {
            if (offered(t) && (t.title.contains(q) || t.desc.contains(q) || t.place.contains(q))) {
                found.add(t);
            }
        }
        found.sort(Comparator.comparingInt((Task t) -> t.settop == 1 ? 0 : 1)
                .thenComparingDouble(t -> sortKm(r.get("lat"), r.get("lng"), t.lat, t.lng)));
        List<Object> rows = new ArrayList<>();
        for (Task t : page(found, r)) {
            rows.add(row(t, r));
        }
        return Server.ok("", rows);
    }

    static Object intro(Server.Req r) {
        Task t = TASKS.get(r.get("id"));
        if (t == null) {
            return Server.fail("工作不存在");
        }
        return Server.ok("", Json.obj("id", t.id, "user_id", t.user_id, "title", t.title, "price", t.price, "unit", t.unit,
                "desc", t.desc, "place", t.place, "work_photo", t.work_photo, "method_tag", t.unit,
                "begin_time", t.begin_time, "end_time", t.end_time,
                "is_collection", Profile.collected(r.get("user_id"), "1", t.id) ? 1 : 0));
    }

    /** The task with its publisher, and the other tasks on offer nearest to it. */
    static Object detail(Server.Req r) {
        Task t = TASKS.get(r.get("id"));
        if (t == null) {
            return Server.fail("工作不存在");
        }
        Store.User u = Store.USERS.get(t.user_id);
        Map<String, Object> detail = Json.obj("id", t.id, "user_id", t.user_id, "title", t.title, "desc", t.desc,
                "price", t.price, "unit", t.unit, "place", t.place, "sex", u.sex, "nickname", u.nickname,
                "head_pic", u.head_pic, "work_photo", t.work_photo, "out_trade_no", t.out_trade_no,
                "begin_time", t.begin_time, "end_time", t.end_time, "lat", t.lat, "lng", t.lng,
                "is_collection", Profile.collected(r.get("user_id"), "1", t.id) ? 1 : 0);
        List<Task> near = new ArrayList<>();
        for (Task each : newestFirst(TASKS.values())) {
            if (each != t && offered(each)) {
                near.add(each);
            }
        }
        near.sort(Comparator.comparingDouble(each -> sortKm(t.lat, t.lng, each.lat, each.lng)));
        List<Object> list = new ArrayList<>();
        for (Task each : near.subList(0, Math.min(5, near.size()))) {
            list.add(Json.obj("id", each.id, "title", each.title, "price_tag", each.price + each.unit, "place", each.place,
                    "distance", distance(r.get("lat"), r.get("lng"), each.lat, each.lng), "work_time", workTime(each)));
        }
        return Server.ok("", Json.obj("detail", detail, "list", list));
    }

    static void describe(Task t, Server.Req r) {
        if (!r.get("title").isEmpty()) {
            t.title = r.get("title");
        }
        t.desc = r.get("desc");
        t.place = r.get("place");
        t.begin_time = time(r.get("begin_time"), t.begin_time);
        t.end_time = time(r.get("end_time"), t.end_time);
        if (!Double.isNaN(coord(r.get("lat")) + coord(r.get("lng")))) {
            t.lat = r.get("lat");
            t.lng = r.get("lng");
        }
    }

    /**
     * Releases a task, or (with the id of the user's task still waiting for its top fee) releases it again. Not on
     * top it is published at once; on top it waits for a payment of the server's fee.
     */
    static Object add(Server.Req r) {
        String payCode = r.get("pay_code");
        Store.User u = Store.USERS.get(r.get("user_id"));
        List<Object> photos = array(r.get("work_photo"));
        String wrong = u == null ? "用户不存在" : u.is_cert != 1 ? "请先完成实名认证" : r.get("title").isEmpty() ? "请填写工作标题"
                : amount(r.get("price")) == null ? "请填写正确的价格" : photos == null ? "图片格式不正确" : null;
        Task t = null;
        if (wrong == null && !r.get("id").isEmpty()) {
            t = TASKS.get(r.get("id"));
            wrong = t == null || !t.user_id.equals(u.id) ? "工作不存在" : t.state != 0 || !t.hired.isEmpty() ? "该工作已发布" : null;
        }
        if (wrong != null) {
            return Payments.failOrder(wrong, payCode);
        }
        if (t == null) {
            t = new Task();
            t.user_id = u.id;
            TASKS.put(t.id, t);
        }
        describe(t, r);
        t.province = r.get("province");
        t.city = r.get("city");
        t.area = r.get("area");
        t.price = r.get("price");
        t.unit = r.get("unit");
        t.num = r.get("num");
        t.pay_code = payCode;
        t.pay_money = r.get("pay_money");
        t.work_photo = photos;
        t.settop = r.get("settop").equals("1") ? 1 : 0;
        if (t.settop == 0) {
            t.state = 1;
            t.out_trade_no = "";
            return Server.ok("发布成功", Payments.orderData(t.id, payCode, "", "0.00"));
        }
        Payments.Payment p = Payments.create("top", t.id, u.id, TOP_FEE);
        t.state = 0;
        t.settop_money = Server.money(TOP_FEE);
        t.out_trade_no = p.out_trade_no;
        return Server.ok("请支付置顶费用", Payments.orderData(t.id, payCode, p.out_trade_no, t.settop_money));
    }

    static Task own(Server.Req r) {
        Task t = TASKS.get(r.get("id"));
        return t != null && t.user_id.equals(r.get("user_id")) && t.state >= 0 ? t : null;
    }

    static Object edit(Server.Req r) {
        Task t = own(r);
        if (t == null) {
            return Server.fail("工作不存在");
        }
        List<Object> photos = array(r.get("work_photo"));
        String wrong = photos == null ? "图片格式不正确"
                : !r.get("price").isEmpty() && amount(r.get("price")) == null ? "请填写正确的价格" : null;
        if (wrong != null) {
            return Server.fail(wrong);
        }
        describe(t, r);
        // A field that comes empty keeps its value: the edit screen fills in neither unit nor count.
        t.price = r.get("price").isEmpty() ? t.price : r.get("price");
        t.unit = r.get("unit").isEmpty() ? t.unit : r.get("unit");
        t.num = r.get("num").isEmpty() ? t.num : r.get("num");
        t.work_photo = photos.isEmpty() ? t.work_photo : photos;
        return Server.ok("修改成功", null);
    }

    /** A task still waiting for its payment is deleted; a published one is cancelled and what was paid refunded. */
    static Object cancel(Server.Req r) {
        Task t = own(r);
        if (t == null) {
            return Server.fail("工作不存在");
        }
        if (t.state == 0) {
            TASKS.remove(t.id);
            return Server.ok("删除成功", null);
        }
        t.state = -1;
        t.canclecause = r.get("canclecause");
        BigDecimal refund = t.topPaid;
        for (Orders.Order o : Orders.ORDERS.values()) {
            if (o.task_id.equals(t.id) && o.state < 4) {
                refund = refund.add(o.paid);
                o.paid = BigDecimal.ZERO;
                o.state = 5;
            }
        }
        if (refund.signum() > 0) {
            Store.move(Store.USERS.get(t.user_id), refund, "取消工作退款");
        }
        return Server.ok("取消成功", null);
    }

    /** The employer's lists: 0 waiting for payment, 1 published, 2-4 orders waiting for him, ongoing, done. */
    static Object employ(Server.Req r) {
        String uid = r.get("user_id");
        int type = r.get("type").matches("[0-4]") ? Integer.parseInt(r.get("type")) : 0;
        List<Object> rows = new ArrayList<>();
        if (type <= 1) {
            for (Task t : newestFirst(TASKS.values())) {
                if (t.user_id.equals(uid) && (type == 0 ? t.state == 0 : open(t))) {
                    rows.add(employRow(t, null, type));
                }
            }
        } else {
            for (Orders.Order o : newestFirst(Orders.ORDERS.values())) {
                if (o.employer.equals(uid) && o.state == type && !o.hiddenByEmployer) {
                    rows.add(employRow(TASKS.get(o.task_id), o, type));
                }
            }
        }
        return Server.ok("", page(rows, r));
    }

    static Map<String, Object> employRow(Task t, Orders.Order o, int type) {
        Store.User who = Store.USERS.get(o == null ? t.user_id : o.worker);
        return Json.obj("id", t.id, "user_id", who.id, "title", t.title, "price", o == null ? t.price : Server.money(o.price),
                "unit", t.unit, "total_amount", o == null ? t.settop_money : Server.money(o.price), "settop_money", t.settop_money,
                "begin_time", t.begin_time, "end_time", t.end_time, "pay_code", t.pay_code, "pay_money", t.pay_money,
                "query_type", type, "head_pic", who.head_pic, "nickname", who.nickname, "order_id", o == null ? "" : o.id,
                "order_status", o == null ? 0 : Orders.status(o), "status", t.state, "out_trade_no", t.out_trade_no);
    }

    static Object upload(Server.Req r) {
        List<byte[]> files = r.files.get("images[]");
        if (files == null) {
            return Server.fail("请选择图片");
        }
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < files.size(); i++) {
            urls.add(save(r, files.get(i), r.fileNames.get("images[]").get(i)));
        }
        return Server.ok("上传成功", urls);
    }

    static Object file(Server.Req r) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        byte[] data = FILES.get(name);
        if (data == null) {
            return Server.fail("文件不存在");
        }
        return new Server.Raw(name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream", data);
    }
}
