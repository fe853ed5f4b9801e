package cn.com.fensanix.vxia;

import apistub.ApiServer;

/** Starts the stand-in servers once per test JVM and points the app at them. */
public final class Stands {
    public static ApiServer api;

    private Stands() {
    }

    public static synchronized ApiServer start() throws Exception {
        if (api == null) {
            api = ApiServer.start(0);
            System.setProperty("vxia.api.base", api.baseUrl());
        }
        return api;
    }
}
