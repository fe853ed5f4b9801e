/*
 * Shows the signed-in user's profile and lets the user edit it field by field. The profile JSON is
 * read from a user-bound preference cache; only when that cache is empty is it requested from the
 * server, and the reply arrives in onDataSucess, which caches and renders it. Tapping a text field
 * opens an edit screen whose request code selects the branch in onActivityResult; that branch
 * updates the view, patches two cached JSON copies and sends a broadcast. A new avatar goes from
 * ImagePicker to a square UCrop crop to an upload, and the upload reply updates the caches and the
 * image. A sex change is saved first, and the label is updated only when the save reply arrives.
 */
package cn.com.fensanix.vxia.activity;

import android.app.AlertDialog.Builder;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.DateUtil;
import cn.com.fensanix.vxia.util.PermissionManager;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.UriUtils;
import cn.com.fensanix.vxia.view.CircularImage;
import cn.com.melvalor.baselib.glide.GlideManager;
import cn.com.melvalor.baselib.utils.LocalImageHelper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mylhyl.acp.Acp;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import org.xutils.x;
import com.mylhyl.acp.AcpListener;
import com.mylhyl.acp.AcpOptions;
import picker.ImagePicker;

// 查看个人资料
public class LoadUserinfoActivity extends AbstractWhiteActivity implements ImagePicker.ActionCallback{

    /**
     * Views are filled by x.view().inject(this) in onCreate, so they are null before that call and
     * must not be touched earlier.
     */
    @ViewInject(R.id.userinfo_view_img)
    CircularImage user_img;
    @ViewInject(R.id.userinfo_view_compaddr_textview)
    TextView compaddr_textview;
    @ViewInject(R.id.userinfo_view_compname_textview)
    TextView compname_textview;
    @ViewInject(R.id.userinfo_view_dept_textview)
    TextView dept_textview;
    @ViewInject(R.id.userinfo_view_mail_textview)
    TextView mail_text;
    @ViewInject(R.id.userinfo_view_motto_textview)
    TextView motto_text;
    @ViewInject(R.id.userinfo_view_name_textview)
    TextView name_text;
    @ViewInject(R.id.userinfo_view_post_textview)
    TextView post_textview;
    @ViewInject(R.id.userinfo_view_sex_image)
    ImageView sex_image;
    @ViewInject(R.id.userinfo_view_sex_textview)
    TextView sex_text;
    @ViewInject(R.id.userinfo_view_star_textview)
    TextView star_text;

    /* 文件sd卡临时路径 */
    private File tempFile;

    private Bitmap bitmap;

    private String base64;

    private static final int PHOTO_REQUEST_CAREMA = 1;// 拍照

    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择

    private static final int PHOTO_REQUEST_CUT = 3;// 结果

    /**
     * Each edit launcher uses its constant both as the "state" extra and as the request code, so
     * onActivityResult can tell which field the returned "result" belongs to.
     */
    private static final int USERINFO_MOTTO = 4;// 签名

    private static final int USERINFO_NAME = 5;// 姓名

    private static final int USERINFO_NOWADDR = 6;// 现居住地址

    private static final int USERINFO_COMPNAME = 7;// 公司名

    private static final int USERINFO_DEPT = 8;// 部门

    private static final int USERINFO_POST = 9;// 职务

    private static final int USERINFO_ADDR = 10;// 公司地址

    private static final int USERINFO_STAR = 11;// 星座

    /**
     * Holds the raw numeric star value as received, a 1-based index into stars, not the star name;
     * starOnclick passes it on unchanged.
     */
    private String star;

    private static final int USERINFO_MAIL = 12;// 邮箱

    /**
     * One Builder is shared by sexDialog and showDialog; each of them sets the title and items
     * again before showing, so the last caller decides the content.
     */
    private Builder dialog;


    /**
     * Filled only when sexDialog runs; the save_userinfo reply reads mysex[sexIndex], so the two
     * fields work as a pair.
     */
    private String[] mysex;

    private String[] stars;
    
    /**
     * An empty value means the user has no avatar; showDialog uses this to skip the menu and go
     * straight to the picker.
     */
    private String userImageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before inject so the annotated views can be found.
        absSetContentView(R.layout.activity_userinfo_view);
        x.view().inject(this);
        setTitleBar();
        dialog = new Builder(this);
        // Index 0..11 of this array matches star values 1..12; it must be built before initData,
        // because setData indexes into it.
        stars = new String[]{"水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座",
                "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};

        initData();
    }

