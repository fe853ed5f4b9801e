package cn.com.melvalor.baselib.glide;

/**
 * A GlideTarget for a whole resource (a Bitmap); loadBitmap calls it the same way.
 */
public abstract class ResourceTarget<T> extends GlideTarget<T> {
}
