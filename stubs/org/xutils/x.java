// Stand-in for xUtils3 org.xutils.x: app context, debug flag, default hostname verifier, and the view injector.
package org.xutils;

import android.app.Application;

import javax.net.ssl.HostnameVerifier;

import org.xutils.view.ViewInjectorImpl;

/**
 * Keeps the app, debug flag and hostname verifier; unlike xUtils3's x, this stub has no task(),
 * http(), image() or db().
 */
public final class x {

    private x() {
    }

    public static boolean isDebug() {
        return Ext.debug;
    }

    public static Application app() {
        return Ext.app;
    }

    public static ViewInjector view() {
        return ViewInjectorImpl.INSTANCE;
    }

    public static class Ext {
        private static Application app;
        private static boolean debug;
        private static HostnameVerifier hostnameVerifier;

        private Ext() {
        }

        public static void init(Application app) {
            Ext.app = app;
        }

        public static void setDebug(boolean debug) {
            Ext.debug = debug;
        }

        public static void setDefaultHostnameVerifier(HostnameVerifier hostnameVerifier) {
            Ext.hostnameVerifier = hostnameVerifier;
        }

        public static HostnameVerifier getDefaultHostnameVerifier() {
            return hostnameVerifier;
        }
    }
}
