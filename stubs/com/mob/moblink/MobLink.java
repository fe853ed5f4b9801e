// Stand-in for MobLink: no link server here, so no scene is ever restored; keeps the listener.
package com.mob.moblink;

public class MobLink {
    private static RestoreSceneListener restoreSceneListener;

    public static void setRestoreSceneListener(RestoreSceneListener listener) {
        restoreSceneListener = listener;
    }

    public static RestoreSceneListener getRestoreSceneListener() {
        return restoreSceneListener;
    }
}
