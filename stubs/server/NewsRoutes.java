// Stand-in for the app's backend server: routes of area News — news reading (hot news, details, comments, likes, spread paths).
package server;

public final class NewsRoutes {

    private NewsRoutes() {
    }

    public static void register(TianjiServer s) {
    }
}
