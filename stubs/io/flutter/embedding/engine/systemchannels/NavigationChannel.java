// Stand-in for Flutter's NavigationChannel: with no Dart routes, popping the route pops the host page (as the Dart side's SystemNavigator.pop does at its root route).
package io.flutter.embedding.engine.systemchannels;

public class NavigationChannel {
    private Runnable systemNavigatorPop;

    public void setSystemNavigatorPop(Runnable systemNavigatorPop) {
        this.systemNavigatorPop = systemNavigatorPop;
    }

    public void popRoute() {
        if (systemNavigatorPop != null) systemNavigatorPop.run();
    }
}
