package cn.com.fensanix.vxia.chat;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvalor.mqttchat.model.BaseMessageModel;
import com.melvalor.mqttchat.model.ConversationModel;
import com.melvalor.mqttchat.model.MessageImageBody;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import apistub.Store;
import app.chatdb.ConversationDao;
import app.chatdb.MessageDao2;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.ChatActivityNew;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.manager.LogoutManager;
import cn.com.fensanix.vxia.social.People;
import cn.com.fensanix.vxia.view.BottomBar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Two users chat over the broker (mosquitto on 127.0.0.1:1883). One app runs one session at a time, so each
 * user in turn is signed in to the app while the other acts from its side on the server (the API stand-in's
 * send_chat_msg, which tells the receiver's MQTT topic) and, for A's sends, a raw Paho subscriber on B's topic.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private MqttClient phoneB;

    @After
    public void tearDown() throws Exception {
        app.chat.ChatManager.getInstance().stop();
        System.clearProperty("robolectric.bindRealServices");
        if (phoneB != null) phoneB.disconnect();
    }

    @Test
    public void twoUsersExchangeTextAndImageOverMqtt() throws Exception {
        System.setProperty("vxia.mqtt.uri", "tcp://127.0.0.1:1883");
        System.setProperty("robolectric.bindRealServices", "true");
        // As the splash's consent does (Stands.signIn starts at the login screen).
        MyPreference.getInstance().setBooleanValue("showPrivacyPolic", true);
        MyApp.getMyApp().delayInit3RLibrary();
        String a = Stands.account("13800070001", "pwA", "阿甲").getString("id");
        String b = Stands.account("13800070002", "pwB", "阿乙").getString("id");
        Store store = Stands.api.store;
        synchronized (store) {
            store.makeFriends(Long.parseLong(a), Long.parseLong(b), "2");
            store.files.put("b_pic.png", new Store.FileEntry("b_pic.png", "image/png", png()));
        }
        List<String> toB = new CopyOnWriteArrayList<>();
        phoneB = new MqttClient("tcp://127.0.0.1:1883", "phone_b_" + System.nanoTime(), new MemoryPersistence());
        phoneB.connect();
        phoneB.subscribe(String.format("melvalor/user/%012d", Long.parseLong(b)), (t, m) -> toB.add(new String(m.getPayload())));

        // A signs in; the main screen connects A's chat to the broker; A opens the chat with B and sends a text and a picture.
        MainActivity main = online("13800070001", "pwA", b);
        ChatActivityNew chat = openChat(b);
        ((EditText) chat.findViewById(R.id.chatfragment_input)).setText("你好，乙");
        chat.findViewById(R.id.chatfragment_send).performClick();
        Stands.waitFor(() -> stored(a, b) == 1);
        chat.findViewById(R.id.chatfragment_pic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a_pic.png");
        java.nio.file.Files.write(picture.toPath(), png());
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Stands.waitFor(() -> stored(a, b) == 2 && toB.size() == 2);
        assertEquals("{\"type\":\"chat\"}", toB.get(1));
        String upload = ((MessageImageBody) MessageDao2.getInstance().getMessages(2, conversation(a, b)).get(1)).getContent();
        synchronized (store) {
            assertTrue(store.files.containsKey(upload));
        }

        // B answers from its side on the server; A's app hears it over MQTT and fetches it.
        send(b, a, 2, "b_pic.png");
        send(b, a, 1, "你好，甲");
        Stands.waitFor(() -> stored(a, b) == 4 && shows(chat, 4));
        assertSeen(main, chat, a, b, "你好，甲");

        // Then B signs in on the app, and A (now on the server side) asks again: B's app fetches the whole exchange.
        LogoutManager.getInstance().logOut(main, null, "");
        // The system drops the finished main screen's binding to the chat service.
        for (ServiceConnection c : new java.util.ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()))
            RuntimeEnvironment.getApplication().unbindService(c);
        main = online("13800070002", "pwB", a);
        send(a, b, 1, "收到了吗");
        Stands.waitFor(() -> stored(a, b) == 5);
        ChatActivityNew chatB = openChat(a);
        Stands.waitFor(() -> shows(chatB, 5));
        assertSeen(main, chatB, a, b, "收到了吗");
    }

    /** A text sent while the server does not answer (the send times out after 10 s) tells the user it failed. */
    @Test
    public void sendThatTimesOutSaysFailed() throws Exception {
        String b = String.valueOf(People.signedInWithFriends("1380007003", "阿丙", "阿丁")[1]);
        Robolectric.buildActivity(MainActivity.class).setup(); // the main screen starts the chat session
        Stands.waitFor(() -> MyApp.getMyApp().getContactList().containsKey("hx_" + b));
        ChatActivityNew chat = openChat(b);
        synchronized (Stands.api.store) { // the server is busy and does not answer
            ((EditText) chat.findViewById(R.id.chatfragment_input)).setText("在吗");
            chat.findViewById(R.id.chatfragment_send).performClick();
            Stands.waitFor(() -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
        }
        Store store = Stands.api.store;
        Stands.waitFor(() -> { // the server answers the late send when it is free again
            synchronized (store) {
                return store.table("chat").values().stream().anyMatch(m -> "在吗".equals(m.getString("cont")));
            }
        });
    }

    /** Signed in, the main screen up, its chat subscribed on the broker and the friend synced into the contacts. */
    private static MainActivity online(String phone, String pwd, String friend) throws Exception {
        ShadowLog.clear();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ; // the logout's login screen
        Activity login = Stands.signIn(phone, pwd);
        MainActivity main = Stands.main(login);
        Stands.waitFor(() -> ShadowLog.getLogsForTag("mqtt_debug").stream().anyMatch(l -> "订阅成功".equals(l.msg)));
        Stands.waitFor(() -> MyApp.getMyApp().getContactList().containsKey("hx_" + friend));
        try {
            Thread.sleep(500); // the broker's SUBACK
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return main;
    }

    private static ChatActivityNew openChat(String peer) {
        ChatActivityNew chat = Robolectric.buildActivity(ChatActivityNew.class, new Intent().putExtra("receiverId", peer)).setup().get();
        Stands.waitFor(() -> chat.findViewById(R.id.chatfragment_list) != null);
        return chat;
    }

    private static String conversation(String a, String b) {
        return a.compareTo(b) < 0 ? a + "-" + b : b + "-" + a;
    }

    private static int stored(String a, String b) {
        return MessageDao2.getInstance().getMessages(10, conversation(a, b)).size();
    }

    private static boolean shows(Activity chat, int n) {
        ListView list = chat.findViewById(R.id.chatfragment_list);
        return list.getAdapter().getCount() == n;
    }

    /** The conversation in the list of DynamicFragment (second tab) and in the chat screen, images shown from their URL. */
    private static void assertSeen(MainActivity main, ChatActivityNew chat, String a, String b, String last) {
        ConversationModel c = ConversationDao.getInstance().getConversation(conversation(a, b));
        assertEquals(last, c.getLastContent());
        ((BottomBar) main.findViewById(R.id.main_bottom_BottomBar)).getItem(1).performClick();
        ListView conversations = main.findViewById(R.id.fragment_dynamic_list);
        Stands.waitFor(() -> conversations.getAdapter() != null && conversations.getAdapter().getCount() == 2);
        assertEquals(c.get_id(), ((ConversationModel) conversations.getAdapter().getItem(1)).get_id());
        ListView list = chat.findViewById(R.id.chatfragment_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            BaseMessageModel m = (BaseMessageModel) list.getAdapter().getItem(i);
            View row = list.getAdapter().getView(i, null, list);
            if (m instanceof MessageImageBody) {
                ImageView image = (ImageView) ((android.view.ViewGroup) row).getChildAt(2);
                Stands.waitFor(() -> image.getDrawable() != null);
            }
        }
        TextView lastRow = (TextView) ((android.view.ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(1);
        assertEquals(last, lastRow.getText().toString());
    }

    /** A message sent from a user's side on the server, as the app's ChatRepository sends it. */
    private static void send(String from, String to, int mt, String cont) throws Exception {
        String form = "sender=" + from + "&to=" + to + "&ct=1&mt=" + mt + "&cont=" + URLEncoder.encode(cont, "UTF-8") + "&extra=";
        HttpURLConnection http = (HttpURLConnection) new URL(Stands.api.baseUrl() + "/common_post_no_sess/send_chat_msg").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"status\":200"));
    }

    private static byte[] png() throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
