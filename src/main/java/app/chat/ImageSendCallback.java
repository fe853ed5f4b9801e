/*
 * Last step of the image send chain; it reports the send request's outcome to the caller's
 * callback held by ImageUploadListener. On success it starts the local store on a new thread and
 * calls onResult at once, without waiting for that thread.
 */
package app.chat;

import com.alibaba.fastjson.JSONObject;

import app.network.api.BaseJsonCallback;

class ImageSendCallback extends BaseJsonCallback {
    final ImageUploadCallback imageUploadCallback;

    ImageSendCallback(ImageUploadCallback imageUploadCallback) {
        this.imageUploadCallback = imageUploadCallback;
    }

    @Override
    public void onFailure(String res, JSONObject message) {
        super.onFailure(res, message);
        if (imageUploadCallback.imageUploadListener.callback != null) {
            imageUploadCallback.imageUploadListener.callback.onError(res, message);
        }
    }

    @Override
    public void onSuccess(String res, JSONObject message) {
        super.onSuccess(res, message);

        Thread thread = new Thread(new ImageConversationUpdateTask(this, message));
        thread.start();

        if (imageUploadCallback.imageUploadListener.callback != null) {
            imageUploadCallback.imageUploadListener.callback.onResult(res, message);
        }
    }
}
