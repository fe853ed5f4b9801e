package cn.com.fensanix.vxia.todo;

import android.app.Activity;


import java.util.function.BooleanSupplier;

import cn.com.fensanix.vxia.Stands;

import static org.robolectric.Shadows.shadowOf;

/** What the device does beside the app: runs the services the app starts, while waiting. */
final class Devices {
    private Devices() {
    }

    static void runStartedServices() {
        Stands.runServices();
    }

    /** Signs in and lets the login finish its work: the screen it goes on to (the main screen) is taken off the queue. */
    static Activity signIn(String phone, String pwd) throws Exception {
        Activity login = Stands.signIn(phone, pwd);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        while (shadowOf(login).getNextStartedActivityForResult() != null) ;
        return login;
    }

    static void waitFor(BooleanSupplier condition) {
        Stands.waitFor(() -> {
            runStartedServices();
            return condition.getAsBoolean();
        });
    }
}
