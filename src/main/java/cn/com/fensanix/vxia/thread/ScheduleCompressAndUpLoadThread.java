/*
 * Prepares a schedule's attachments for upload on a background thread. Uncompressed images are
 * recompressed and voice recordings are converted from wav to mp3, and each success is recorded in
 * AttDao as flag 10 with the new local path. Afterwards the schedule is synced through SchUtils,
 * or, when sync is false, the file queue service is started. The WithLoc variant first reconciles
 * the edited attachment list against the stored rows on the calling thread, deleting or marking
 * removed entries and saving new ones, before running the same background pass. The shorter
 * overloads pass an empty org_id.
 */
package cn.com.fensanix.vxia.thread;

import android.content.Context;

import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.service.SyncFileToServerByQueunService;
import cn.com.fensanix.vxia.util.ImageUtils;
import cn.com.fensanix.vxia.util.SchUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.VoiceUtils;

import java.util.ArrayList;
import java.util.List;

public class ScheduleCompressAndUpLoadThread {
    /**
     * 压缩并上传
     */
    public void doCompressAndUpload(final Context context, final int tbl_pkid, final String tbl_name, final SchNewBean schNewBean, final boolean sync){
        doCompressAndUpload(context,tbl_pkid, tbl_name, schNewBean,sync, "");
    }
    public void doCompressWithLocAndUpload(Context context,List<AttBean> locAttaches, final int tbl_pkid, final String tbl_name, final SchNewBean schNewBean, final boolean sync){
        doCompressWithLocAndUpload(context,locAttaches,tbl_pkid, tbl_name, schNewBean,sync, "");
    }
    /**
     * 压缩并上传
     */
    public void doCompressAndUpload(final Context context, final int tbl_pkid, final String tbl_name, final SchNewBean schNewBean, final boolean sync, final String org_id){
        // AttDao is built on the calling thread and shared with the worker thread started below.
        final AttDao attDao = new AttDao(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<AttBean> nopressAtts = attDao.getNopressAttListByTblId(tbl_pkid, tbl_name);
                    for (AttBean att : nopressAtts){
                        // A null file type throws here. The catch then ends the whole loop, so
                        // later attachments stay unprocessed until the next call, while the
                        // finally block still runs.
                        if (att.getFile_type().equalsIgnoreCase("table_img")) {
                            //图片文件。
                            String tempPath = ImageUtils.saveFile(ImageUtils.getLpathWhihoutHeard(att.getL_path()));
                            // If compression yields no path, the original path is kept but the
                            // flag still becomes 10, so the image is not picked up again.
                            if (StringUtil.isNotNull(tempPath)) {
                                attDao.updateFlagAndLpath(att.getPkid(), 10, tempPath);
                            }
                            else
                            {
                                attDao.updateFlagAndLpath(att.getPkid(), 10,att.getL_path());
                            }
                        }
                        else if (att.getFile_type().equalsIgnoreCase("table_voice")) {
                            //音频文件。编码为mp3.
                            String tempPath = VoiceUtils.convert_wav_to_mp3(att.getL_path());
                            // A failed conversion leaves the wav and its flag untouched, so the
                            // same attachment is selected again on the next run. On success the
                            // wav is deleted before the row is pointed at the mp3.
                            if (StringUtil.isNotNull(tempPath)){
                                VoiceUtils.deleteVoiceFile(att.getL_path());
                                attDao.updateFlagAndLpath(att.getPkid(), 10,tempPath);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    // Runs even when processing threw. With sync true but a null schNewBean,
                    // neither branch fires, so neither the schedule sync nor the file queue
                    // service runs.
                    if (sync && schNewBean!=null) {
                        //同步
                        SchUtils.syncNewSchToServer(context,schNewBean,org_id);
                    }
                    if (!sync){
                        SyncFileToServerByQueunService.startServiceWithNull(context);
                    }
                }
            }
        }).start();
    }

