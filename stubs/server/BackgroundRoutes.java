// Stand-in for the app's backend server: routes of the background jobs — push host login (the TCP side is
// PushHost), update file, stock list, crash log. The stock list is store.start "stocks" (data.json
// start.stocks: code, codeName, name); the update file's size is the one the app info declares beside its
// downloadFileName; downloads and crash logs are kept in the lists below.
package server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class BackgroundRoutes {

    /** The query parameters of each update-file download, in order. */
    public static final List<Map<String, String>> downloads = new CopyOnWriteArrayList<>();
    /** Each crash log received: version and content. */
    public static final List<Map<String, String>> crashLogs = new CopyOnWriteArrayList<>();

    private BackgroundRoutes() {
    }

    public static void register(TianjiServer s) {
        // The push host's login: the app's uid (SUid) is its push uid; the TCP host is on this machine.
        s.route("mpa/app_login", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            String suid = r.param("SUid", "");
            if (!suid.matches("\\d{1,9}")) {
                m.put("status", "0");
                return TianjiServer.Raw.json(m);
            }
            m.put("status", "1");
            m.put("IP", "127.0.0.1");
            m.put("Port", PushHost.port());
            m.put("Uid", Integer.parseInt(suid));
            return TianjiServer.Raw.json(m);
        });
        // files/stocks.txt: the stock list as "code codeName name" lines; files/<name>: the update
        // file the app info names, of the size it declares.
        s.route("files", r -> {
            String name = r.segment(0);
            if ("stocks.txt".equals(name)) {
                StringBuilder sb = new StringBuilder();
                Object stocks = r.store().start.getOrDefault("stocks", r.store().data.getJSONObject("start").get("stocks"));
                for (Object o : (List<?>) stocks) {
                    Map<?, ?> st = (Map<?, ?>) o;
                    sb.append(st.get("code")).append(' ').append(st.get("codeName")).append(' ').append(st.get("name")).append('\n');
                }
                return TianjiServer.Raw.text(sb.toString());
            }
            String size = declaredSize(r.store().start, name);
            if (size == null) size = declaredSize(r.store().data.get("start"), name);
            if (size == null) return new TianjiServer.Raw(404, new byte[0], "text/plain");
            downloads.add(r.params);
            byte[] file = new byte[Integer.parseInt(size)];
            for (int i = 0; i < file.length; i++) file[i] = (byte) (i * 31 + name.hashCode());
            return TianjiServer.Raw.of(file, "application/vnd.android.package-archive");
        });
        s.route("mobile/support/appLog", r -> {
            Map<String, String> log = new LinkedHashMap<>();
            log.put("version", r.segment(0));
            log.put("content", r.param("content"));
            crashLogs.add(log);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("status", "true");
            return m;
        });
    }

    /** The size declared beside downloadFileName == name anywhere in the app-info data. */
    private static String declaredSize(Object node, String name) {
        if (node instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) node;
            if (name != null && name.equals(String.valueOf(m.get("downloadFileName"))) && m.get("size") != null) {
                return String.valueOf(m.get("size"));
            }
            for (Object v : m.values()) {
                String size = declaredSize(v, name);
                if (size != null) return size;
            }
        } else if (node instanceof List) {
            for (Object v : (List<?>) node) {
                String size = declaredSize(v, name);
                if (size != null) return size;
            }
        }
        return null;
    }
}
