// Stand-in for a QR encoder builder (one-segment "qrcode" package): error correction and a border of given width and colour, encoded by QRGen's QRCode on zxing core. encode() answers null on failure.
package qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import net.glxn.qrgen.android.QRCode;

public class QrCodeEncoder {
    private static final int SIZE = 400;
    private final Builder b;

    private QrCodeEncoder(Builder builder) {
        this.b = builder;
    }

    public Bitmap encode(String text) {
        try {
            Bitmap code = QRCode.from(text).withSize(SIZE, SIZE).withErrorCorrection(b.level).bitmap();
            int bw = b.borderWidth;
            Bitmap out = Bitmap.createBitmap(SIZE + 2 * bw, SIZE + 2 * bw, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            canvas.drawBitmap(code, bw, bw, null);
            if (bw > 0) {
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(bw);
                paint.setColor(b.borderColor);
                canvas.drawRect(bw / 2f, bw / 2f, SIZE + 1.5f * bw, SIZE + 1.5f * bw, paint);
            }
            return out;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static class Builder {
        private int borderWidth;
        private int borderColor;
        private ErrorCorrectionLevel level = ErrorCorrectionLevel.M;

        public Builder setBorderWidth(int borderWidth) {
            this.borderWidth = borderWidth;
            return this;
        }

        public Builder setBorderColor(int borderColor) {
            this.borderColor = borderColor;
            return this;
        }

        public Builder setErrorCorrectionLevel(ErrorCorrectionLevel level) {
            this.level = level;
            return this;
        }

        public QrCodeEncoder build() {
            return new QrCodeEncoder(this);
        }
    }
}
