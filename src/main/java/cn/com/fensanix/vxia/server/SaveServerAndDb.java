/*
 * Saves, deletes and reloads calendar schedules, keeping the local database, the split-day rows,
 * attachment rows and local voice files, and the server copy in step. Saving inserts or updates
 * the schedule row and starts an upload or sync, then always rebuilds the per-day split rows.
 * Deleting either removes the row or flags it for a server-side delete, then clears split rows and
 * attachments. Reloading overwrites a cached schedule bean with a server JSON object, rewrites its
 * row and attachments, and asks the main screen to redraw the calendar only when something it
 * shows changed.
 */
package cn.com.fensanix.vxia.server;

import android.content.Context;

import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.db.CalendarDao;
import cn.com.fensanix.vxia.thread.ScheduleCompressAndUpLoadThread;
import cn.com.fensanix.vxia.util.IntegerUtil;
import cn.com.fensanix.vxia.util.NetWorkUtil;
import cn.com.fensanix.vxia.util.SchUtils;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.VoiceUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;

public class SaveServerAndDb {
    /**
     * Convenience overload that passes an empty operation tag to the full save method.
     */
    public static int saveSchToServerAndDb(Context context, SchNewBean schNewBean, List<AttBean> voiceAndImgList) {
        return saveSchToServerAndDb(context, schNewBean, voiceAndImgList, "");
    }

    /**
     * 保存日程到数据库及服务器
     */
    public static int saveSchToServerAndDb(Context context, SchNewBean schNewBean, List<AttBean> voiceAndImgList, String operationTagFromModel) {
        CalendarDao calendarDao = new CalendarDao(context);
        String sch_pkid = schNewBean.getId();
        // An id that is present and not "new" means the row already exists, so it is updated; an
        // empty id or "new" takes the insert branch.
        if (StringUtil.isNull(sch_pkid) == false && !sch_pkid.equalsIgnoreCase("new")) {
            calendarDao.updateSchedule(sch_pkid, schNewBean);
            //此时要删除其对应的分段表数据表schedule_spanref
            calendarDao.delSchBySpanref(sch_pkid);
            ScheduleCompressAndUpLoadThread scheduleCompressAndUpLoadThread = new ScheduleCompressAndUpLoadThread();
            // The attachment list goes to the upload thread as given, together with the existing
            // numeric id, so the thread handles both the attachments and the server upload.
            scheduleCompressAndUpLoadThread.doCompressWithLocAndUpload(context, voiceAndImgList, Integer.parseInt(sch_pkid), "schedule", schNewBean, true, operationTagFromModel);

        } else {
            // The key returned by the insert is written back into the bean so that the upload, the
            // sync and the day split below all see the real id instead of "new".
            sch_pkid = String.valueOf(calendarDao.saveSchedule(schNewBean));
            schNewBean.setId(sch_pkid);
            // This branch expects a non-null list; attachment rows are stored under the new id
            // before the upload reads them back by that id.
            if (voiceAndImgList.size() > 0) {
                //先保存附件
                AttDao attDao = new AttDao(context);
                attDao.saveAttList(voiceAndImgList, Integer.parseInt(sch_pkid));
                //再同步到服务器
                ScheduleCompressAndUpLoadThread scheduleCompressAndUpLoadThread = new ScheduleCompressAndUpLoadThread();
                scheduleCompressAndUpLoadThread.doCompressAndUpload(context, Integer.parseInt(sch_pkid), "schedule", schNewBean, true, operationTagFromModel);
            } else {
                // With no attachments there is nothing to compress, so the schedule alone is
                // synced.
                SchUtils.syncNewSchToServer(context, schNewBean, operationTagFromModel);
            }

        }

        // Runs on both branches; on the update branch the old split rows were deleted above, so
        // they are regenerated here from the current bean.
        SchUtils.splitSchDays(context, schNewBean);
        // Returns the numeric schedule id, or -1 if the id string does not parse, for example 57
        // after inserting a row that received key 57.
        return IntegerUtil.parseInt(sch_pkid, -1);
    }


    /**
     * 从服务器或数据库删除日程
     */
    public static int delSchToServer(Context context, String sch_id, boolean sch_go_to_server) {
        // Full delete with canThread and distinguishDeleted both set to true.
        return delSchToServer(context, sch_id, sch_go_to_server, true, true);
    }


    /**
     * 从服务器重新加载日程
     */
    public static void reLoadSch(SchNewBean cacheSchNewBean, JSONObject jobj) {
        // Reload with needNotice set to true, so attachments are rebuilt too.
        reLoadSch(cacheSchNewBean, jobj, true);
    }


