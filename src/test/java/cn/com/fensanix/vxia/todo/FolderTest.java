package cn.com.fensanix.vxia.todo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.NewFolderActivity;
import cn.com.fensanix.vxia.activity.ToDoFolderListActivity;
import cn.com.fensanix.vxia.bean.TodoTypeBean;
import cn.com.fensanix.vxia.db.TodoTypeDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FolderTest {

    /**
     * Finds a server folder by name under the Store's lock; returns null when none matches.
     */
    private static JSONObject onServer(String name) {
        synchronized (Stands.api.store) {
            for (JSONObject x : Stands.api.store.table("todo_type").values()) if (name.equals(x.getString("typename"))) return x;
        }
        return null;
    }

    /**
     * Reads the local folders again on each call; returns null when none has the name.
     */
    private static TodoTypeBean local(String name) {
        for (TodoTypeBean b : new TodoTypeDao().getTodoList()) if (name.equals(b.getTypename())) return b;
        return null;
    }

    /** Types a name into the folder screen the list opened, saves it, and hands its result back to the list. */
    private static void nameFolder(ToDoFolderListActivity list, String name) {
        // Takes the intent off the queue, so each call uses up one started screen.
        Intent started = shadowOf(list).getNextStartedActivityForResult().intent;
        NewFolderActivity folder = Robolectric.buildActivity(NewFolderActivity.class, started).setup().get();
        ((EditText) folder.findViewById(R.id.schedule_redesc_edit)).setText(name);
        folder.findViewById(R.id.base_right_imageview).performClick();
        shadowOf(list).receiveResult(started, shadowOf(folder).getResultCode(), shadowOf(folder).getResultIntent());
    }

    /**
     * Position 0 is taken as the folder under test, so the list must show it first.
     */
    private static View row(ToDoFolderListActivity list) {
        ListView lv = list.findViewById(R.id.list);
        return lv.getAdapter().getView(0, null, lv);
    }

    /** A folder created, renamed and deleted in the folder list, locally and on the server. */
    @Test
    public void createRenameDelete() throws Exception {
        Stands.account("13810000003", "pw3", "分类丙");
        Devices.signIn("13810000003", "pw3");
        ToDoFolderListActivity list = Robolectric.buildActivity(ToDoFolderListActivity.class).setup().get();

        list.findViewById(R.id.base_right_textview).performClick();
        // Peeks rather than takes, so the same started intent stays queued for nameFolder after
        // the empty save shows its toast.
        Intent started = shadowOf(list).peekNextStartedActivityForResult().intent;
        NewFolderActivity empty = Robolectric.buildActivity(NewFolderActivity.class, started).setup().get();
        empty.findViewById(R.id.base_right_imageview).performClick();
        assertEquals("请先输入分类名称", ShadowToast.getTextOfLatestToast());
        nameFolder(list, "工作");
        // A new local folder keeps the mongo id "new" until sync writes back the server id, so the
        // wait needs both conditions.
        Devices.waitFor(() -> onServer("工作") != null && !"new".equals(local("工作").getMongo_id()));
        assertEquals(onServer("工作").getString("id"), local("工作").getMongo_id());

        row(list).findViewById(R.id.folder_item_edit).performClick();
        // The edit button may start the folder screen later, so the test waits for it to appear on
        // the queue before naming.
        Stands.waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        nameFolder(list, "学习");
        Devices.waitFor(() -> onServer("学习") != null);
        String id = onServer("学习").getString("id");
        assertEquals(id, local("学习").getMongo_id());
        // Renaming changes the same folder, so no local folder keeps the old name.
        assertNull(local("工作"));

        row(list).findViewById(R.id.folder_item_del).performClick();
        Stands.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The server entry, found by the id read after the rename, must leave the table before the
        // local row is checked.
        Devices.waitFor(() -> {
            synchronized (Stands.api.store) {
                return !Stands.api.store.table("todo_type").containsKey(id);
            }
        });
        assertNull(local("学习"));
    }
}
