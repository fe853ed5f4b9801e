/*
 * Runs queued upload jobs off the main thread. Each intent carries a list of UploadFileModel
 * entries under the extra key UploadFileUtilService_UploadFileModel, and onHandleIntent filters
 * them and hands each usable one to upload. upload builds form fields from the model's non-empty
 * values and posts the local file through ConnServer. Its callback reposts the result onto
 * mHandler, where the server JSON is routed to MyApp by the model's class name and method: status
 * 200 becomes a data update, 604 restarts at SplashActivity, and anything else or any unreadable
 * reply becomes an error.
 */
package cn.com.fensanix.vxia.service;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import cn.com.fensanix.vxia.activity.SplashActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.model.UploadFileModel;
import cn.com.fensanix.vxia.server.ConnServer;
import cn.com.fensanix.vxia.servercallback.HttpCallBack;
import cn.com.fensanix.vxia.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * 上传图片音频工具类
 */

public class UploadFileUtilService extends IntentService {
    /**
     * Created while the service object is being constructed, which Android does on the main
     * thread, so anything posted through it runs on the main looper rather than on the intent
     * worker thread.
     */
    private Handler mHandler = new Handler();

    /**
     * 实例化
     */
    public UploadFileUtilService() {
        // Android instantiates services through this no-argument form. The empty string only names
        // the worker thread, and intent redelivery is left off here.
        super("");
    }

    public UploadFileUtilService(String name) {
        super(name);
        // With redelivery on, a process killed mid-job gets its last intent delivered again, so
        // the same list may be uploaded twice.
        setIntentRedelivery(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        // The extra must be a serializable ArrayList of UploadFileModel or this cast throws
        // ClassCastException. A missing extra yields null and the whole job is skipped.
        ArrayList<UploadFileModel> listUploadFile = (ArrayList<UploadFileModel>) intent.getSerializableExtra("UploadFileUtilService_UploadFileModel");
        if (listUploadFile != null && listUploadFile.size() > 0) {
            for (UploadFileModel model : listUploadFile) {
                // An entry passes only when it has an action URL and lacks either a local path or
                // a bitmap. An entry holding both a path and a bitmap is skipped entirely.
                if (model != null && ((StringUtil.isNull(model.getLocalPath()) || model.getBitmap() == null)) && !StringUtil.isNull(model.getActionUrl())) {
                    if (StringUtil.isNotNull(model.getLocalPath())) {
                        String localPath = model.getLocalPath();

                        if (StringUtil.isNotNull(localPath)) {
                            // A path to a file that no longer exists is dropped silently, with no
                            // error sent to MyApp.
                            if (new File(localPath).exists()) {
                                upload(model);
                            }
                        }
                    } else if (model.getBitmap() != null) {
                        upload(model);
                    }
                }
            }
        }
    }

    private void upload(final UploadFileModel model) {
        // Any exception while building the request is swallowed by the empty catch, so that entry
        // is skipped without notifying MyApp.
        try {
            // Only fields with a non-empty value are sent, so a missing value is left out of the
            // form rather than posted as an empty string.
            ContentValues params = new ContentValues();
            if (StringUtil.isNotNull(model.getFname())) {
                params.put("fname", model.getFname());
            }

            if (StringUtil.isNotNull(model.getGrpid())) {
                params.put("grpid", model.getGrpid());
            }

            if (StringUtil.isNotNull(model.getMysess())) {
                params.put("mysess", model.getMysess());
            }
            if (StringUtil.isNotNull(model.getSeqnum())) {
                params.put("seqnum", model.getSeqnum());
            }

            if (StringUtil.isNotNull(model.getTbl_id())) {
                params.put("tbl_id", model.getTbl_id());
            }
            if (StringUtil.isNotNull(model.getTbl_name())) {
                params.put("tbl_name", model.getTbl_name());
            }
            if (StringUtil.isNotNull(model.getType())) {
                params.put("type", model.getType());
            }

            if (StringUtil.isNotNull(model.getLocalPath())) {
                String localPath = model.getLocalPath();
                File fileToUpload = new File(localPath);
                // No request is made unless the local path names an existing file.
                if (fileToUpload.exists()) {
                    HttpCallBack callback = new HttpCallBack() {

                        @Override
                        public void onMyFailure(String str) {
                            super.onMyFailure(str);

                            // A network failure is reported with the same synthetic reply used for
                            // unreadable responses, status "1001" with msg 网络异常, and it is
                            // delivered on the main thread.
                            getHandler(UploadFileUtilService.this).post(new Runnable() {
                                @Override
                                public void run() {
                                    JSONObject jobj = new JSONObject();
                                    jobj.put("msg", "网络异常");
                                    jobj.put("status", "1001");
                                    MyApp.getMyApp().notifyDataError(model.getClassName(), model.getMethod(), jobj);
                                }
                            });
                        }

                        @Override
                        public void onMySuccess(final String response) {
                            super.onMySuccess(response);
                            // Handling moves to mHandler so that MyApp notifications and the
                            // activity start happen on the main thread.
                            getHandler(UploadFileUtilService.this).post(new Runnable() {

                                @Override
                                public void run() {
                                    if (response != null) {
                                        try {
                                            JSONObject jobj = JSON.parseObject(response);
                                            // status must be a numeric string. A missing or
                                            // non-numeric value throws here and is reported
                                            // through the catch below as status 1001.
                                            int status = Integer.valueOf(jobj.getString("status")).intValue();
                                            if (status == 200) {
                                                MyApp.getMyApp().notifyDataUpdate(model.getClassName(), model.getMethod(), jobj);
                                            } else if (status == 604) {
                                                // The tab index is reset to 0 before the restart.
                                                // NEW_TASK is required to start an activity from the
                                                // application context, and CLEAR_TOP drops
                                                // activities above an existing SplashActivity. No
                                                // error is notified to the caller in this case.
                                                Context app = MyApp.getMyApplicationContext();
                                                MyApp.getMyApp().setMycurrentTabIndex(0);
                                                Intent intent = new Intent(app, SplashActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                app.startActivity(intent);
                                            } else {
                                                //提示错误
                                                MyApp.getMyApp().notifyDataError(model.getClassName(), model.getMethod(), jobj);
                                            }
                                        } catch (Exception e) {
                                            JSONObject jobj = new JSONObject();
                                            jobj.put("msg", "网络异常");
                                            jobj.put("status", "1001");

                                            MyApp.getMyApp().notifyDataError(model.getClassName(), model.getMethod(), jobj);
                                        }
                                    } else {
                                        JSONObject jobj = new JSONObject();
                                        jobj.put("msg", "网络异常");
                                        jobj.put("status", "1001");
                                        MyApp.getMyApp().notifyDataError(model.getClassName(), model.getMethod(), jobj);
                                    }
                                }
                            });
                        }
                    };

                    // Sends the fields plus the file under the part name "files", with 10000 as
                    // the timeout argument. The result comes back only through callback.
                    ConnServer.postAsyncMySess(model.getActionUrl(), 10000, params, "files", fileToUpload, callback);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Gives the anonymous callback and runnables access to the service's main-thread handler.
     */
    static Handler getHandler(UploadFileUtilService service) {
        return service.mHandler;
    }
}
