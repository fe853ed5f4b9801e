/*
 * Pulls chat messages from the server page by page, stores them, and keeps the conversation list
 * (unread counts, last content) in step. It also sends outgoing text and image messages.
 * ChatManager calls in through syncMessages, the query methods and sendMessage. Each fetched page,
 * and each message confirmed by a send callback through onMessageReceived, passes through
 * updateConversations, which writes the messages first and then the changed conversations.
 * Fetching runs on new threads serialized by a lock, and the conversation update is synchronized
 * on this instance, so fetch results and send confirmations do not interleave.
 */
package app.chat;

import android.content.ContentValues;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.melvalor.baselib.imageutils.ImageCompressUtils;
import cn.com.melvalor.baselib.utils.StringUtils;

import app.chatdb.ConversationDao;
import app.chatdb.MessageDao2;
import app.network.api.ApiCallback;
import app.network.api.ApiClient;
import app.network.api.BaseJsonCallback;
import app.network.api.JsonCallback;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvalor.mqttchat.model.BaseMessageModel;
import com.melvalor.mqttchat.model.ConversationModel;
import com.melvalor.mqttchat.model.MessageImageBody;
import com.melvalor.mqttchat.model.MessageTextBody;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ChatRepository {
    private static ChatRepository instance;
    private Lock lock = new ReentrantLock();

    private ChatRepository() {
    }

    public static ChatRepository getInstance() {
        if (instance == null) {
            synchronized (ChatRepository.class) {
                if (instance == null) {
                    instance = new ChatRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Blocking POST with a 10 000 ms timeout, whose path is appended to ChatManager's access-token
     * string. start_id is the id to resume after and page_size caps the reply. The caller treats a
     * null return as a failure.
     */
    private JSONObject fetchChatPage(String lastMessageId, int pageSize) {
        ContentValues parameters = new ContentValues();
        parameters.put("start_id", lastMessageId);
        parameters.put("page_size", pageSize);
        JSONObject result = ApiClient.postSync(ChatManager.getInstance().getAccessToken() + "/common_post/list_chat_msg", 10000, parameters);
        return result;
    }

    /**
     * Each page runs on its own new thread. The lock in fetchMessages makes that thread wait until
     * the page that spawned it has finished and released the lock.
     */
    private void fetchMessagesInBackground(final int page) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                fetchMessages(page);
            }
        });
        thread.start();
    }

    /**
     * Requests up to 50 messages after the last stored message id and converts the text (mt 1) and
     * image (mt 2) entries. It saves them, then either chains to the next page or notifies
     * listeners. The page counter only decides whether to notify. For example, 120 new messages
     * give pages 0, 1 and 2 with 50, 50 and 20 items, and listeners fire once, after page 2.
     * Exactly 50 messages give an empty page 1, and temp[0] = 1 still triggers the notification. A
     * null reply or a status other than 200 ends the chain with no notification.
     */
    private void fetchMessages(int page) {
        lock.lock();
        try {
        int[] temp = new int[1];
        temp[0] = page;
        JSONObject result = fetchChatPage(MessageDao2.getInstance().getLastMessageId(), 50);
        if (result != null && result.getIntValue("status") == 200) {
            JSONArray list = result.getJSONArray("list");
            List<BaseMessageModel> messages = new ArrayList<>();
            if (list != null && !list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    JSONObject m = list.getJSONObject(i);
                    BaseMessageModel message = null;
                    int msgType = m.getIntValue("mt");
                    if (msgType == 1) {
                        MessageTextBody textBody = new MessageTextBody();
                        textBody.setContent(m.getString("cont"));
                        message = textBody;
                    } else if (msgType == 2) {
                        MessageImageBody imageBody = new MessageImageBody();
                        imageBody.setContent(m.getString("cont"));
                        message = imageBody;
                    }
                    if (message == null) {
                        // Skip message types that are neither text nor image
                        continue;
                    }
                    message.setC(m.getLongValue("c"));
                    message.setSenderUserId(m.getString("sender"));
                    message.setReceiverUserId(m.getString("to"));
                    message.set_id(m.getString("id"));
                    String extra = m.getString("extra");
                    // A missing or empty extra is stored as an empty string.
                    if (!StringUtils.isNotEmpty(extra))
                        extra = "";
                    message.setExtra(extra);
                    // Conversation id: both user ids in sorted order, joined by "-"
                    if (message.getReceiverUserId().compareTo(message.getSenderUserId()) < 0) {
                        // Example: sender bob and receiver alice give alice-bob, and a reply from
                        // alice to bob gives the same id, so both directions share one
                        // conversation.
                        message.setConversationId(message.getReceiverUserId() + "-" + message.getSenderUserId());
                    } else {
                        message.setConversationId(message.getSenderUserId() + "-" + message.getReceiverUserId());
                    }
                    messages.add(message);
                }
            }
            // Called even for an empty page; with no messages it writes nothing.
            updateConversations(messages);
            // A full page means more messages may be waiting on the server
            if (list != null && list.size() >= 50) {
                // The next page's start id comes from getLastMessageId, read after this page has
                // been saved.
                fetchMessagesInBackground(++temp[0]);
            } else {
                if (temp[0] > 0 || (list != null && list.size() > 0)) {
                    for (int i = 0; i < ChatManager.getInstance().getListeners().size(); i++) {
                        ChatManager.getInstance().getListeners().get(i).onNewChatMessage();
                    }
                }
            }
        }
        } finally {
            lock.unlock();
        }
    }

    final synchronized void onMessageReceived(BaseMessageModel message) {
        List<BaseMessageModel> m = new ArrayList<>();
        m.add(message);
        updateConversations(m);
    }

    /**
     * Merges a batch into the stored conversations. Existing ones are loaded once. Each touched
     * conversation is collected once in updateConversations and updated in place for later
     * messages in the same batch. An unknown id creates a type 1 conversation with users
     * receiver,sender. The unread count grows by one for each message not sent by ChatManager's
     * user id. Later messages overwrite lastContent, so the last one in list order wins.
     */
    private synchronized void updateConversations(List<BaseMessageModel> messages) {
        List<ConversationModel> conversations = ConversationDao.getInstance().getAllConversations();
        List<String> conversationIds = new ArrayList<>();
        List<ConversationModel> updateConversations = new ArrayList<>();
        for (int i = 0; i < conversations.size(); i++) {
            conversationIds.add(conversations.get(i).get_id());
        }
        for (int i = 0; i < messages.size(); i++) {
            String conversationId = messages.get(i).getConversationId();
            int messageType = messages.get(i).getMessageType();
            String receiverUser = messages.get(i).getReceiverUserId();
            String senderUser = messages.get(i).getSenderUserId();
            // Non-text messages use this fixed placeholder as their preview text.
            String lastContent = "图片";
            // Message type 1 is cast to MessageTextBody, so any model reporting type 1 must be a
            // text body or the cast throws.
            if (messageType == 1) {
                lastContent = ((MessageTextBody) messages.get(i)).getContent();
            }
            int index = conversationIds.indexOf(conversationId);
            if (index != -1) {
                ConversationModel conversation = null;
                for (int j = 0; j < updateConversations.size(); j++) {
                    if (updateConversations.get(j).get_id().equals(conversationId)) {
                        conversation = updateConversations.get(j);
                        break;
                    }
                }
                if (conversation == null) {
                    for (int j = 0; j < conversations.size(); j++) {
                        if (conversations.get(j).get_id().equals(conversationId)) {
                            conversation = conversations.get(j);
                            break;
                        }
                    }
                    if (conversation != null) {
                        conversation.setUnReadCount(conversation.getUnReadCount() + (senderUser.equals(ChatManager.getInstance().getUserId()) ? 0 : 1));
                        conversation.setLastContent(lastContent);
                        updateConversations.add(conversation);
                    }
                } else {
                    conversation.setUnReadCount(conversation.getUnReadCount() + (senderUser.equals(ChatManager.getInstance().getUserId()) ? 0 : 1));
                    conversation.setLastContent(lastContent);
                }
            } else {
                // Registering the new id lets a later message in the same batch find this model
                // through updateConversations instead of creating a second one.
                conversationIds.add(conversationId);
                ConversationModel conversationModel = new ConversationModel();
                conversationModel.setType(1);
                conversationModel.set_id(conversationId);
                conversationModel.setLastContent(lastContent);
                conversationModel.setUsers(receiverUser + "," + senderUser);
                conversationModel.setUnReadCount(senderUser.equals(ChatManager.getInstance().getUserId()) ? 0 : 1);
                updateConversations.add(conversationModel);
            }
        }

        if (!messages.isEmpty()) {
            MessageDao2.getInstance().saveMessages(messages);
        }
        if (updateConversations.size() > 0) {
            ConversationDao.getInstance().saveConversations(updateConversations);
        }
    }

    /**
     * Deletes the conversation's row, so it leaves the conversation list.
     */
    public void deleteConversation(String conversationId) {
        ConversationDao.getInstance().deleteConversation(conversationId);
    }

    /**
     * For type 1, the id is rebuilt from the first two comma-separated users in sorted order,
     * ignoring the passed id, and an existing row is returned if one is found. Example: users
     * bob,alice yield alice-bob. conversationUsers then needs at least two entries, or the
     * indexing throws. Every other type builds and saves a new model under the given id, with
     * empty preview, zero unread, and creation and modification times set to now.
     */
    public ConversationModel getOrCreateConversation(String conversationId, String conversationName, String conversationImg, String conversationUsers, int conversationType) {
        ConversationModel model = null;
        boolean hasConversation = false;
        if (conversationType == 1) {
            String[] users = conversationUsers.split(",");
            if (users[0].compareTo(users[1]) < 0) {
                conversationId = users[0] + "-" + users[1];
            } else {
                conversationId = users[1] + "-" + users[0];
            }
            model = ConversationDao.getInstance().getConversation(conversationId);
            hasConversation = model != null;
        }
        if (!hasConversation) {
            model = new ConversationModel();
            model.set_id(conversationId);
            model.setName(conversationName);
            model.setLastContent("");
            model.setImg(StringUtils.isNotEmpty(conversationImg) ? conversationImg : "");
            model.setUsers(StringUtils.isNotEmpty(conversationUsers) ? conversationUsers : "");
            model.setType(conversationType);
            model.setC(System.currentTimeMillis());
            model.setM(model.getC());
            model.setUnReadCount(0);
            ConversationDao.getInstance().saveConversation(model);
        }
        return model;
    }

    public List<ConversationModel> getConversations() {
        return ConversationDao.getInstance().getAllConversations();
    }

    public List<BaseMessageModel> getMessages(int amount, String referMessageId) {
        return MessageDao2.getInstance().getMessages(amount, referMessageId);
    }

    public List<BaseMessageModel> getMessageHistory(String conversationId, int amount, String referMessageId) {
        return MessageDao2.getInstance().queryMessages(0, referMessageId, amount, conversationId);
    }

    public void syncMessages() {
        fetchLatestMessages();
    }

    public void fetchLatestMessages() {
        fetchMessagesInBackground(0);
    }

    /**
     * Text is posted directly as a form, with ct fixed at 1 and empty strings in place of missing
     * content or extra. Images are compressed first, then uploaded and sent through the
     * ImageUploadListener chain. Any other message type is ignored, and its callback is never
     * called.
     */
    public void sendMessage(AppCompatActivity context, BaseMessageModel message, final JsonCallback callback) {
        if (message instanceof MessageTextBody) {

            ContentValues parameters = new ContentValues();
            parameters.put("sender", message.getSenderUserId());
            parameters.put("to", message.getReceiverUserId());
            parameters.put("ct", 1);
            parameters.put("mt", message.getMessageType());
            String content = ((MessageTextBody) message).getContent();
            parameters.put("cont", StringUtils.isNotEmpty(content) ? content : "");
            String extra = message.getExtra();
            parameters.put("extra", StringUtils.isNotEmpty(extra) ? extra : "");
            BaseJsonCallback c = new TextSendCallback(this, message, callback);
            ApiClient.postFormAsync(ChatManager.getInstance().getAccessToken() + "/common_post_no_sess/send_chat_msg", 10000, parameters, new ApiCallback(c));

        } else if (message instanceof MessageImageBody) {
            ImageCompressUtils.compressImage(context, ((MessageImageBody) message).getContent(), new ImageUploadListener(this, message, callback));
        }
    }

    /**
     * Passes null as the activity. The text path never reads it; the image path hands it to image
     * compression.
     */
    public void sendMessageQuietly(BaseMessageModel message, JsonCallback callback) {
        sendMessage(null, message, callback);
    }
}
