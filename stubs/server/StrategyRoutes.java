// Stand-in for the app's backend server: routes of area Strategy — themes, strategies, stocks and the index.
// Starting content is data.json's "strategy" key (channels, themes with their news and videos, ads, news
// sources); follows, strategies and push switches are kept per user in store.strategy. The live rooms of a
// "zbo" theme (mobile/topic/tv/list) are NewsRoutes'.
package server;

import static server.TianjiServer.status;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class StrategyRoutes {

    /** Themes in a list page and news in a timeline or search page. */
    static final int THEME_PAGE = 4, NEWS_PAGE = 3;

    private static final AtomicInteger nextId = new AtomicInteger(5001);

    private StrategyRoutes() {
    }

    public static void register(TianjiServer s) {
        s.route("mobile/topic/channels", r -> {
            r.checkToken();
            return ok("result", data(r).getJSONArray("channels"));
        });
        // list/{v}/{uid}/{channel}/{page}: the channel's themes page by page; page 1 also brings the banner
        // and the channel's list ads. "rmtj" is the recommendation: every theme, most followed first.
        s.route("mobile/topic/list", r -> {
            String uid = r.checkToken(r.segment(1)), channel = r.segment(2);
            int page = Integer.parseInt(r.segment(3));
            List<JSONObject> themes = new ArrayList<>();
            for (JSONObject t : themes(r)) {
                if ("rmtj".equals(channel) || t.getJSONArray("channels").contains(channel)) themes.add(t);
            }
            if ("rmtj".equals(channel)) themes.sort((a, b) -> focusCount(r, b) - focusCount(r, a));
            List<Object> topics = new ArrayList<>(), banner = new ArrayList<>();
            for (JSONObject t : page(themes, page, THEME_PAGE)) topics.add(theme(r, t, uid));
            if (page == 1) {
                for (JSONObject t : themes) if (t.getBooleanValue("banner")) banner.add(theme(r, t, uid));
                for (Object o : data(r).getJSONArray("ads")) {
                    JSONObject ad = (JSONObject) o;
                    if (!ad.getString("channel").equals(channel)) continue;
                    Map<String, Object> m = new LinkedHashMap<>(ad);
                    m.put("type", "ad");
                    m.put("imgUrl", r.server.abs(ad.getString("imgUrl")));
                    m.put("url", r.server.abs(ad.getString("url")));
                    m.put("isFocus", "false");
                    if ("banner".equals(ad.getString("at"))) banner.add(0, m);
                    else topics.add(Math.min(2, topics.size()), m);
                }
            }
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("topics", topics);
            result.put("banner", banner);
            return ok("result", result);
        });
        // Themes whose title holds the keyword come first (acs), then those whose summary or news hold it.
        s.route("mobile/topic/list/search", r -> {
            String uid = r.checkToken(r.segment(1)), kw = r.param("keyword", "").trim();
            if (kw.isEmpty()) return status("false", "请输入关键词");
            List<Object> acs = new ArrayList<>(), result = new ArrayList<>();
            for (JSONObject t : themes(r)) {
                if (t.getString("title").contains(kw)) acs.add(theme(r, t, uid));
                else if (t.getString("summary").contains(kw) || !search(items(t, "news"), kw, null).isEmpty())
                    result.add(theme(r, t, uid));
            }
            Map<String, Object> m = ok("acs", acs);
            m.put("result", result);
            return m;
        });
        s.route("mobile/topic/dofocus", r -> focus(r, true));
        s.route("mobile/topic/stopfocus", r -> focus(r, false));
        // news/{v}/{uid}/{tid}/{op}/{tsid}: op 1 (refresh) gives the pinned items and the newest page when
        // anything is newer than tsid (always on the first load, tsid 0); op 2 (more) the page below tsid.
        s.route("mobile/topic/news", r -> {
            String uid = r.checkToken(r.segment(1));
            JSONObject t = themeById(r, r.segment(2));
            if (t == null) return status("false", "主题不存在");
            boolean video = "7".equals(r.param("mediaType")), first = "yes".equals(r.param("first"));
            long tsid = Long.parseLong(r.segment(4));
            if (first) counter(r, "access", t.getString("id")).incrementAndGet();
            Map<String, Object> m = ok("result", timeline(r, uid, t, video ? "videos" : "news", r.segment(3), tsid));
            if (first && !video) m.put("result2", timeline(r, uid, t, "videos", "1", 0));
            return m;
        });
        // The user's strategies of one genre; "zhuti" also lists the followed themes (genre "topic").
        s.route("mobile/tianji/strategy/list", r -> {
            String uid = r.checkToken(r.segment(1)), genre = r.param("genre", "zhuti");
            List<Object> list = new ArrayList<>();
            for (JSONObject st : strategies(r, uid)) {
                if (st.getString("genre").equals(genre)) list.add(strategy(r, st, news(r, st.getString("strategyName"), null)));
            }
            if ("zhuti".equals(genre)) {
                for (Map.Entry<String, String> f : follows(r, uid).entrySet()) {
                    JSONObject t = themeById(r, f.getKey());
                    JSONObject st = new JSONObject(true);
                    st.put("strategyId", t.getString("id"));
                    st.put("strategyName", t.getString("title"));
                    st.put("genre", "topic");
                    st.put("push", f.getValue());
                    Map<String, Object> m = strategy(r, st, items(t, "news"));
                    m.put("topicType", t.getString("topicType"));
                    m.put("focusCount", String.valueOf(focusCount(r, t)));
                    m.put("accessCount", String.valueOf(accessCount(r, t)));
                    m.put("channel", t.getJSONArray("channels").getString(0));
                    m.put("image", image(r, t.getString("image")));
                    m.put("hotchannel", t.get("hotchannel"));
                    list.add(m);
                }
            }
            return ok("result", list);
        });
        // genre "gupiao" is a stock (strategyName = its code), anything else a keyword ("zhuti").
        s.route("mobile/tianji/newsStrategy/add", r -> {
            String uid = r.checkToken(), name = r.param("strategyName", "").trim();
            String genre = "gupiao".equals(r.param("genre")) ? "gupiao" : "zhuti";
            if (name.isEmpty()) return status("false", "关键词不能为空");
            for (JSONObject st : strategies(r, uid)) {
                if (st.getString("strategyName").equals(name) && st.getString("genre").equals(genre)) {
                    Map<String, Object> m = status("false", "已经追踪过了");
                    m.put("code", "3");
                    return m;
                }
            }
            JSONObject st = new JSONObject(true);
            st.put("strategyId", String.valueOf(nextId.getAndIncrement()));
            st.put("strategyName", name);
            st.put("genre", genre);
            st.put("push", "on");
            strategies(r, uid).add(st);
            return ok("infor", strategy(r, st, news(r, name, null)));
        });
        s.route("mobile/tianji/newsStrategy/delete", r -> {
            String uid = r.checkToken();
            List<String> ids = List.of(r.param("strategyIds", "").split(","));
            boolean removed = strategies(r, uid).removeIf(st -> ids.contains(st.getString("strategyId")));
            return removed ? ok(null, null) : status("false", "策略不存在");
        });
        s.route("mobile/tianji/newsStrategy/pushSwitch", r -> {
            String uid = r.checkToken(), id = r.param("id"), op = r.param("op");
            if (!"on".equals(op) && !"off".equals(op)) return status("false", "参数错误");
            if ("topic".equals(r.param("genre"))) {
                if (follows(r, uid).replace(id, op) == null) return status("false", "未关注该主题");
                return ok(null, null);
            }
            for (JSONObject st : strategies(r, uid)) {
                if (st.getString("strategyId").equals(id)) {
                    st.put("push", op);
                    return ok(null, null);
                }
            }
            return status("false", "策略不存在");
        });
        s.route("mobile/tianji/strategy/view", r -> {
            String uid = r.checkToken();
            String kw = "gupiao".equals(r.param("genre")) ? r.param("strategyName") : r.param("name");
            return ok("result", newsPage(r, uid, kw, r.param("mediaType"), r.param("pageNum")));
        });
        // A strategy's news page: of a followed strategy, else found by search (NewsModel.getNewsList). A stock
        // strategy's news are those naming its stock (see stock).
        s.route("mobile/tianji/getStrategyHistoryNews", r -> {
            String uid = r.checkToken(r.segment(0));
            String kw = "gupiao".equals(r.param("genre")) ? stock(r, uid) : r.param("keyword");
            return ok("news", newsPage(r, uid, kw, r.param("mediaType"), r.param("pageNum")));
        });
        s.route("mobile/tianji/searchNews/search", r -> {
            String uid = r.checkToken();
            String kw = "gupiao".equals(r.param("genre")) ? stock(r, uid) : r.param("keyword");
            return ok("news", newsPage(r, uid, kw, r.param("mediaType"), r.param("pageNum")));
        });
        // The index of a theme (genre "topic") or of one of the user's strategies, from the news found for
        // it: reports per day over the last 7 days, the share of each media kind, and reports per source.
        s.route("mobile/tianji/keyword/analysis", r -> {
            String uid = r.checkToken(), id = r.param("strategyId", "");
            List<JSONObject> found = null;
            if ("topic".equals(r.param("genre"))) {
                JSONObject t = themeById(r, id);
                if (t != null) found = items(t, "news");
                if (t != null) found.addAll(items(t, "videos"));
            } else {
                for (JSONObject st : strategies(r, uid)) {
                    if (st.getString("strategyId").equals(id)) found = news(r, st.getString("strategyName"), null);
                }
            }
            if (found == null || found.isEmpty()) return status("false", "暂无指数数据");
            return ok("result", index(r, found));
        });
    }

    /**
     * The stock a stock strategy names: the code of the user's strategy that strategyId names (followed here or
     * through OldRoutes), else the name part of the keyword ("name    code", or the code alone).
     */
    @SuppressWarnings("unchecked")
    private static String stock(Request r, String uid) {
        List<Map<String, Object>> all = new ArrayList<>(strategies(r, uid));
        all.addAll(((Map<String, List<Map<String, Object>>>) r.store().data.getJSONObject("old").get(OldRoutes.FOLLOWS))
                .getOrDefault(uid, List.of()));
        for (Map<String, Object> st : all) {
            if (String.valueOf(st.get("strategyId")).equals(r.param("strategyId"))) return (String) st.get("strategyName");
        }
        return r.param("keyword", "").trim().split("\\s+")[0];
    }

    private static Map<String, Object> focus(Request r, boolean follow) {
        String uid = r.checkToken();
        JSONObject t = themeById(r, r.param("tid"));
        if (t == null) return status("false", "主题不存在");
        Map<String, String> f = follows(r, uid);
        if (follow) f.putIfAbsent(t.getString("id"), "on");
        else if (f.remove(t.getString("id")) == null) return status("false", "未关注该主题");
        return ok(null, null);
    }

    private static Map<String, Object> theme(Request r, JSONObject t, String uid) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : new String[]{"id", "title", "summary", "topicType", "hotchannel"}) m.put(k, t.get(k));
        m.put("type", "topic");
        m.put("image", image(r, t.getString("image")));
        m.put("imgUrl", r.server.abs(t.getString("image")));
        m.put("isFocus", String.valueOf(follows(r, uid).containsKey(t.getString("id"))));
        m.put("focusCount", String.valueOf(focusCount(r, t)));
        m.put("accessCount", String.valueOf(accessCount(r, t)));
        m.put("shareUrl", r.server.url() + "wap/topic.do?id=" + t.getString("id"));
        List<JSONObject> news = items(t, "news");
        m.put("newsUpTime", news.isEmpty() ? "" : latest(news));
        return m;
    }

    private static Map<String, Object> strategy(Request r, JSONObject st, List<JSONObject> news) {
        Map<String, Object> m = new LinkedHashMap<>(st);
        String last = latest(news);
        int today = 0;
        for (JSONObject n : news) if (n.getString("createTime").startsWith(last.split(" ")[0])) today++;
        m.put("shareUrl", r.server.url() + "wap/sharestrategynews.do?strategyId=" + st.getString("strategyId"));
        m.put("image", image(r, "wap/img/strategy/" + st.getString("genre") + ".png"));
        m.put("channel", "");
        m.put("lastNewsTime", last);
        m.put("updateCount", "0");
        m.put("totalCount", String.valueOf(news.size()));
        m.put("todayCount", String.valueOf(today));
        return m;
    }

    /** Pinned items first (refresh only), then the page of the timeline newer (op 1) or older (op 2) than tsid. */
    private static List<Object> timeline(Request r, String uid, JSONObject t, String key, String op, long tsid) {
        List<JSONObject> top = new ArrayList<>(), rest = new ArrayList<>();
        for (JSONObject n : items(t, key)) ("top".equals(n.getString("type")) ? top : rest).add(n);
        rest.sort((a, b) -> Long.compare(b.getLongValue("tsid"), a.getLongValue("tsid")));
        List<JSONObject> out = new ArrayList<>();
        if ("2".equals(op)) {
            rest.removeIf(n -> n.getLongValue("tsid") >= tsid);
        } else if (tsid != 0 && (rest.isEmpty() || rest.get(0).getLongValue("tsid") <= tsid)) {
            rest.clear();
        } else {
            out.addAll(top);
        }
        out.addAll(page(rest, 1, NEWS_PAGE));
        List<Object> result = new ArrayList<>();
        for (JSONObject n : out) {
            JSONObject m = (JSONObject) n.clone();
            m.put("image", n.containsKey("image") ? image(r, n.getString("image")) : new JSONArray());
            fill(r, uid, m);
            result.add(m);
        }
        return result;
    }

    /** A page of the news matching the keyword, as News / StrategyPreview items. */
    private static List<Object> newsPage(Request r, String uid, String kw, String mediaType, String pageNum) {
        List<Object> result = new ArrayList<>();
        int page = pageNum == null ? 1 : Integer.parseInt(pageNum);
        for (JSONObject n : page(news(r, kw, mediaType), page, NEWS_PAGE)) {
            JSONObject m = (JSONObject) n.clone();
            m.put("date", n.getString("createTime"));
            m.put("imageUrls", n.containsKey("image") ? r.server.abs(n.getString("image")) : "");
            m.remove("image");
            fill(r, uid, m);
            result.add(m);
        }
        return result;
    }

    /** Links, pictures, counts and the user's collected state (AccountRoutes' collections) of one news item. */
    private static void fill(Request r, String uid, JSONObject m) {
        if (m.containsKey("imgs")) m.put("imgs", r.server.absAll(m.get("imgs")));
        m.put("detailUrl", r.server.url() + "wap/news/detail.do?id=" + m.getString("id") + "&from=strategyNews");
        m.put("shareUrl", r.server.url() + "wap/news/share.do?id=" + m.getString("id"));
        m.put("sourceURL", r.server.url() + "wap/news/source.do?id=" + m.getString("id"));
        boolean collected = false;
        for (JSONObject c : AccountRoutes.collections(r.store(), uid)) {
            collected |= m.getString("id").equals(c.getString("id")) || m.getString("id").equals(c.getString("nid"));
        }
        m.put("collected", String.valueOf(collected));
        m.put("goodNews", "false");
        m.put("reportCount", "1");
    }

    /** Every theme's news and videos (mediaType "7", or "101" for the rest) holding the keyword, newest first. */
    private static List<JSONObject> news(Request r, String kw, String mediaType) {
        List<JSONObject> found = search(themeNews(r), kw, mediaType);
        found.sort((a, b) -> b.getString("createTime").compareTo(a.getString("createTime")));
        return found;
    }

    /** Every theme's news and videos. */
    static List<JSONObject> themeNews(Request r) {
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject t : themes(r)) {
            all.addAll(items(t, "news"));
            all.addAll(items(t, "videos"));
        }
        return all;
    }

    private static List<JSONObject> search(List<JSONObject> items, String kw, String mediaType) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject n : items) {
            boolean video = "7".equals(n.getString("mediaType"));
            if (mediaType != null && video != "7".equals(mediaType)) continue;
            if (kw != null && !kw.isEmpty() && (n.getString("title") + n.getString("summary")).contains(kw)) found.add(n);
        }
        return found;
    }

    private static Map<String, Object> index(Request r, List<JSONObject> found) {
        Map<String, Integer> days = new TreeMap<>(), kinds = new LinkedHashMap<>(), sources = new LinkedHashMap<>();
        String last = latest(found).split(" ")[0];
        java.time.LocalDate end = java.time.LocalDate.parse(last);
        for (int i = 6; i >= 0; i--) days.put(end.minusDays(i).toString(), 0);
        for (JSONObject n : found) {
            days.computeIfPresent(n.getString("createTime").split(" ")[0], (k, v) -> v + 1);
            kinds.merge("7".equals(n.getString("mediaType")) ? "视频" : "图文", 1, Integer::sum);
            sources.merge(n.getString("source"), 1, Integer::sum);
        }
        List<Object> rank = new ArrayList<>(), kind = new ArrayList<>(), web = new ArrayList<>();
        days.forEach((d, c) -> rank.add(Map.of("time", d, "size", String.valueOf(c))));
        kinds.forEach((k, c) -> kind.add(Map.of("name", k, "size", String.valueOf(100f * c / found.size()))));
        List<Map.Entry<String, Integer>> bySize = new ArrayList<>(sources.entrySet());
        bySize.sort((a, b) -> b.getValue() - a.getValue());
        for (Map.Entry<String, Integer> e : bySize) {
            web.add(Map.of("showName", e.getKey(), "totalSize", String.valueOf(e.getValue()),
                    "logoImage", Objects.toString(r.server.abs(data(r).getJSONObject("sources").getString(e.getKey())), "")));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("hotRanking", Map.of("data", rank));
        m.put("mediaKind", Map.of("data", kind));
        m.put("newsWeb", Map.of("data", web));
        return m;
    }

    private static String latest(List<JSONObject> news) {
        String last = "";
        for (JSONObject n : news) if (n.getString("createTime").compareTo(last) > 0) last = n.getString("createTime");
        return last;
    }

    private static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.min((page - 1) * size, list.size());
        return new ArrayList<>(list.subList(Math.max(from, 0), Math.min(from + size, list.size())));
    }

    private static JSONObject data(Request r) {
        return r.store().data.getJSONObject("strategy");
    }

    private static List<JSONObject> themes(Request r) {
        return items(data(r), "themes");
    }

    private static List<JSONObject> items(JSONObject o, String key) {
        JSONArray a = o.getJSONArray(key);
        return a == null ? new ArrayList<>() : new ArrayList<>(a.toJavaList(JSONObject.class));
    }

    private static JSONObject themeById(Request r, String id) {
        for (JSONObject t : themes(r)) if (t.getString("id").equals(id)) return t;
        return null;
    }

    /** Followers from the data plus the users following now; visits from the data plus first loads. */
    private static int focusCount(Request r, JSONObject t) {
        int n = t.getIntValue("focusCount");
        for (Object f : map(r, "follows").values()) if (((Map<?, ?>) f).containsKey(t.getString("id"))) n++;
        return n;
    }

    private static int accessCount(Request r, JSONObject t) {
        return t.getIntValue("accessCount") + counter(r, "access", t.getString("id")).get();
    }

    @SuppressWarnings("unchecked")
    private static <T> Map<String, T> map(Request r, String name) {
        return (Map<String, T>) r.store().strategy.computeIfAbsent(name, k -> new ConcurrentHashMap<String, T>());
    }

    private static AtomicInteger counter(Request r, String name, String id) {
        return StrategyRoutes.<AtomicInteger>map(r, name).computeIfAbsent(id, k -> new AtomicInteger());
    }

    /** The themes a user follows, theme id → push "on"/"off", in follow order. */
    private static Map<String, String> follows(Request r, String uid) {
        return StrategyRoutes.<Map<String, String>>map(r, "follows")
                .computeIfAbsent(uid, k -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    private static List<JSONObject> strategies(Request r, String uid) {
        return StrategyRoutes.<List<JSONObject>>map(r, "strategies")
                .computeIfAbsent(uid, k -> new java.util.concurrent.CopyOnWriteArrayList<>());
    }

    private static List<Object> image(Request r, String path) {
        return List.of(Map.of("simage", r.server.abs(path)));
    }


    private static Map<String, Object> ok(String key, Object value) {
        Map<String, Object> m = status("true", "");
        if (key != null) m.put(key, value);
        return m;
    }
}
