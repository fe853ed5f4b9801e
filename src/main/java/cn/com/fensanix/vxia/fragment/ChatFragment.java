/*
 * Shows one conversation's messages in a list and sends text or picked pictures into it through
 * ChatManager. newInstance packs the conversation model and any draft text into the arguments.
 * onCreateView reads them back, builds the adapter from the conversation id, and wires the buttons
 * and list taps. Two paths redraw the list through postRefresh: a listener registered with
 * ChatManager in onCreateView and removed in onDestroyView, and each send's result callback.
 * postRefresh moves to the UI thread, redraws the adapter and scrolls to the last row. Taps are
 * passed on only when the host activity implements ChatItemListener.
 */
package cn.com.fensanix.vxia.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.chat.ChatManager;
import app.network.api.JsonCallback;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.MessageAdapter;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.melvalor.mqttchat.model.BaseMessageModel;
import com.melvalor.mqttchat.model.ConversationActionModel;
import com.melvalor.mqttchat.model.MessageImageBody;
import com.melvalor.mqttchat.model.MessageTextBody;
import com.melvalor.mqttchat.model.MqttMessageListener;
import com.melvalor.mqttchat.model.MqttMessageListenerAdapter;

/**
 * The messages of one conversation with a text input. New messages are shown as they arrive;
 * taps and long presses on a message, and taps on the other side's profile row, go to the host's ChatItemListener, together with
 * whether the other side is a schedule friend (in the contact list).
 */
public class ChatFragment extends Fragment {

    /**
     * The host activity implements this. getListener casts getActivity() to it, so a host that
     * does not implement it leaves all three kinds of tap without effect.
     */
    public interface ChatItemListener {
        void onContentClick(BaseMessageModel messageModel, boolean scheduleFriend);

        void onContentLongClick(BaseMessageModel messageModel, boolean scheduleFriend);

        /**
         * messageModel is the newest received message from getLastReceived, or null when the
         * conversation holds no received message.
         */
        void onHeadClick(BaseMessageModel messageModel, boolean scheduleFriend);
    }

    /** Picking a picture from the album; the host passes the result on to onActivityResult. */
    private static final int REQUEST_CODE_LOCAL = 19;

    /**
     * Read from the arguments in onCreateView. The send paths and isScheduleFriend use its sender,
     * receiver and conversation ids.
     */
    private ConversationActionModel model;
    private ListView listView;
    private EditText inputEditText;
    /**
     * Built in onCreateView. refresh checks it for null, so a refresh before the view exists does
     * nothing.
     */
    private MessageAdapter adapter;

