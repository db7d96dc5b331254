// Stand-in for the app's backend server: all in-memory state. data holds data.json (one key per
// area: start, news, strategy, account); accounts and their tokens; one free map per area.
package server;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class Store {

    /** One user: uid and tjId are made here, token is the raw token the app stores at login. */
    public static final class Account {
        public String uid;
        public String tjId;
        public String token;
        public String loginType;
        public String loginname;
        public String password;
        public String userName;
        public String headUrl;
        /** true for a device (tourist) account, the app's isIMEI "true" */
        public boolean tourist;
    }

    /** Starting content from data.json. */
    public final JSONObject data;

    /** By uid. */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();

    /** Each area's own state, filled by its Routes class. */
    public final Map<String, Object> start = new ConcurrentHashMap<>();
    public final Map<String, Object> news = new ConcurrentHashMap<>();
    public final Map<String, Object> strategy = new ConcurrentHashMap<>();
    public final Map<String, Object> account = new ConcurrentHashMap<>();

    private final AtomicInteger nextUid = new AtomicInteger(10001);
    private final SecureRandom random = new SecureRandom();

    Store(JSONObject data) {
        this.data = data;
    }

    /** A new account with a fresh uid, tjId and raw token; the caller fills in the rest. */
    public Account newAccount() {
        Account a = new Account();
        a.uid = String.valueOf(nextUid.getAndIncrement());
        a.tjId = "TJ" + a.uid;
        a.token = newToken();
        accounts.put(a.uid, a);
        return a;
    }

    public String newToken() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        return hex(b);
    }

    public Account account(String uid) {
        return uid == null ? null : accounts.get(uid);
    }

    public Account findByLoginname(String loginname) {
        for (Account a : accounts.values()) {
            if (!a.tourist && loginname != null && loginname.equals(a.loginname)) return a;
        }
        return null;
    }

    /** true when md5Token == md5Token(uid, raw token of uid). */
    public boolean tokenValid(String uid, String md5Token) {
        Account a = account(uid);
        return a != null && a.token != null && md5Token != null && md5Token.equals(md5Token(uid, a.token));
    }

    /** The app's StringUtils.getMD5Token: MD5 of the UTF-8 text uid + token, 32 lowercase hex digits. */
    public static String md5Token(String uid, String rawToken) {
        return md5(uid + rawToken);
    }

    public static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Settings area (SettingRoutes): "subscribe" by uid, "feedback" list, "images" by name, "orders" list. */
    public final Map<String, Object> settings = new ConcurrentHashMap<>();

    /** Operator: answers feedback id with text (shown in the app's feedback detail); false if there is none. */
    public boolean answerFeedback(String id, String text) {
        return SettingRoutes.answer(this, id, text);
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }
}
