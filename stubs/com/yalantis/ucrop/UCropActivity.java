// Stand-in for Yalantis uCrop's UCropActivity: no crop UI; crops the centre of the image to the asked aspect ratio, writes it as JPEG to the output Uri and answers RESULT_OK (the image unchanged if it cannot be read).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        Uri input = in.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri output = in.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        float ax = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f);
        float ay = in.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f);
        Uri result = input;
        try (InputStream is = getContentResolver().openInputStream(input)) {
            Bitmap source = BitmapFactory.decodeStream(is);
            if (source != null && output != null) {
                int w = source.getWidth();
                int h = source.getHeight();
                if (ax > 0 && ay > 0) {
                    if (w * ay > h * ax) w = Math.round(h * ax / ay);
                    else h = Math.round(w * ay / ax);
                }
                Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2, w, h);
                try (OutputStream os = getContentResolver().openOutputStream(output)) {
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
                result = output;
            }
        } catch (Exception e) {
            result = input;
        }
        setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, result));
        finish();
    }
}