    /**
     * Every field handler follows the same pattern: it passes the screen title, the state code,
     * the current text for prefilling and the JSON key of the field.
     */
    @Event(type = View.OnClickListener.class, value = 2131364805)
    private void compaddrOnclick(View v) {
        Intent intent = new Intent(LoadUserinfoActivity.this,
                UserinfoEditActivity.class);
        intent.putExtra("title", "公司地址");
        intent.putExtra("state", USERINFO_ADDR);
        intent.putExtra("text", compaddr_textview.getText().toString());
        intent.putExtra("key", "compaddr");
        // Using USERINFO_ADDR as the request code routes the returned text to the compaddr branch
        // of onActivityResult.
        startActivityForResult(intent, USERINFO_ADDR);
    }

    @Event(type = View.OnClickListener.class, value = 2131364807)
    private void compnameOnclick(View v) {
        Intent intent = new Intent(LoadUserinfoActivity.this,
                UserinfoEditActivity.class);
        intent.putExtra("title", "公司名称");
        intent.putExtra("state", USERINFO_COMPNAME);
        intent.putExtra("text", compname_textview.getText().toString());
        intent.putExtra("key", "compname");
        startActivityForResult(intent, USERINFO_COMPNAME);
    }

    /**
     * Crops the chosen image to a 1:1 square and writes the result to the app's external pictures
     * directory under a name built from the current milliseconds plus ".jpg". The directory is
     * created if it is missing. UCrop returns through onActivityResult with UCrop.REQUEST_CROP.
     */
    private void crop(Uri uri) {
        File outputFile = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!outputFile.exists()) {
            outputFile.mkdirs();
        }
        UCrop.Options options = new UCrop.Options();
        options.withAspectRatio(1, 1);
        options.setToolbarColor(getResources().getColor(R.color.white));
        options.setStatusBarColor(getResources().getColor(R.color.color_000000));
        options.setHideBottomControls(false);
        UCrop ucrop = UCrop.of(uri, Uri.fromFile(new File(outputFile, System.currentTimeMillis() + ".jpg")));
        ucrop.withOptions(options);
        ucrop.start(this);
    }

    @Event(type = View.OnClickListener.class, value = 2131364809)
    private void deptOnclick(View v) {
        Intent intent = new Intent(LoadUserinfoActivity.this,
                UserinfoEditActivity.class);
        intent.putExtra("title", "部门");
        intent.putExtra("state", USERINFO_DEPT);
        intent.putExtra("text", dept_textview.getText().toString());
        intent.putExtra("key", "dept");
        startActivityForResult(intent, USERINFO_DEPT);
    }

    /**
     * 从相册中取图片
     */
    private void gall() {
        // ActivityNotFoundException means no installed app handles ACTION_PICK for images, and the
        // user gets a toast; any other exception is only reported to Bugly.
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
        } catch (ActivityNotFoundException e) {
            ToastUtil.show(this, "找不到系统图库", Toast.LENGTH_LONG);
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }


    @Event(type = View.OnClickListener.class, value = 2131364812)
    private void imgOnclick(View v) {
        showDialog();
    }

    @Event(type = View.OnClickListener.class, value = 2131364813)
    private void mailOnclick(View v) {
        Intent intent = new Intent(LoadUserinfoActivity.this,
                UserinfoEditActivity.class);
        intent.putExtra("title", "邮箱");
        intent.putExtra("state", USERINFO_MAIL);
        intent.putExtra("text", mail_text.getText().toString());
        intent.putExtra("key", "mail");
        startActivityForResult(intent, USERINFO_MAIL);
    }

    @Event(type = View.OnClickListener.class, value = 2131364815)
    private void mottoOnclick(View v) {
        Intent intent = new Intent(LoadUserinfoActivity.this,
                UserinfoEditActivity.class);
        intent.putExtra("title", "个性签名");
        intent.putExtra("state", USERINFO_MOTTO);
        intent.putExtra("text", motto_text.getText().toString());
        intent.putExtra("key", "motto");
        startActivityForResult(intent, USERINFO_MOTTO);
    }

    @Event(type = View.OnClickListener.class, value = 2131364817)
    private void nameOnclick(View v) {
        Intent intent = new Intent(LoadUserinfoActivity.this,
                UserinfoEditActivity.class);
        intent.putExtra("title", "姓名");
        intent.putExtra("state", USERINFO_NAME);
        intent.putExtra("text", name_text.getText().toString());
        intent.putExtra("key", "name");
        startActivityForResult(intent, USERINFO_NAME);
    }

    @Event(type = View.OnClickListener.class, value = 2131364819)
    private void postOnclick(View v) {
        Intent intent = new Intent(LoadUserinfoActivity.this,
                UserinfoEditActivity.class);
        intent.putExtra("title", "职务");
        intent.putExtra("state", USERINFO_POST);
        intent.putExtra("text", post_textview.getText().toString());
        intent.putExtra("key", "post");
        startActivityForResult(intent, USERINFO_POST);
    }

    /**
     * Patches one key of the global (not user-bound) cached profile copy. When nothing is cached,
     * nothing is written, so no partial copy is created. Example: cached {"sex":"女","post":"A"}
     * with ("sex","男") becomes {"sex":"男","post":"A"}. Callers use "fname" and "fimg" keys here
     * for name and image.
     */
    private void reset_sidebar_load_userinfo_addfri_json(String key, String value) {
        String json = MyPreference.getInstance().getStringValue("sidebar_load_userinfo_addfri_json");
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = JSON.parseObject(json);
            jsonObject.put(key, value);
            MyPreference.getInstance().setStringValue("sidebar_load_userinfo_addfri_json", jsonObject.toJSONString());
        }
    }

    /**
     * Same patch on the user-bound copy, which is the one initData reads. Keeping it current means
     * the next visit shows the edit without a server load.
     */
    private void reset_sidebar_load_userinfo_all_json(String key, String value) {
        String json = MyPreference.getInstance().getStringValueBindUserId("sidebar_load_userinfo_all_json");
        if (!TextUtils.isEmpty(json)) {
            JSONObject jsonObject = JSON.parseObject(json);
            jsonObject.put(key, value);
            MyPreference.getInstance().setStringValueBindUserId("sidebar_load_userinfo_all_json", jsonObject.toJSONString());
        }
    }

    /**
     * 保存从相册或想机选取的图片
     *
     * @param data
     */
    private void savePhoto(final Uri data) {
        // The upload file name is the path part after the last '/', e.g. "/a/Pictures/171.jpg"
        // gives "171.jpg". A progress dialog is shown, and the reply arrives in onDataSucess as
        // "app_upload". A null Uri or path throws here, and the catch turns that into a toast.
        try {
            String path = data.getPath();
            showDialog(context);
            ServerUtil.uploadFile(this,
                    getUniqueRequestClassName(), "user_logo", "",
                    path, path.substring(path.lastIndexOf("/") + 1));
        } catch (Exception e) {
            ToastUtil.show(this, "保存失败", Toast.LENGTH_LONG);
        }

    }

    /**
     * 保存性别
     *
     * @param sex
     */
    private void saveSex(final String sex) {
        // The save reply comes back as "save_userinfo", and only then is the sex label updated in
        // onDataSucess.
        ServerUtil.saveUserinfo(getUniqueRequestClassName(), "sex", sex);
    }

    /**
     * Tells any receiver registered for this action that the cached profile has changed; every
     * successful edit path calls it after patching the caches.
     */
    private void sendBroadcast() {
        Intent broadcastIntent = new Intent(
                "LoadUserinfoActivity_sendBroadcast");
        sendBroadcast(broadcastIntent);
    }

    /**
     * Every field falls back to "" when its key is missing, so the views are always set and never
     * left with stale text.
     */
    private void setData(JSONObject objJson) {
        String str_img = StringUtil.getDefaultValueFromMap(objJson, "img", "")
                .toString();
        userImageUrl = str_img;
        if (str_img.equalsIgnoreCase("")) {
            user_img.setImageResource(R.drawable.melvalor_person_new);
        } else {
            // A non-empty image value is turned into an 80x80 image URL, with the default person
            // drawable used as both placeholder and error image.
            GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(str_img, 80, 80), user_img, R.drawable.melvalor_person_new, R.drawable.melvalor_person_new);
        }
        String str_motto = StringUtil.getDefaultValueFromMap(objJson, "motto",
                "").toString();
        motto_text.setText(str_motto);
        String str_name = StringUtil.getDefaultValueFromMap(objJson, "name", "")
                .toString();
        name_text.setText(str_name);
        String str_sex = StringUtil.getDefaultValueFromMap(objJson, "sex", "")
                .toString();
        sex_text.setText(str_sex);
        // The icon stays visible only for exactly "男" or "女" (case-insensitive); any other value,
        // or an empty one, hides it.
        if (StringUtil.isNotNull(str_sex)) {
            sex_image.setVisibility(View.VISIBLE);
            if (str_sex.equalsIgnoreCase("男")) {
                sex_image.setImageResource(R.drawable.sex_boy);
            } else if (str_sex.equalsIgnoreCase("女")) {
                sex_image.setImageResource(R.drawable.sex_gril);
            } else {
                sex_image.setVisibility(View.GONE);
            }
        } else {
            sex_image.setVisibility(View.GONE);
        }
        String str_compname = StringUtil.getDefaultValueFromMap(objJson,
                "compname", "").toString();
        compname_textview.setText(str_compname);
        String str_dept = StringUtil.getDefaultValueFromMap(objJson, "dept", "")
                .toString();
        dept_textview.setText(str_dept);
        String str_post = StringUtil.getDefaultValueFromMap(objJson, "post", "")
                .toString();
        post_textview.setText(str_post);
        String str_compaddr = StringUtil.getDefaultValueFromMap(objJson,
                "compaddr", "").toString();
        compaddr_textview.setText(str_compaddr);
        String str_star = StringUtil
                .getDefaultValueFromMap(objJson, "star", "").toString();
        star = str_star;
        if (str_star.equalsIgnoreCase("")) {
            star_text.setText("");
        } else {
            // The stored value is 1-based and clamped into 0..11. For example "1" gives 0 (水瓶座),
            // "0" gives max(0,-1)=0, and "15" gives min(14,11)=11. A non-numeric value makes
            // Integer.parseInt throw NumberFormatException.
            int str_star_return = Math.max(0, Integer.parseInt(str_star) - 1);
            int str_star_starposition = Math.min(str_star_return, 11);
            star_text.setText(stars[str_star_starposition]);
        }
        String str_mail = StringUtil
                .getDefaultValueFromMap(objJson, "mail", "").toString();
        mail_text.setText(str_mail);
    }

    private void setTitleBar() {
        AbsGetTitleTextView().setText("编辑个人资料");
        AbsGetRightImageViewLayout().setVisibility(View.INVISIBLE);
    }

    /**
     * Remembers which option was chosen while the save request is pending; the save_userinfo reply
     * uses it to pick the label.
     */
    private int sexIndex;

    /**
     * 修改性别Dialog
     */
    private void sexDialog() {
        // The item position "which" equals the index into mysex: 0 is 男 and 1 is 女.
        mysex = new String[]{"男", "女"};
        dialog.setTitle("修改性别");
        dialog.setItems(mysex, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Choosing the sex already shown does nothing and sends no request. Otherwise the
                // choice is saved to the server, both caches are patched and the broadcast is
                // sent, while the visible label waits for the server reply.
                if (which == 0) {
                    if (!sex_text.getText().toString().equalsIgnoreCase("男")) {
                        sexIndex = 0;
                        saveSex("男");
                        reset_sidebar_load_userinfo_all_json("sex", "男");
                        reset_sidebar_load_userinfo_addfri_json("sex", "男");
                        sendBroadcast();
                    }
                } else if (which == 1) {
                    if (!sex_text.getText().toString().equalsIgnoreCase("女")) {
                        sexIndex = 1;
                        saveSex("女");
                        reset_sidebar_load_userinfo_all_json("sex", "女");
                        reset_sidebar_load_userinfo_addfri_json("sex", "女");
                        sendBroadcast();
                    }
                }
            }
        });
        dialog.create();
        dialog.show();
    }

    @Event(type = View.OnClickListener.class, value = 2131364822)
    private void sexOnclick(View v) {
        sexDialog();
    }


    @Event(type = View.OnClickListener.class, value = 2131364824)
    private void starOnclick(View v) {
        Intent intent = new Intent(LoadUserinfoActivity.this,
                UserinfoStarActivity.class);
        // The star screen gets the raw numeric string; its "result" comes back to the
        // USERINFO_STAR branch.
        intent.putExtra("star", star);
        startActivityForResult(intent, USERINFO_STAR);
    }


    @Override
    public void initData() {
        super.initData();
        // Cache-first: the server is asked only when the user-bound cache is empty, and the reply
        // fills that cache in onDataSucess.
        String cacheContent = MyPreference.getInstance().getStringValueBindUserId("sidebar_load_userinfo_all_json");
        if (!TextUtils.isEmpty(cacheContent)) {
            setData(JSON.parseObject(cacheContent));
        } else {
            showDialog(this);
            // The progress dialog shown here is closed by endDialog when the load_userinfo reply
            // arrives.
            ServerUtil.loadUserinfo(getUniqueRequestClassName(), "", "all");
        }
    }

    /**
     * activity回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 69 是 UCrop 裁剪的请求码
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // Only a successful crop is uploaded; the cropped file's Uri goes to savePhoto.
            Uri resultUri = UCrop.getOutput(data);
            savePhoto(resultUri);
        }
        // The edit results are not checked against resultCode; a returned Intent is enough. The
        // UCrop request code matches none of the codes 4..12, so a crop result passes through
        // without effect.
        if (data != null) {
            // This value is null when the returned Intent has no "result" extra, and it is then
            // written into the view and the caches as is.
            String str = data.getStringExtra("result");
            if (requestCode == USERINFO_MOTTO) {
                motto_text.setText(str);
                reset_sidebar_load_userinfo_all_json("motto", str);
                reset_sidebar_load_userinfo_addfri_json("motto", str);
                sendBroadcast();
            } else if (requestCode == USERINFO_NAME) {
                name_text.setText(str);
                // The name is also stored on its own, and the global cache copy uses "fname" as
                // its key instead of "name".
                MyPreference.getInstance().storeName(str);
                reset_sidebar_load_userinfo_all_json("name", str);
                reset_sidebar_load_userinfo_addfri_json("fname", str);
                sendBroadcast();
            } else if (requestCode == USERINFO_NOWADDR) {

            } else if (requestCode == USERINFO_COMPNAME) {
                compname_textview.setText(str);
                reset_sidebar_load_userinfo_all_json("compname", str);
                reset_sidebar_load_userinfo_addfri_json("compname", str);
                sendBroadcast();
            } else if (requestCode == USERINFO_DEPT) {
                dept_textview.setText(str);
                reset_sidebar_load_userinfo_all_json("dept", str);
                reset_sidebar_load_userinfo_addfri_json("dept", str);
                sendBroadcast();
            } else if (requestCode == USERINFO_POST) {
                post_textview.setText(str);
                reset_sidebar_load_userinfo_all_json("post", str);
                reset_sidebar_load_userinfo_addfri_json("post", str);
                sendBroadcast();
            } else if (requestCode == USERINFO_ADDR) {
                compaddr_textview.setText(str);
                reset_sidebar_load_userinfo_all_json("compaddr", str);
                reset_sidebar_load_userinfo_addfri_json("compaddr", str);
                sendBroadcast();
            } else if (requestCode == USERINFO_STAR) {
                star = str;
                // The returned value is used directly as value minus one, e.g. "3" gives stars[2]
                // (白羊座). The numeric string, not the name, is what is kept in star and in the
                // caches.
                star_text.setText(stars[Integer.parseInt(str) - 1]);
                reset_sidebar_load_userinfo_all_json("star", str);
                reset_sidebar_load_userinfo_addfri_json("star", str);
                sendBroadcast();
            } else if (requestCode == USERINFO_MAIL) {
                mail_text.setText(str);
                reset_sidebar_load_userinfo_all_json("mail", str);
                reset_sidebar_load_userinfo_addfri_json("mail", str);
                sendBroadcast();
            }
        }
        // The super call comes last, so the handling above always runs first.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 获取请求返回数据
     *
     * @param requestClassName
     * @param requestType
     * @param jsonObject
     */
    @Override
    public void onDataSucess(String requestClassName, String requestType,
                             JSONObject jsonObject) {
        // Replies that belong to other screens' request names are ignored; endDialog closes
        // whichever progress dialog this screen opened.
        if (requestClassName.equalsIgnoreCase(getUniqueRequestClassName())) {
            endDialog();
            if (requestType.equalsIgnoreCase("load_userinfo")) {
                // The reply is cached before rendering, so later visits take the cache path in
                // initData.
                MyPreference.getInstance().setStringValueBindUserId("sidebar_load_userinfo_all_json", jsonObject.toJSONString());
                setData(jsonObject);
            } else if (requestType.equalsIgnoreCase("app_upload")) {
                // 文件上传
                String str_img = jsonObject.getString("url");
                // The uploaded URL becomes the current avatar, so showDialog now offers the menu;
                // the global cache copy stores it under "fimg".
                userImageUrl = str_img;
                reset_sidebar_load_userinfo_all_json("img", str_img);
                reset_sidebar_load_userinfo_addfri_json("fimg", str_img);
                sendBroadcast();
                MyPreference.getInstance().storeUserImg(str_img);
                // Loads the new avatar at 80x80 through the same URL helper that setData uses.
                GlideManager.Companion.getInstance().loadImage(StringUtil.getImageUrl(userImageUrl, 80, 80), user_img, R.drawable.melvalor_person_new, R.drawable.melvalor_person_new);
            } else if (requestType.equalsIgnoreCase("save_userinfo")) {
                // 保存个人信息
                sex_text.setText(mysex[sexIndex]);
                // The label and icon follow the same rules as in setData, using the option
                // recorded in sexIndex when the dialog was tapped.
                String str_sex = mysex[sexIndex];
                sex_text.setText(str_sex);
                if (StringUtil.isNotNull(str_sex)) {
                    sex_image.setVisibility(View.VISIBLE);
                    if (str_sex.equalsIgnoreCase("男")) {
                        sex_image.setImageResource(R.drawable.sex_boy);
                    } else if (str_sex.equalsIgnoreCase("女")) {
                        sex_image.setImageResource(R.drawable.sex_gril);
                    } else {
                        sex_image.setVisibility(View.GONE);
                    }
                } else {
                    sex_image.setVisibility(View.GONE);
                }
            }

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        boolean canUsePush = Constants.canUsePush;
    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean canUsePush = Constants.canUsePush;
    }

    @Override
    public void onSelectImageResult(List<LocalImageHelper.LocalFile> selectImageList) {
        // Only the first selected image is used; showDialog asks the picker for at most one image.
        if (selectImageList != null) {
            crop(Uri.parse(selectImageList.get(0).getOriginalUri()));
        }
    }

    private void camaer() {
        // Starts the camera only when external storage is mounted, writing the photo to tempFile
        // in the app pictures directory; the Uri comes from UriUtils and the result uses request
        // code PHOTO_REQUEST_CAREMA.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // 指定文件存放根目录
            File path = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            tempFile = new File(path, DateUtil.getPhotoFileName());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.fromFile(this, tempFile));
            startActivityForResult(intent, PHOTO_REQUEST_CAREMA);
        } else {
            Toast.makeText(this, "未读取到存储空间, 保存失败",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The denial and rationale text is the app name in quotes, then a description stored in
     * preferences under the permission constant. For an app named X this gives "\"X\"需要权限:\n"
     * followed by the stored text and "\n". A grant opens the camera and a denial shows a toast.
     */
    private void checkCameraPermission() {
        String permission = PermissionManager.CAMERA;
        String permissionName = AppUtils.getAppName(this);
        String title = "\""+ permissionName + "\"需要权限:\n";
        String pStr = title + MyPreference.getInstance().getStringValue(permission) + "\n";
        Acp.getInstance(this).request(new AcpOptions.Builder()
                .setPermissions(permission)
                .setDeniedMessage(pStr)
                .setDeniedCloseBtn(getResources().getString(R.string.DeniedCloseBtn))
                .setDeniedSettingBtn(getResources().getString(R.string.DeniedSettingBtn))
                .setRationalBtn(getResources().getString(R.string.RationalBtn))
                .setRationalMessage(pStr)
                .build(), new AcpListener() {
            @Override
            public void onGranted() {
                camaer();
            }

            @Override
            public void onDenied(List<String> permissions) {
                Toast.makeText(LoadUserinfoActivity.this,"权限授权失败",Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * With no avatar the picker opens directly. Otherwise a menu offers 查看大图 (item 0, view the
     * current image) or 选择图片 (item 1, pick a new one).
     */
    private void showDialog() {
        if (TextUtils.isEmpty(userImageUrl)) {
            ImagePicker.pickImages(this, 1, this);
        } else {
            String[] items = {"查看大图", "选择图片"};
            dialog.setTitle("修改头像");
            dialog.setItems(items, new android.content.DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        // The large-image screen receives the remote URL, and "from" is set to
                        // "view".
                        Intent intent = new Intent(context, BigImageActivity.class);
                        intent.putExtra("http_image_uri", userImageUrl);
                        intent.putExtra("from", "view");
                        startActivity(intent);
                    } else {
                        ImagePicker.pickImages(LoadUserinfoActivity.this, 1, LoadUserinfoActivity.this);
                    }
                }
            });
            dialog.create();
            dialog.show();
        }

    }
}
