// Stand-in for the app's backend server: routes of area Start — start, shell and background (ads, app info, statistics, device token).
package server;

public final class StartRoutes {

    private StartRoutes() {
    }

    public static void register(TianjiServer s) {
    }
}
