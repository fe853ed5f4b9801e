/*
 * Image counterpart of the text update task, run after the send request succeeds. It reaches the
 * original message and repository through ImageSendCallback, ImageUploadCallback and
 * ImageUploadListener, then stamps the server's last_ms and id. By now the content has been
 * replaced by the uploaded URL, so the stored copy refers to the server image.
 */
package app.chat;

import com.alibaba.fastjson.JSONObject;

class ImageConversationUpdateTask implements Runnable {
    final JSONObject response;
    final ImageSendCallback imageSendCallback;

    ImageConversationUpdateTask(ImageSendCallback imageSendCallback, JSONObject response) {
        this.imageSendCallback = imageSendCallback;
        this.response = response;
    }

    @Override
    public void run() {
        Long lastMs = response.getLongValue("last_ms");
        imageSendCallback.imageUploadCallback.imageUploadListener.message.setC(lastMs);
        imageSendCallback.imageUploadCallback.imageUploadListener.message.set_id(response.getString("id"));
        // Same sorting rule as fetched messages: sender bob and receiver alice give alice-bob.
        if (imageSendCallback.imageUploadCallback.imageUploadListener.message.getReceiverUserId().
                compareTo(imageSendCallback.imageUploadCallback.imageUploadListener.message.getSenderUserId())
                < 0) {
            imageSendCallback.imageUploadCallback.imageUploadListener.message.setConversationId(imageSendCallback.imageUploadCallback.imageUploadListener.message.getReceiverUserId() + "-" +
                    imageSendCallback.imageUploadCallback.imageUploadListener.message.getSenderUserId());
        } else {
            imageSendCallback.imageUploadCallback.imageUploadListener.message.
                    setConversationId(imageSendCallback.imageUploadCallback.imageUploadListener.message.getSenderUserId() +
                            "-" + imageSendCallback.imageUploadCallback.imageUploadListener.message.getReceiverUserId());
        }
        imageSendCallback.imageUploadCallback.imageUploadListener.repository.onMessageReceived(imageSendCallback.imageUploadCallback.imageUploadListener.message);
    }
}
