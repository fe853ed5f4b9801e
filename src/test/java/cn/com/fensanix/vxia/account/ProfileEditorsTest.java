/*
 * Robolectric tests of the profile editors reached from the user info screen and from a friend's
 * page: the star sign picker, the friend note editor, the name card web page, and the picture
 * change through album, crop and upload. Each test makes an account through Stands and signs it in
 * with Accounts.signedIn, then drives the screens by clicks. A screen started for a result is
 * built from the intent its caller recorded, and its result code and intent are handed back with
 * receiveResult so the caller's own result handling runs. Checks read both the server store under
 * Stands.api and the views or local database.
 */
package cn.com.fensanix.vxia.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.device.Media;
import cn.com.fensanix.vxia.activity.ContactListActivity;
import cn.com.fensanix.vxia.activity.LoadUserinfoActivity;
import cn.com.fensanix.vxia.activity.LocalAlbumDetail;
import cn.com.fensanix.vxia.activity.MyNameCardWebViewActivity;
import cn.com.fensanix.vxia.activity.UserinfoStarActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.manager.SyncDataManager;
import cn.com.fensanix.vxia.manager.WXManager;
import cn.com.melvalor.baselib.utils.LocalImageHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditorsTest {

    /**
     * Runs Accounts.fresh before every test of this class; each test then makes its own account
     * with a phone number no other test uses.
     */
    @Before
    public void fresh() throws Exception {
        Accounts.fresh();
    }

    /** The star row opens UserinfoStarActivity, nothing ticked for a new user; a tap on R.id.userinfo_star_tianx runs its handler bound by number: "10" saved, 天蝎座 shown, and only it ticked when the screen opens again. */
    @Test
    public void starSignSavedAndShown() throws Exception {
        // The account must exist in the server store before Accounts.signedIn can log it in.
        Stands.account("13900000063", "pass063", "秦七");
        Accounts.signedIn("13900000063", "pass063");
        LoadUserinfoActivity info = loaded();
        info.findViewById(R.id.userinfo_view_star).performClick();
        // The picker is built from the intent the info screen recorded, so it gets the extras the
        // info screen passes rather than a blank intent.
        ShadowActivity.IntentForResult asked = shadowOf(info).getNextStartedActivityForResult();
        UserinfoStarActivity star = Robolectric.buildActivity(UserinfoStarActivity.class, asked.intent).setup().get();
        // A new user has no star sign yet, so code 0 applies: none of the twelve marks may be
        // shown.
        assertTicked(star, 0);
        star.findViewById(R.id.userinfo_star_tianx).performClick();
        // The assert below on the store relies on the picker having finished before the value is
        // read.
        Stands.waitFor(star::isFinishing);
        assertEquals("10", Stands.api.store.findUser("13900000063").getString("star"));
        // Robolectric does not deliver the picker's result by itself; handing it back runs the
        // info screen's result handler, which fills the star text.
        shadowOf(info).receiveResult(asked.intent, shadowOf(star).getResultCode(), shadowOf(star).getResultIntent());
        assertEquals("天蝎座", ((TextView) info.findViewById(R.id.userinfo_view_star_textview)).getText().toString());
        info.findViewById(R.id.userinfo_view_star).performClick();
        // A fresh picker opened from the updated info screen must show only code 10's mark,
        // userinfo_star_tianx_img, the tenth entry in assertTicked's list.
        assertTicked(Robolectric.buildActivity(UserinfoStarActivity.class, shadowOf(info).getNextStartedActivityForResult().intent).setup().get(), 10);
    }

    /** Of the star sign screen's twelve marks (codes 1 to 12), only the given code's is shown; 0: none. */
    private static void assertTicked(UserinfoStarActivity star, int code) {
        // Marks are listed in code order: index i holds the mark for code i + 1, so
        // userinfo_star_tianx_img at index 9 is code 10.
        int[] marks = {R.id.userinfo_star_shuiping_img, R.id.userinfo_star_sy_img, R.id.userinfo_baiy_img, R.id.userinfo_star_jinniu_img,
                R.id.userinfo_star_shuangzi_img, R.id.userinfo_star_juxie_img, R.id.userinfo_star_shizi_img, R.id.userinfo_star_chunv_img,
                R.id.userinfo_star_tianc_img, R.id.userinfo_star_tianx_img, R.id.userinfo_star_sheshou_img, R.id.userinfo_star_mojie_img};
        // Each mark must be shown exactly when its index plus one equals code; with code 0 no
        // index matches, so every mark must be hidden.
        for (int i = 0; i < marks.length; i++)
            assertEquals(i + 1 == code, star.findViewById(marks[i]).isShown());
    }

    /** A friend's page, "add note": EditNickNameActivity saves the note on the server; the page and the local contact show it. */
    @Test
    public void friendNoteSavedAndShown() throws Exception {
        long me = Stands.account("13900000064", "pass064", "尤八").getLongValue("id");
        long friend = Stands.account("13900000065", "pass065", "许九").getLongValue("id");
        // Writes to and reads from the store in this test hold its monitor, as other code may use
        // it at the same time; the "2" passed to makeFriends is used as it stands.
        synchronized (Stands.api.store) {
            Stands.api.store.makeFriends(me, friend, "2");
        }
        Accounts.signedIn("13900000064", "pass064");
        // Pulls the friend list into the local database; the wait below polls until the friend's
        // row, keyed "hx_" plus the friend's id, is there for the contact list to show.
        SyncDataManager.getInstance().SyncUsersToLocal(RuntimeEnvironment.getApplication(), "", null);
        Stands.waitFor(() -> new UserDao(RuntimeEnvironment.getApplication()).getUserOne("hx_" + friend) != null);
        ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        ListView contacts = list.findViewById(R.id.list);
        // Only items that are User objects with the friend's nick are clicked; any other item is
        // skipped.
        for (int i = 0; i < contacts.getAdapter().getCount(); i++)
            if (contacts.getAdapter().getItem(i) instanceof User && "许九".equals(((User) contacts.getAdapter().getItem(i)).getNick()))
                contacts.performItemClick(null, i, 0);
        Stands.waitFor(() -> shadowOf(list).peekNextStartedActivity() != null);
        Activity page = Stands.next(list);
        page.findViewById(R.id.friend_info_detail_lay_addnick).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(page).getNextStartedActivityForResult();
        // The editor's class is read from the recorded intent, so the test builds whichever
        // activity the page asked for.
        Activity edit = Robolectric.buildActivity(Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class), asked.intent).setup().get();
        ((EditText) edit.findViewById(R.id.userinfo_edit_body_text)).setText("老许");
        // This editor saves from the title bar's right text view, whereas ProfileTest.edit taps
        // base_right_imageview.
        edit.findViewById(R.id.title_right_textView).performClick();
        Stands.waitFor(edit::isFinishing);
        synchronized (Stands.api.store) {
            // friendsOf(me) maps each friend's id to the friendship record, whose fnick field must
            // now hold the note.
            assertEquals("老许", Stands.api.store.friendsOf(me).get(friend).getString("fnick"));
        }
        shadowOf(page).receiveResult(asked.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("老许", ((TextView) page.findViewById(R.id.friend_info_detail_nicheng_TextView)).getText().toString());
        // The note must also reach the local contact row, read back by the same "hx_" key.
        assertEquals("老许", new UserDao(page).getUserOne("hx_" + friend).getNick());
    }

    /** MyNameCardWebViewActivity loads the user's card page, the share URL the app makes for the user's id. */
    @Test
    public void nameCardPageLoaded() throws Exception {
        String id = Stands.account("13900000066", "pass066", "何十").getString("id");
        Accounts.signedIn("13900000066", "pass066");
        // Builds the URL with the same call the app uses, from the logged-in id that MyPreference
        // holds after sign-in.
        String card = WXManager.INSTANCE.getShareUrl(RuntimeEnvironment.getApplication(), MyPreference.getInstance().getLoginUserId(), "");
        MyNameCardWebViewActivity page = Robolectric.buildActivity(MyNameCardWebViewActivity.class,
                new Intent().putExtra("webview_url", card)).setup().get();
        // The WebView shadow records the last URL the page loaded, which must be the one passed in
        // the extra.
        assertEquals(card, shadowOf((WebView) page.findViewById(R.id.activity_mynamecardwebview_webview)).getLastLoadedUrl());
        assertEquals("https://activity.example/share_wx?userid=" + id + "&share_type=qrcode", card);
    }

    /** Tap on the picture, pick one in the album, the crop, the upload: the server has the new picture as the user's image. */
    @Test
    public void pictureChangedAndUploaded() throws Exception {
        Stands.account("13900000067", "pass067", "吕一");
        Accounts.signedIn("13900000067", "pass067");
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "me.png");
        photo.getParentFile().mkdirs();
        // A black 300 by 200 PNG: its content does not matter, only that a real image file exists
        // to pick and upload.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Media.images is static, so it is cleared before the photo is added; the photo is then
        // its only entry.
        Media.images.clear();
        Media.images.add(photo);
        // Registers Media as the content provider under authority "media", then opens it and
        // starts a new LocalImageHelper scan before the album screen looks for images.
        Robolectric.setupContentProvider(Media.class, "media");
        Media.open(RuntimeEnvironment.getApplication());
        LocalImageHelper.init();
        LocalImageHelper.getInstance().resetScan();

        LoadUserinfoActivity info = loaded();
        info.findViewById(R.id.userinfo_view_img).performClick();
        Intent toAlbum = shadowOf(info).getNextStartedActivityForResult().intent;
        LocalAlbumDetail album = Robolectric.buildActivity(LocalAlbumDetail.class, toAlbum).setup().get();
        GridView grid = album.findViewById(R.id.gridview);
        // The album grid fills asynchronously; for the single photo the adapter reports two cells,
        // and the test takes position 1 as the photo.
        Stands.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        ((CheckBox) grid.getAdapter().getView(1, null, grid).findViewById(R.id.checkbox)).setChecked(true);
        album.findViewById(R.id.album_finish).performClick();
        // The album's result goes back to the info screen, which then starts the crop screen for a
        // result.
        shadowOf(info).receiveResult(toAlbum, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        ShadowActivity.IntentForResult toCrop = shadowOf(info).getNextStartedActivityForResult();
        // The crop screen is built and its result handed back at once, with no interaction on it.
        Activity crop = Robolectric.buildActivity(Class.forName(toCrop.intent.getComponent().getClassName()).asSubclass(Activity.class), toCrop.intent).setup().get();
        shadowOf(info).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // Stands.runServices is called on each poll; the wait ends once it returns true and
        // MyPreference holds a non-empty picture URL.
        Stands.waitFor(() -> Stands.runServices() && !MyPreference.getInstance().getUserImg().isEmpty());
        String url = MyPreference.getInstance().getUserImg();
        assertEquals(url, Stands.api.store.findUser("13900000067").getString("img"));
        // The URL must also key a stored file with at least one byte of data.
        assertNotEquals(0, Stands.api.store.files.get(url).data.length);
    }

    /** LoadUserinfoActivity once the user's info has come from the server. */
    private static LoadUserinfoActivity loaded() {
        LoadUserinfoActivity info = Robolectric.buildActivity(LoadUserinfoActivity.class).setup().get();
        // The name text stays empty until the user's info arrives, so a non-empty name marks the
        // screen as loaded.
        Stands.waitFor(() -> !((TextView) info.findViewById(R.id.userinfo_view_name_textview)).getText().toString().isEmpty());
        return info;
    }
}
