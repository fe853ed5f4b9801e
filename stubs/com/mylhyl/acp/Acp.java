// Stand-in for Acp (com.mylhyl:acp) Acp: answers a request as the OS holds each permission (Context.checkSelfPermission), with no dialog.
package com.mylhyl.acp;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public final class Acp {
    private final Context context;

    private Acp(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Acp getInstance(Context context) {
        return new Acp(context);
    }

    /**
     * The user is never prompted, so any permission not already held goes straight to onDenied.
     * Acp asks the user first.
     */
    public void request(AcpOptions options, AcpListener listener) {
        List<String> denied = new ArrayList<>();
        for (String permission : options.getPermissions()) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied);
        }
    }
}