    /**
     * 删除日程
     *
     * @param sch_go_to_server 是否需要同步服务器
     */
    public static int delSchToServer(Context context, String sch_id, boolean sch_go_to_server, boolean canThread, boolean distinguishDeleted) {
        CalendarDao cdao = new CalendarDao(context);
        SchNewBean schnb = cdao.getSchOne(sch_id);
        // No matching row returns 1 without touching the database or server.
        if (schnb == null) {
            return 1;
        }

        int ret1 = 0;
        int ret2 = 0;
        // An empty or "new" server id means the schedule never reached the server, so it is
        // removed locally whatever sch_go_to_server says.
        if (StringUtil.isNull(schnb.getMongo_id()) || schnb.getMongo_id().equalsIgnoreCase("new")) {
            //如果在服务器还没有该条日程,直接本地删除
            ret1 = cdao.delSchByIdThroughAffair(sch_id, canThread, distinguishDeleted);
            if (ret1 == 0) {
                return ret1;
            }

        } else {
            //服务器已有该条日程
            if (sch_go_to_server) {
                //如果需要同步服务器,则本地做更新操作删除日程
                ret2 = cdao.updateSchSyncFlagThroughAffair(sch_id, schnb.getMongo_id(), 2, null, canThread, distinguishDeleted);
                // The row is only flagged with sync value 2 here rather than removed; a zero
                // result stops before split rows and attachments are cleared.
                if (ret2 == 0) {
                    return ret2;
                }

                // The server delete is attempted only when the network is up; otherwise the row
                // keeps its flag.
                if (NetWorkUtil.netState(context)) {
                    SchUtils.syncDelSchToServer(context, sch_id, schnb.getMongo_id(), schnb.getNo_type(), false, false);
                }

            } else {
                //如果不需要同步到服务器,直接本地删除
                ret1 = cdao.delSchByIdThroughAffair(sch_id, canThread, distinguishDeleted);
                if (ret1 == 0) {
                    return ret1;
                }
            }
        }


        //删除分段表schedule_spanref中相关内容
        cdao.delSchBySpanref(sch_id);

        //删除该日程对应的所有的附件
        AttDao dao = new AttDao(context);
        // Attachments are looked up by table name "schedule" and the row's numeric id, and each
        // one is deleted from the table, with its local voice file removed when the local path
        // contains "vxia".
        List<AttBean> attbeans = dao.getAttAllList("schedule", Integer.parseInt(schnb.getId()));
        for (AttBean attBean : attbeans) {
            dao.delAttById(attBean.getPkid());
            //删除本地语音文件
            if (StringUtil.isNotNull(attBean.getL_path()) && attBean.getL_path().contains("vxia")) {
                VoiceUtils.deleteVoiceFile(attBean.get_lpath_without_file_header());
            }
        }
        // Each path sets only one of the two results, so this returns the DAO result of whichever
        // step ran.
        return (ret1 | ret2);
    }


