package cn.com.melvalor.baselib.glide;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.transition.Transition;

/**
 * Receives an image that GlideManager.loadBitmap loaded, on the main thread. Override what is
 * needed; every callback does nothing by default.
 */
public abstract class GlideTarget<T> {

    /**
     * The image is loaded. GlideManager hands no transition, so transition is null.
     */
    public void onResourceReady(T resource, Transition<? super T> transition) {
    }

    /**
     * The image could not be loaded (bad address, network or decode failure).
     */
    public void onLoadFailed(Drawable errorDrawable) {
    }

    /**
     * The loaded image is no longer held for this target.
     */
    public void onLoadCleared(Drawable placeholder) {
    }
}
