/*
 * Reads the display's pixel width and height from a Context's display metrics, returning 0 when
 * the context is null or the lookup throws. The properties take their context from AppContext on
 * every read, and one shared instance is created lazily under a lock by getInstance.
 */
package cn.com.melvalor.baselib.utils

import android.content.Context
import app.AppContext

/**
 * 屏幕工具类
 */
class ScreenUtils {
    /**
     * No value is cached: each read goes back to the current resources' display metrics.
     */
    val screenWidth: Int
        get() = getScreenWidth(AppContext.getContext())
    val screenHeight: Int
        get() = getScreenHeight(AppContext.getContext())

    fun getScreenWidth(mContext: Context?): Int {
        var width = 0
        if (mContext != null) {
            try {
                val dm = mContext.resources.displayMetrics
                width = dm.widthPixels
            } catch (ignored: Exception) {
            }
        }
        return width
    }

    fun getScreenHeight(mContext: Context?): Int {
        var height = 0
        if (mContext != null) {
            try {
                val dm = mContext.resources.displayMetrics
                height = dm.heightPixels
            } catch (ignored: Exception) {
            }
        }
        return height
    }

    companion object {
        private val instance: Lazy<ScreenUtils> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ScreenUtils() }

        fun getInstance(): ScreenUtils {
            return instance.value
        }
    }
}
