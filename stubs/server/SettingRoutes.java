// Stand-in for the app's backend server: routes of settings, feedback, messages and pay.
package server;

public final class SettingRoutes {

    private SettingRoutes() {
    }

    public static void register(TianjiServer s) {
    }
}
