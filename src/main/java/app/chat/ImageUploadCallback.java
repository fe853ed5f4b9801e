/*
 * Handles the upload reply for a chat image. With a non-empty url, it replaces the message content
 * (until now the local file path) with that url and posts the send request, whose reply goes to
 * ImageSendCallback. An upload failure, or a reply without a url, reports onError with an empty
 * string and null.
 */
package app.chat;

import android.content.ContentValues;

import com.alibaba.fastjson.JSONObject;
import com.melvalor.mqttchat.model.MessageImageBody;

import app.network.api.ApiCallback;
import app.network.api.ApiClient;
import app.network.api.BaseJsonCallback;
import cn.com.melvalor.baselib.utils.StringUtils;

class ImageUploadCallback extends BaseJsonCallback {
    final ImageUploadListener imageUploadListener;

    ImageUploadCallback(ImageUploadListener imageUploadListener) {
        this.imageUploadListener = imageUploadListener;
    }

    @Override
    public void onFailure(String res, JSONObject message) {
        super.onFailure(res, message);
        if (imageUploadListener.callback != null) {
            imageUploadListener.callback.onError("", null);
        }
    }

    @Override
    public void onSuccess(String res, JSONObject message) {
        super.onSuccess(res, message);
        // The url from the upload reply becomes both the stored content and the cont form field.
        String url = message.getString("url");
        if (StringUtils.isNotEmpty(url)) {
            ((MessageImageBody) imageUploadListener.message).setContent(url);

            ContentValues parameters = new ContentValues();
            parameters.put("sender", imageUploadListener.message.getSenderUserId());
            parameters.put("to", imageUploadListener.message.getReceiverUserId());
            // Same form fields as a text send in ChatRepository: ct fixed at 1, and a missing
            // extra sent as an empty string.
            parameters.put("ct", 1);
            parameters.put("mt", imageUploadListener.message.getMessageType());
            parameters.put("cont", url);
            String extra = imageUploadListener.message.getExtra();
            parameters.put("extra", StringUtils.isNotEmpty(extra) ? extra : "");

            BaseJsonCallback c = new ImageSendCallback(this);
            ApiClient.postFormAsync(ChatManager.getInstance().getAccessToken() +
                    "/common_post_no_sess/send_chat_msg", 10000, parameters,
                    new ApiCallback(c));

        } else {
            if (imageUploadListener.callback != null) {
                imageUploadListener.callback.onError("", null);
            }
        }
    }
}
