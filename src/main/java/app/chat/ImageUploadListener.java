/*
 * Receives the compressed image file and starts the upload chain. It owns the message, caller
 * callback and repository that ImageUploadCallback, ImageSendCallback and
 * ImageConversationUpdateTask reach through it.
 */
package app.chat;

import android.content.ContentValues;

import com.melvalor.mqttchat.model.BaseMessageModel;

import java.io.File;

import app.network.api.ApiCallback;
import app.network.api.ApiClient;
import app.network.api.BaseJsonCallback;
import app.network.api.JsonCallback;
import cn.com.melvalor.baselib.imageutils.FileUploadListener;

class ImageUploadListener implements FileUploadListener {
    final BaseMessageModel message;
    final JsonCallback callback;
    final ChatRepository repository;

    ImageUploadListener(ChatRepository repository, BaseMessageModel message, JsonCallback callback) {
        this.repository = repository;
        this.message = message;
        this.callback = callback;
    }

    @Override
    public void onFailure() {
        if (callback != null) {
            callback.onError("", null);
        }
    }

    /**
     * Uploads the file under the field files, with type chat, its file name and a 20 000 ms
     * timeout. An exception while building or starting the request is reported as onError with an
     * empty string and null.
     */
    @Override
    public void onSuccess(File file) {
        try {
            String fileName = file.getName();
            ContentValues parameters = new ContentValues();
            parameters.put("type", "chat");
            parameters.put("fname", fileName);
            String url = ChatManager.getInstance().getAccessToken() + "/app_upload";
            BaseJsonCallback c = new ImageUploadCallback(this);
            ApiClient.uploadFile(url, 20000, parameters, "files", file, new ApiCallback(c));
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError("", null);
            }
        }
    }
}
