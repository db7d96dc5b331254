// Stand-in for the app's backend server: routes of settings, feedback, messages and pay.
// Push subscription by user; feedback pictures, texts, record and detail (an operator answers with
// Store.answerFeedback); the about, agreement, message and survey web pages (plain HTML); game orders
// (mobile/orderNew/buildOrder, reached through TianjiURLCreator.GAME_SERVER_URL). Starting content:
// data.json "settings".
package server;

import static server.TianjiServer.status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public final class SettingRoutes {

    private SettingRoutes() {
    }

    public static void register(TianjiServer s) {
        // subscribe/{uid}/{notify}/{duration}/{interval}?token=&appType=
        s.route("mobile/support/subscribe", r -> {
            String uid = r.checkToken(r.segment(0));
            if (r.segments.size() != 4) {
                return status("false", "参数错误");
            }
            JSONObject sub = new JSONObject(true);
            sub.put("notify", r.segment(1));
            sub.put("duration", r.segment(2));
            sub.put("interval", r.segment(3));
            sub.put("appType", r.param("appType"));
            map(r.store(), "subscribe").put(uid, sub);
            return status("true", "设置成功");
        });

        s.route("mobile/support/imageupload", r -> {
            r.checkToken(r.segment(0));
            byte[] image;
            try {
                image = Base64.getMimeDecoder().decode(r.param("image", ""));
            } catch (IllegalArgumentException e) {
                image = new byte[0];
            }
            if (image.length == 0) {
                return status("false", "图片为空");
            }
            String name = nextId(r.store()) + ".jpg";
            map(r.store(), "images").put(name, image);
            Map<String, Object> m = status("true", "上传成功");
            m.put("img_path", r.server.url() + "mobile/support/feedbackimg/" + name);
            return m;
        });

        s.route("mobile/support/feedbackimg", r -> {
            Object image = map(r.store(), "images").get(String.valueOf(r.segment(0)));
            return image == null ? new TianjiServer.Raw(404, new byte[0], "text/plain")
                    : TianjiServer.Raw.of((byte[]) image, "image/jpeg");
        });

        s.route("mobile/support/feedback", r -> {
            String uid = r.checkToken(r.segment(0));
            String proposal = r.param("proposal", "");
            if (proposal.trim().isEmpty()) {
                return status("false", "反馈内容不能为空");
            }
            JSONArray images = JSON.parseArray(r.param("image", "[]"));
            JSONObject f = new JSONObject(true);
            f.put("id", String.valueOf(nextId(r.store())));
            f.put("uid", uid);
            f.put("content", proposal);
            f.put("postTime", now());
            f.put("updateTime", f.getString("postTime"));
            f.put("image", images == null ? new JSONArray() : images);
            feedback(r.store()).add(0, f);
            return status("true", "反馈成功");
        });

        s.route("mobile/support/getfeedback", r -> {
            String uid = r.checkToken(r.segment(0));
            List<Object> list = new ArrayList<>();
            for (JSONObject f : feedback(r.store())) {
                if (uid.equals(f.getString("uid"))) {
                    JSONObject row = new JSONObject(true);
                    for (String k : new String[] {"id", "content", "postTime", "back", "updateTime"}) {
                        row.put(k, f.get(k));
                    }
                    list.add(row);
                }
            }
            Map<String, Object> m = status("true", "");
            m.put("fedback", list);
            return m;
        });

        s.route("mobile/support/getfeedbackdetail", r -> {
            String uid = r.checkToken(r.segment(0));
            for (JSONObject f : feedback(r.store())) {
                if (f.getString("id").equals(r.param("fid")) && uid.equals(f.getString("uid"))) {
                    JSONObject d = new JSONObject(true);
                    for (String k : new String[] {"content", "postTime", "updateTime", "back", "image"}) {
                        d.put(k, f.get(k));
                    }
                    d.put("userImage", r.store().account(uid).headUrl);
                    Map<String, Object> m = status("true", "");
                    m.put("fedback", d);
                    return m;
                }
            }
            return status("false", "反馈不存在");
        });

        s.route("wap/about.do", r -> page(r, "关于", r.store().data.getJSONObject("settings").getString("about")));
        s.route("wap/agreement.do", r -> page(r, "用户协议",
                r.store().data.getJSONObject("settings").getString("agreement")));
        s.route("wap/msg/index.do", r -> messages(r, true));
        s.route("wap/msg/share.do", r -> messages(r, false));

        // The feedback survey (Version.result.feed_back.h5Url): a form; a POST keeps the answers.
        s.route("wap/survey.do", r -> {
            JSONArray questions = r.store().data.getJSONObject("settings").getJSONArray("survey");
            if ("POST".equals(r.method)) {
                JSONObject answers = new JSONObject(true);
                for (int i = 0; i < questions.size(); i++) {
                    answers.put(questions.getString(i), r.param("q" + i, ""));
                }
                list(r.store(), "survey").add(answers);
                return page(r, "问卷调查", "<p>感谢参与！</p>");
            }
            StringBuilder b = new StringBuilder("<form method=\"post\" action=\"survey.do\">");
            for (int i = 0; i < questions.size(); i++) {
                b.append("<p>").append(esc(questions.getString(i))).append("</p><input name=\"q").append(i)
                        .append("\"/>");
            }
            return page(r, "问卷调查", b.append("<button type=\"submit\">提交</button></form>").toString());
        });

        // Game orders: the token is the raw token, URL-encoded (TianjiURLCreator.payUrl).
        s.route("mobile/orderNew/buildOrder", r -> {
            Store.Account a = r.store().account(r.segment(0));
            if (a == null || a.token == null || !a.token.equals(r.param("token"))) {
                return status("-1", "登录已失效，请重新登录");
            }
            JSONObject game = null;
            for (Object o : r.store().data.getJSONObject("settings").getJSONArray("games")) {
                if (((JSONObject) o).getString("gid").equals(r.param("gid"))) {
                    game = (JSONObject) o;
                }
            }
            int amount;
            try {
                amount = Integer.parseInt(r.param("amount", ""));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            String chl = r.param("chlId", "");
            if (game == null || amount <= 0) {
                return status("1001", "订单参数错误");
            }
            if (!chl.equals("1002") && !chl.equals("1004")) {
                return status("1002", "不支持的支付渠道");
            }
            String oid = "O" + nextId(r.store());
            String total = String.format("%d.%02d", amount / 100, amount % 100);
            String payinfo;
            if (chl.equals("1002")) {
                payinfo = "partner=\"tianji\"&out_trade_no=\"" + oid + "\"&subject=\"" + game.getString("name")
                        + "\"&total_fee=\"" + total + "\"";
            } else {
                JSONObject wx = new JSONObject(true);
                wx.put("partnerid", "tianji");
                wx.put("prepayid", "wx" + oid);
                wx.put("package", "Sign=WXPay");
                wx.put("noncestr", Long.toHexString(System.nanoTime()));
                wx.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                wx.put("sign", Store.md5(oid + total));
                payinfo = wx.toJSONString();
            }
            JSONObject order = new JSONObject(true);
            order.put("oid", oid);
            order.put("uid", a.uid);
            order.put("gid", game.getString("gid"));
            order.put("guid", r.param("guid"));
            order.put("serialNumber", r.param("serialNumber"));
            order.put("chlId", chl);
            order.put("amount", amount);
            order.put("paid", false);
            list(r.store(), "orders").add(order);
            JSONObject data = new JSONObject(true);
            data.put("total", total);
            data.put("oid", oid);
            data.put("payinfo", payinfo);
            data.put("pid", game.getString("gid"));
            data.put("partenerId", "tianji");
            Map<String, Object> m = status("1000", "下单成功");
            m.put("data", data);
            return m;
        });
    }

    /** Operator: sets the answer of feedback id (see Store.answerFeedback). */
    static boolean answer(Store store, String id, String text) {
        for (JSONObject f : feedback(store)) {
            if (f.getString("id").equals(id)) {
                f.put("back", text);
                f.put("updateTime", now());
                return true;
            }
        }
        return false;
    }

    /** The message centre: the activities of data.json, and a login button for a guest. */
    private static Object messages(Request r, boolean user) {
        StringBuilder b = new StringBuilder();
        if (user) {
            Store.Account a = r.store().tokenValid(r.param("uid"), r.param("token"))
                    ? r.store().account(r.param("uid")) : null;
            if (a == null || a.tourist) {
                b.append("<p><button onclick=\"JSInterface.login()\">登录后参加活动</button></p>");
            } else {
                b.append("<p>").append(esc(a.userName)).append("，欢迎参加活动</p>");
            }
        }
        for (Object o : r.store().data.getJSONObject("settings").getJSONArray("messages")) {
            JSONObject m = (JSONObject) o;
            b.append("<h3>").append(esc(m.getString("title"))).append("</h3><p>")
                    .append(esc(m.getString("content"))).append("</p>");
        }
        return page(r, "活动中心", b.toString());
    }

    private static TianjiServer.Raw page(Request r, String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>";
        return TianjiServer.Raw.of(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static int nextId(Store store) {
        return ((AtomicInteger) store.settings.computeIfAbsent("nextId", k -> new AtomicInteger(1)))
                .getAndIncrement();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Store store, String key) {
        return (Map<String, Object>) store.settings.computeIfAbsent(key, k -> new ConcurrentHashMap<>());
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> list(Store store, String key) {
        return (List<JSONObject>) store.settings.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
    }

    private static List<JSONObject> feedback(Store store) {
        return list(store, "feedback");
    }
}
