/*
 * Runs a favourite through its life against the server. The favourite is saved through ServerUtil,
 * then CollectionActivity loads and draws it. A context-menu delete, confirmed through
 * AlertDialog, removes it on the server and from the list. The store is locked whenever its
 * favorite table is read. Each step waits with Stands.waitFor because saving, loading and deleting
 * finish in background work.
 */
package cn.com.fensanix.vxia.social;

import android.content.Intent;
import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import apistub.Store;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.AlertDialog;
import cn.com.fensanix.vxia.activity.CollectionActivity;
import cn.com.fensanix.vxia.bean.CollectionBean;
import cn.com.fensanix.vxia.server.ServerUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    /** A chat text saved as a favourite (the call ChatActivity makes) is listed in CollectionActivity with its sender, and deleted from there. */
    @Test
    public void saveListDelete() throws Exception {
        // Stands.start() returns the server whose store the checks below read directly.
        Store store = Stands.start().store;
        long me = Stands.account("13900140001", "pa", "冯五").getLongValue("id");
        long friend = Stands.account("13900140002", "pb", "陈六").getLongValue("id");
        People.switchTo("13900140001", "pa");
        // The friend's id is passed where the sender goes and the user's own id as the owner,
        // which is why getFrom later shows the friend's name.
        ServerUtil.saveTxtFavorite("favourites_test", "chat", String.valueOf(friend), String.valueOf(me), "周五交报告", "msg-1");
        Stands.waitFor(() -> {
            synchronized (store) {
                return store.table("favorite").size() == 1;
            }
        });

        CollectionActivity favs = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        ListView list = favs.findViewById(R.id.xListView);
        // The list has two rows besides the favourites, so a single saved favourite makes a count
        // of 3, with the bean at position 1.
        Stands.waitFor(() -> list.getAdapter().getCount() == 3);
        CollectionBean bean = (CollectionBean) list.getAdapter().getItem(1);
        assertEquals("周五交报告", bean.getMsg());
        assertEquals("陈六", bean.getFrom().get("name"));
        assertEquals("陈六", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.collection_text_user_name)).getText().toString());

        // The menu item reports menu info at position 1, so the delete acts on the saved favourite
        // without a real context menu being opened.
        favs.onContextItemSelected(new RoboMenuItem(R.id.collection_del) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, 1, 0);
            }
        });
        // Delete asks for confirmation in a separate AlertDialog activity; its result is passed
        // back by hand with receiveResult, because Robolectric does not deliver results between
        // activities by itself.
        Intent confirm = shadowOf(favs).getNextStartedActivityForResult().intent;
        AlertDialog alert = Robolectric.buildActivity(AlertDialog.class, confirm).setup().get();
        alert.findViewById(R.id.alert_ok).performClick();
        shadowOf(favs).receiveResult(confirm, shadowOf(alert).getResultCode(), shadowOf(alert).getResultIntent());
        Stands.waitFor(() -> {
            synchronized (store) {
                return store.table("favorite").isEmpty();
            }
        });
        // The list is back to its two fixed rows, and position 1 no longer holds a favourite.
        Stands.waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(list.getAdapter().getItem(1) == null || !(list.getAdapter().getItem(1) instanceof CollectionBean));
    }
}
