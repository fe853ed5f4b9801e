package cn.com.fensanix.vxia.todo;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import cn.com.fensanix.vxia.Stands;

import static org.robolectric.Shadows.shadowOf;

/** What the device does beside the app: runs the services the app starts, while waiting. */
final class Devices {
    private static int startId;

    private Devices() {
    }

    static void runStartedServices() {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> c = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(c, i).create().startCommand(0, ++startId);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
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
