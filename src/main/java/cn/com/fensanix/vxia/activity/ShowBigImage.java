/*
 * Full-screen viewer for one picture. A local Uri extra takes priority. Otherwise a non-empty
 * remotepath is fetched on a background thread and the result is set on the main thread, with a
 * toast when nothing could be fetched or decoded. With neither extra the image stays empty.
 * Tapping the image closes the screen.
 */
package cn.com.fensanix.vxia.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows one picture full size: a local file passed as the Uri extra "uri", or, while the local
 * full-size file is absent, the remote "remotepath" fetched over HTTP. A tap closes it.
 */
public class ShowBigImage extends Activity {

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_big_image_screen);
        imageView = (ImageView) findViewById(R.id.showbigimage_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Uri uri = getIntent().getParcelableExtra("uri");
        final String remotepath = getIntent().getStringExtra("remotepath");
        if (uri != null) {
            imageView.setImageURI(uri);
        } else if (StringUtil.isNotNull(remotepath)) {
            // Network access is not allowed on the main thread, so each open starts its own worker
            // thread for the download.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = download(remotepath);
                    // Views may only be changed on the UI thread, so the result is posted back
                    // there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            } else {
                                ToastUtil.showLengthLong("图片加载失败");
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Returns null on any exception, such as a malformed URL, a timeout or an HTTP error status
     * from getInputStream. It also returns null when BitmapFactory cannot decode the bytes. The
     * stream is closed in the inner finally and the connection is released in the outer one,
     * whichever way the method ends.
     */
    private static Bitmap download(String path) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(path).openConnection();
            // Each limit is 10 seconds, so a stalled server ends in the failure toast instead of
            // an endless wait.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
