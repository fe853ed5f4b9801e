package cn.com.fensanix.vxia.server;

import android.content.Context;

import cn.com.fensanix.vxia.bean.AttBean;
import cn.com.fensanix.vxia.bean.SyncDataFromLocalToServerByQueunBean;
import cn.com.fensanix.vxia.bean.TodoBean;
import cn.com.fensanix.vxia.db.AttDao;
import cn.com.fensanix.vxia.db.TodoDao;
import cn.com.fensanix.vxia.service.SyncDataFromLocalToServerByQueunService;
import cn.com.fensanix.vxia.thread.ToDoCompressThread;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.VoiceUtils;

import java.util.List;

public class DoTodo {
    /**
     * queue delete to api
     *
     * @param context  上下文
     * @param todoBean TodoBean
     */
    private static void delToServer(Context context, TodoBean todoBean) {
        SyncDataFromLocalToServerByQueunBean syncDataToServerByQueunBean = new SyncDataFromLocalToServerByQueunBean();
        syncDataToServerByQueunBean.setMethod("del_todo");
        syncDataToServerByQueunBean.setBean(todoBean);
        syncDataToServerByQueunBean.setClassName(TodoBean.class.getCanonicalName());
        SyncDataFromLocalToServerByQueunService.addObjectToQueunServiceCommon(context, syncDataToServerByQueunBean);
    }

    /**
     * del todb by pkid
     *
     * @param context  上下文
     * @param todoBean TodoBean
     */
    public static int delTodo(Context context, TodoBean todoBean) {
        int result;
        TodoDao todoDao = new TodoDao(context);
        if (todoBean.getMongo_id().equalsIgnoreCase("new")) {//未同步到服务器
            result = todoDao.delTodoById(todoBean.getPkid());
            if (result == 0) {//del local fail
                return result;
            }
        } else {//已经同步到服务器
            result = todoDao.updateSycn(todoBean.getPkid(), 2);
            if (result == 0) {//set del falg fail
                return result;
            }
            //服务器删除 --放到队列里
            delToServer(context, todoBean);
        }
        //del att
        AttDao attDao = new AttDao(context);
        List<AttBean> attBeenList = attDao.getAttAllList("vx_todo", todoBean.getPkid());
        for (AttBean att : attBeenList) {
            attDao.delAttById(att.getPkid());
            // Only attachments whose local path contains "vxia" have their file deleted, through
            // VoiceUtils with the file header stripped. The others lose only their row.
            if (StringUtil.isNotNull(att.getL_path()) && att.getL_path().contains("vxia")) {
                VoiceUtils.deleteVoiceFile(att.get_lpath_without_file_header());
            }
        }
        return result;
    }

    public static void saveToServer(Context context, TodoBean todoBean) {
        SyncDataFromLocalToServerByQueunBean syncDataToServerByQueunBean = new SyncDataFromLocalToServerByQueunBean();
        syncDataToServerByQueunBean.setMethod("save_todo");
        syncDataToServerByQueunBean.setBean(todoBean);
        syncDataToServerByQueunBean.setClassName(TodoBean.class.getCanonicalName());
        SyncDataFromLocalToServerByQueunService.addObjectToQueunServiceCommon(context, syncDataToServerByQueunBean);
    }

    /**
     * save todb one
     *
     * @param context  上下文
     * @param todoBean TodoBean
     */
    public static void saveTodo(Context context, TodoBean todoBean, List<AttBean> attBeenList) {
        TodoDao todoDao = new TodoDao(context);
        if (todoBean.getPkid() == 0) {//新建数据
            int pkid = todoDao.saveTodoOne(todoBean);
            todoBean.setPkid(pkid);
            if (attBeenList != null && attBeenList.size() > 0) {
                AttDao attDao = new AttDao(context);
                attDao.saveAttList(attBeenList, pkid);
                //compress att
                new ToDoCompressThread().doCompress(context, pkid, "vx_todo", todoBean);
            } else {
                saveToServer(context, todoBean);
            }
        } else {
            todoDao.updateTodo(todoBean.getPkid(), todoBean);
            new ToDoCompressThread().doCompressWithLoc(context, attBeenList, todoBean.getPkid(), "vx_todo", todoBean);
        }
    }

}
