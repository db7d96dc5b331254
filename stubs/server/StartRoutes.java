// Stand-in for the app's backend server: routes of area Start — start, shell and background (ads, app info, statistics, device token).
// State in store.start (a test or operator may change it): "ad" (the android start ad: aid, imgUrl, url, title,
// content, duration ms; remove it for no ad), "androidVersion" (code, name, about, forceUpdate, size,
// downloadFileName), "appConfig", "stock", "detailDefault", "gameCenterOpen", "feed_back"; "devicetokens"
// (uid -> device token) and the statistics posts that arrived, each a list of their parameters under
// "appStart", "timeOnPage", "adShow" and "adStay".
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class StartRoutes {

    private StartRoutes() {
    }

    public static void register(TianjiServer s) {
        Map<String, Object> st = s.store.start;
        JSONObject data = s.store.data.getJSONObject("start");
        for (String k : data.keySet()) {
            st.put(k, JSON.parseObject(JSON.toJSONString(data.get(k)), Object.class));
        }
        st.put("devicetokens", new ConcurrentHashMap<String, String>());
        for (String k : new String[]{"appStart", "timeOnPage", "adShow", "adStay"}) {
            st.put(k, Collections.synchronizedList(new ArrayList<Map<String, String>>()));
            s.route("mobile/statistics/" + k, r -> {
                Map<String, String> got = new LinkedHashMap<>(r.params);
                got.put("uid", r.checkToken());
                list(st, k).add(got);
                return TianjiServer.status("true", "");
            });
        }

        // mobile/ad/appstart/<version>/<uid>?token=..&clientFrom=..
        s.route("mobile/ad/appstart", r -> {
            r.checkToken();
            Object ad = st.get("ad");
            if (ad == null) {
                return TianjiServer.status("false", "暂无广告");
            }
            Map<String, Object> android = new LinkedHashMap<>(map(ad));
            android.put("imgUrl", abs(s, android.get("imgUrl")));
            android.put("url", abs(s, android.get("url")));
            Map<String, Object> m = TianjiServer.status("true", "");
            m.put("result", Collections.singletonMap("android", android));
            return m;
        });
        // the ad's picture and page: mobile/ad/image/<aid>, mobile/ad/page/<aid>
        s.route("mobile/ad/image", r -> TianjiServer.Raw.of(png(), "image/png"));
        s.route("mobile/ad/page", r -> {
            Map<String, Object> ad = st.get("ad") == null ? Collections.emptyMap() : map(st.get("ad"));
            return TianjiServer.Raw.of(("<html><body><h3>" + ad.get("title") + "</h3><p>" + ad.get("content")
                    + "</p></body></html>").getBytes("UTF-8"), "text/html; charset=UTF-8");
        });

        // mobile/support/appInfo/<versionName>?uid=..&appType=..
        s.route("mobile/support/appInfo", r -> {
            Map<String, Object> v = new LinkedHashMap<>(map(st.get("androidVersion")));
            v.put("download", s.url() + "files/" + v.get("downloadFileName"));
            Map<String, Object> stock = new LinkedHashMap<>(map(st.get("stock")));
            stock.put("stockAddress", s.url() + "files/stocks.txt");
            Map<String, Object> push = new LinkedHashMap<>();
            push.put("ip", "127.0.0.1");
            push.put("port", String.valueOf(s.port()));
            Map<String, Object> feedBack = new LinkedHashMap<>(map(st.get("feed_back")));
            feedBack.put("imgUrl", abs(s, feedBack.get("imgUrl")));
            feedBack.put("h5Url", abs(s, feedBack.get("h5Url")));
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("androidVersion", v);
            result.put("stock", stock);
            result.put("appConfig", st.get("appConfig"));
            result.put("giisoPush", push);
            result.put("detailDefault", st.get("detailDefault"));
            result.put("gameCenterOpen", st.get("gameCenterOpen"));
            result.put("feed_back", feedBack);
            Map<String, Object> m = TianjiServer.status("true", "");
            m.put("result", result);
            return m;
        });

        // mobile/support/devicetoken/<uid>?token=..  devicetoken, source, appType
        s.route("mobile/support/devicetoken", r -> {
            String uid = r.checkToken();
            String token = r.param("devicetoken");
            if (token == null || token.isEmpty()) {
                return TianjiServer.status("false", "devicetoken为空");
            }
            @SuppressWarnings("unchecked")
            Map<String, String> tokens = (Map<String, String>) st.get("devicetokens");
            tokens.put(uid, token);
            return TianjiServer.status("true", "");
        });
    }

    /** The statistics posts of a kind ("appStart", "timeOnPage", "adShow", "adStay") that arrived. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> list(Map<String, Object> start, String kind) {
        return (List<Map<String, String>>) start.get(kind);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        return o == null ? Collections.emptyMap() : (Map<String, Object>) o;
    }

    /** A path given relative to the server (e.g. "mobile/ad/image/1") made absolute. */
    private static Object abs(TianjiServer s, Object v) {
        String text = v == null ? "" : v.toString();
        return text.isEmpty() || text.startsWith("http") ? text : s.url() + text;
    }

    /** A plain placeholder picture for the start ad. */
    private static byte[] png() throws Exception {
        BufferedImage img = new BufferedImage(480, 800, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x2B6CB0));
        g.fillRect(0, 0, 480, 800);
        g.setColor(Color.WHITE);
        g.fillRect(60, 300, 360, 200);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
