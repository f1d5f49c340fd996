// Backend stand-in (stubs/backend): the user's own data. Profile, avatar, real-name certification (reviewed by the
// operator), collections, balance and money records, withdrawals, feedback, sharing pages, and the server's own
// settings: customer service account, newest version (with its package), agreement and FAQ pages.
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Profile {
    /** The server's own settings: the account customer service chats from, and the newest version (the app's own). */
    static final Store.User SERVICE = new Store.User();
    static int versionId = 1;
    static String versionStr = "1.1.0";
    static String versionIntro = "";
    static int forceFlag;
    /** Collections, newest last: {user_id, type (1 task, 2 worker), id}. */
    static final List<String[]> COLLECTIONS = new ArrayList<>();
    static final List<Map<String, Object>> CASH_ORDERS = new ArrayList<>();
    static final List<Map<String, Object>> FEEDBACK = new ArrayList<>();

    static void register() {
        SERVICE.nickname = "客服";
        Store.USERS.put(SERVICE.id, SERVICE);
        Server.route("user/index", Profile::index);
        Server.route("user/changeHeadpic", Profile::changeHeadpic);
        Server.route("user/edit", Profile::edit);
        Server.route("user/idCert", Profile::idCert);
        Server.route("user/collection", Profile::collect);
        Server.route("user/myCollection", Profile::myCollection);
        Server.route("user/userMoney", r -> Store.USERS.containsKey(r.get("user_id"))
                ? Server.ok("", Json.obj("user_money", Server.money(Store.USERS.get(r.get("user_id")).money))) : Server.fail("用户不存在"));
        Server.route("user/userMoneyRecord", Profile::moneyRecords);
        Server.route("user/addCashOrder", Profile::withdraw);
        Server.route("user/addFeedback", Profile::feedback);
        Server.route("user/shareFriend", r -> Store.USERS.containsKey(r.get("user_id")) ? Server.ok("",
                Json.obj("url", r.base + "share?user=" + r.get("user_id"), "thumb", r.base + "share?user=" + r.get("user_id")))
                : Server.fail("用户不存在"));
        Server.route("set/getCustomerService", r -> Server.ok("", Json.obj("client_id", SERVICE.id)));
        Server.route("version/getNewestVersion", r -> Server.ok("", Json.obj("version_id", versionId,
                "file_url", r.base + "download/evbebex-" + versionStr + ".apk", "version_str", versionStr,
                "force_flag", forceFlag, "intro", versionIntro)));
        Server.route("/download/", Profile::download);
        Server.route("set/userProtocol", r -> page("用户协议",
                "欢迎使用本平台。雇主在平台发布零工工作，零工在平台发布技能，双方通过平台接单、雇佣和结算。",
                "发布工作前须完成实名认证，认证资料经平台审核后生效。雇主同意接单时支付工钱，工作完成后由平台转入零工余额。",
                "工作取消时，已支付的费用退回雇主余额。余额可随时申请提现。",
                "用户应保证所发布信息真实合法，不得发布违法、虚假信息。"));
        Server.route("set/manual", r -> page("常见问题",
                "如何发布工作？完成实名认证后，在控制台点击“发布零工”，填写时间、地点、价格即可发布。",
                "置顶费用是多少？每个工作置顶需支付" + Server.money(Tasks.TOP_FEE) + "元，置顶的工作排在列表最前。",
                "工钱如何结算？雇主同意接单时支付工钱，确认完成后工钱转入零工余额，可在“我的钱包”中提现。",
                "遇到问题怎么办？请在“联系客服”中与客服聊天，或在“意见反馈”中留言。"));
        Server.route("/share", Profile::sharePage);
        Server.route("/operator/cert", Profile::review);
        Server.route("/operator/recharge", Profile::recharge);
        Server.route("/operator/version", Profile::publishVersion);
    }

    static Object index(Server.Req r) {
        Store.User u = Store.USERS.get(r.get("user_id"));
        if (u == null) {
            return Server.fail("用户不存在");
        }
        return Server.ok("", Json.obj("head_pic", u.head_pic, "user_no", u.user_no, "sex", u.sex, "contact", u.contact,
                "contact_mobile", u.contact_mobile, "nickname", u.nickname, "user_money", Server.money(u.money),
                "user_points", u.user_points, "birthday", u.birthday, "place", u.place, "education", u.education,
                "area", u.area, "height", u.height, "is_cert", u.is_cert, "email", u.email, "faith", u.faith));
    }

    static Object changeHeadpic(Server.Req r) {
        Store.User u = Store.USERS.get(r.get("user_id"));
        if (u == null || r.files.get("head_pic") == null) {
            return Server.fail(u == null ? "用户不存在" : "请选择头像");
        }
        u.head_pic = Tasks.save(r, r.files.get("head_pic").get(0), r.fileNames.get("head_pic").get(0));
        return Server.ok("头像已更新", Json.obj("head_pic", u.head_pic));
    }

    static Object edit(Server.Req r) {
        Store.User u = Store.USERS.get(r.get("user_id"));
        if (u == null) {
            return Server.fail("用户不存在");
        }
        if (!r.get("nickname").isEmpty()) {
            u.nickname = r.get("nickname");
        }
        u.sex = r.get("sex").matches("\\d") ? Integer.parseInt(r.get("sex")) : u.sex;
        u.area = r.get("area");
        u.birthday = r.get("birthday");
        u.email = r.get("email");
        u.education = r.get("education");
        u.contact = r.get("contact");
        u.contact_mobile = r.get("contact_mobile");
        return Server.ok("修改成功", null);
    }

    /** A certification is submitted with a code sent to the phone (type 6); the operator then reviews it. */
    static Object idCert(Server.Req r) {
        Store.User u = Store.USERS.get(r.get("user_id"));
        String wrong = u == null ? "用户不存在" : u.is_cert == 1 ? "您已通过实名认证" : u.is_cert == 2 ? "认证资料审核中"
                : Accounts.checkCode(r, "6");
        if (wrong == null) {
            wrong = r.get("realname").isEmpty() || r.get("card_num").isEmpty() ? "请填写姓名和身份证号"
                    : r.files.get("card_face") == null || r.files.get("card_back") == null ? "请上传身份证正反面照片" : null;
        }
        if (wrong != null) {
            return Server.fail(wrong);
        }
        u.realname = r.get("realname");
        u.card_num = r.get("card_num");
        u.card_face = Tasks.save(r, r.files.get("card_face").get(0), r.fileNames.get("card_face").get(0));
        u.card_back = Tasks.save(r, r.files.get("card_back").get(0), r.fileNames.get("card_back").get(0));
        u.is_cert = 2;
        return Server.ok("提交成功，请等待审核", null);
    }

    /** Not the app's: the operator approves (approve=1) or rejects (approve=0) a submitted certification. */
    static Object review(Server.Req r) {
        Store.User u = Store.USERS.get(r.get("user_id"));
        if (u == null || u.is_cert != 2) {
            return Server.fail("没有待审核的认证");
        }
        u.is_cert = r.get("approve").equals("1") ? 1 : 0;
        return Server.ok(u.is_cert == 1 ? "已通过" : "已驳回", null);
    }

    /** Not the app's: the operator credits a user's balance, as a real server's admin would. */
    static Object recharge(Server.Req r) {
        Store.User u = Store.USERS.get(r.get("user_id"));
        BigDecimal amount = Tasks.amount(r.get("amount"));
        if (u == null || amount == null) {
            return Server.fail(u == null ? "用户不存在" : "金额不正确");
        }
        Store.move(u, amount, "充值");
        return Server.ok("充值成功", Json.obj("user_money", Server.money(u.money)));
    }

    /** Not the app's: the operator publishes a newer version (version_str, intro, force_flag). */
    static Object publishVersion(Server.Req r) {
        if (r.get("version_str").isEmpty()) {
            return Server.fail("请填写版本号");
        }
        versionId++;
        versionStr = r.get("version_str");
        versionIntro = r.get("intro");
        forceFlag = r.get("force_flag").equals("1") ? 1 : 0;
        return Server.ok("已发布", null);
    }

    /** The newest version's package: an archive carrying its version, under the name getNewestVersion gives. */
    static Object download(Server.Req r) throws IOException {
        if (!r.path.equals("/download/evbebex-" + versionStr + ".apk")) {
            return Server.fail("文件不存在");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write((versionStr + "\n" + versionIntro).getBytes(StandardCharsets.UTF_8));
        }
        return new Server.Raw("application/vnd.android.package-archive", bytes.toByteArray());
    }

    static Server.Raw page(String title, String... paragraphs) {
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h3>"
                + esc(title) + "</h3>");
        for (String p : paragraphs) {
            b.append("<p>").append(esc(p)).append("</p>");
        }
        return new Server.Raw("text/html; charset=utf-8", b.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The page a shared link opens: a task, a worker, or an invitation from a user. */
    static Object sharePage(Server.Req r) {
        Tasks.Task t = Tasks.TASKS.get(r.get("task"));
        People.Skill s = People.SKILLS.get(r.get("skill"));
        Store.User u = Store.USERS.get(r.get("user"));
        if (t != null) {
            return page(t.title, t.price + t.unit, t.place, Tasks.workTime(t), t.desc);
        }
        if (s != null) {
            return page(Store.USERS.get(s.user_id).nickname, "技能：" + People.skillTag(s), "工作时间：" + People.dayTag(s), s.desc);
        }
        if (u != null) {
            return page("邀请您加入", u.nickname + " 邀请您一起找零工、接零活。");
        }
        return Server.fail("页面不存在");
    }

    static boolean collected(String userId, String type, String id) {
        for (String[] c : COLLECTIONS) {
            if (c[0].equals(userId) && c[1].equals(type) && c[2].equals(id)) {
                return true;
            }
        }
        return false;
    }

    /** Toggles a collection: removed when present, else added. */
    static Object collect(Server.Req r) {
        String uid = r.get("user_id");
        String type = r.get("type");
        String id = r.get("id");
        for (Iterator<String[]> it = COLLECTIONS.iterator(); it.hasNext(); ) {
            String[] c = it.next();
            if (c[0].equals(uid) && c[1].equals(type) && c[2].equals(id)) {
                it.remove();
                return Server.ok("已取消收藏", null);
            }
        }
        if (!Store.USERS.containsKey(uid) || !(type.equals("1") ? Tasks.TASKS.containsKey(id) : type.equals("2") && People.SKILLS.containsKey(id))) {
            return Server.fail("收藏失败");
        }
        COLLECTIONS.add(new String[]{uid, type, id});
        return Server.ok("收藏成功", null);
    }

    static Object myCollection(Server.Req r) {
        List<Object> rows = new ArrayList<>();
        for (String[] c : Tasks.newestFirst(COLLECTIONS)) {
            if (c[0].equals(r.get("user_id")) && c[1].equals(r.get("type"))) {
                Tasks.Task t = Tasks.TASKS.get(c[2]);
                People.Skill s = People.SKILLS.get(c[2]);
                if (c[1].equals("1") && t != null && t.state >= 0) {
                    rows.add(Tasks.row(t, r));
                } else if (c[1].equals("2") && s != null) {
                    rows.add(People.row(s, r));
                }
            }
        }
        return Server.ok("", Tasks.page(rows, r));
    }

    static Object moneyRecords(Server.Req r) {
        List<Object> rows = new ArrayList<>();
        for (Store.Record m : Tasks.newestFirst(Store.MONEY)) {
            if (m.user_id.equals(r.get("user_id"))) {
                rows.add(Json.obj("name", m.name, "addtime", m.addtime, "money_tag", (m.amount.signum() > 0 ? "+" : "") + Server.money(m.amount)));
            }
        }
        return Server.ok("", rows);
    }

    /** A withdrawal takes the money from the balance at once; more than the balance is refused. */
    static Object withdraw(Server.Req r) {
        Store.User u = Store.USERS.get(r.get("user_id"));
        BigDecimal amount = Tasks.amount(r.get("money"));
        String wrong = u == null ? "用户不存在" : amount == null ? "请输入正确的金额" : amount.compareTo(u.money) > 0 ? "余额不足"
                : r.get("realname").isEmpty() || r.get("bank_card").isEmpty() ? "请填写收款人和银行卡号" : null;
        if (wrong != null) {
            return Server.fail(wrong);
        }
        Store.move(u, amount.negate(), "提现");
        CASH_ORDERS.add(Json.obj("user_id", u.id, "money", Server.money(amount), "realname", r.get("realname"),
                "mobile", r.get("mobile"), "bank_card", r.get("bank_card"), "bank_name", r.get("bank_name"), "addtime", Store.now()));
        return Server.ok("提现申请已提交", null);
    }

    static Object feedback(Server.Req r) {
        if (!Store.USERS.containsKey(r.get("user_id")) || r.get("content").isEmpty()) {
            return Server.fail("请填写反馈内容");
        }
        FEEDBACK.add(Json.obj("user_id", r.get("user_id"), "contact", r.get("contact"), "content", r.get("content"), "addtime", Store.now()));
        return Server.ok("感谢您的反馈", null);
    }
}
