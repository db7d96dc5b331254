// Stand-in for the app's backend server: the older form of the API that the older screens' own URL
// classes call (http/URLUtils, http/URLManager with HTTPUtils): raw tokens in the query, plain form
// values. It is served under "old/": tests point URLUtils.SERVER_URL and URLManager.SERVER_URL at
// url() + "old/". Accounts are the store's; followed keywords and device tokens are kept in the
// store's data under "old" (FOLLOWS, DEVICE_TOKENS), beside the suggested keywords.
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class OldRoutes {

    /** Followed keywords by uid, each {strategyId, strategyName, genre, source}. */
    public static final String FOLLOWS = "follows";
    /** Device tokens by uid, each {devicetoken, source}. */
    public static final String DEVICE_TOKENS = "deviceTokens";

    private OldRoutes() {
    }

    public static void register(TianjiServer s) {
        Map<String, List<Map<String, Object>>> follows = new ConcurrentHashMap<>();
        Map<String, Map<String, Object>> deviceTokens = new ConcurrentHashMap<>();
        s.store.data.getJSONObject("old").put(FOLLOWS, follows);
        s.store.data.getJSONObject("old").put(DEVICE_TOKENS, deviceTokens);
        AtomicInteger nextId = new AtomicInteger(9001);

        // Guest login of the older URLManager: a new device account each time.
        s.route("old/mobile/loginnew", r -> {
            if (!"tourist".equals(r.param("loginType"))) {
                return TianjiServer.status("false", "用户名或密码错误");
            }
            Store.Account a = r.store().newAccount();
            a.tourist = true;
            a.loginType = "tourist";
            a.userName = "游客" + a.uid;
            return AccountRoutes.loginResult(a);
        });

        // getStrategyList/0: the suggested keywords (data.json old.keywords), optionally of one genre;
        // getStrategyList/<uid>: the keywords that user follows.
        s.route("old/mobile/tianji/getStrategyList", r -> {
            String uid = r.segment(0);
            Map<String, Object> m = TianjiServer.status("true", "获取成功");
            if ("0".equals(uid)) {
                checkAnyToken(r);
                String genre = r.param("genre", "");
                JSONArray list = new JSONArray();
                for (Object o : r.store().data.getJSONObject("old").getJSONArray("keywords")) {
                    JSONObject k = (JSONObject) o;
                    if (genre.isEmpty() || genre.equals(k.getString("genre"))) {
                        list.add(k);
                    }
                }
                m.put("result", list);
            } else {
                checkToken(r, uid);
                m.put("result", follows.getOrDefault(uid, new ArrayList<>()));
            }
            return m;
        });

        // Follows a keyword (genre "gupiao" for a stock); a name already followed is refused.
        s.route("old/mobile/tianji/newsStrategy/add", r -> {
            String uid = checkToken(r, r.segment(0));
            String name = URLDecoder.decode(r.param("strategyName", ""), StandardCharsets.UTF_8).trim();
            if (name.isEmpty()) {
                return TianjiServer.status("false", "关键字不能为空");
            }
            List<Map<String, Object>> list = follows.computeIfAbsent(uid, k -> new ArrayList<>());
            synchronized (list) {
                for (Map<String, Object> f : list) {
                    if (name.equals(f.get("strategyName"))) {
                        return TianjiServer.status("false", "您已追踪该关键字");
                    }
                }
                Map<String, Object> f = new LinkedHashMap<>();
                f.put("strategyId", String.valueOf(nextId.getAndIncrement()));
                f.put("strategyName", name);
                f.put("genre", r.param("genre", ""));
                f.put("source", URLDecoder.decode(r.param("source", ""), StandardCharsets.UTF_8));
                list.add(f);
                Map<String, Object> m = TianjiServer.status("true", "添加成功");
                m.put("strategyId", f.get("strategyId"));
                return m;
            }
        });

        // Records the push registration id of a device.
        s.route("old/mobile/support/devicetoken", r -> {
            String uid = checkToken(r, r.segment(0));
            String token = r.param("devicetoken", "");
            if (token.isEmpty()) {
                return TianjiServer.status("false", "设备号为空");
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("devicetoken", token);
            d.put("source", r.param("source", ""));
            deviceTokens.put(uid, d);
            return TianjiServer.status("true", "上传成功");
        });
    }

    /** The older API sends the raw token the store gave uid at login. */
    private static String checkToken(Request r, String uid) {
        Store.Account a = r.store().account(uid);
        if (a == null || a.token == null || !a.token.equals(r.param("token"))) {
            throw new Request.TokenError("登录已失效，请重新登录");
        }
        return uid;
    }

    /** For calls without a uid: the raw token must be some account's. */
    private static void checkAnyToken(Request r) {
        String token = r.param("token");
        for (Store.Account a : r.store().accounts.values()) {
            if (a.token != null && a.token.equals(token)) {
                return;
            }
        }
        throw new Request.TokenError("登录已失效，请重新登录");
    }
}
