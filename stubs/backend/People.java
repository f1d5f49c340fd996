// Backend stand-in (stubs/backend): workers. One skill profile a user (its people id is the user id), edited with
// editSkill; the public map and list with distances, intro and detail, a user's detail, sharing.
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

final class People {
    static final String[] DAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
    static final Map<String, Skill> SKILLS = new LinkedHashMap<>();

    static final class Skill {
        String id;
        String user_id;
        /** Each {title, price, unit, skill_desc}, all text. */
        List<Map<String, Object>> skill = new ArrayList<>();
        List<Integer> serviceable_time = new ArrayList<>();
        String begin_time = "";
        String end_time = "";
        String desc = "";
        List<Object> work_photo = new ArrayList<>();
        String lat = "";
        String lng = "";
    }

    static void register() {
        Server.route("index/skillMap", People::map);
        Server.route("index/skillList", People::list);
        Server.route("index/skillIntro", People::intro);
        Server.route("index/skillDetail", r -> SKILLS.containsKey(r.get("id"))
                ? Server.ok("", detail(Store.USERS.get(r.get("id")), r, r.get("user_id"))) : Server.fail("该零工不存在"));
        Server.route("index/userDetail", r -> Store.USERS.containsKey(r.get("uid"))
                ? Server.ok("", detail(Store.USERS.get(r.get("uid")), r, "")) : Server.fail("用户不存在"));
        Server.route("index/shareskill", r -> SKILLS.containsKey(r.get("id"))
                ? Server.ok("", r.base + "share?skill=" + r.get("id")) : Server.fail("该零工不存在"));
        Server.route("user/mySkill", People::mine);
        Server.route("user/editSkill", People::edit);
    }

    static String skillTag(Skill s) {
        List<String> titles = new ArrayList<>();
        for (Map<String, Object> each : s.skill) {
            titles.add((String) each.get("title"));
        }
        return String.join(",", titles);
    }

    static String dayTag(Skill s) {
        List<String> days = new ArrayList<>();
        for (int day : s.serviceable_time) {
            days.add(DAYS[day]);
        }
        return String.join(",", days);
    }

    /** A worker row of the lists (skillList, myCollection type 2). */
    static Map<String, Object> row(Skill s, Server.Req r) {
        Store.User u = Store.USERS.get(s.user_id);
        return Json.obj("id", s.id, "nickname", u.nickname, "sex", u.sex, "head_pic", u.head_pic, "skill_tag", skillTag(s),
                "serviceable_time_tag", dayTag(s), "distance", Tasks.distance(r.get("lat"), r.get("lng"), s.lat, s.lng),
                "user_id", s.user_id, "desc", s.desc);
    }

    static Object map(Server.Req r) {
        List<Object> markers = new ArrayList<>();
        for (Skill s : SKILLS.values()) {
            if (!Double.isNaN(Tasks.coord(s.lat) + Tasks.coord(s.lng))
                    && !(Tasks.km(r.get("lat"), r.get("lng"), s.lat, s.lng) > Tasks.MAP_RADIUS_KM)) {
                markers.add(Json.obj("id", s.id, "lat", Tasks.coord(s.lat), "lng", Tasks.coord(s.lng)));
            }
        }
        return Server.ok("", markers);
    }

    /** Workers searched by q (name, skills, self-description), the nearest first, then the newest. */
    static Object list(Server.Req r) {
        String q = r.get("q");
        List<Skill> found = new ArrayList<>();
        for (Skill s : Tasks.newestFirst(SKILLS.values())) {
            if (Store.USERS.get(s.user_id).nickname.contains(q) || skillTag(s).contains(q) || s.desc.contains(q)) {
                found.add(s);
            }
        }
        found.sort(Comparator.comparingDouble(s -> Tasks.sortKm(r.get("lat"), r.get("lng"), s.lat, s.lng)));
        List<Object> rows = new ArrayList<>();
        for (Skill s : Tasks.page(found, r)) {
            rows.add(row(s, r));
        }
        return Server.ok("", rows);
    }