    /**
     * 比较本地的原有的和刚刚编辑的，如果不等，先对比server id.
     * 本地的原有的不在list中，则直接删除，
     */
    public void doCompressWithLocAndUpload(final Context context,List<AttBean> locAttaches, final int tbl_pkid, final String tbl_name, final SchNewBean schNewBean, final boolean sync, final String org_id){
        // All reconciliation below runs on the calling thread, before any compression starts.
        final AttDao attDao = new AttDao(context);
        //压缩并上传
        List<AttBean> localAttlist = attDao.getAttListByTblId(tbl_pkid, tbl_name);
        // Collects edited attachments that have no stored match; they are saved as new rows below.
        List<AttBean> attList_InAttListButNotInCurrent = new ArrayList<>();
        // Collects stored attachments that have no match among the edited ones; they are removed
        // below.
        List<AttBean> attList_InCurrentButNotInAttList = new ArrayList<>();
        boolean hasEqualInAttList = false;
        for (AttBean att : locAttaches){
            hasEqualInAttList = false;
            for (AttBean cu_att : localAttlist){
                // Two attachments match by http_path when both have one, and otherwise by l_path.
                // For example, edited {http A, local /p} against stored {http A, http B} leaves B
                // unmatched and therefore removed, while /p matches only a stored row with the
                // same l_path.
                if (StringUtil.isNotNull(att.getHttp_path()) && StringUtil.isNotNull(cu_att.getHttp_path()))
                {
                    if (StringUtil.isStrEqual(att.getHttp_path(), cu_att.getHttp_path()))
                    {
                        hasEqualInAttList = true;
                        break;
                    }
                }
                else {
                    if (StringUtil.isStrEqual(att.getL_path(), cu_att.getL_path())){
                        hasEqualInAttList = true;
                        break;
                    }

                }
            }
            if (!hasEqualInAttList){
                attList_InAttListButNotInCurrent.add(att);
            }
        }
        // The same match rule runs in the other direction. Both passes compare every pair, so
        // their cost grows with the product of the two list sizes.
        for (AttBean att : localAttlist){
            hasEqualInAttList = false;
            for (AttBean cu_att : locAttaches){
                if (StringUtil.isNotNull(cu_att.getHttp_path()) && StringUtil.isNotNull(att.getHttp_path()))
                {
                    if (StringUtil.isStrEqual(cu_att.getHttp_path(), att.getHttp_path()))
                    {
                        hasEqualInAttList = true;
                        break;//break 第二个for.
                    }
                }
                else {
                    if (StringUtil.isStrEqual(cu_att.getL_path(), att.getL_path())){
                        hasEqualInAttList = true;
                        break;//break 第二个for.
                    }

                }
            }
            if (!hasEqualInAttList){
                attList_InCurrentButNotInAttList.add(att);
            }
        }
        if (attList_InCurrentButNotInAttList.size()>0) {
            for (AttBean att : attList_InCurrentButNotInAttList) {
                if (att.getFlag() == 0 || att.getFlag() == 10) {
                    //新建的，或者已经压缩的可以直接删除。
                    attDao.delAttById(att.getPkid());

                } else {
                    //标记为已删除。
                    attDao.updateFlag(att.getPkid(), 2);
                }
                // The local file is removed only when its path contains "vxia". The removal goes
                // through VoiceUtils with the file header stripped, for image attachments as well
                // as voice ones.
                if (StringUtil.isNotNull(att.getL_path()) && att.getL_path().contains("vxia")){
                    VoiceUtils.deleteVoiceFile(att.get_lpath_without_file_header());
                }
            }
        }
        // Saving happens before the worker starts, so the pass below runs against the reconciled
        // rows.
        if (attList_InAttListButNotInCurrent.size()>0) {
            attDao.saveAttList(attList_InAttListButNotInCurrent, tbl_pkid);
        }
        // This is the same compression and sync pass as in doCompressAndUpload, repeated here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<AttBean> nopressAtts = attDao.getNopressAttListByTblId(tbl_pkid, tbl_name);
                    for (AttBean att : nopressAtts){
                        if (att.getFile_type().equalsIgnoreCase("table_img")) {
                            //图片文件。
                            String tempPath = ImageUtils.saveFile(ImageUtils.getLpathWhihoutHeard(att.getL_path()));
                            if (StringUtil.isNotNull(tempPath)) {
                                attDao.updateFlagAndLpath(att.getPkid(), 10, tempPath);
                            }
                            else
                            {
                                attDao.updateFlagAndLpath(att.getPkid(), 10,att.getL_path());
                            }
                        }
                        else if (att.getFile_type().equalsIgnoreCase("table_voice")) {
                            //音频文件。编码为mp3.
                            String tempPath = VoiceUtils.convert_wav_to_mp3(att.getL_path());
                            if (StringUtil.isNotNull(tempPath)){
                                VoiceUtils.deleteVoiceFile(att.getL_path());
                                attDao.updateFlagAndLpath(att.getPkid(), 10,tempPath);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    if (sync && schNewBean!=null) {
                        //同步
                        SchUtils.syncNewSchToServer(context,schNewBean,org_id);
                    }
                    if (!sync){
                        SyncFileToServerByQueunService.startServiceWithNull(context);
                    }
                }
            }
        }).start();
    }
}
