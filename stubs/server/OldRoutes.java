// Stand-in for the app's backend server: routes that only the older screens call.
package server;

public final class OldRoutes {

    private OldRoutes() {
    }

    public static void register(TianjiServer s) {
    }
}
