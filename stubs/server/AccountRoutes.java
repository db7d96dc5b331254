// Stand-in for the app's backend server: routes of area Account — accounts, login, verification codes, user info, collections.
package server;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AccountRoutes {

    private AccountRoutes() {
    }

    public static void register(TianjiServer s) {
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

    static Map<String, Object> status(String status, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("message", message);
        return m;
    }
}
