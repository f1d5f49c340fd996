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
    static final Random RANDOM = new Random();
    private static int nextId = 1;

    static String newId() {
        return String.valueOf(nextId++);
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
