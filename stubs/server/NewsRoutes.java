// Stand-in for the app's backend server: routes of area News — news reading (hot news, details, comments, likes,
// collecting, spread paths, live rooms). Starting content is data.json's "news" key; what users do is kept in
// store.news: "collections" (kept through AccountRoutes, which lists and deletes them), "likes" Map<newsId,
// Set<uid>>, "comments" Map<newsId, List<JSONObject>>, "commentUps" Map<cid, Set<uid>>, "deleted" Map<uid,
// Map<newsId, reason>>.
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NewsRoutes {

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private NewsRoutes() {
    }

    public static void register(TianjiServer s) {
        // GET channels/{v}/{uid}
        route(s, "mobile/hotnews/channels", r -> {
            r.checkToken(r.segment(1));
            return ok("result", data(r).getJSONArray("channels"));
        });
        // GET news/{v}/{uid}/{channel}/{op}/{tid}: op "1" = newer than tid (pinned items too), "2" = older than tid
        route(s, "mobile/hotnews/news", r -> {
            String uid = r.checkToken(r.segment(1));
            String code = r.segment(2);
            long tid = Long.parseLong(r.segment(4));
            boolean more = "2".equals(r.segment(3));
            List<JSONObject> pinned = new ArrayList<>(), rest = new ArrayList<>();
            for (JSONObject it : visible(r, uid, code, null)) {
                long t = it.getLongValue("tid");
                if (t == 0 && !more) pinned.add(it);
                else if (t != 0 && (more ? t < tid : t > tid)) rest.add(it);
            }
            rest.sort((a, b) -> Long.compare(b.getLongValue("tid"), a.getLongValue("tid")));
            pinned.addAll(rest.subList(0, Math.min(rest.size(), pageSize(r))));
            return hotNews(r, uid, code, pinned, !more);
        });
        // GET focusnews/{v}/{uid}/{page} and citynews/{city}/{v}/{uid}/{page}
        route(s, "mobile/hotnews/focusnews", r -> {
            String uid = r.checkToken(r.segment(1));
            return hotNews(r, uid, "jjiao", page(r, visible(r, uid, "jjiao", null), r.segment(2)), true);
        });
        route(s, "mobile/hotnews/citynews", r -> {
            String uid = r.checkToken(r.segment(2));
            return hotNews(r, uid, "city", page(r, visible(r, uid, "city", r.segment(0)), r.segment(3)), true);
        });
        // GET videonews/{v}/{uid}/{page}
        route(s, "mobile/hotnews/videonews", r -> {
            String uid = r.checkToken(r.segment(1));
            List<Object> list = new ArrayList<>();
            for (JSONObject it : page(r, visible(r, uid, "sping", null), r.segment(2))) {
                JSONObject m = entity(r, uid, "sping", it);
                m.put("reportCount", it.getIntValue("reportCount"));
                m.put("allowEnv", "all");
                list.add(m);
            }
            return ok("result", list);
        });
        // POST newsId (no user): the article for a push or a link
        route(s, "mobile/tianji/getDetails", r -> {
            JSONObject it = item(r, r.param("newsId"));
            return it == null ? status("false", "新闻不存在") : ok("news", entity(r, null, it.getString("channel"), it));
        });
        // POST {uid, token, nid, ...}: all comments of an article
        route(s, "mobile/comment/getNewsComment", r -> {
            String uid = r.checkToken();
            List<Object> list = new ArrayList<>();
            for (JSONObject c : comments(r, r.param("nid"))) {
                JSONObject m = new JSONObject(new LinkedHashMap<>());
                Set<String> ups = set(r, "commentUps", c.getString("cid"));
                m.put("cid", c.getString("cid"));
                m.put("comment", c.getString("comment"));
                m.put("cTime", c.getString("cTime"));
                m.put("ups", String.valueOf(c.getIntValue("ups") + ups.size()));
                m.put("isUp", String.valueOf(ups.contains(uid)));
                m.put("user", JSON.parseObject("{}").fluentPut("name", c.getString("name")).fluentPut("image", r.server.abs(c.getString("image"))));
                list.add(m);
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("totalCount", String.valueOf(list.size()));
            result.put("comments", list);
            return ok("result", result);
        });
        route(s, "mobile/comment/add", r -> {
            String uid = r.checkToken();
            String content = r.param("content", "").trim();
            if (content.isEmpty() || item(r, r.param("nid")) == null) {
                return status("false", "评论失败");
            }
            Store.Account a = r.store().account(uid);
            JSONObject c = new JSONObject(new LinkedHashMap<>());
            c.put("cid", "c" + uid + "_" + System.nanoTime());
            c.put("name", a.userName != null ? a.userName : a.loginname);
            c.put("image", a.headUrl != null ? a.headUrl : "wap/img/u.png");
            c.put("comment", content);
            c.put("cTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            c.put("ups", 0);
            comments(r, r.param("nid")).add(0, c);
            return status("true", "发布成功");
        });
        route(s, "mobile/comment/upDown", r -> {
            String uid = r.checkToken();
            if (!"up".equals(r.param("updown")) || !set(r, "commentUps", r.param("cid")).add(uid)) {
                return status("false", "您已经赞过");
            }
            return status("true", "");
        });
        // POST {id}: likes and comment count
        route(s, "mobile/tianji/news/extInfo", r -> {
            r.checkToken();
            JSONObject it = item(r, r.param("id"));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ups", (it == null ? 0 : it.getIntValue("ups")) + set(r, "likes", r.param("id")).size());
            m.put("comments", String.valueOf(it == null ? 0 : comments(r, r.param("id")).size()));
            return ok("result", m);
        });
        // POST {newsId, opType}: "1" likes, anything else takes the like back
        route(s, "mobile/tianji/goodNews", r -> {
            String uid = r.checkToken();
            Set<String> likes = set(r, "likes", r.param("newsId"));
            if ("1".equals(r.param("opType")) ? !likes.add(uid) : !likes.remove(uid)) {
                return status("false", "您已经赞过");
            }
            return status("true", "");
        });
        // POST {newsId, chanel, reason}: not interested; the item is left out of this user's lists
        route(s, "mobile/tianji/newsDelete", r -> {
            String uid = r.checkToken();
            if (held(r, r.param("newsId")) == null) return status("false", "新闻不存在");
            map(r, "deleted", uid).put(r.param("newsId"), r.param("reason"));
            return status("true", "");
        });
        // POST getNewsSet/{uid} {newsId}
        route(s, "mobile/tianji/getNewsSet", r -> {
            r.checkToken();
            JSONArray nodes = data(r).getJSONObject("spread").getJSONArray(r.param("newsId"));
            if (nodes == null) return status("false", "暂无传播路径");
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < nodes.size(); i++) {
                JSONObject n = (JSONObject) nodes.getJSONObject(i).clone();
                n.put("url", r.server.abs(n.getString("url")));
                n.put("logoImage", r.server.abs(n.getString("logoImage")));
                list.add(n);
            }
            return ok("result", list);
        });
        // POST addCollection/{uid} {news: JSON} (delCollection and the list are AccountRoutes')
        route(s, "mobile/tianji/addCollection", r -> {
            String uid = r.checkToken();
            JSONObject n = JSON.parseObject(r.param("news", "{}"));
            if (n.getString("id") == null || n.getString("id").isEmpty()) return status("false", "参数错误");
            n.put("collected", "true");
            AccountRoutes.addCollection(r.store(), uid, n);
            return status("true", "收藏成功");
        });
        // GET tv/list/{v}/{uid}/{topicId}/{page}: the live rooms of a topic
        route(s, "mobile/topic/tv/list", r -> {
            String uid = r.checkToken(r.segment(1));
            JSONArray rooms = data(r).getJSONObject("tv").getJSONArray(r.segment(2));
            List<JSONObject> all = new ArrayList<>();
            for (int i = 0; rooms != null && i < rooms.size(); i++) all.add(rooms.getJSONObject(i));
            List<Object> list = new ArrayList<>();
            for (JSONObject room : page(r, all, r.segment(3))) {
                JSONObject m = (JSONObject) room.clone();
                String id = m.getString("id");
                m.put("bannerUrl", r.server.abs(m.getString("bannerUrl")));
                m.put("roomUrl", r.server.url() + "wap/news/live?id=" + id);
                m.put("shareUrl", r.server.url() + "wap/news/share?id=" + id + "&version=&uid=");
                m.put("collected", String.valueOf(collected(r, uid, id)));
                m.put("goodNews", String.valueOf(set(r, "likes", id).contains(uid)));
                list.add(m);
            }
            return ok("result", list);
        });
        // The pages the app loads in its web views, and the pictures.
        route(s, "wap/news", r -> {
            JSONObject it = held(r, r.param("id"));
            if (it == null) it = AccountRoutes.collection(r.store(), r.param("id")); // one a user collected
            String title = it == null ? "直播间 " + r.param("id") : it.getString("title");
            return TianjiServer.Raw.of(("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                    + title + "</h1><p>" + (it == null ? "" : it.getString("source")) + "</p></body></html>")
                    .getBytes(StandardCharsets.UTF_8), "text/html; charset=UTF-8");
        });
        route(s, "wap/img", r -> TianjiServer.Raw.of(PNG, "image/png"));
    }

    private static void route(TianjiServer s, String prefix, TianjiServer.Handler h) {
        s.route(prefix, r -> {
            synchronized (NewsRoutes.class) {
                return h.handle(r);
            }
        });
    }

    private static JSONObject data(Request r) {
        return r.store().data.getJSONObject("news");
    }

    private static int pageSize(Request r) {
        return data(r).getIntValue("pageSize");
    }

    static JSONObject item(Request r, String id) {
        JSONArray items = data(r).getJSONArray("items");
        for (int i = 0; i < items.size(); i++) {
            if (items.getJSONObject(i).getString("id").equals(id)) return items.getJSONObject(i);
        }
        return null;
    }

    /** The news item with this id that the stand-in holds: a hot item, or a theme's news or video. */
    private static JSONObject held(Request r, String id) {
        JSONObject it = item(r, id);
        if (it != null) return it;
        for (JSONObject n : StrategyRoutes.themeNews(r)) {
            if (n.getString("id").equals(id)) return n;
        }
        return null;
    }

    /** The channel's items (of the city, if given) that this user did not mark as not interesting. */
    private static List<JSONObject> visible(Request r, String uid, String channel, String city) {
        Map<String, Object> deleted = map(r, "deleted", uid);
        List<JSONObject> list = new ArrayList<>();
        JSONArray items = data(r).getJSONArray("items");
        for (int i = 0; i < items.size(); i++) {
            JSONObject it = items.getJSONObject(i);
            if (channel.equals(it.getString("channel")) && !deleted.containsKey(it.getString("id"))
                    && (city == null || city.equals(it.getString("city")))) {
                list.add(it);
            }
        }
        return list;
    }

    /** Page n (1-based) of the list. */
    private static <T> List<T> page(Request r, List<T> all, String n) {
        int size = pageSize(r), from = Math.max(0, (Integer.parseInt(n) - 1) * size);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static Map<String, Object> hotNews(Request r, String uid, String channel, List<JSONObject> items, boolean banner) {
        List<Object> news = new ArrayList<>();
        for (JSONObject it : items) news.add(entity(r, uid, channel, it));
        List<Object> banners = new ArrayList<>();
        JSONArray b = data(r).getJSONObject("banners").getJSONArray(channel);
        for (int i = 0; banner && b != null && i < b.size(); i++) {
            JSONObject e = b.getJSONObject(i), it = item(r, e.getString("id"));
            JSONObject m = it == null ? (JSONObject) e.clone() : entity(r, uid, channel, it);
            m.put("type", e.getString("type"));
            m.put("imgUrl", r.server.abs(it == null ? e.getString("imgUrl") : first(r, it)));
            m.putIfAbsent("content", it == null ? "" : it.getString("summary"));
            banners.add(m);
        }
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("newsRefreshed", String.valueOf(news.size()));
        result.put("banner", banners);
        result.put("news", news);
        return ok("result", result);
    }

    /** An item as the app reads it, with its links and this user's collected / liked state. */
    private static JSONObject entity(Request r, String uid, String channel, JSONObject it) {
        JSONObject m = new JSONObject(new LinkedHashMap<>());
        String id = it.getString("id"), url = r.server.url();
        for (String k : new String[] {"id", "tid", "type", "title", "source", "summary", "mediaType", "reportCount"}) {
            m.put(k, it.getString(k));
        }
        m.put("detailUrl", url + "wap/news/detail?id=" + id + "&from=hotNews&chanelCode=" + channel + "&version=&uid=");
        m.put("sourceURL", url + "wap/news/source?id=" + id);
        m.put("shareUrl", url + "wap/news/share?id=" + id + "&version=&uid=");
        m.put("download", "false");
        m.put("collected", String.valueOf(uid != null && collected(r, uid, id)));
        m.put("goodNews", String.valueOf(uid != null && set(r, "likes", id).contains(uid)));
        for (String k : new String[] {"imgUrls", "image", "imgs"}) {
            if (it.containsKey(k)) m.put(k, r.server.absAll(it.get(k)));
        }
        if (it.containsKey("imgUrls")) m.put("imageUrls", r.server.abs(first(r, it)));
        return m;
    }

    private static String first(Request r, JSONObject it) {
        if (it.containsKey("imgUrls")) return it.getJSONArray("imgUrls").getString(0);
        return it.containsKey("image") ? it.getJSONArray("image").getJSONObject(0).getString("simage") : "wap/img/default.png";
    }


    private static boolean collected(Request r, String uid, String id) {
        for (JSONObject c : AccountRoutes.collections(r.store(), uid)) {
            if (id.equals(c.getString("id"))) return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> comments(Request r, String nid) {
        Map<String, List<JSONObject>> all = (Map<String, List<JSONObject>>) r.store().news.computeIfAbsent("comments", k -> new HashMap<>());
        return all.computeIfAbsent(nid == null ? "" : nid, k -> {
            List<JSONObject> list = new ArrayList<>();
            JSONArray start = data(r).getJSONObject("comments").getJSONArray(k);
            for (int i = 0; start != null && i < start.size(); i++) list.add(start.getJSONObject(i));
            return list;
        });
    }

    @SuppressWarnings("unchecked")
    private static Set<String> set(Request r, String name, String key) {
        Map<String, Set<String>> all = (Map<String, Set<String>>) r.store().news.computeIfAbsent(name, k -> new HashMap<>());
        return all.computeIfAbsent(key == null ? "" : key, k -> new HashSet<>());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Request r, String name, String key) {
        Map<String, Map<String, Object>> all = (Map<String, Map<String, Object>>) r.store().news.computeIfAbsent(name, k -> new HashMap<>());
        return all.computeIfAbsent(key, k -> new HashMap<>());
    }

    private static Map<String, Object> ok(String key, Object value) {
        Map<String, Object> m = status("true", "");
        m.put(key, value);
        return m;
    }
}
