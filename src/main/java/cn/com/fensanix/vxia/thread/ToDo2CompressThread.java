package cn.com.fensanix.vxia.thread;

import android.content.Context;

import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.Todo2Bean;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.server.DoTodo2;
import cn.com.fensanix.vxia.service.SyncFileToServerByQueunService;
import cn.com.fensanix.vxia.util.ImageUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.VoiceUtils;

import java.util.ArrayList;
import java.util.List;

public class ToDo2CompressThread {

	/**
	 * Returns at once; the rows that getNopressAttListByTblId returns for tbl_pkid and tbl_name
	 * are handled on a new thread, so the caller gets no result and no completion signal.
	 */
	public void doCompress(final Context context, final int tbl_pkid,
	                       final String tbl_name, final Todo2Bean todoBean) {
		final AttDao attDao = new AttDao(context);
		new Thread(new Runnable() {
			public void run() {
				try {
					List<AttBean> attList = attDao.getNopressAttListByTblId(
                            tbl_pkid, tbl_name);
					for (AttBean att : attList) {
						if (att.getFile_type().equalsIgnoreCase(
								"table_img")) {
							// The stored local path goes through getLpathWhihoutHeard before
							// saveFile, and the path saveFile returns replaces the stored one.
							String pressPath = ImageUtils
									.saveFile(ImageUtils
                                            .getLpathWhihoutHeard(att
                                                    .getL_path()));
							if (StringUtil.isNotNull(pressPath)) {
								attDao.updateFlagAndLpath(att.getPkid(),
										10, pressPath);
							} else {
								// If saveFile gives no path, the row still gets flag 10 but keeps
								// its original local path.
								attDao.updateFlagAndLpath(att.getPkid(),
										10, att.getL_path());
							}
						} else if (att.getFile_type().equalsIgnoreCase(
								"table_voice")) {
							String mp3Path = VoiceUtils
									.convert_wav_to_mp3(att.getL_path());
							// The row changes only when conversion yields a path; otherwise the
							// wav file and its row stay as they were.
							if (StringUtil.isNotNull(mp3Path)) {
								VoiceUtils.deleteVoiceFile(att.getL_path());
								attDao.updateFlagAndLpath(att.getPkid(),
										10, mp3Path);
							}
						}
					}

				} catch (Exception e) {
					// The exception is only printed, and it ends the loop, so attachments after
					// the failing one are not handled in this run.
					e.printStackTrace();
				} finally {
					// Being in finally, the save and the sync start happen whether the loop
					// finished or threw.
					if (todoBean != null) {
						DoTodo2.saveToServer(context, todoBean);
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
                                  final String tbl_name, final Todo2Bean todoBean) {
		final AttDao attDao = new AttDao(context);

		// Rows already stored for this record; they are compared with attList in both directions
		// below.
		List<AttBean> attTmpList = attDao.getAttListByTblId(tbl_pkid, tbl_name);
		List<AttBean> insertAttList = new ArrayList<AttBean>();
		List<AttBean> delAttList = new ArrayList<AttBean>();
		for (AttBean attBean : attList) {
			boolean isInsert = true;
			for (AttBean att : attTmpList) {
				// Http paths decide only when both sides have one; otherwise local paths are
				// compared.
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
				// Rows with flag 0 or 10 are deleted; any other flag is set to 2 and the row is
				// kept.
				if (att.getFlag() == 0 || att.getFlag() == 10) {
					attDao.delAttById(att.getPkid());
				} else {
					attDao.updateFlag(att.getPkid(), 2);
				}
				if (StringUtil.isNotNull(att.getL_path())
						&& att.getL_path().contains("vxia")) {
					VoiceUtils.deleteVoiceFile(att.get_lpath_without_file_header());
				}
			}
		}

		if (insertAttList.size() > 0) {
			attDao.saveAttList(insertAttList, tbl_pkid);
		}

		// Deleting and inserting above run on the calling thread before this starts, so rows
		// written by saveAttList are already stored when the worker queries.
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
                                            .getLpathWhihoutHeard(att
                                                    .getL_path()));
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
						DoTodo2.saveToServer(context, todoBean);
					}
					SyncFileToServerByQueunService
							.startServiceWithNull(context);
				}
			}
		}).start();
	}
}
