package cn.com.melvalor.baselib.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 图片加载: loads images from http(s) URLs, content:// and android.resource:// URIs, file:// URIs
 * and plain file paths into ImageViews. Decoding runs on background threads with BitmapFactory,
 * sampled down to the requested size (or the view's, or the screen's), and the result is set on
 * the main thread. Decoded bitmaps are kept in a memory cache. The placeholder shows while
 * loading and the error image when the address is empty or loading fails (0 means none). When a
 * recycled view is given a new address before the old one finishes, only the newest is shown.
 */
public class GlideManager {
    public static final Companion Companion = new Companion();

    /**
     * Applies to both connecting and reading, so a stalled download ends after 15 s.
     */
    private static final int TIMEOUT_MS = 15000;

    private static GlideManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most three decodes run at once; daemon threads do not keep the process alive.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "GlideManager");
            t.setDaemon(true);
            return t;
        }
    });
    /**
     * Capacity in bytes, since sizeOf counts each bitmap's bytes: an eighth of the heap, capped at
     * 32 MiB (a 128 MiB heap gives 16 MiB).
     */
    private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
            (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32L * 1024 * 1024)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    /** The last address asked for each view. */
    private final Map<ImageView, String> pending = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    /**
     * Set once, from the first non-null context; later contexts are ignored.
     */
    private Context appContext;

    public static final class Companion {
        private Companion() {
        }

        /**
         * Creates the single instance under the class lock on first use.
         */
        public GlideManager getInstance() {
            synchronized (GlideManager.class) {
                if (instance == null) {
                    instance = new GlideManager();
                }
                return instance;
            }
        }

        public GlideManager get() {
            return getInstance();
        }
    }

    public void loadImage(String url, ImageView imageView, int placeholder, int error) {
        into(null, url, imageView, placeholder, error, 0, 0, false);
    }

    public void loadImage(String url, ImageView imageView) {
        into(null, url, imageView, 0, 0, 0, 0, false);
    }

    /**
     * Loads at width x height pixels.
     */
    public void loadImage(Context context, String url, ImageView imageView, int placeholder, int error, int width, int height) {
        into(context, url, imageView, placeholder, error, width, height, false);
    }

    public void loadResizedImage(Context context, String url, ImageView imageView, int placeholder, int error, int width, int height) {
        into(context, url, imageView, placeholder, error, width, height, false);
    }

    public void loadSizedImage(Context context, String url, ImageView imageView, int placeholder, int error, int width, int height) {
        into(context, url, imageView, placeholder, error, width, height, false);
    }

    public void load(String url, ImageView imageView) {
        into(null, url, imageView, 0, 0, 0, 0, false);
    }

    public void load(String url, ImageView imageView, int placeholder, int error) {
        into(null, url, imageView, placeholder, error, 0, 0, false);
    }

    public void loadImageWithDefault(String url, ImageView imageView, int placeholder, int error) {
        into(null, url, imageView, placeholder, error, 0, 0, false);
    }

    public void loadWithPlaceholder(String url, ImageView imageView, int placeholder, int error) {
        into(null, url, imageView, placeholder, error, 0, 0, false);
    }

    public void loadWithCallback(String url, ImageView imageView, int placeholder, int error) {
        into(null, url, imageView, placeholder, error, 0, 0, false);
    }

    /**
     * 头像: cropped to a circle.
     */
    public void loadHeadImg(String url, ImageView imageView, int placeholder, int error) {
        // Cached under a separate key from the square image of the same address.
        into(null, url, imageView, placeholder, error, 0, 0, true);
    }

    /**
     * A GIF shows its first frame.
     */
    public void loadGifIv(String url, ImageView imageView) {
        into(null, url, imageView, 0, 0, 0, 0, false);
    }

    /**
     * Loads the full image and hands it to target on the main thread: onResourceReady with the
     * bitmap, or onLoadFailed.
     */
    public void loadBitmap(final String url, final GlideTarget<Bitmap> target) {
        if (target == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = TextUtils.isEmpty(url) ? null : decode(url, 0, 0);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            target.onResourceReady(bitmap, null);
                        } else {
                            target.onLoadFailed(null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Loads on the calling thread (not the main thread); null when it cannot be loaded.
     */
    public Bitmap loadBitmapSync(Context context, String url) {
        remember(context);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return decode(url, 0, 0);
    }

    private void remember(Context context) {
        // The application context is kept when there is one, so the singleton holds that instead
        // of the context given.
        if (context != null && appContext == null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    private void into(Context context, final String url, final ImageView imageView, int placeholder, final int error,
                      int width, int height, final boolean circle) {
        if (imageView == null) {
            return;
        }
        remember(context != null ? context : imageView.getContext());
        if (TextUtils.isEmpty(url)) {
            // Clearing the view's request makes any load still running for its old address be
            // dropped when it finishes.
            pending.remove(imageView);
            // The error image wins over the placeholder for an empty address.
            if (error != 0) {
                imageView.setImageResource(error);
            } else if (placeholder != 0) {
                imageView.setImageResource(placeholder);
            }
            return;
        }
        // A view not yet laid out reports 0, which decode turns into the screen size.
        if (width <= 0 || height <= 0) {
            width = imageView.getWidth();
            height = imageView.getHeight();
        }
        final int reqWidth = width;
        final int reqHeight = height;
        // Size and shape are part of the key, e.g. "a.png#200x200#circle", so each variant is
        // cached on its own.
        final String key = url + "#" + reqWidth + "x" + reqHeight + (circle ? "#circle" : "");
        // Recorded before the cache check, so any older load for this view is dropped even when
        // the cache answers.
        pending.put(imageView, key);
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            // A cache hit is set at once, with no placeholder shown.
            imageView.setImageBitmap(cached);
            return;
        }
        if (placeholder != 0) {
            imageView.setImageResource(placeholder);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = decode(url, reqWidth, reqHeight);
                if (bitmap != null && circle) {
                    // Cropped before caching, so the cache holds the finished circle.
                    bitmap = toCircle(bitmap);
                }
                if (bitmap != null) {
                    memoryCache.put(key, bitmap);
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Another address was asked for this view meanwhile; this result is stale
                        // and skipped.
                        if (!key.equals(pending.get(imageView))) {
                            return;
                        }
                        pending.remove(imageView);
                        if (result != null) {
                            imageView.setImageBitmap(result);
                        } else if (error != 0) {
                            imageView.setImageResource(error);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads and decodes, sampled so both sides stay at least the requested size (the screen size
     * when none is given). Null on any failure.
     */
    private Bitmap decode(String url, int reqWidth, int reqHeight) {
        byte[] data;
        try {
            // Any read error, such as a missing file or a refused connection, counts as no image.
            data = read(url);
        } catch (Exception e) {
            return null;
        }
        if (data == null || data.length == 0) {
            return null;
        }
        if (reqWidth <= 0 || reqHeight <= 0) {
            DisplayMetrics dm = appContext != null ? appContext.getResources().getDisplayMetrics() : null;
            // Without a context the sizes fall back to 1080 x 1920.
            reqWidth = dm != null && dm.widthPixels > 0 ? dm.widthPixels : 1080;
            reqHeight = dm != null && dm.heightPixels > 0 ? dm.heightPixels : 1920;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the image size, without decoding pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        if (options.outWidth > 0 && options.outHeight > 0) {
            // Doubles the sample while both sides still reach the request: 4000 x 3000 asked at
            // 800 x 600 gives sample 4 and decodes at 1000 x 750.
            while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        // Fresh options, so the second pass decodes pixels instead of only reading the bounds.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private byte[] read(String url) throws IOException {
        InputStream in;
        HttpURLConnection connection = null;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            // Any status outside 2xx counts as no image.
            if (connection.getResponseCode() / 100 != 2) {
                connection.disconnect();
                return null;
            }
            in = connection.getInputStream();
        } else if (url.startsWith("content://") || url.startsWith("android.resource://")) {
            // Resolving these addresses needs a context, so without one it gives up.
            if (appContext == null) {
                return null;
            }
            in = appContext.getContentResolver().openInputStream(Uri.parse(url));
        } else {
            String path = url.startsWith("file://") ? Uri.parse(url).getPath() : url;
            in = new FileInputStream(new File(path));
        }
        if (in == null) {
            return null;
        }
        try {
            // The whole body is held in memory so decode can read the bytes twice, once for the
            // size and once for the pixels.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed, and any connection dropped, even when reading fails.
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The centre square of the bitmap, cut to a circle.
     */
    private static Bitmap toCircle(Bitmap source) {
        // The side of the largest centred square, e.g. 300 x 200 gives 200.
        int size = Math.min(source.getWidth(), source.getHeight());
        if (size <= 0) {
            return source;
        }
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        android.graphics.Matrix matrix = new android.graphics.Matrix();
        // Moves the source so its centred square lines up with the output: 300 x 200 shifts left
        // by 50 and not vertically.
        matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        float r = size / 2f;
        // Only the circle is painted, so the corners of the ARGB_8888 output stay transparent.
        canvas.drawCircle(r, r, r, paint);
        return output;
    }
}
