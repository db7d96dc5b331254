// Stand-in for the app's backend server: routes of area Account — accounts, login, verification codes, user info, collections.
// Also plays WeChat's web API (sns/oauth2/access_token, sns/userinfo) that the app reaches through
// TianjiURLCreator.WX_API_URL: the codes are the ones the WeChat SDK stand-in hands the app.
// Operator: vcode(store, phone) (also printed) gives the last verification code sent to a phone.
// Collections of a user live in store.news "collections": Map<uid, List<JSONObject>>, newest first, each
// the app's posted addCollection "news" JSON plus "time" (NewsRoutes adds them; addCollection() here too).
package server;

import static server.TianjiServer.status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AccountRoutes {

    private static final int PAGE_SIZE = 10;
    private static final Random RANDOM = new Random();

    private AccountRoutes() {
    }

    public static void register(TianjiServer s) {
        seed(s);
        // loginType "tourist": a device account (bind = the device's earlier uid, kept when it is a tourist);
        // loginType "tianji": phone + password of a registered account.
        s.route("mobile/loginnew", r -> {
            Store store = r.store();
            Store.Account a;
            if ("tourist".equals(r.param("loginType"))) {
                a = store.account(r.param("bind"));
                if (a == null || !a.tourist) {
                    a = store.newAccount();
                    a.tourist = true;
                    a.loginType = "tourist";
                    a.userName = "游客" + a.uid;
                }
                a.token = store.newToken();
            } else {
                a = store.findByLoginname(r.param("loginname"));
                if (a == null || !a.password.equals(r.param("password"))) {
                    return status("false", "用户名或密码错误");
                }
                a.token = store.newToken();
            }
            return loginResult(a);
        });
        // third-party login: one account per (loginType, puid), made at its first login
        s.route("mobile/plogin", r -> {
            String type = r.param("loginType"), puid = r.param("puid");
            if (isEmpty(type) || isEmpty(puid) || isEmpty(r.param("ptoken"))) {
                return status("false", "第三方登录信息不全");
            }
            Store store = r.store();
            Map<String, String> byPuid = map(store, "plogin");
            Store.Account a = store.account(byPuid.get(type + ":" + puid));
            if (a == null) {
                a = store.newAccount();
                a.loginType = type;
                byPuid.put(type + ":" + puid, a.uid);
            }
            a.userName = r.param("pname");
            a.headUrl = r.param("pheadUrl");
            a.token = store.newToken();
            return loginResult(a);
        });
        // type "register": the phone must be new; "repw": it must be registered
        s.route("mobile/getVcode", r -> {
            String phone = r.param("loginName"), type = r.param("type");
            boolean known = r.store().findByLoginname(phone) != null;
            if ("register".equals(type) && known) {
                return status("false", "该手机号已注册");
            }
            if ("repw".equals(type) && !known) {
                return status("false", "该手机号未注册");
            }
            if (!"register".equals(type) && !"repw".equals(type)) {
                return status("false", "参数错误");
            }
            String vToken = r.store().newToken();
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            map(r.store(), "vcodes").put(vToken, type + ":" + phone + ":" + code);
            map(r.store(), "lastVcode").put(phone, code);
            System.out.println("[server] 验证码 " + phone + " (" + type + "): " + code);
            Map<String, Object> m = status("true", "验证码已发送");
            m.put("vToken", vToken);
            return m;
        });
        s.route("mobile/register/V3.1", r -> {
            String phone = r.param("loginname");
            if (!useVcode(r, "register", phone)) {
                return status("false", "验证码错误");
            }
            if (r.store().findByLoginname(phone) != null) {
                return status("false", "该手机号已注册");
            }
            Store.Account a = r.store().newAccount();
            a.loginType = "tianji";
            a.loginname = phone;
            a.password = r.param("password");
            a.userName = r.param("username");
            return status("true", "注册成功");
        });
        s.route("mobile/findPassword", r -> {
            String phone = r.param("loginName");
            Store.Account a = r.store().findByLoginname(phone);
            if (a == null || !useVcode(r, "repw", phone)) {
                return status("false", "验证码错误");
            }
            a.password = r.param("newPass");
            return status("true", "密码已重置，请登录");
        });
        s.route("mobile/tianji/getCollectionList", r -> {
            String uid = r.checkToken(r.segment(0));
            List<JSONObject> all = collections(r.store(), uid);
            int page = Math.max(1, Integer.parseInt(r.param("pageNum", "1")));
            List<JSONObject> rows = new ArrayList<>();
            for (int i = (page - 1) * PAGE_SIZE; i < all.size() && rows.size() < PAGE_SIZE; i++) {
                rows.add(all.get(i));
            }
            Map<String, Object> m = status("true", "");
            m.put("result", rows);
            return m;
        });
        s.route("mobile/tianji/delCollection", r -> {
            String uid = r.checkToken(r.segment(0));
            List<JSONObject> list = collections(r.store(), uid);
            boolean removed = false;
            for (Object o : JSON.parseArray(r.param("ids", "[]"))) {
                String nid = ((JSONObject) o).getString("id");
                for (JSONObject c : list) {
                    if (nid != null && (nid.equals(c.getString("nid")) || nid.equals(c.getString("id")))) {
                        removed |= list.remove(c);
                    }
                }
            }
            return removed ? status("true", "删除成功") : status("false", "收藏不存在");
        });
        // the web copy of an older collected article: url + uid + "&appType=..."
        s.route("wap/collection/detail.do", r -> {
            JSONObject c = collection(r.store(), r.param("nid"));
            if (c == null) {
                return new TianjiServer.Raw(404, "no such collection".getBytes(StandardCharsets.UTF_8), "text/plain");
            }
            String html = "<html><body><h1>" + c.get("title") + "</h1><p>" + c.get("source") + "</p></body></html>";
            return TianjiServer.Raw.of(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        });
        // WeChat web API: code "<WeChat account>_<random>" (single use) -> token; token -> user info
        s.route("sns/oauth2/access_token", r -> {
            String code = r.param("code", "");
            int cut = code.indexOf('_');
            // Only checks that appid and secret are present and that secret is not the text
            // "null", unlike WeChat, which rejects an appid and secret that don't belong to a
            // registered app.
            if (isEmpty(r.param("appid")) || isEmpty(r.param("secret")) || "null".equals(r.param("secret"))) {
                return TianjiServer.Raw.json(wxError(40125, "invalid appsecret"));
            }
            // Here a code fails only when it is already used, and the openid is the part before
            // the first underscore, unlike WeChat, whose codes also expire and whose openids are
            // issued by WeChat itself.
            if (cut <= 0 || map(r.store(), "wxCodes").putIfAbsent(code, code) != null) {
                return TianjiServer.Raw.json(wxError(40029, "invalid code"));
            }
            String token = r.store().newToken();
            map(r.store(), "wxTokens").put(token, code.substring(0, cut));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("access_token", token);
            // expires_in is reported, but the token kept in wxTokens here never lapses and no
            // refresh_token is returned, unlike WeChat, which returns a refresh_token and expires
            // the access token.
            m.put("expires_in", 7200);
            m.put("openid", code.substring(0, cut));
            m.put("scope", "snsapi_userinfo");
            return TianjiServer.Raw.json(m);
        });
        s.route("sns/userinfo", r -> {
            String openid = map(r.store(), "wxTokens").get(r.param("access_token", ""));
            if (openid == null || !openid.equals(r.param("openid"))) {
                return TianjiServer.Raw.json(wxError(40001, "invalid credential"));
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("openid", openid);
            // The profile here is made up from the openid: a nickname from its last four
            // characters, an empty headimgurl, a unionid of "u" plus the openid, and no sex,
            // province, city or country fields, unlike WeChat, which returns the user's own
            // profile.
            m.put("nickname", "微信用户" + openid.substring(openid.length() - 4));
            m.put("headimgurl", "");
            m.put("unionid", "u" + openid);
            return TianjiServer.Raw.json(m);
        });
    }

    /** The last verification code sent to phone, or null. */
    public static String vcode(Store store, String phone) {
        return map(store, "lastVcode").get(phone);
    }

    /** The collections of uid, newest first (store.news "collections"). */
    public static List<JSONObject> collections(Store store, String uid) {
        return all(store).computeIfAbsent(String.valueOf(uid), k -> new CopyOnWriteArrayList<>());
    }

    /** A collected item with this nid, whoever collected it, or null. */
    public static JSONObject collection(Store store, String nid) {
        for (List<JSONObject> list : all(store).values()) {
            for (JSONObject c : list) {
                if (nid != null && nid.equals(c.getString("nid"))) return c;
            }
        }
        return null;
    }

    /** Every user's collections by uid. */
    @SuppressWarnings("unchecked")
    private static Map<String, List<JSONObject>> all(Store store) {
        return (Map<String, List<JSONObject>>)
                store.news.computeIfAbsent("collections", k -> new ConcurrentHashMap<String, List<JSONObject>>());
    }

    /** Adds item (the app's addCollection "news" object) to uid's collections, first, replacing the same nid. */
    public static void addCollection(Store store, String uid, Map<String, Object> item) {
        List<JSONObject> list = collections(store, uid);
        for (JSONObject c : list) {
            if (String.valueOf(c.get("nid")).equals(String.valueOf(item.get("nid")))) {
                list.remove(c);
            }
        }
        JSONObject m = new JSONObject(new LinkedHashMap<>(item));
        m.putIfAbsent("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        list.add(0, m);
    }

    /** data.json "account": users (phone, plain password, name) with their collections. */
    private static void seed(TianjiServer s) {
        JSONObject data = s.store.data.getJSONObject("account");
        JSONArray users = data == null ? null : data.getJSONArray("users");
        if (users == null) {
            return;
        }
        for (Object o : users) {
            JSONObject u = (JSONObject) o;
            Store.Account a = s.store.newAccount();
            a.loginType = "tianji";
            a.loginname = u.getString("loginname");
            a.password = Store.md5(u.getString("password"));
            a.userName = u.getString("userName");
            JSONArray items = u.getJSONArray("collections");
            for (int i = items == null ? -1 : items.size() - 1; i >= 0; i--) {
                JSONObject c = items.getJSONObject(i);
                for (String k : new String[] {"url", "detailUrl", "shareUrl"}) {
                    String v = c.getString(k);
                    if (v != null && !v.startsWith("http")) {
                        c.put(k, s.url() + v);
                    }
                }
                addCollection(s.store, a.uid, c);
            }
        }
    }

    /** Consumes the code of vToken when it was issued for this type and phone and matches vCode. */
    private static boolean useVcode(Request r, String type, String phone) {
        String issued = map(r.store(), "vcodes").get(r.param("vToken", ""));
        if (issued == null || !issued.equals(type + ":" + phone + ":" + r.param("vCode"))) {
            return false;
        }
        map(r.store(), "vcodes").remove(r.param("vToken"));
        return true;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> map(Store store, String key) {
        return (Map<String, String>) store.account.computeIfAbsent(key, k -> new ConcurrentHashMap<String, String>());
    }

    private static Map<String, Object> wxError(int code, String msg) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errcode", code);
        m.put("errmsg", msg);
        return m;
    }

    private static boolean isEmpty(String v) {
        return v == null || v.trim().isEmpty();
    }

    static Map<String, Object> loginResult(Store.Account a) {
        Map<String, Object> m = status("true", "登录成功");
        m.put("uid", a.uid);
        m.put("token", a.token);
        m.put("tjId", a.tjId);
        m.put("userName", a.userName);
        m.put("isIMEI", String.valueOf(a.tourist));
        return m;
    }
}
