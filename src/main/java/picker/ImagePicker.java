/*
 * pickImages resets the shared LocalImageHelper state, attaches a headless ResultFragment that
 * holds the callback, and starts the album from that fragment. The result therefore arrives in the
 * fragment, not the activity. The fragment takes either the camera file from the result intent or
 * the helper's selection, clears the selection, removes itself, and calls back only when something
 * was picked.
 */
package picker;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import cn.com.fensanix.vxia.activity.LocalAlbumDetail;
import cn.com.fensanix.vxia.util.IntentCodeManager;
import cn.com.melvalor.baselib.utils.LocalImageHelper;

/**
 * Opens the local album (LocalAlbumDetail) for up to count images and hands the picks, or the photo
 * the album took, to the callback. The album reports through LocalImageHelper's selection and
 * scanning flag; a cancelled pick gives no callback.
 */
public class ImagePicker {
    private static final String TAG = "picker.ImagePicker";

    public interface ActionCallback {
        void onSelectImageResult(List<LocalImageHelper.LocalFile> images);
    }

    public static void pickImages(Activity activity, int count, ActionCallback callback) {
        // A null activity, or a count of zero or less, returns without any callback.
        if (activity == null || count <= 0) {
            return;
        }
        LocalImageHelper helper = LocalImageHelper.getInstance();
        // Clears leftovers from an earlier pick so they don't leak into this result.
        helper.getSelectedFiles().clear();
        helper.setCount(0);
        helper.setScanning(false);

        FragmentManager fm = activity.getFragmentManager();
        ResultFragment fragment = new ResultFragment();
        fragment.callback = callback;
        // executePendingTransactions attaches the fragment right away; an unattached fragment
        // can't start an activity for result.
        fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        fm.executePendingTransactions();

        Intent intent = new Intent(activity, LocalAlbumDetail.class);
        intent.putExtra("ChoosePictureCount", count);
        intent.putExtra("local_folder_name", "");
        // Started from the fragment, so the result comes back to ResultFragment.onActivityResult.
        fragment.startActivityForResult(intent, IntentCodeManager.REQUEST_CODE_GETIMAGE_BYCROP);
    }

    /**
     * openPicker and selectImages are other names for pickImages.
     */
    public static void openPicker(Activity activity, int count, ActionCallback callback) {
        pickImages(activity, count, callback);
    }

    public static void selectImages(Activity activity, int count, ActionCallback callback) {
        pickImages(activity, count, callback);
    }

    /**
     * Receives the album's result for the activity that asked, then removes itself.
     */
    public static class ResultFragment extends Fragment {
        /**
         * Set only by pickImages; a fragment the system recreates has it null, and the result is
         * then dropped.
         */
        ActionCallback callback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            LocalImageHelper helper = LocalImageHelper.getInstance();
            List<LocalImageHelper.LocalFile> picked = new ArrayList<>();
            // The camera path is signalled through resultCode, not requestCode, and its file comes
            // in the cameraFile extra.
            if (resultCode == IntentCodeManager.REQUEST_CODE_GETIMAGE_CAMERA && data != null) {
                LocalImageHelper.LocalFile file = (LocalImageHelper.LocalFile) data.getSerializableExtra("cameraFile");
                if (file != null) {
                    picked.add(file);
                }
            } else if (helper.isScanning()) {
                helper.setScanning(false);
                picked.addAll(helper.getSelectedFiles());
            }
            // picked holds its own copy, so clearing the shared selection doesn't empty what the
            // callback receives.
            helper.getSelectedFiles().clear();
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
            // An empty pick gives no callback at all.
            if (callback != null && !picked.isEmpty()) {
                callback.onSelectImageResult(picked);
            }
        }
    }
}
