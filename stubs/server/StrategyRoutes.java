// Stand-in for the app's backend server: routes of area Strategy — themes, strategies, stocks and the index.
package server;

public final class StrategyRoutes {

    private StrategyRoutes() {
    }

    public static void register(TianjiServer s) {
    }
}
