/*
 * Scans the MediaStore for JPEG and PNG images into a flat list and a map from parent-folder name
 * to images, and keeps the user's current selection. One shared instance is built when the class
 * loads, and startBackgroundScan fills it on a worker thread. The folder and image getters poll
 * until scanDone is set or about six seconds pass, then read the map. Scans run under a static
 * lock. After the first full pass, lastDateTaken lets later passes fetch only newer images and put
 * them at the front.
 */
package cn.com.melvalor.baselib.utils;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import app.AppContext;
import cn.com.melvalor.baselib.utils.ScanConfig;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalImageHelper {
    /**
     * Column order matters: scanImages reads the id at 0, the file path at 1, the orientation at 2
     * and the date taken at 3.
     */
    private static final String[] IMAGE_PROJECTION = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.DATE_TAKEN};

    private static final String[] THUMBNAIL_PROJECTION = new String[]{
            MediaStore.Images.Thumbnails._ID,
            MediaStore.Images.Thumbnails.DATA};

    /**
     * Built when the class loads; if the application object is null at that point, init must
     * replace this instance later.
     */
    private static LocalImageHelper instance = new LocalImageHelper(AppContext.Companion.getApplication());
    private static Object lock = new Object();

    private boolean scanning;
    private boolean needsRefresh;
    private final Application context;
    private boolean scanDone;
    private int count;
    /**
     * Date-taken value of the first row read in the last scan; an empty value means the next scan
     * is a full one.
     */
    private String lastDateTaken;
    final List<LocalFile> selectedFiles = new ArrayList<>();
    private int maxSelectCount = 20;
    private int pendingCount = 0;

    /**
     * Flat list of scanned images; after a scan, the all-images key of folders points to this same
     * list.
     */
    final List<LocalFile> allImages = new ArrayList<>();
    final Map<String, List<LocalFile>> folders = new HashMap<>();

    //等待扫描已耗时（毫秒），超过5秒不再等待
    private int waitTime;

    private LocalImageHelper(Application context) {
        this.needsRefresh = false;
        this.scanDone = false;
        this.waitTime = 0;

        this.context = context;

    }

    /**
     * Sleeps one second for each recursive step while scanDone is false. waitTime goes 0, 1000,
     * and so on up to 6000, so a caller waits at most six seconds. Every path returns true, so the
     * result tells callers nothing and they must check the data themselves.
     */
    private boolean waitForScan() {
        //5s没扫描到。。
        if (this.waitTime > 5000) {
            return true;
        } else if (!scanDone) {
            this.waitTime += 1000;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return waitForScan();
        } else {
            return true;
        }

    }

    /** Makes the helper again with the application's context if it was made before the application was up. */
    public static void init() {
        if (instance.context == null) {
            instance = new LocalImageHelper(AppContext.Companion.getApplication());
        }
    }

    public static LocalImageHelper getInstance() {
        return instance;
    }

    /**
     * Finds the thumbnail row whose IMAGE_ID matches the image id and returns a content URI built
     * from that thumbnail's own id, or null when no row matches; the cursor is closed on both
     * paths.
     */
    private String getThumbnailPath(int thumbnailId, String path) {
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                THUMBNAIL_PROJECTION,
                MediaStore.Images.Thumbnails.IMAGE_ID + " = ?",
                new String[]{thumbnailId + ""}, null);

        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int thumbId = cursor.getInt(0);
            String uri = MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI
                    .buildUpon().appendPath(Integer.toString(thumbId))
                    .build().toString();
            cursor.close();
            return uri;
        } else {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
    }

    public static void startBackgroundScan() {
        if (ScanConfig.getInstance().isSet(ScanConfig.SKIP_SCAN)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // resetScan first clears scanDone and lastDateTaken, so the worker thread always
                // does a full rescan instead of returning early.
                getInstance().resetScan();
                getInstance().scanImages();
            }
        }).start();
    }

    public void addImage(LocalFile localFile) {
        if (selectedFiles == null || localFile == null) {
            return;
        }
        boolean needAdd = true;
        // Duplicates are found by original URI, so an image is selected at most once, whichever
        // object carries it.
        for (int i = 0; i < selectedFiles.size(); i++) {
            if (StringUtils.isEqual(selectedFiles.get(i).getOriginalUri(), localFile.getOriginalUri())) {
                needAdd = false;
                break;
            }
        }
        if (needAdd) {
            selectedFiles.add(localFile);
        }
    }

    public List<LocalFile> getAllImages() {
        // Resetting waitTime gives each call its own six-second budget.
        waitTime = 0;
        waitForScan();
        if (needsRefresh) {
            needsRefresh = false;
            scanDone = false;
            scanImages();
        }
        // Gives null when the wait ends before any full pass has stored the all-images key.
        return folders.get("所有图片");
    }

    public List<LocalFile> getSelectedFiles() {
        return selectedFiles;
    }

    public int getCount() {
        return count;
    }

    public List<LocalFile> getImagesInFolder(String folderName) {
        waitTime = 0;
        waitForScan();
        if (needsRefresh) {
            needsRefresh = false;
            scanDone = false;
            scanImages();
        }
        return folders.get(folderName);
    }

    public Map<String, List<LocalFile>> getFolders() {
        waitTime = 0;
        waitForScan();
        if (needsRefresh) {
            needsRefresh = false;
            scanDone = false;
            scanImages();
        }
        // The live map is returned, not a copy, so a later scan changes what the caller holds.
        synchronized (lock) {
            return folders;
        }
    }

    public void resetScan() {
        this.scanDone = false;
        this.lastDateTaken = "";
    }

    public void scanImages() {

        synchronized (lock) {
            // Once a scan has completed, further calls do nothing until resetScan or a refresh
            // clears scanDone.
            if (scanDone) return;

            Cursor imageCursor = null;
            try {
                //扫描前记录的拍摄时间，非空时只做增量扫描
                String previousDateTaken = lastDateTaken;
                String select = "";
                // Incremental rows come oldest first and keep the existing collections; a full
                // pass clears both collections and reads newest first.
                if (StringUtils.isNotEmpty(previousDateTaken)) {
                    select = "(mime_type=? or mime_type=? ) and datetaken> " + lastDateTaken;
                    imageCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            IMAGE_PROJECTION,
                            select,
                            new String[]{"image/jpeg", "image/png"},
                            "datetaken ASC");
                } else {
                    allImages.clear();
                    folders.clear();

                    select = "mime_type=? or mime_type=?";
                    imageCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            IMAGE_PROJECTION,
                            select,
                            new String[]{"image/jpeg", "image/png"},
                            MediaStore.Images.Media.DATE_TAKEN + " DESC");

                }

                // Returning here leaves scanDone false, so waiting getters keep polling until
                // their time limit.
                if (imageCursor == null) return;

                boolean needLastTakeTime = true;
                while (imageCursor.moveToNext()) {
                    int imageID = imageCursor.getInt(0);
                    // In a full pass the first row is the newest image, so its date becomes the
                    // lower bound for the next incremental pass.
                    if (needLastTakeTime) {
                        this.lastDateTaken = imageCursor.getString(3);
                        needLastTakeTime = false;
                    }

                    String imagePath = imageCursor.getString(1);

                    File file = new File(imagePath);
                    // Rows whose file is no longer on disk are skipped before any thumbnail
                    // lookup.
                    if (!file.exists()) {
                        continue;
                    }
                    String thumbnailPath = getThumbnailPath(imageID, imagePath);
                    String uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            .buildUpon().appendPath(Integer.toString(imageID))
                            .build().toString();


                    if (StringUtils.isEmpty(uri)) {
                        continue;
                    }

                    // When there is no thumbnail, the original content URI is used as the
                    // thumbnail.
                    if (StringUtils.isEmpty(thumbnailPath)) {
                        thumbnailPath = uri;
                    }

                    if (file.getAbsolutePath().contains("sampleapp/image")) {
                        continue;
                    }

                    // Images are grouped by the parent directory's name alone, so same-named
                    // directories on different paths share one list.
                    String folder = file.getParentFile().getName();

                    LocalFile data = new LocalFile();
                    data.setOriginalUri(uri);
                    data.setThumbnailUri(thumbnailPath);
                    int orientation = imageCursor.getInt(2);
                    // A nonzero orientation o is stored as 180 - o, so 90 stays 90 and 270 becomes
                    // -90; zero is stored as 360.
                    if (orientation != 0) {
                        orientation += 180;
                    }
                    data.setOrientation(360 - orientation);

                    // Putting each row at index 0 during an ascending incremental pass leaves the
                    // newest first: new dates 10 then 20 give [20, 10, old...].
                    if (StringUtils.isNotEmpty(previousDateTaken)) {
                        allImages.add(0, data);
                    } else {
                        allImages.add(data);
                    }

                    if (folders.containsKey(folder)) {
                        folders.get(folder).add(data);
                    } else {
                        List<LocalFile> newFolder = new ArrayList<>();
                        newFolder.add(data);
                        folders.put(folder, newFolder);
                    }
                }
                // The flat list is stored under the all-images key again after each pass, because
                // a full pass cleared the map.
                folders.put("所有图片", allImages);
            } catch (Exception e) {
                // A failure before any cursor exists marks the scan done; a failure during
                // iteration closes the cursor in finally and still reaches scanDone = true below.
                if (imageCursor == null) {
                    scanDone = true;
                    return;
                }
            } finally {
                if (imageCursor != null) {
                    imageCursor.close();
                }
            }
            scanDone = true;
        }
    }

    public boolean isScanning() {
        return scanning;
    }

    public boolean isNeedsRefresh() {
        return needsRefresh;
    }


    /**
     * Removes only the first entry with the same original URI; nothing happens when none matches.
     */
    public void removeImage(LocalFile removeFile) {
        if (selectedFiles == null || removeFile == null) {
            return;
        }
        for (int i = 0; i < selectedFiles.size(); i++) {
            if (StringUtils.isEqual(selectedFiles.get(i).getOriginalUri(), removeFile.getOriginalUri())) {
                selectedFiles.remove(i);
                break;
            }
        }
    }

    /**
     * count and scanning are plain values set by callers; the scan itself never changes them.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    /**
     * Serializable record for one image: content URIs for the original and its thumbnail plus the
     * adjusted orientation from scanImages; callers fill in contentUrl and httpUrl themselves.
     */
    public static class LocalFile implements Serializable {

        private String originalUri;
        private String thumbnailUri;
        private int orientation;

        private String contentUrl;
        private String httpUrl;

        public String getContentUrl() {
            return contentUrl;
        }

        public String getHttpUrl() {
            return httpUrl;
        }

        public int getOrientation() {
            return orientation;
        }

        public String getOriginalUri() {
            return originalUri;
        }

        public String getThumbnailUri() {
            return thumbnailUri;
        }

        public void setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
        }

        public void setHttpUrl(String httpUrl) {
            this.httpUrl = httpUrl;
        }

        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }


        public void setOriginalUri(String originalUri) {
            this.originalUri = originalUri;
        }

        public void setThumbnailUri(String thumbnailUri) {
            this.thumbnailUri = thumbnailUri;
        }
    }
}
