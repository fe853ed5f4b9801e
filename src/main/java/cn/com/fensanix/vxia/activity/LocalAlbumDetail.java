/*
 * Implements an image picker that scans local images on a background thread and shows either one
 * folder or all images in a grid whose first cell opens the camera. The user can tick images up to
 * a limit read from the launching intent. Ticked files are kept in checkedItemsHashMap, keyed by
 * original URI, and are also added to or removed from the shared LocalImageHelper singleton. Every
 * count label shows the map size plus the helper's count against that limit. Tapping a grid image
 * opens a full-screen pager over the current folder, while the album_view button opens the pager
 * over only the ticked files; viewFlag records which list the pager's page index points into. A
 * camera capture hands the new photo back to the caller as a LocalFile and closes the screen.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.BaseActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.CommonUtils;
import cn.com.fensanix.vxia.util.FileUtil;
import cn.com.fensanix.vxia.util.IntentCodeManager;
import cn.com.fensanix.vxia.util.PermissionManager;
import cn.com.fensanix.vxia.util.ScreenUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.UriUtils;
import cn.com.fensanix.vxia.view.AlbumViewPager;
import cn.com.melvalor.baselib.glide.GlideManager;
import cn.com.melvalor.baselib.utils.LocalImageHelper;
import cn.com.melvalor.baselib.utils.LocalImageHelper.LocalFile;

import com.mylhyl.acp.Acp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;

public class LocalAlbumDetail extends BaseActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    TextView title;
    TextView finish;
    TextView headerFinish;
    ImageView progress;
    GridView gridView;
    /**
     * Stays null until the background scan posts its list. The grid, showViewPager and
     * onPageSelected (when viewFlag is 0) all index into this list.
     */
    List<LocalFile> currentFolder = null;
    /**
     * Read from the "local_folder_name" extra in onCreate. An empty string selects all images
     * instead of a single folder.
     */
    String folder;
    /**
     * The process-wide helper that scans images and holds the selection shared with the rest of
     * the app.
     */
    LocalImageHelper helper = LocalImageHelper.getInstance();
    CheckBox checkBox;
    AlbumViewPager viewpager;
    TextView mCountView;
    View pagerContainer;
    TextView album_view;
    View headerBar, titleBar;
    View bottomBar;
    ImageView mBackView;
    private RelativeLayout gridView_layout;
    /**
     * Set in onCreate and cleared in onDestroy, so it refers to the live screen only while this
     * activity exists.
     */
    public static LocalAlbumDetail instance;
    /**
     * Keying by original URI means ticking an already-ticked image adds nothing a second time. The
     * map is seeded from the helper's selected files at the end of onCreate.
     */
    private HashMap<String, LocalFile> checkedItemsHashMap;
    /**
     * Target file the camera app writes into through EXTRA_OUTPUT. onActivityResult checks that it
     * exists before returning it.
     */
    private File cameraFile;
    /**
     * Set to 10 just before the camera is launched and matched in onActivityResult.
     * refreshAfterNewCreate returns at once while it is 10 and treats -2 as "select the newest
     * image".
     */
    private int cameraRequestCode;
    private AlbumViewPager.LocalViewPagerAdapter localViewPagerAdapter;
    private MyAdapter gridViewAdapter;
    private int viewFlag = 0;//0:view current album, 1:view selected images
    /**
     * The intent extra "ChoosePictureCount" overrides this; onCreate falls back to 3 when the
     * extra is absent.
     */
    private int maxNeedCount = 0;
    /**
     * Snapshot of the ticked files, rebuilt each time showSelectViewPager runs, so the pager is
     * unaffected while the map changes underneath it.
     */
    private List<LocalFile> viewFiles = new ArrayList<>();

    @Override
    public void initData() {

    }

    /**
     * Acts only when the result is OK and the request code matches the camera launch; any other
     * result, including a cancelled capture, shows a failure toast. On success, both URIs of the
     * new LocalFile are set to the capture file's URI, and the file goes back under "cameraFile".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == cameraRequestCode) {
            if (cameraFile != null && cameraFile.exists()) {
                Uri uri = UriUtils.fromFile(LocalAlbumDetail.this, cameraFile);
                LocalFile file = new LocalFile();
                file.setOriginalUri(uri.toString());
                file.setThumbnailUri(uri.toString());
                Intent intent = new Intent();
                intent.putExtra("cameraFile", file);
                // The result code is IntentCodeManager.REQUEST_CODE_GETIMAGE_CAMERA, not
                // RESULT_OK, so the caller has to test for that value.
                setResult(IntentCodeManager.REQUEST_CODE_GETIMAGE_CAMERA, intent);
                finish();
            } else {
                ToastUtil.showLengthLong("失败");
            }
        } else {
            ToastUtil.showLengthLong("失败");
        }
    }


    /**
     * While the full-screen pager is visible, back returns to the grid; only from the grid does
     * back leave the activity.
     */
    @Override
    public void onBackPressedSupport() {
        if (pagerContainer.getVisibility() == View.VISIBLE) {
            hideViewPager();
        } else {
            super.onBackPressedSupport();
        }
    }

    /**
     * Shared by the pager's checkbox and every grid cell's checkbox; the file always comes from
     * the view's tag. After any change, the finish labels and album_view are refreshed from the
     * combined count.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        LocalFile tag;
        if (!isChecked) {
            tag = (LocalFile) buttonView.getTag();
            // Removal happens only when the URI is present, so an uncheck caused by code for an
            // unticked file changes nothing.
            if (checkedItemsHashMap.containsKey(tag.getOriginalUri())) {
                checkedItemsHashMap.remove(tag.getOriginalUri());
                LocalImageHelper.getInstance().removeImage(tag);
            }
        } else {
            tag = (LocalFile) buttonView.getTag();
            if (!checkedItemsHashMap.containsKey(tag.getOriginalUri())) {
                // Example: with a limit of 3, two entries in the map and one in the helper, 2 + 1
                // >= 3 rejects the tick. setChecked(false) then re-enters this method with
                // isChecked false, and because the URI was never added, nothing is removed.
                if (checkedItemsHashMap.size() + LocalImageHelper.getInstance().getCount() >= maxNeedCount) {
                    Toast.makeText(LocalAlbumDetail.this, "最多选择" + maxNeedCount + "张图片", Toast.LENGTH_SHORT).show();
                    buttonView.setChecked(false);
                    return;
                }
                tag = (LocalFile) buttonView.getTag();
                if (tag != null && StringUtil.isNotNull(tag.getOriginalUri())) {
                    // Resolves the URI to a filesystem path so that an image deleted since the
                    // scan is caught before it can be selected.
                    String realPath = FileUtil.getRealFilePath(LocalAlbumDetail.this, tag.getOriginalUri());
                    if (StringUtil.isNotNull(realPath) && new File(realPath).exists()) {
                        checkedItemsHashMap.put(tag.getOriginalUri(), tag);
                        LocalImageHelper.getInstance().addImage(tag);
                    } else {
                        Toast.makeText(LocalAlbumDetail.this, "已删除", Toast.LENGTH_SHORT).show();
                        // Reverts the tick, drops the file from the helper, and redraws both
                        // adapters so the missing image stops showing as selected.
                        buttonView.setChecked(false);
                        LocalImageHelper.getInstance().removeImage(tag);
                        if (gridViewAdapter != null) {
                            gridViewAdapter.notifyDataSetChanged();
                        }
                        if (localViewPagerAdapter != null) {
                            localViewPagerAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    Toast.makeText(LocalAlbumDetail.this, "已删除", Toast.LENGTH_SHORT).show();
                    buttonView.setChecked(false);
                    LocalImageHelper.getInstance().removeImage(tag);
                    if (gridViewAdapter != null) {
                        gridViewAdapter.notifyDataSetChanged();
                    }
                    if (localViewPagerAdapter != null) {
                        localViewPagerAdapter.notifyDataSetChanged();
                    }
                }

            }
        }

        // Example: one map entry plus one helper entry with a limit of 3 gives the label
        // "确定(2/3)". At zero, both buttons and album_view are disabled and greyed out.
        if (checkedItemsHashMap.size() + LocalImageHelper.getInstance().getCount() > 0) {
            finish.setText("确定(" + (checkedItemsHashMap.size() + LocalImageHelper.getInstance().getCount()) + "/" + maxNeedCount + ")");
            finish.setEnabled(true);
            headerFinish.setText("确定(" + (checkedItemsHashMap.size() + LocalImageHelper.getInstance().getCount()) + "/" + maxNeedCount + ")");
            headerFinish.setEnabled(true);
            finish.setTextColor(getResources().getColor(R.color.textcolor_blue));
            headerFinish.setTextColor(getResources().getColor(R.color.textcolor_blue));
            album_view.setEnabled(true);
            album_view.setTextColor(getResources().getColor(R.color.textcolor_blue));
        } else {
            finish.setText("确定");
            finish.setEnabled(false);
            headerFinish.setText("确定");
            headerFinish.setEnabled(false);
            finish.setTextColor(getResources().getColor(R.color.textcolor_9));
            headerFinish.setTextColor(getResources().getColor(R.color.textcolor_9));
            album_view.setEnabled(false);
            album_view.setTextColor(getResources().getColor(R.color.textcolor_9));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_bar_photo_back:
                hideViewPager();
                break;

            case R.id.album_view:
                showSelectViewPager();
                break;

            // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's pending result target to
            // LocalAlbum, so the folder list answers the original caller in its place.
            case R.id.album_back:
                Intent intent = new Intent(LocalAlbumDetail.this, LocalAlbum.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                startActivity(intent);
                LocalAlbumDetail.this.finish();
                break;

            // Both finish buttons mark the helper as scanning before closing; album_cancel closes
            // without touching that flag.
            case R.id.header_finish:
            case R.id.album_finish:
                LocalImageHelper.getInstance().setScanning(true);
                finish();
                break;

            case R.id.album_cancel:
                finish();
                break;
        }

    }

    /**
     * Binds the views and wires the listeners, then starts the image scan on a worker thread. The
     * selection map is seeded from the helper while the worker runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_album_detail);
        instance = this;
        checkedItemsHashMap = new HashMap<>();
        // Must be read before any count label is built, because every label and limit check
        // divides against it.
        maxNeedCount = getIntent().getIntExtra("ChoosePictureCount", 3);
        title = (TextView) findViewById(R.id.album_title);
        finish = (TextView) findViewById(R.id.album_finish);

        headerFinish = (TextView) findViewById(R.id.header_finish);

        progress = (ImageView) findViewById(R.id.detail_progress_bar);
        gridView_layout = (RelativeLayout) findViewById(R.id.gridview_layout);
        gridView = (GridView) findViewById(R.id.gridview);
        titleBar = findViewById(R.id.album_title_bar);
        viewpager = (AlbumViewPager) findViewById(R.id.albumviewpager);
        pagerContainer = findViewById(R.id.pagerview);
        mCountView = (TextView) findViewById(R.id.header_bar_photo_count);
        // Keeps the page counter and the shared checkbox in step with the page the user swipes to.
        viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                // Example: page index 0 of a five-item adapter shows "1/5". The tag is set before
                // setChecked so that onCheckedChanged, if fired, acts on this page's file.
                if (viewpager.getAdapter() != null) {
                    String text = pos + 1 + "/" + viewpager.getAdapter().getCount();
                    mCountView.setText(text);
                    if (viewFlag == 0) {
                        // viewFlag picks the list the pager was built from: currentFolder for the
                        // grid pager, viewFiles for the ticked-files pager.
                        checkBox.setTag(currentFolder.get(pos));
                        checkBox.setChecked(checkedItemsHashMap.containsKey(currentFolder.get(pos).getOriginalUri()));
                    } else {
                        checkBox.setTag(viewFiles.get(pos));
                        checkBox.setChecked(checkedItemsHashMap.containsKey(viewFiles.get(pos).getOriginalUri()));
                    }
                } else {
                    mCountView.setText("0/0");
                }

            }
        });
        viewpager.setOnClickListener(this);
        mBackView = (ImageView) findViewById(R.id.header_bar_photo_back);
        headerBar = findViewById(R.id.album_item_header_bar);
        bottomBar = findViewById(R.id.album_item_bottom_bar);
        album_view = (TextView) findViewById(R.id.album_view);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(this);
        mBackView.setOnClickListener(this);
        finish.setOnClickListener(this);
        headerFinish.setOnClickListener(this);
        album_view.setOnClickListener(this);
        View cancel = findViewById(R.id.album_cancel);
        cancel.setOnClickListener(this);
        View back = findViewById(R.id.album_back);
        back.setOnClickListener(this);

        Animation anim = AnimationUtils.loadAnimation(this, R.anim.rotate_loading);
        progress.startAnimation(anim);
        // Requires the intent to carry an extras bundle containing this key.
        folder = getIntent().getExtras().getString("local_folder_name");

        // Scanning happens off the UI thread, and the result is posted back with runOnUiThread.
        // The posted runnable cannot run until onCreate returns on the main thread, so the
        // selection map is already seeded when the grid and labels read it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //这里放IO操作或者其他需要在子线程的逻辑
                final List<LocalFile> folders;

                helper.scanImages();


                if (!folder.equalsIgnoreCase("")) {
                    folders = helper.getImagesInFolder(folder);
                } else {

                    folders = helper.getAllImages();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a non-null list hides the spinner, shows the grid and assigns
                        // currentFolder.
                        if (folders != null) {
                            progress.clearAnimation();
                            ((View) progress.getParent()).setVisibility(View.GONE);
                            gridView_layout.setVisibility(View.VISIBLE);
                            currentFolder = folders;
                            gridViewAdapter = new MyAdapter(LocalAlbumDetail.this, folders);
                            if (!folder.equalsIgnoreCase("")) {
                                title.setText(folder);
                            } else {
                                title.setText("全部图片");
                            }
                            gridView.setAdapter(gridViewAdapter);

                            if (checkedItemsHashMap.size() + LocalImageHelper.getInstance().getCount() > 0) {
                                finish.setText("确定(" + (checkedItemsHashMap.size() + LocalImageHelper.getInstance().getCount()) + "/" + maxNeedCount + ")");
                                finish.setEnabled(true);
                                headerFinish.setText("确定(" + (checkedItemsHashMap.size() + LocalImageHelper.getInstance().getCount()) + "/" + maxNeedCount + ")");
                                headerFinish.setEnabled(true);
                                finish.setTextColor(getResources().getColor(R.color.textcolor_blue));
                                headerFinish.setTextColor(getResources().getColor(R.color.textcolor_blue));
                                album_view.setEnabled(true);
                                album_view.setTextColor(getResources().getColor(R.color.textcolor_blue));
                            } else {
                                finish.setText("确定");
                                finish.setEnabled(false);
                                headerFinish.setText("确定");
                                headerFinish.setEnabled(false);
                                finish.setTextColor(getResources().getColor(R.color.textcolor_9));
                                headerFinish.setTextColor(getResources().getColor(R.color.textcolor_9));
                                album_view.setEnabled(false);
                                album_view.setTextColor(getResources().getColor(R.color.textcolor_9));
                            }
                        }

                    }
                });


            }
        }).start();



        // Restores the earlier selection so that the grid ticks and counts reflect images chosen
        // before this screen opened. Entries without an original URI are skipped.
        List<LocalFile> selected = helper.getSelectedFiles();
        if (selected != null) {
            for (int i = 0; i < selected.size(); i++) {
                LocalFile f = selected.get(i);
                if (StringUtil.isNotNull(f.getOriginalUri())) {
                    checkedItemsHashMap.put(f.getOriginalUri(), f);
                }
            }
        }
        // Clears the scanning flag that the finish buttons set to true when this screen closes.
        LocalImageHelper.getInstance().setScanning(false);
        hideSoftInput();
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.canUsePush) {

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.canUsePush) {

        }
    }

    /**
     * Needs external storage. The capture file is named from the user name and the current time in
     * milliseconds, for example "name_1700000000000.jpg", and its parent directories are created
     * before the camera is launched.
     */
    private void cameraAction() {
        if (CommonUtils.isExitsSdcard()) {
            cameraFile = new File(Constants.IMGAGE_PATH, MyApp.getMyApp().getUserName() + "_" + System.currentTimeMillis() + ".jpg");
            cameraFile.getParentFile().mkdirs();
            cameraRequestCode = 10;
            goToCameraActivity();
        } else {
            String sdCardDoesNotExist = getResources().getString(R.string.sd_card_does_not_exist);
            Toast.makeText(getApplicationContext(), sdCardDoesNotExist, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for the camera permission through Acp before launching the capture intent. Denial only
     * shows a toast, so no capture starts.
     */
    private void goToCameraActivity() {

        String permission = PermissionManager.CAMERA;
        // The dialog text joins the quoted app name with a description stored in preferences under
        // the permission's name.
        String title = "\"" + AppUtils.getAppName(LocalAlbumDetail.this) + "\"" + "需要权限:\n";
        String desc = MyPreference.getInstance().getStringValue(permission) + "\n";
        Acp.getInstance(this).request(new AcpOptions.Builder()
                .setPermissions(permission)
                .setDeniedMessage(title + desc)
                .setDeniedCloseBtn(getResources().getString(R.string.DeniedCloseBtn))
                .setDeniedSettingBtn(getResources().getString(R.string.DeniedSettingBtn))
                .setRationalBtn(getResources().getString(R.string.RationalBtn))
                .setRationalMessage(title + desc).build()
                , new AcpListener() {
                    @Override
                    public void onGranted() {
                        try {
                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // EXTRA_OUTPUT makes the camera app write the full image into
                            // cameraFile rather than return a thumbnail, which is why
                            // onActivityResult checks that file. Any exception from the launch is
                            // caught and shown as a toast.
                            startActivityForResult(cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.fromFile(LocalAlbumDetail.this, cameraFile)), cameraRequestCode);//把文件地址转换Uri格式;

                        } catch (Exception e) {
                            ToastUtil.showLengthLong("你的手机不支持打开相册");
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        Toast.makeText(LocalAlbumDetail.this, "权限授权失败", Toast.LENGTH_LONG).show();
                    }

                });


    }

    /**
     * The position is an index into currentFolder, which the grid passes as its cell position
     * minus one for the camera cell. A new adapter is built on every call.
     */
    private void showViewPager(int position) {
        viewFlag = 0;
        pagerContainer.setVisibility(View.VISIBLE);
        gridView_layout.setVisibility(View.GONE);
        findViewById(R.id.album_title_bar).setVisibility(View.GONE);
        localViewPagerAdapter = viewpager.new LocalViewPagerAdapter(currentFolder);
        viewpager.setAdapter(localViewPagerAdapter);
        viewpager.setCurrentItem(position);
        mCountView.setText(position + 1 + "/" + currentFolder.size());
        // A fresh adapter already sits on item 0, so setCurrentItem(0) does not fire
        // onPageSelected, and the checkbox is primed here instead. Other positions are handled by
        // the page listener.
        if (position == 0) {
            checkBox.setTag(currentFolder.get(position));
            checkBox.setChecked(checkedItemsHashMap.containsKey(currentFolder.get(position).getOriginalUri()));
        }
        // Zooms from 90% to full size around the container's centre over 300 ms, while fading from
        // 0.1 to full opacity over 200 ms.
        AnimationSet set = new AnimationSet(true);
        Animation animation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, pagerContainer.getWidth() / 2,
                pagerContainer.getHeight() / 2);
        animation.setDuration(300);
        set.addAnimation(animation);
        animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(200);
        set.addAnimation(animation);
        pagerContainer.startAnimation(set);

    }


    /**
     * Shows only the ticked images. Their order follows HashMap iteration, not the order in which
     * they were ticked.
     */
    private void showSelectViewPager() {
        viewFlag = 1;
        viewFiles.clear();
        Set<String> keys = checkedItemsHashMap.keySet();
        if (keys != null) {
            Iterator<String> iterator = keys.iterator();
            while (iterator.hasNext()) {
                LocalFile file = checkedItemsHashMap.get(iterator.next());
                if (file != null) {
                    viewFiles.add(file);
                }
            }
        }
        pagerContainer.setVisibility(View.VISIBLE);
        gridView_layout.setVisibility(View.GONE);
        findViewById(R.id.album_title_bar).setVisibility(View.GONE);
        localViewPagerAdapter = viewpager.new LocalViewPagerAdapter(viewFiles);
        viewpager.setAdapter(localViewPagerAdapter);
        viewpager.setCurrentItem(0);
        mCountView.setText("1/" + viewFiles.size());
        // Every file here comes from the map, so the first page's checkbox starts ticked;
        // onPageSelected keeps later pages in step.
        if (viewFiles.size() > 0) {
            checkBox.setTag(viewFiles.get(0));
            checkBox.setChecked(true);
        }
        AnimationSet set = new AnimationSet(true);
        Animation animation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f, pagerContainer.getWidth() / 2,
                pagerContainer.getHeight() / 2);
        animation.setDuration(300);
        set.addAnimation(animation);
        animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(200);
        set.addAnimation(animation);
        pagerContainer.startAnimation(set);

    }

    private void hideViewPager() {
        // With the reference cleared, later calls to onCheckedChanged and refreshAfterNewCreate
        // skip notifying a pager that is no longer shown.
        localViewPagerAdapter = null;
        pagerContainer.setVisibility(View.GONE);
        gridView_layout.setVisibility(View.VISIBLE);
        findViewById(R.id.album_title_bar).setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(true);
        Animation animation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f, pagerContainer.getWidth() / 2,
                pagerContainer.getHeight() / 2);
        animation.setDuration(200);
        set.addAnimation(animation);
        animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(200);
        set.addAnimation(animation);
        pagerContainer.startAnimation(set);
        // Redraws the grid so that ticks changed inside the pager appear on their cells.
        BaseAdapter adapter = (BaseAdapter) gridView.getAdapter();
        adapter.notifyDataSetChanged();


    }

    /**
     * Toggles the pager's header and bottom bars with a 300 ms fade. When hiding, the views are
     * set to GONE right after their fade-out starts.
     */
    public void onSingleTap() {
        if (headerBar.getVisibility() == View.VISIBLE) {
            Animation anim = new AlphaAnimation(1.0f, 0.0f);
            anim.setDuration(300);
            headerBar.startAnimation(anim);
            headerBar.setVisibility(View.GONE);
            bottomBar.startAnimation(anim);
            bottomBar.setVisibility(View.GONE);
        } else {
            headerBar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(300);
            headerBar.startAnimation(anim);
            bottomBar.startAnimation(anim);
        }
    }

    /*
     * 拍照后刷新相册
     */
    public void refreshAfterNewCreate() {
        // While the code is 10, a capture launched here is still in progress and is handled by
        // onActivityResult instead of by this refresh.
        if (cameraRequestCode == 10) return;
        if (helper == null) return;
        // Nothing is re-queried unless the helper reports that its image list needs refreshing. A
        // null folder is treated the same as an empty one, which means all images.
        if (LocalImageHelper.getInstance().isNeedsRefresh()) {
            if (StringUtil.isNull(folder)) {
                folder = "";
            }
            if (!folder.equalsIgnoreCase("")) {
                helper.getImagesInFolder(folder);
            } else {
                helper.getAllImages();
            }
            // The newest image is taken to be index 0 of currentFolder and is ticked in both the
            // map and the helper. Resetting the code to 0 makes the auto-select happen only once.
            if (cameraRequestCode == -2) {//拍照后，标记这张图片直接选中.
                cameraRequestCode = 0;
                if (currentFolder != null && currentFolder.size() > 0) {
                    LocalFile newAddImage = currentFolder.get(0);
                    checkedItemsHashMap.put(newAddImage.getOriginalUri(), newAddImage);
                    LocalImageHelper.getInstance().addImage(newAddImage);
                }
            }

            if (gridViewAdapter != null) {
                gridViewAdapter.notifyDataSetChanged();
            }
            if (localViewPagerAdapter != null) {
                localViewPagerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Uses the layout's empty edit view as the anchor for hiding the soft keyboard.
     */
    private void hideSoftInput() {
        me.yokeyword.fragmentation.SupportHelper.hideSoftInput(findViewById(R.id.local_album_detail_emptyEditView));
    }

    /**
     * Grid adapter with one extra leading cell for the camera. Adapter position p greater than 0
     * shows paths[p - 1]; for example, 10 images give 11 cells.
     */
    public class MyAdapter extends BaseAdapter {
        List<LocalFile> paths;
        private Context m_context;
        private int width = 0;
        private LayoutInflater miInflater = null;

        public MyAdapter(Context context, List<LocalFile> paths) {
            m_context = context;
            this.paths = paths;

            // Each thumbnail is decoded at a quarter of the screen width, for example 270 px on a
            // 1080 px screen, to match a four-column grid.
            width = ScreenUtil.getScreenWidth(context) / 4;

        }

        public int getCount() {
            return paths.size() + 1;
        }

        public LocalFile getItem(int position) {
            return paths.get(position);
        }

        public long getItemId(int position) {
            return 0;
        }

        public List<LocalFile> getPaths() {
            return paths;
        }


        /**
         * Recycles cells through the ViewHolder stored in the view's tag. A view without a tag is
         * inflated fresh.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null || convertView.getTag() == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.simple_list_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.checkBox.setOnCheckedChangeListener(LocalAlbumDetail.this);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // The listener is detached before unchecking. A recycled cell's checkbox still carries
            // its previous file's tag, and unchecking it with the listener attached would remove
            // that file from the selection.
            if (position == 0) {
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(false);
                holder.checkBox.setOnCheckedChangeListener(LocalAlbumDetail.this);
                holder.checkBox.setVisibility(View.GONE);
                holder.imageView.setImageResource(R.drawable.defalut_camera);
            } else {
                LocalFile file = paths.get(position - 1);

                // A width of 0 falls back to loading the image without resizing.
                if (width == 0) {//这里没指定像素 一般不可能出现的
                    GlideManager.Companion.getInstance().loadImage(file.getOriginalUri(), holder.imageView, R.drawable.default_avatar, R.drawable.default_avatar);
                } else {
                    GlideManager.Companion.getInstance().loadResizedImage(MyApp.getMyApplicationContext(), file.getOriginalUri(), holder.imageView, R.drawable.default_avatar, R.drawable.default_avatar, width, width);
                }

                holder.checkBox.setVisibility(View.VISIBLE);
                // The tag is replaced before setChecked, so any listener call it causes acts on
                // this cell's file, not the file the recycled cell showed before.
                holder.checkBox.setTag(file); //将当前文件存放到checkbox的tag中，后面选择时需要更新这个数据
                holder.checkBox.setChecked(checkedItemsHashMap.containsKey(file.getOriginalUri()));

            }

            // A new click listener is set on every bind so it captures the current position. The
            // camera cell checks the limit before launching; for example, a limit of 3 with 3
            // already ticked shows the toast and opens nothing.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (position == 0) {
                        if (checkedItemsHashMap.size() + LocalImageHelper.getInstance().getCount() >= maxNeedCount) {
                            Toast.makeText(LocalAlbumDetail.this, "最多选择" + maxNeedCount + "张图片", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        cameraAction();
                    } else {
                        showViewPager(position - 1);
                    }
                }
            });

            return convertView;
        }

        /**
         * Holds the cell's views so that binding a recycled cell skips findViewById.
         */
        private class ViewHolder {
            ImageView imageView;
            CheckBox checkBox;
        }
    }
}
