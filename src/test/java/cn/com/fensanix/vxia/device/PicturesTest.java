/*
 * Runs one image through the whole flow: a generated PNG is exposed through Media, picked in the
 * album screen that ImagePicker starts, compressed, uploaded by the upload service to the stub
 * server store, and loaded back through Glide. Each stage feeds the next: the picked content uri
 * goes to the compressor, the compressed file to the upload, and the stored document's url to the
 * image loader. Asynchronous stages are awaited with Stands.waitFor, and the store is read only
 * under its own lock because the server side works on other threads.
 */
package cn.com.fensanix.vxia.device;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.CheckBox;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import androidx.appcompat.app.AppCompatActivity;
import apistub.Store;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.Stands;
import cn.com.fensanix.vxia.activity.LocalAlbumDetail;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.service.UploadFileUtilService;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.melvalor.baselib.glide.GlideManager;
import cn.com.melvalor.baselib.imageutils.FileUploadListener;
import cn.com.melvalor.baselib.imageutils.ImageCompressUtils;
import cn.com.melvalor.baselib.utils.LocalImageHelper;
import picker.ImagePicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest {

    /** A picture on the device is picked in the album, compressed, uploaded, and loaded back from its view_image URL. */
    @Test
    public void pickCompressUploadAndLoadBack() throws Exception {
        Stands.account("13800001221", "pw1221", "图片用户");
        Stands.signIn("13800001221", "pw1221");
        Application app = RuntimeEnvironment.getApplication();
        File photo = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "beach.png");
        photo.getParentFile().mkdirs();
        // A real 1600x900 PNG is written so the compressor has an actual bitmap to decode.
        ImageIO.write(new BufferedImage(1600, 900, BufferedImage.TYPE_INT_RGB), "png", photo);
        // The list is static, so it is cleared first, and the provider and its streams are set up
        // before the image helper scans.
        Media.images.clear();
        Media.images.add(photo);
        Robolectric.setupContentProvider(Media.class, "media");
        Media.open(app);
        LocalImageHelper.init();
        // Forces a fresh scan so the helper reads the provider just registered rather than earlier
        // results.
        LocalImageHelper.getInstance().resetScan();

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        List<LocalImageHelper.LocalFile> picked = new ArrayList<>();
        // The callback fills picked only once the album's result is handed back below.
        ImagePicker.pickImages(host, 1, picked::addAll);
        Intent toAlbum = shadowOf(host).getNextStartedActivityForResult().intent;
        LocalAlbumDetail album = Robolectric.buildActivity(LocalAlbumDetail.class, toAlbum).setup().get();
        GridView grid = album.findViewById(R.id.gridview);
        // For the one image the grid shows two cells, and the photo is the cell at position 1,
        // which is the one checked next.
        Stands.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        View cell = grid.getAdapter().getView(1, null, grid);
        ((CheckBox) cell.findViewById(R.id.checkbox)).setChecked(true);
        album.findViewById(R.id.album_finish).performClick();
        assertTrue(album.isFinishing());
        // Robolectric does not route results between activities, so the album's result is
        // delivered to the host by hand, which fires the picker callback.
        shadowOf(host).receiveResult(toAlbum, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        assertEquals(1, picked.size());
        // Row id 1 is the first and only entry of Media.images.
        assertEquals("content://media/external/images/media/1", picked.get(0).getOriginalUri());

        // A one-element array lets the anonymous listener hand the file back to the test.
        File[] compressed = new File[1];
        ImageCompressUtils.compressImage(host, picked.get(0).getOriginalUri(), new FileUploadListener() {
            @Override
            public void onSuccess(File file) {
                compressed[0] = file;
            }

            @Override
            public void onFailure() {
            }
        });
        // A failed compression leaves compressed[0] null, so this wait never sees it set.
        Stands.waitFor(() -> compressed[0] != null);

        Store store = Stands.api.store;
        int before;
        synchronized (store) {
            // The count is taken before uploading so the wait below detects exactly one new stored
            // file.
            before = store.files.size();
        }
        ServerUtil.uploadFile(host, "PicturesTest", "user_logo", "", compressed[0].getPath(), compressed[0].getName());
        // uploadFile only starts the service; Robolectric records the intent, and the test runs
        // the service itself.
        Intent upload = shadowOf(app).getNextStartedService();
        assertEquals(UploadFileUtilService.class.getName(), upload.getComponent().getClassName());
        Robolectric.buildService(UploadFileUtilService.class, upload).create().startCommand(0, 1);
        Stands.waitFor(() -> {
            synchronized (store) {
                return store.files.size() == before + 1;
            }
        });
        String url;
        byte[] sent;
        synchronized (store) {
            // Takes the last user_logo document in the table's iteration order; get() throws if
            // there is none.
            url = store.table("doc").values().stream().filter(d -> "user_logo".equals(d.getString("type")))
                    .reduce((a, b) -> b).get().getString("url");
            sent = store.files.get(url).data;
        }
        // The server received exactly the compressed file's bytes.
        assertArrayEquals(Files.readAllBytes(compressed[0].toPath()), sent);

        ImageView view = new ImageView(host);
        // Requests an 80x80 variant of the stored url and waits until Glide puts a bitmap in the
        // view.
        GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(url, 80, 80), view, 0, 0);
        Stands.waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
    }
}
