// Backend stand-in (stubs/backend): the data it keeps in memory.
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Store {
    static final Map<String, User> USERS = new LinkedHashMap<>();
    /** SMS codes sent, newest last: no SMS gateway exists, so tests read them here. */
    static final List<Sms> OUTBOX = new ArrayList<>();
    /** Money moved in or out of balances, newest last. */
    static final List<Record> MONEY = new ArrayList<>();
    static final Random RANDOM = new Random();
    private static int nextId = 1;

    static String newId() {
        return String.valueOf(nextId++);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Moves money into (or, negative, out of) a user's balance and records it. */
    static void move(User u, BigDecimal amount, String name) {
        u.money = u.money.add(amount);
        MONEY.add(new Record(u.id, name, amount));
    }

    static User userByMobile(String mobile) {
        for (User u : USERS.values()) {
            if (!mobile.isEmpty() && mobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    static final class User {
        final String id = newId();
        final String user_no = String.valueOf(100000 + Integer.parseInt(id));
        String mobile = "";
        String password = "";
        String openid = "";
        String nickname = "";
        String head_pic = "";
        int sex;
        int is_cert;
        BigDecimal money = BigDecimal.ZERO;
        String birthday = "";
        String area = "";
        String place = "";
        String height = "";
        String education = "";
        String email = "";
        String contact = "";
        String contact_mobile = "";
        String user_points = "0";
        String faith = "0";
        String realname = "";
        String card_num = "";
        String card_face = "";
        String card_back = "";
    }

    static final class Record {
        final String user_id;
        final String name;
        final BigDecimal amount;
        final long addtime = now();

        Record(String user_id, String name, BigDecimal amount) {
            this.user_id = user_id;
            this.name = name;
            this.amount = amount;
        }
    }

    static final class Sms {
        final String session_id = newId();
        final String mobile;
        final String type;
        final String code = String.format("%06d", RANDOM.nextInt(1000000));
        final long expires = System.currentTimeMillis() + 10 * 60 * 1000;

        Sms(String mobile, String type) {
            this.mobile = mobile;
            this.type = type;
        }
    }
}
