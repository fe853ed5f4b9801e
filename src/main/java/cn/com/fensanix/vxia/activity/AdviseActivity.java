/*
 * Collects user feedback as text plus an optional image and sends it through ServerUtil. Tapping
 * the add-image button opens the system picker, and the chosen picture goes to the system crop
 * screen. The cropped bitmap returned in the result is shown as a preview and kept as a Base64
 * string. The title bar's right image sends the feedback. A successful reply, matched by the
 * unique request name, thanks the user, closes the progress dialog and finishes the screen.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.BitUtil;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.UriUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.File;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.xutils.x;

/**
 * AdviseActivity
 *
 */
public class AdviseActivity extends AbstractWhiteActivity {

    @ViewInject(R.id.advise_edit)
    EditText  advise_text;       // 输入的意见内容

    @ViewInject(R.id.advise_imageView)
    ImageView advise_img;        // 发送意见的图片
    /**
     * Camera output file; only camaer sets it, so it stays null on the gallery path, and it is
     * deleted after a crop result.
     */
    private File tempFile;
    private final static int    PHOTO_REQUEST_GALLERY = 2;// 从相册中选择

    private final static int    PHOTO_REQUEST_CAREMA  = 1;// 从相机中选择

    private final static int    PHOTO_REQUEST_CUT     = 3;// 结果

    /**
     * Base64 of the cropped image; it stays empty until a crop returns a bitmap, and the send
     * check tests it alongside the text.
     */
    private String base64             = "";

    /**
     * 发送意见的图片按钮
     * 
     * @param v
     */
    @Event(value = R.id.advise_addimg_btn, type = View.OnClickListener.class)
    private void adviseOnclick(View v) {
        // 打开系统图库
        gall();
    }

    /**
     * 相机的拍照与录制
     */
    // 调用系统相机
    private void camaer() {
        // 创建拍照的intent
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Environment.getExternalStorageState().equals(
                                                         Environment.MEDIA_MOUNTED)) {
            tempFile = new File(getExternalFilesDir(
                                                    Environment.DIRECTORY_PICTURES),
                                DateUtil.getPhotoFileName());
            Uri imageUri = UriUtils.fromFile(this, tempFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        } else {
            Toast.makeText(this, "未读取到存储空间, 保存失败", Toast.LENGTH_SHORT).show();
        }
        startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
    }

    // 调用系统, 裁减画面
    private void crop(Uri uri) {
        // Asks for a 1:1 crop scaled to a 320x320 JPEG. With return-data set to true, the crop
        // screen puts the bitmap itself in the result under "data", which onActivityResult reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 系统图库的选择
     */
    private void gall() {
        // 调用系统图库
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    private void setTitleBar() {
        AbsGetTitleTextView().setText("意见与反馈");
        AbsGetRightImageview().setImageResource(R.drawable.melvalor_new_right_save);
    }

    /**
     * 系统拍摄后回调的图片结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches go by requestCode alone; a pick or crop that returns no data is skipped by the
        // null checks.
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            // 从相册返回的数据
            if (data != null) {
                // 得到图片的全路径
                Uri uri = data.getData();
                crop(uri);
            }
        } else if (requestCode == PHOTO_REQUEST_CAREMA) {
            // 用户点击了从相机获取
            if (Environment.getExternalStorageState()
                    .equals(Environment.MEDIA_MOUNTED)) {
                // Crops the file the camera wrote to, addressed through the same UriUtils helper
                // used when the shot was requested.
                crop(UriUtils.fromFile(this, tempFile));
            } else {
                Toast.makeText(this, "未读取到存储空间, 保存失败", Toast.LENGTH_SHORT)
                     .show();
            }
        } else if (requestCode == PHOTO_REQUEST_CUT) {
            if (data != null) {
                Bitmap bitmap = data.getParcelableExtra("data");
                if (bitmap != null) {
                    // The bitmap is stored as Base64 for sending and also shown as the preview, so
                    // what the user sees is what gets sent.
                    base64 = BitUtil.bitmaptoString(bitmap);
                    advise_img.setImageBitmap(bitmap);
                }
            }
            // tempFile is null unless a camera shot was taken, so delete throws a
            // NullPointerException on the gallery path. The catch absorbs it, and the result still
            // reaches super.
            try {
                tempFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_advise);
        // 注册 xUtils
        x.view().inject(this);
        setTitleBar();
    }

    /**
     * 请求成功
     */
    @Override
    public void onDataSucess(String methodName, String responseString,
            JSONObject result) {
        super.onDataSucess(methodName, responseString, result);
        // Other replies are ignored; this one means the send succeeded, so the thanks toast,
        // endDialog and finish close the screen.
        if (methodName.equalsIgnoreCase(getUniqueRequestClassName())) {
            ToastUtil.show(this, "万分感谢，您的反馈对我们灰常宝贵，我们将不断改进！", Toast.LENGTH_LONG);
            endDialog();
            finish();
        }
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

    @Override
    public void onRightImageViewClick(View v) {
        super.onRightImageViewClick(v);
        // do 发送意见的接口
        if (StringUtil.isNotNull(advise_text.getText().toString().trim())
                || StringUtil.isNotNull(base64)) {
            // 文字或图片不为空
            showDialog(context);
            // The last argument is a fresh name from DateUtil.getPhotoFileName, the same helper
            // that names the camera file.
            ServerUtil.sendAdvise(
                                  getUniqueRequestClassName(),
                                  advise_text.getText().toString().trim(),
                                  base64,
                                  DateUtil.getPhotoFileName());
        } else {
            ToastUtil.show(context,
                           "请输入您的问题和意见, 如能提供详细描述、操作步骤及网络环境, 将帮助我们更快找出问题, 万分感谢~",
                           Toast.LENGTH_LONG);
        }
    }

}
