// Stand-in for the zxing Android sample's CameraManager: no camera here; the preview frames are a still image a test hands in (setFrame / setFrameFile).
package com.zxing.android.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

public class CameraManager {
    /** Delay before the next frame is handed over, like a camera's frame interval. */
    private static final long FRAME_INTERVAL_MS = 200L;
    private static volatile Bitmap frame;

    private final Context context;
    private boolean open;
    private boolean previewing;

    public CameraManager(Context context) {
        this.context = context;
    }

    /** What the camera sees from now on; null for nothing. */
    public static void setFrame(Bitmap bitmap) {
        frame = bitmap;
    }

    public static void setFrameFile(String path) {
        frame = path == null ? null : BitmapFactory.decodeFile(path);
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        open = true;
    }

    public void closeDriver() {
        stopPreview();
        open = false;
    }

    public boolean isOpen() {
        return open;
    }

    public void startPreview() {
        if (open) previewing = true;
    }

    public void stopPreview() {
        previewing = false;
    }

    /** Sends the next frame (a Bitmap in msg.obj, null when nothing is in view) to the handler. */
    public void requestPreviewFrame(Handler handler, int message) {
        if (handler != null && previewing) {
            handler.sendMessageDelayed(handler.obtainMessage(message, frame), FRAME_INTERVAL_MS);
        }
    }

    /** The square in the middle of the screen where codes are looked for. */
    public Rect getFramingRect() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int side = Math.min(dm.widthPixels, dm.heightPixels) * 5 / 8;
        int left = (dm.widthPixels - side) / 2;
        int top = (dm.heightPixels - side) / 3;
        return new Rect(left, top, left + side, top + side);
    }
}
