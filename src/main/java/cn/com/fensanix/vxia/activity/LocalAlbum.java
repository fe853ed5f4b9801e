/*
 * Scans local images on a worker thread and builds two parallel lists: folder keys and labels with
 * image counts. On the UI thread it then hides the loading view, stores the keys and binds the
 * labels. An all-images row comes first whenever getAllImages returns non-null. A tap forwards the
 * folder and the picture limit to LocalAlbumDetail and finishes this list.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.melvalor.baselib.utils.LocalImageHelper;
import cn.com.melvalor.baselib.utils.LocalImageHelper.LocalFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 相册列表: lists the image folders; a tap opens LocalAlbumDetail on that folder, passing on the
 * pending result (FLAG_ACTIVITY_FORWARD_RESULT) so the picked images go to the original caller.
 */
public class LocalAlbum extends BaseActivity {

    /**
     * Key for the all-images row. A folder entry with this same key is skipped, so the row appears
     * only once.
     */
    private static final String ALL_IMAGES = "所有图片";
    /**
     * Row i's key lines up with label i of the adapter. The list is only changed inside
     * runOnUiThread, together with setting the adapter.
     */
    private final List<String> folderNames = new ArrayList<>();
    private int maxNeedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_album_screen);
        // Defaults to 3 when the caller sets no limit; it is passed on unchanged.
        maxNeedCount = getIntent().getIntExtra("ChoosePictureCount", 3);
        final ListView listView = (ListView) findViewById(R.id.local_album_list);
        findViewById(R.id.local_album_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = folderNames.get(position);
                Intent intent = new Intent(LocalAlbum.this, LocalAlbumDetail.class);
                // An empty folder name makes LocalAlbumDetail show all images.
                intent.putExtra("local_folder_name", ALL_IMAGES.equals(name) ? "" : name);
                intent.putExtra("ChoosePictureCount", maxNeedCount);
                // The pending result of this activity's caller passes to LocalAlbumDetail, so
                // whatever that screen returns reaches the caller directly.
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                // Finishing at once takes this list off the back stack, so leaving the detail
                // screen returns to the caller.
                finish();
            }
        });

        // getFolders waits for the scan, so it runs off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LocalImageHelper helper = LocalImageHelper.getInstance();
                // Runs before getFolders and getAllImages, which read what the scan found.
                helper.scanImages();
                Map<String, List<LocalFile>> folders = helper.getFolders();
                final List<String> names = new ArrayList<>();
                final List<String> labels = new ArrayList<>();
                List<LocalFile> all = helper.getAllImages();
                // A non-null but empty list still gets a row, labelled with a count of 0.
                if (all != null) {
                    names.add(ALL_IMAGES);
                    labels.add("全部图片 (" + all.size() + ")");
                }
                for (Map.Entry<String, List<LocalFile>> e : folders.entrySet()) {
                    if (ALL_IMAGES.equals(e.getKey())) continue;
                    names.add(e.getKey());
                    // A folder key with a list of 12 images gives a label ending in " (12)".
                    labels.add(e.getKey() + " (" + e.getValue().size() + ")");
                }
                // Views may only be touched on the main thread, so the lists are built here and
                // bound there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.local_album_loading).setVisibility(View.GONE);
                        folderNames.clear();
                        folderNames.addAll(names);
                        listView.setAdapter(new ArrayAdapter<>(LocalAlbum.this,
                                android.R.layout.simple_list_item_1, labels));
                    }
                });
            }
        }).start();
    }

    @Override
    public void initData() {

    }
}