    static Object intro(Server.Req r) {
        Skill s = SKILLS.get(r.get("id"));
        if (s == null) {
            return Server.fail("该零工不存在");
        }
        Store.User u = Store.USERS.get(s.user_id);
        return Server.ok("", Json.obj("id", s.id, "nickname", u.nickname, "sex", u.sex, "head_pic", u.head_pic,
                "user_id", u.id, "user_no", u.user_no, "distance", Tasks.distance(r.get("lat"), r.get("lng"), s.lat, s.lng),
                "faith", u.faith, "desc", s.desc, "is_collection", 0, "serviceable_time", s.serviceable_time));
    }

    /** A user as a worker (skillDetail, userDetail): empty lists when the user has no skill profile. */
    static Map<String, Object> detail(Store.User u, Server.Req r, String viewer) {
        Skill s = SKILLS.containsKey(u.id) ? SKILLS.get(u.id) : new Skill();
        return Json.obj("id", u.id, "user_no", u.user_no, "nickname", u.nickname, "sex", u.sex, "head_pic", u.head_pic,
                "user_id", u.id, "distance", Tasks.distance(r.get("lat"), r.get("lng"), s.lat, s.lng), "desc", s.desc,
                "serviceable_time", s.serviceable_time, "begin_time", s.begin_time, "end_time", s.end_time, "faith", u.faith,
                "is_collection", Profile.collected(viewer, "2", u.id) ? 1 : 0, "skill", s.skill, "work_photo", s.work_photo);
    }

    static Object mine(Server.Req r) {
        Skill s = SKILLS.get(r.get("user_id"));
        if (s == null) {
            return Server.fail("您还没有填写技能");
        }
        return Server.ok("", Json.obj("desc", s.desc, "begin_time", s.begin_time, "end_time", s.end_time,
                "serviceable_time", s.serviceable_time, "skill", s.skill, "work_photo", s.work_photo));
    }

    static String text(Object o) {
        return o == null ? "" : o instanceof Double ? BigDecimal.valueOf((Double) o).stripTrailingZeros().toPlainString() : o.toString();
    }

    /** Saves the user's profile; skill, serviceable_time and work_photo carry JSON text. */
    static Object edit(Server.Req r) {
        Store.User u = Store.USERS.get(r.get("user_id"));
        List<Object> rows = Tasks.array(r.get("skill"));
        List<Object> days = Tasks.array(r.get("serviceable_time"));
        List<Object> photos = Tasks.array(r.get("work_photo"));
        if (u == null) {
            return Server.fail("用户不存在");
        }
        if (rows == null || days == null || photos == null) {
            return Server.fail("技能信息格式不正确");
        }
        List<Map<String, Object>> skill = new ArrayList<>();
        for (Object row : rows) {
            Map<?, ?> m = row instanceof Map ? (Map<?, ?>) row : new LinkedHashMap<>();
            if (!text(m.get("title")).isEmpty()) {
                skill.add(Json.obj("title", text(m.get("title")), "price", text(m.get("price")), "unit", text(m.get("unit")),
                        "skill_desc", text(m.get("skill_desc"))));
            }
        }
        TreeSet<Integer> week = new TreeSet<>();
        for (Object day : days) {
            if (day instanceof Double && (Double) day >= 0 && (Double) day <= 6) {
                week.add(((Double) day).intValue());
            }
        }
        Skill s = SKILLS.containsKey(u.id) ? SKILLS.get(u.id) : new Skill();
        s.id = s.user_id = u.id;
        s.skill = skill;
        s.serviceable_time = new ArrayList<>(week);
        s.begin_time = r.get("begin_time");
        s.end_time = r.get("end_time");
        s.desc = r.get("desc");
        s.work_photo = photos;
        double lat = Tasks.coord(r.get("lat"));
        double lng = Tasks.coord(r.get("lng"));
        if (!Double.isNaN(lat + lng) && (lat != 0 || lng != 0)) {
            s.lat = r.get("lat");
            s.lng = r.get("lng");
        }
        SKILLS.put(u.id, s);
        return Server.ok("保存成功", null);
    }
}
