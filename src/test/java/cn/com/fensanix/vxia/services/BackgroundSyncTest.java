/*
 * Tests the offline upload queue. A folder is created while the API base points at a port with no
 * listener, so the queue service keeps its save request. Once the base is restored, a second run
 * sends the request and the local row takes the server's id. runQueueService runs the queue
 * service from its latest start request, while serverFolders and queued inspect the stub store and
 * the local queue.
 */
package cn.com.fensanix.vxia.services;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.NewFolderActivity;
import cn.com.fensanix.vxia.bean.SyncDataFromLocalToServerByQueunBean;
import cn.com.fensanix.vxia.bean.TodoTypeBean;
import cn.com.fensanix.vxia.db.SyncDataFromLocalToServerByQueunDao;
import cn.com.fensanix.vxia.db.TodoTypeDao;
import cn.com.fensanix.vxia.service.SyncDataFromLocalToServerByQueunService;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncTest {

    /** Runs the queue service the app last asked for, until it stops itself. */
    static void runQueueService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent work;
        // Drains the started-service intents until one for the queue service turns up or none
        // remain. Intents for other services are discarded along the way.
        do {
            work = shadowOf(app).getNextStartedService();
        } while (work != null && !work.getComponent().getClassName().equals(SyncDataFromLocalToServerByQueunService.class.getName()));
        ServiceController<SyncDataFromLocalToServerByQueunService> service =
                Robolectric.buildService(SyncDataFromLocalToServerByQueunService.class, work).create().startCommand(0, 1);
        // isStoppedBySelf becomes true once the service calls stopSelf, which marks the end of one
        // queue pass.
        Stands.waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
    }

    /**
     * Returns only this user's rows (by _owner) whose typename is 出差.
     */
    static List<JSONObject> serverFolders(long uid) {
        List<JSONObject> mine = new ArrayList<>();
        synchronized (Stands.api.store) {
            for (JSONObject x : Stands.api.store.table("todo_type").values())
                if (x.getLongValue("_owner") == uid && "出差".equals(x.getString("typename"))) mine.add(x);
        }
        return mine;
    }

    static int queued(String folder) {
        int n = 0;
        for (SyncDataFromLocalToServerByQueunBean b : new SyncDataFromLocalToServerByQueunDao().getAllData())
            if ("save_todo_type".equals(b.getMethod()) && folder.equals(((TodoTypeBean) b.getBean()).getTypename())) n++;
        return n;
    }

    /** A folder made while the server can't be reached stays queued; once it answers, the queue sends it and the local row gets the server id. */
    @Test
    public void folderMadeOfflineReachesServerLater() throws Exception {
        long uid = SignedIn.as("13800008401", "sy8401", "同步");
        // The current base is kept so the finally block can point the app back at the stub.
        String base = System.getProperty("vxia.api.base");
        int closedPort;
        // Binding to port 0 picks a free port. Closing the socket right away leaves nothing
        // listening there.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        System.setProperty("vxia.api.base", "http://127.0.0.1:" + closedPort + "/api");
        try {
            NewFolderActivity folder = Robolectric.buildActivity(NewFolderActivity.class, new Intent()).setup().get();
            ((EditText) folder.findViewById(R.id.schedule_redesc_edit)).setText("出差");
            folder.onRightImageViewClick(folder.AbsGetRightImageview());
            // This pass runs while the server is unreachable; the assertions below expect the row
            // to remain queued.
            runQueueService();
        } finally {
            System.setProperty("vxia.api.base", base);
        }
        assertEquals(1, queued("出差"));
        assertEquals(0, serverFolders(uid).size());

        // Asks for a new run with the stub reachable again, and runQueueService picks up that
        // start request.
        SyncDataFromLocalToServerByQueunService.startServiceWithNull(RuntimeEnvironment.getApplication());
        runQueueService();
        assertEquals(0, queued("出差"));
        List<JSONObject> onServer = serverFolders(uid);
        assertEquals(1, onServer.size());
        assertEquals("出差", onServer.get(0).getString("typename"));
        TodoTypeBean local = null;
        for (TodoTypeBean t : new TodoTypeDao(RuntimeEnvironment.getApplication()).getTodoList())
            if ("出差".equals(t.getTypename())) local = t;
        // The local row's mongo id must equal the server row's id. If no local 出差 row exists,
        // `local` stays null and this line throws.
        assertEquals(onServer.get(0).getString("id"), local.getMongo_id());
    }
}
