package cn.com.fensanix.vxia.thread;

import android.content.Context;

import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.TodoBean;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.server.DoTodo;
import cn.com.fensanix.vxia.service.SyncFileToServerByQueunService;
import cn.com.fensanix.vxia.util.ImageUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.VoiceUtils;

import java.util.ArrayList;
import java.util.List;

public class ToDoCompressThread {

    /**
     * Starts the worker and returns without waiting; no value or callback reports when the files
     * are done.
     */
    public void doCompress(final Context context, final int tbl_pkid,
                           final String tbl_name, final TodoBean todoBean) {
        // Created here and captured by the runnable, so the worker thread uses this DAO instance.
        final AttDao attDao = new AttDao(context);
        new Thread(new Runnable() {
            public void run() {
                try {
                    List<AttBean> attList = attDao.getNopressAttListByTblId(
                            tbl_pkid, tbl_name);
                    // A file type other than "table_img" or "table_voice" (compared ignoring case)
                    // is skipped and its row is left unchanged.
                    for (AttBean att : attList) {
                        if (att.getFile_type().equalsIgnoreCase(
                                "table_img")) {
                            // getLpathWhihoutHeard is applied to the stored path before saveFile,
                            // and a non-empty result becomes the row's new local path.
                            String pressPath = ImageUtils
                                    .saveFile(ImageUtils
                                            .getLpathWhihoutHeard(att
                                                    .getL_path()));
                            if (StringUtil.isNotNull(pressPath)) {
                                attDao.updateFlagAndLpath(att.getPkid(),
                                        10, pressPath);
                            } else {
                                // An empty result from saveFile still marks the row with flag 10,
                                // keeping the path it had.
                                attDao.updateFlagAndLpath(att.getPkid(),
                                        10, att.getL_path());
                            }
                        } else if (att.getFile_type().equalsIgnoreCase(
                                "table_voice")) {
                            String mp3Path = VoiceUtils
                                    .convert_wav_to_mp3(att.getL_path());
                            if (StringUtil.isNotNull(mp3Path)) {
                                // The wav file is deleted only after a non-empty mp3 path comes
                                // back, and before the row is updated to point at the mp3.
                                VoiceUtils.deleteVoiceFile(att.getL_path());
                                attDao.updateFlagAndLpath(att.getPkid(),
                                        10, mp3Path);
                            }
                        }
                    }

                } catch (Exception e) {
                    // The exception is printed and not rethrown; any rows not yet reached in the
                    // loop stay untouched until a later call.
                    e.printStackTrace();
                } finally {
                    if (todoBean != null) {
                        DoTodo.saveToServer(context, todoBean);
                    }
                    SyncFileToServerByQueunService
                            .startServiceWithNull(context);
                }
            }
        }).start();
    }

    /**
     * 根据本地附件附件列表进行压缩
     *
     * @param context
     * @param attList
     * @param tbl_pkid
     * @param tbl_name
     * @param todoBean
     */
    public void doCompressWithLoc(final Context context,
                                  final List<AttBean> attList, final int tbl_pkid,
                                  final String tbl_name, final TodoBean todoBean) {
        final AttDao attDao = new AttDao(context);

        // Every stored row for tbl_pkid and tbl_name, whatever its flag; this is the reference set
        // for the two passes below.
        List<AttBean> attTmpList = attDao.getAttListByTblId(tbl_pkid, tbl_name);
        List<AttBean> insertAttList = new ArrayList<AttBean>();
        List<AttBean> delAttList = new ArrayList<AttBean>();
        // An incoming item is queued for insert only if no stored row matches it; the inner loop
        // stops at the first match.
        for (AttBean attBean : attList) {
            boolean isInsert = true;
            for (AttBean att : attTmpList) {
                // Matching rule: when both http paths are non-empty they must be equal; otherwise
                // local paths must be equal. For example, if the new item has an http path and the
                // stored row has none, only equal local paths count as a match.
                if (StringUtil.isNotNull(attBean.getHttp_path())
                        && StringUtil.isNotNull(att.getHttp_path())) {
                    if (StringUtil.isStrEqual(attBean.getHttp_path(),
                            att.getHttp_path())) {
                        isInsert = false;
                        break;
                    }
                } else {
                    if (StringUtil.isStrEqual(attBean.getL_path(),
                            att.getL_path())) {
                        isInsert = false;
                        break;
                    }
                }
            }
            if (isInsert) {
                insertAttList.add(attBean);
            }
        }

        // The reverse pass uses the same rule: a stored row with no match in attList is collected
        // for removal.
        for (AttBean att : attTmpList) {
            boolean isIN = false;
            for (AttBean attBean : attList) {
                if (StringUtil.isNotNull(attBean.getHttp_path())
                        && StringUtil.isNotNull(att.getHttp_path())) {
                    if (StringUtil.isStrEqual(attBean.getHttp_path(),
                            att.getHttp_path())) {
                        isIN = true;
                        break;
                    }
                } else {
                    if (StringUtil.isStrEqual(attBean.getL_path(),
                            att.getL_path())) {
                        isIN = true;
                        break;
                    }
                }
            }
            if (!isIN) {
                delAttList.add(att);
            }
        }
        if (delAttList.size() > 0) {
            for (AttBean att : delAttList) {
                // Flag 0 or 10 means the row is deleted outright; any other flag leaves the row
                // and sets its flag to 2.
                if (att.getFlag() == 0 || att.getFlag() == 10) {
                    attDao.delAttById(att.getPkid());
                } else {
                    attDao.updateFlag(att.getPkid(), 2);
                }
                // The local file is deleted only when the stored path contains "vxia"; the path
                // passed has its file header removed by get_lpath_without_file_header.
                if (StringUtil.isNotNull(att.getL_path())
                        && att.getL_path().contains("vxia")) {
                    VoiceUtils.deleteVoiceFile(att.get_lpath_without_file_header());
                }
            }
        }

        if (insertAttList.size() > 0) {
            // New rows are saved under tbl_pkid before the worker starts, so the worker's query
            // sees them.
            attDao.saveAttList(insertAttList, tbl_pkid);
        }

        // The background pass starts only after the synchronous reconciliation above has finished,
        // so it queries the updated rows.
        new Thread(new Runnable() {
            public void run() {
                try {
                    List<AttBean> attListTmp = attDao.getNopressAttListByTblId(
                            tbl_pkid, tbl_name);
                    for (AttBean att : attListTmp) {
                        if (att.getFile_type().equalsIgnoreCase(
                                "table_img")) {
                            String pressPath = ImageUtils
                                    .saveFile(ImageUtils
                                            .getLpathWhihoutHeard(att.getL_path()));
                            if (StringUtil.isNotNull(pressPath)) {
                                attDao.updateFlagAndLpath(att.getPkid(),
                                        10, pressPath);
                            } else {
                                attDao.updateFlagAndLpath(att.getPkid(),
                                        10, att.getL_path());
                            }
                        } else if (att.getFile_type().equalsIgnoreCase(
                                "table_voice")) {
                            String mp3Path = VoiceUtils
                                    .convert_wav_to_mp3(att.getL_path());
                            if (StringUtil.isNotNull(mp3Path)) {
                                VoiceUtils.deleteVoiceFile(att.getL_path());
                                attDao.updateFlagAndLpath(att.getPkid(),
                                        10, mp3Path);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (todoBean != null) {
                        // Runs even if processing threw, so the record is still sent after an
                        // incomplete pass.
                        DoTodo.saveToServer(context, todoBean);
                    }
                    SyncFileToServerByQueunService
                            .startServiceWithNull(context);
                }
            }
        }).start();
    }
}
