// Backend stand-in (stubs/backend): accounts. SMS codes, registration, login, password reset, sign-in by a
// social account (openid) and binding a phone to it.
import java.util.LinkedHashMap;
import java.util.Map;

final class Accounts {

    static void register() {
        Server.route("login/sendCode", Accounts::sendCode);
        Server.route("login/reg", Accounts::reg);
        Server.route("login/login", Accounts::login);
        Server.route("login/modifyPassword", Accounts::modifyPassword);
        Server.route("login/authLogin", Accounts::authLogin);
        Server.route("login/bdmobile1", Accounts::bindMobile);
        Server.route("/sms/outbox", Accounts::outbox);
    }

    static Object sendCode(Server.Req r) {
        String mobile = r.get("mobile");
        if (!mobile.matches("1\\d{10}")) {
            return Server.fail("手机号格式不正确");
        }
        Store.Sms sms = new Store.Sms(mobile, r.get("type"));
        Store.OUTBOX.add(sms);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("session_id", sms.session_id);
        return Server.ok("验证码已发送", data);
    }

    /** The check a code goes through: it was sent to this phone for this purpose, under this session, and is fresh. */
    static String checkCode(Server.Req r, String... types) {
        for (Store.Sms sms : Store.OUTBOX) {
            if (sms.session_id.equals(r.get("session_id")) && sms.mobile.equals(r.get("mobile"))
                    && java.util.Arrays.asList(types).contains(sms.type)) {
                if (!sms.code.equals(r.get("code"))) {
                    return "验证码错误";
                }
                return sms.expires < System.currentTimeMillis() ? "验证码已过期" : null;
            }
        }
        return "请先获取验证码";
    }

    static Object reg(Server.Req r) {
        String wrong = checkCode(r, "1");
        if (wrong != null) {
            return Server.fail(wrong);
        }
        if (Store.userByMobile(r.get("mobile")) != null) {
            return Server.fail("该手机号已注册");
        }
        if (r.get("password").isEmpty()) {
            return Server.fail("请设置密码");
        }
        Store.User u = new Store.User();
        u.mobile = r.get("mobile");
        u.password = r.get("password");
        u.nickname = u.mobile;
        Store.USERS.put(u.id, u);
        return Server.ok("注册成功", null);
    }

    static Object login(Server.Req r) {
        Store.User u = Store.userByMobile(r.get("mobile"));
        if (u == null || !u.password.equals(r.get("password"))) {
            return Server.fail("手机号或密码错误");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user_id", u.id);
        data.put("is_cert", String.valueOf(u.is_cert));
        return Server.ok("登录成功", data);
    }

    static Object modifyPassword(Server.Req r) {
        String wrong = checkCode(r, "2");
        if (wrong != null) {
            return Server.fail(wrong);
        }
        Store.User u = Store.userByMobile(r.get("mobile"));
        if (u == null) {
            return Server.fail("该手机号未注册");
        }
        if (r.get("password").isEmpty()) {
            return Server.fail("请输入新密码");
        }
        u.password = r.get("password");
        return Server.ok("密码已修改", null);
    }

    static Object authLogin(Server.Req r) {
        String openid = r.get("openid");
        if (openid.isEmpty() || openid.equals("null")) {
            return Server.fail("授权信息不完整");
        }
        Store.User u = null;
        for (Store.User each : Store.USERS.values()) {
            if (openid.equals(each.openid)) {
                u = each;
            }
        }
        if (u == null) {
            u = new Store.User();
            u.openid = openid;
            u.nickname = r.get("nickname");
            u.sex = r.get("sex").matches("\\d+") ? Integer.parseInt(r.get("sex")) : 0;
            u.head_pic = r.get("head_pic").equals("null") ? "" : r.get("head_pic");
            Store.USERS.put(u.id, u);
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("user_id", u.id);
        return u.mobile.isEmpty() ? Server.reply(-1, "请绑定手机号", data) : Server.ok("登录成功", data);
    }

    static Object bindMobile(Server.Req r) {
        String wrong = checkCode(r, "1");
        if (wrong != null) {
            return Server.fail(wrong);
        }
        Store.User u = Store.USERS.get(r.get("user_id"));
        if (u == null) {
            return Server.fail("用户不存在");
        }
        Store.User owner = Store.userByMobile(r.get("mobile"));
        if (owner != null && owner != u) {
            return Server.fail("该手机号已绑定其他账号");
        }
        u.mobile = r.get("mobile");
        return Server.ok("绑定成功", null);
    }

    /** Not the app's: the SMS outbox, newest code sent to a phone, as a test reads a text message. */
    static Object outbox(Server.Req r) {
        for (int i = Store.OUTBOX.size() - 1; i >= 0; i--) {
            if (Store.OUTBOX.get(i).mobile.equals(r.get("mobile"))) {
                return Server.ok("", Store.OUTBOX.get(i).code);
            }
        }
        return Server.fail("no message");
    }
}
