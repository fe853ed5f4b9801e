package cn.com.fensanix.vxia.todo;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.MemoMainActivity;
import cn.com.fensanix.vxia.bean.TodoTypeBean;
import cn.com.fensanix.vxia.db.TodoTypeDao;
import cn.com.fensanix.vxia.server.DoFolder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TodoIntoFolderTest {

    /** A todo put in a folder through the new-todo screen's type popup is stored under that folder, locally and on the server, where the folder is stored once. */
    @Test
    public void todoPutInFolder() throws Exception {
        Stands.account("13810000041", "pw41", "归类甲");
        Activity login = Devices.signIn("13810000041", "pw41");
        TodoTypeBean folder = new TodoTypeBean();
        folder.setMongo_id("new");
        folder.setTypename("家务");
        folder.setC(System.currentTimeMillis());
        folder.setM(System.currentTimeMillis());
        DoFolder.saveTodoType(login, folder);
        MemoMainActivity list = Robolectric.buildActivity(MemoMainActivity.class).setup().get();
        list.findViewById(R.id.memo_main_new).performClick();
        Activity create = Stands.next(list);
        create.findViewById(R.id.memo_new_select_lay).performClick();
        // The type chooser is a PopupWindow, so it is found through the application shadow's
        // latest popup, not through the activity's views.
        PopupWindow pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView types = pop.getContentView().findViewById(R.id.memo_type_listView);
        // The loop keeps the last item whose type name matches.
        int at = -1;
        for (int i = 0; i < types.getAdapter().getCount(); i++)
            if ("家务".equals(((cn.com.fensanix.vxia.bean.TodoNum) types.getAdapter().getItem(i)).getTypename())) at = i;
        types.performItemClick(null, at, 0);
        assertEquals("家务", ((TextView) create.findViewById(R.id.memo_new_type)).getText().toString());
        ((EditText) create.findViewById(R.id.memo_new_title)).setText("擦窗户");
        create.findViewById(R.id.viewgroup_save).performClick();
        int typeid = 0;
        for (TodoTypeBean b : new TodoTypeDao().getTodoList()) if ("家务".equals(b.getTypename())) typeid = b.getTypeid();
        assertEquals(typeid, TodoTest.local("擦窗户").getType());
        Devices.waitFor(() -> TodoTest.server("todo", "title", "擦窗户") != null);
        // The server keeps the type as a string, so typeid 3, for example, must appear as "3".
        assertEquals(String.valueOf(typeid), TodoTest.server("todo", "title", "擦窗户").getString("type"));
        // The one running sync service sends the folder once.
        synchronized (Stands.api.store) {
            assertEquals(1, Stands.api.store.table("todo_type").values().stream().filter(x -> "家务".equals(x.getString("typename"))).count());
        }
    }
}
