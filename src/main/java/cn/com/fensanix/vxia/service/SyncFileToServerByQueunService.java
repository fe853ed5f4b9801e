/*
 * Pushes local attachment changes to the server as a JobIntentService. startServiceWithNull
 * enqueues an empty intent under one fixed JOB_ID, only for a logged-in non-visitor user, moving
 * to the main thread through a static handler when needed. onHandleWork loads flagged attachments
 * from AttDao and checks each that belongs to schedule, vx_todo or vx_todo2 and whose parent row
 * has a usable server id. It uploads the file when the flag is 10 or deletes the server copy when
 * it is 2. A successful upload sets flag 11 with the returned url, and a successful delete removes
 * the local row.
 */
package cn.com.fensanix.vxia.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;
import androidx.core.app.JobIntentService;

import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.server.ConnServer;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.UrlUtil;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.List;

//使用队列处理文件上传与删除
public class SyncFileToServerByQueunService extends JobIntentService {
    /**
     * Each enqueue uses this one id, so JobIntentService treats every call as the same job and
     * queues its work together.
     */
    private static final int JOB_ID = Integer.MAX_VALUE - 1;
    private static final int startServiceWithNull = 1;
    /**
     * The static handler on the main looper takes a Context in msg.obj and reruns
     * startServiceWithNullAction on the UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case startServiceWithNull:
                    Context context = (Context) msg.obj;
                    if (null != context) {
                        SyncFileToServerByQueunService.startServiceWithNullAction(context);
                    }
                    break;
                default:
                    break;
            }

        }
    };
    private AttDao attDao;

    /**
     * Sends del_file with the http path and the parent's server id; the local row is deleted only
     * on status "200", so another status or an exception leaves it for a later run.
     */
    private void delDataToServer(AttBean attBean, String mongid) {
        try {
            String sess_url = UrlUtil.getMysessUrl("del_file");
            ContentValues cv = new ContentValues();
            cv.put("type", attBean.getFile_type());
            cv.put("tbl_name", attBean.getTbl_name());
            cv.put("tbl_id", mongid);
            cv.put("file_name", attBean.getHttp_path());

            JSONObject result = ConnServer.postSyncMySess(sess_url, 10000, cv);

            if (null != result && result.getString("status").equalsIgnoreCase("200")) {
                getAttDao().delAttById(attBean.getPkid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void doWidthData(AttBean attBean) {
        if (null == attBean) return;
        if (!LoginManager.INSTANCE.isLogined()) return;
        if (attBean.getTbl_name().equalsIgnoreCase("schedule")) {
            String tblMongid = getAttDao().getSchTblMongid(attBean.getTbl_pkid());
            // A missing id or the value "new" skips the attachment, leaving it flagged for a later
            // run.
            if (!StringUtil.isNotNull(tblMongid) || tblMongid.equalsIgnoreCase("new")) {
                return;
            }
            // Flag 10 leads to an upload and flag 2 to a server delete; other flags are skipped.
            if (attBean.getFlag() == 10) {
                syncDataToServer(attBean, tblMongid);
            } else if (attBean.getFlag() == 2) {
                delDataToServer(attBean, tblMongid);
            }
        } else if (attBean.getTbl_name().equalsIgnoreCase("vx_todo")) {
            String tblMongid = getAttDao().getTodoTblMongid(attBean.getTbl_pkid());
            if (!StringUtil.isNotNull(tblMongid) || tblMongid.equalsIgnoreCase("new")) {
                return;
            }

            if (attBean.getFlag() == 10) {
                syncDataToServer(attBean, tblMongid);
            } else if (attBean.getFlag() == 2) {
                delDataToServer(attBean, tblMongid);
            }
        } else if (attBean.getTbl_name().equalsIgnoreCase("vx_todo2")) {
            String tblMongid = getAttDao().getTodo2TblMongid(attBean.getTbl_pkid());
            if (!StringUtil.isNotNull(tblMongid) || tblMongid.equalsIgnoreCase("new")) {
                return;
            }

            if (attBean.getFlag() == 10) {
                syncDataToServer(attBean, tblMongid);
            } else if (attBean.getFlag() == 2) {
                delDataToServer(attBean, tblMongid);
            }
        }
    }

    private static void enqueueWorkImp(Context context, Intent work) {
        JobIntentService.enqueueWork(context, SyncFileToServerByQueunService.class, JOB_ID, work);
    }

    private AttDao getAttDao() {
        if (null == attDao) {
            attDao = new AttDao();
        }
        return attDao;
    }

    /**
     * A null context returns at once; off the main thread the context is sent in a Message to
     * mHandler so the enqueue happens on the UI thread.
     */
    public static void startServiceWithNull(Context context) {
        if (context == null) return;
        if (AppUtils.isOnMainThread()) {
            startServiceWithNullAction(context);
        } else {
            Message msg = Message.obtain();
            msg.what = startServiceWithNull;
            msg.obj = context;
            mHandler.sendMessage(msg);
        }
    }

    public static void startServiceWithNullAction(Context context) {
        if (!(LoginManager.INSTANCE.isLogined() && !LoginManager.INSTANCE.isVisitorsLogin())) {
            return;
        }
        if (null == context) return;
        // An empty Intent is enough because onHandleWork reads no extras and only needs a non-null
        // intent.
        enqueueWorkImp(context, new Intent());
    }


    private void syncDataToServer(AttBean attBean, String mongid) {
        try {
            String lLocal_path = attBean.get_lpath_without_file_header();
            String tblname_ = "";
            // The server name is the current time in ms plus an extension, e.g. table_img at
            // 123456 gives "123456.jpg"; other types send an empty fname.
            if (attBean.getFile_type().equalsIgnoreCase("table_img")) {
                tblname_ = System.currentTimeMillis() + ".jpg";
            } else if (attBean.getFile_type().equalsIgnoreCase("table_voice")) {
                tblname_ = System.currentTimeMillis() + ".mp3";
            }
            ContentValues cv = new ContentValues();
            cv.put("type", attBean.getFile_type());
            cv.put("fname", tblname_);
            cv.put("tbl_name", attBean.getTbl_name());
            cv.put("tbl_id", mongid);
            File upfile = new File(lLocal_path);
            // A missing local file ends the upload quietly and leaves the flag unchanged.
            if (!upfile.exists()) return;
            String sess_url = UrlUtil.getMysessUrl("app_upload");
            JSONObject result = ConnServer.postSyncMySess(sess_url, 10000, cv, "files", upfile);
            if (null != result && result.getString("status").equalsIgnoreCase("200")) {
                // The flag moves to 11 and the server url is stored only on status "200";
                // otherwise the row stays at its old flag.
                getAttDao().updateFlagAndHttpPath(attBean.getPkid(), 11, result.getString("url"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleWork(@Nullable Intent intent) {
        if (null == intent) return;

        // No network, no login or an empty list ends the run; otherwise attachments are handled in
        // list order, one blocking request at a time, on the work thread.
        if (!NetWorkUtil.netState(this)) return;
        if (!LoginManager.INSTANCE.isLogined()) return;
        List<AttBean> attList = getAttDao().getAttListWithFlag();
        if (null == attList || attList.size() <= 0) {
            return;
        }
        for (AttBean attBean : attList) {
            doWidthData(attBean);
        }
    }
}
