// Stand-in for QRGen's Android QRCode: encodes text with zxing core's QRCodeWriter into a Bitmap or a PNG stream.
package net.glxn.qrgen.android;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayOutputStream;
import java.util.EnumMap;
import java.util.Map;

public class QRCode {
    private final String text;
    private final Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
    private int width = 125;
    private int height = 125;

    private QRCode(String text) {
        this.text = text;
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
    }

    public static QRCode from(String text) {
        return new QRCode(text);
    }

    public QRCode withSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public QRCode withErrorCorrection(ErrorCorrectionLevel level) {
        return withHint(EncodeHintType.ERROR_CORRECTION, level);
    }

    public QRCode withHint(EncodeHintType hintType, Object value) {
        hints.put(hintType, value);
        return this;
    }

    public Bitmap bitmap() {
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException e) {
            // QRGen throws its own QRGenerationException here; this stub throws
            // IllegalStateException.
            throw new IllegalStateException("Failed to create QR image from text", e);
        }
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    public ByteArrayOutputStream stream() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        return out;
    }
}
