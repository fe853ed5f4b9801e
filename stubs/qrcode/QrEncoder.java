// Stand-in for a QR encoder builder (one-segment "qrcode" package): size, quiet-zone margin, padding, error correction and a centred logo, encoded by QRGen's QRCode on zxing core. encode() answers null on failure.
package qrcode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import net.glxn.qrgen.android.QRCode;

public class QrEncoder {
    private final Builder b;

    private QrEncoder(Builder builder) {
        this.b = builder;
    }

    public Bitmap encode(String text) {
        try {
            int codeW = b.width - 2 * b.padding;
            int codeH = b.height - 2 * b.padding;
            Bitmap code = QRCode.from(text).withSize(codeW, codeH).withErrorCorrection(b.errorCorrection)
                    .withHint(EncodeHintType.MARGIN, b.margin).bitmap();
            Bitmap out = Bitmap.createBitmap(b.width, b.height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            canvas.drawColor(0xFFFFFFFF);
            canvas.drawBitmap(code, b.padding, b.padding, null);
            if (b.logo != null) {
                // The logo covers a fifth of the code, centred; the error correction restores what it hides.
                int lw = codeW / 5;
                int lh = codeH / 5;
                int left = (b.width - lw) / 2;
                int top = (b.height - lh) / 2;
                canvas.drawBitmap(b.logo, null, new Rect(left, top, left + lw, top + lh), null);
            }
            return out;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static class Builder {
        private int width = 400;
        private int height = 400;
        private int margin = 4;
        private int padding;
        private ErrorCorrectionLevel errorCorrection = ErrorCorrectionLevel.H;
        private Bitmap logo;

        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder height(int height) {
            this.height = height;
            return this;
        }

        public Builder margin(int margin) {
            this.margin = margin;
            return this;
        }

        public Builder padding(int padding) {
            this.padding = padding;
            return this;
        }

        public Builder errorCorrection(ErrorCorrectionLevel level) {
            this.errorCorrection = level;
            return this;
        }

        public Builder logo(Bitmap logo) {
            this.logo = logo;
            return this;
        }

        public QrEncoder build() {
            return new QrEncoder(this);
        }
    }
}
