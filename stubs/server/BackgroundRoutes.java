// Stand-in for the app's backend server: routes of the background jobs — push host, update file, stock list.
package server;

public final class BackgroundRoutes {

    private BackgroundRoutes() {
    }

    public static void register(TianjiServer s) {
    }
}
