package app

import android.app.Application
import android.content.Context
import android.content.Intent
import com.tencent.tinker.entry.DefaultApplicationLike

/**
 * Base of the application delegate (MyApp). Keeps the Application for code that has no Context at hand.
 */
open class AppContext(
    application: Application, tinkerFlags: Int, tinkerLoadVerifyFlag: Boolean,
    applicationStartElapsedTime: Long, applicationStartMillisTime: Long, tinkerResultIntent: Intent?
) : DefaultApplicationLike(
    application, tinkerFlags, tinkerLoadVerifyFlag,
    applicationStartElapsedTime, applicationStartMillisTime, tinkerResultIntent
) {

    override fun onBaseContextAttached(base: Context?) {
        super.onBaseContextAttached(base)
        // Set here, before onCreate, so static helpers built during startup already find it.
        app = getApplication()
    }

    companion object {
        private var app: Application? = null

        fun getApplication(): Application? = app

        fun getContext(): Context? = app
    }
}
