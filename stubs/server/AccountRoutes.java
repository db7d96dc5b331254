// Stand-in for the app's backend server: routes of area Account — accounts, login, verification codes, collections, feedback, push settings, pay.
package server;

public final class AccountRoutes {

    private AccountRoutes() {
    }

    public static void register(TianjiServer s) {
    }
}