    /**
     * 从服务器重新加载日程
     */
    public static void reLoadSch(SchNewBean cacheSchNewBean, JSONObject jobj, boolean needNotice) {

        // A copy of the bean taken before any field changes, compared against the updated bean at
        // the end to decide whether the calendar must be redrawn.
        SchNewBean oldSch = (SchNewBean) cacheSchNewBean.clone();

        //重置主题等信息
        cacheSchNewBean.setTitle(jobj.getString("title"));
        cacheSchNewBean.setDesc(jobj.getString("desc"));
        cacheSchNewBean.setIspriv(String.valueOf(jobj.getIntValue("ispriv")));
        cacheSchNewBean.setSt(jobj.getString("st"));
        cacheSchNewBean.setEt(jobj.getString("et"));
        cacheSchNewBean.setStar(jobj.getString("star"));
        cacheSchNewBean.setAddr(jobj.getString("addr"));
        cacheSchNewBean.setRefun(jobj.getString("refun"));
        cacheSchNewBean.setRepeat(jobj.getString("repeat"));
        cacheSchNewBean.setRedesc(jobj.getString("redesc"));
        cacheSchNewBean.setRrule(jobj.getString("rrule"));

        int sch_type = jobj.getIntValue("sch_type");
        // fastjson's getIntValue gives 0 for a missing key, and a type of 0 is stored as 1.
        cacheSchNewBean.setSch_type(sch_type == 0 ? 1 : sch_type);

        String todo_info = jobj.getString("todo_info");
        cacheSchNewBean.setTodo_mong_id("");
        cacheSchNewBean.setTodo_info("");
        if (StringUtil.isNotNull(todo_info)) {
            JSONObject todo_obj = JSON.parseObject(todo_info);
            if (todo_obj != null) {
                String todo_mongo_sid = todo_obj.getString("id");
                if (StringUtil.isNotNull(todo_mongo_sid)) {
                    cacheSchNewBean.setTodo_mong_id(todo_mongo_sid);
                    cacheSchNewBean.setTodo_info(todo_info);
                }
            }
        }


        JSONArray jsar = jobj.getJSONArray("flaglst");
        if (jsar != null && jsar.size() > 0) {
            // Only the first flag is kept; an empty or missing array falls back to a fixed default
            // tag.
            cacheSchNewBean.setFlaglst(jsar.getString(0));
        } else {
            cacheSchNewBean.setFlaglst("\u5de5\u4f5c");
        }

        cacheSchNewBean.setIsre(Integer.valueOf(jobj.getString("isre")));

        List<String> uidlist = JSON.parseObject(jobj.getString("u_ids"), new TypeReference<List<String>>() {
        });

        // The user ids are stored comma-joined, for example ["a","b"] becomes "a,b".
        if (uidlist.size() > 0) {
            cacheSchNewBean.setUserlst(StringUtil.join(uidlist, ","));
        } else {
            cacheSchNewBean.setUserlst("");
        }


        cacheSchNewBean.setUser_org_map(jobj.getString("user_org_map"));

        // The whole server object is kept as JSON on the bean.
        cacheSchNewBean.setMeet_json(jobj.toJSONString());
        List<AttBean> attbeans = new ArrayList<AttBean>();
        // Attachment beans with flag 11 are built from the server's voice URL and each image URL
        // only when needNotice is true.
        if (needNotice == true) {
            //生成语音的bean
            if (StringUtil.isNotNull(jobj.getString("voice"))) {
                AttBean attBean = new AttBean();
                attBean.setFlag(11);
                attBean.setHttp_path(jobj.getString("voice"));
                attBean.setTbl_name("schedule");
                attBean.setFile_type("table_voice");
                attbeans.add(attBean);
            }
            //生成图片的bean
            if (StringUtil.isNotNull(jobj.getString("imglst"))) {
                List<String> imgHttpPathList = StringUtil.strToList(jobj.getString("imglst"));
                for (String imgHttpPath : imgHttpPathList) {
                    AttBean attBean = new AttBean();
                    attBean.setFlag(11);
                    attBean.setHttp_path(imgHttpPath);
                    attBean.setTbl_name("schedule");
                    attBean.setFile_type("table_img");
                    attbeans.add(attBean);
                }
            }
        }

        CalendarDao calendarDao = new CalendarDao(MyApp.applicationContext);
        //先清空原来的分段数据
        if (cacheSchNewBean.getIsspan() == 1) {
            calendarDao.delSchBySpanref(cacheSchNewBean.getId());
        }
        // Must come after the check above, which reads the bean's previous isspan to decide
        // whether old split rows exist; the new value decides whether to split again below.
        cacheSchNewBean.setIsspan(jobj.getIntValue("isspan")); //方便后面拆多条数据用

        calendarDao.updateSchedule(cacheSchNewBean.getId(), cacheSchNewBean);
        if (needNotice == true) {
            //更新此日程的附件
            AttDao attDao = new AttDao(MyApp.applicationContext);
            // Every existing attachment row and its local voice file is removed before the freshly
            // built list is saved, so a reload replaces attachments rather than adding to them.
            List<AttBean> attBeans = attDao.getAttAllList("schedule", Integer.parseInt(cacheSchNewBean.getId()));
            for (AttBean attBean : attBeans) {
                attDao.delAttById(attBean.getPkid());
                //删除本地语音文件
                if (StringUtil.isNotNull(attBean.getL_path()) && attBean.getL_path().contains("vxia")) {
                    VoiceUtils.deleteVoiceFile(attBean.get_lpath_without_file_header());
                }
            }
            if (attbeans.size() > 0) {
                attDao.saveAttList(attbeans, Integer.parseInt(cacheSchNewBean.getId()));
            }
        }

        // Uses the isspan value just taken from the server.
        if (cacheSchNewBean.getIsspan() == 1) {
            SchUtils.splitSchDays(MyApp.applicationContext, cacheSchNewBean);
        }
        // The redraw is skipped when no main screen instance exists or when the comparison with
        // the earlier copy finds no change.
        if (MainActivity.instance != null && oldSch.hasChangedForAppCacheScheduleBean(cacheSchNewBean)) {
            MainActivity.instance.RefreshCalendar(null);
        }
    }

}
