// Stand-in for Tencent Bugly Beta (upgrades and Tinker hot patches): no patch server here, so nothing is installed.
package com.tencent.bugly.beta;

import com.tencent.tinker.entry.DefaultApplicationLike;

public class Beta {
    public static boolean canNotifyUserRestart;

    public static void installTinker(DefaultApplicationLike applicationLike) {
    }
}