    /**
     * Use this rather than the constructor, because onCreateView calls getArguments() and needs
     * the bundle set here. toSendText may be null or empty, and then the input stays blank.
     */
    public static ChatFragment newInstance(ConversationActionModel model, String toSendText) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = new Bundle();
        args.putSerializable("model", model);
        args.putString("toSendText", toSendText);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Goes through postRefresh rather than refresh, so the adapter is only touched on the UI
     * thread whatever thread ChatManager calls from.
     */
    private final MqttMessageListener messageListener = new MqttMessageListenerAdapter() {
        @Override
        public void onNewChatMessage() {
            postRefresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_fragment_screen, container, false);
        // Same key as newInstance; the cast assumes the bundle was built there.
        model = (ConversationActionModel) getArguments().getSerializable("model");
        listView = view.findViewById(R.id.chatfragment_list);
        inputEditText = view.findViewById(R.id.chatfragment_input);
        String toSendText = getArguments().getString("toSendText");
        // Prefills the input with the passed draft so the user can edit it before sending.
        if (StringUtil.isNotNull(toSendText)) {
            inputEditText.setText(toSendText);
        }
        adapter = new MessageAdapter(getActivity(), model.getConversationId(), 1);
        listView.setAdapter(adapter);
        // Scrolls to the newest message; with 10 messages this selects position 9.
        listView.setSelection(adapter.getCount() - 1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChatItemListener listener = getListener();
                if (listener == null) {
                    return;
                }
                listener.onContentClick(adapter.getItem(position), isScheduleFriend());
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ChatItemListener listener = getListener();
                if (listener != null) {
                    listener.onContentLongClick(adapter.getItem(position), isScheduleFriend());
                }
                // Returning true consumes the long press even with no listener, so no item click
                // follows it.
                return true;
            }
        });
        view.findViewById(R.id.chatfragment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        view.findViewById(R.id.chatfragment_pic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the activity, so the result reaches the activity's
                // onActivityResult. This fragment sees it only if the host forwards it.
                getActivity().startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_LOCAL);
            }
        });
        // The sender's profile: the host decides what a tap on the other side's head does.
        view.findViewById(R.id.chatfragment_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatItemListener listener = getListener();
                if (listener != null) {
                    // getLastReceived returns null when nothing has been received, and the
                    // listener gets that null.
                    listener.onHeadClick(getLastReceived(), isScheduleFriend());
                }
            }
        });
        // Paired with removeListener in onDestroyView. Keep the two in matching lifecycle calls so
        // a listener is never left on a destroyed view.
        ChatManager.getInstance().addListener(messageListener);
        return view;
    }

    private BaseMessageModel getLastReceived() {
        // Walks from the newest row backwards and returns the first message not sent by this user;
        // rows [received, sent, sent] give row 0.
        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            if (!adapter.getItem(i).myIsSender()) {
                return adapter.getItem(i);
            }
        }
        return null;
    }

    private ChatItemListener getListener() {
        // Null when the fragment is detached or the host does not implement the interface, and
        // callers then skip the event.
        return getActivity() instanceof ChatItemListener ? (ChatItemListener) getActivity() : null;
    }

    private boolean isScheduleFriend() {
        // True only when a receiver id exists and the app's contact list holds an entry under its
        // HX id form. A null model or an empty id gives false.
        return model != null && StringUtil.isNotNull(model.getReceiverId())
                && MyApp.getMyApp().getContactList().get(StringUtil.getHXId(model.getReceiverId())) != null;
    }

    private void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // Keeps the newest message in view after each change.
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick can return a null intent, so data is checked before getData.
        Uri picked = data == null ? null : data.getData();
        if (requestCode == REQUEST_CODE_LOCAL && resultCode == Activity.RESULT_OK && picked != null) {
            // The picked picture is compressed and uploaded; the message then carries its URL.
            MessageImageBody message = new MessageImageBody();
            message.setSenderUserId(model.getSenderID());
            message.setReceiverUserId(model.getReceiverId());
            message.setConversationId(model.getConversationId());
            // The content is the picked picture's content URI as a string.
            message.setContent(picked.toString());
            // Send time in epoch milliseconds.
            message.setC(System.currentTimeMillis());
            send(message);
        }
    }

    private void sendText() {
        String text = inputEditText.getText().toString();
        // Whitespace-only input is dropped, but non-blank text is sent as typed, leading and
        // trailing spaces included.
        if (StringUtil.isNull(text.trim())) {
            return;
        }
        MessageTextBody message = new MessageTextBody();
        message.setSenderUserId(model.getSenderID());
        message.setReceiverUserId(model.getReceiverId());
        message.setConversationId(model.getConversationId());
        message.setContent(text);
        message.setC(System.currentTimeMillis());
        // The input is cleared before the send result is known, so on failure the toast is the
        // only sign.
        inputEditText.setText("");
        send(message);
    }

    private void send(BaseMessageModel message) {
        // The cast requires the host to be an AppCompatActivity.
        ChatManager.getInstance().sendMessage((AppCompatActivity) getActivity(), message, new JsonCallback() {
            @Override
            public void onResult(String s, JSONObject o) {
                postRefresh();
            }

            @Override
            public void onError(String s, JSONObject o) {
                // The fragment may be detached by the time the server answers, and then no toast
                // is shown.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showLengthLong("发送失败");
                        }
                    });
                }
            }
        });
    }

    /**
     * Does nothing once the fragment is detached, since there is no activity to post to.
     */
    private void postRefresh() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refresh();
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops new-message callbacks once the list view is gone.
        ChatManager.getInstance().removeListener(messageListener);
    }
}
