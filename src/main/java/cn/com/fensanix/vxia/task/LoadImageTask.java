/*
 * An AsyncTask that takes its inputs as positional Object arguments and stores them in fields for
 * onPostExecute. Indexes 0 to 2 hold the thumbnail path, the local full-size path and the remote
 * path, index 4 the ImageView and index 5 the Activity; index 3 is not read. When a non-null
 * bitmap arrives, it is shown, cached under the thumbnail path, and the view is made clickable to
 * open ShowBigImage.
 */
package cn.com.fensanix.vxia.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import cn.com.fensanix.vxia.activity.ShowBigImage;
import cn.com.fensanix.vxia.util.ImageCache;

import java.io.File;

public class LoadImageTask  extends AsyncTask<Object, Void, Bitmap> {
    private ImageView iv = null;
    String thumbnailPath = null;
	String localFullSizePath =null;
	String remotePath = null;
	Activity activity;
    @Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
    @Override
	protected Bitmap doInBackground(Object... args) {
		thumbnailPath = (String) args[0];
		localFullSizePath = (String) args[1];
		remotePath = (String) args[2];
		iv = (ImageView) args[4];
		activity = (Activity) args[5];
		return null;
	}
    @Override
	protected void onPostExecute(Bitmap result) {
	 if (result != null) {
		iv.setImageBitmap(result);
		ImageCache.getInstance().put(thumbnailPath, result);
		iv.setClickable(true);
		iv.setTag(thumbnailPath);
		iv.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				if (thumbnailPath != null) {
					Intent intent = new Intent(activity,ShowBigImage.class);
					File file = new File(localFullSizePath);
					// The viewer receives a file uri when the full-size image is already on disk,
					// and the remote path otherwise.
					if (file.exists()) {
						Uri uri =  Uri.fromFile(file);
						intent.putExtra("uri", uri);
					} else {
						// The local full size pic does not exist yet.
						intent.putExtra("remotepath", remotePath);
					}
					activity.startActivity(intent);
				}
				
			}
		});
    	 }
     }
}
