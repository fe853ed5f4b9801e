// Stand-in for the zxing Android sample's CaptureActivityHandler: pulls frames from the CameraManager, decodes them with zxing core's MultiFormatReader on a decode thread and hands a found code to the activity's handleDecode(Result, Bitmap).
package com.zxing.android.decoding;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.zxing.android.camera.CameraManager;

import java.lang.reflect.Method;
import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

public final class CaptureActivityHandler extends Handler {
    public static final int RESTART_PREVIEW = 8;
    private static final int DECODE = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;

    private final Activity activity;
    private final CameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    private boolean running = true;

    /** activity must have getCameraManager() and handleDecode(Result, Bitmap), as the zxing sample's CaptureActivity does. */
    public CaptureActivityHandler(Activity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        // The activity's methods are looked up by name, so any Activity with public
        // getCameraManager, drawViewfinder and handleDecode works, and a missing one throws
        // IllegalStateException when it is called. The zxing sample calls them directly on its
        // CaptureActivity type.
        this.cameraManager = (CameraManager) call("getCameraManager", new Class<?>[0]);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (decodeFormats != null && !decodeFormats.isEmpty()) hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        reader.setHints(hints);
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DECODE) decode((Bitmap) msg.obj);
            }
        };
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    private Object call(String name, Class<?>[] types, Object... args) {
        try {
            Method method = activity.getClass().getMethod(name, types);
            return method.invoke(activity, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(name, e);
        }
    }

    private void decode(Bitmap frame) {
        Result result = null;
        if (frame != null) {
            int w = frame.getWidth();
            int h = frame.getHeight();
            int[] pixels = new int[w * h];
            frame.getPixels(pixels, 0, w, 0, 0, w, h);
            try {
                // Decodes the whole still frame given to CameraManager. The zxing sample instead
                // decodes camera YUV preview data cropped to the framing rectangle, so a code
                // outside that square is found here but not there.
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
            } catch (ReaderException ignored) {
            } finally {
                reader.reset();
            }
        }
        if (result != null) obtainMessage(DECODE_SUCCEEDED, new Object[]{result, frame}).sendToTarget();
        else obtainMessage(DECODE_FAILED).sendToTarget();
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) return;
        switch (message.what) {
            case DECODE_SUCCEEDED:
                Object[] found = (Object[]) message.obj;
                call("handleDecode", new Class<?>[]{Result.class, Bitmap.class}, found[0], found[1]);
                break;
            case DECODE_FAILED:
                cameraManager.requestPreviewFrame(decodeHandler, DECODE);
                break;
            case RESTART_PREVIEW:
                restartPreviewAndDecode();
                break;
        }
    }

    private void restartPreviewAndDecode() {
        cameraManager.requestPreviewFrame(decodeHandler, DECODE);
        call("drawViewfinder", new Class<?>[0]);
    }

    public void quitSynchronously() {
        running = false;
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
        removeMessages(RESTART_PREVIEW);
    }
}
