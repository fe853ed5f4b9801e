package cn.com.fensanix.vxia.server;

import android.content.Context;

import cn.com.fensanix.vxia.bean.SyncDataFromLocalToServerByQueunBean;
import cn.com.fensanix.vxia.bean.TodoTypeBean;
import cn.com.fensanix.vxia.db.TodoDao;
import cn.com.fensanix.vxia.db.TodoTypeDao;
import cn.com.fensanix.vxia.service.SyncDataFromLocalToServerByQueunService;

public class DoFolder {


    public static void delTodoType(Context context, TodoTypeBean todoTypeBean) {
        TodoTypeDao todoTypeDao = new TodoTypeDao(context);
        TodoDao todoDao = new TodoDao(context);

        if (todoTypeBean.getMongo_id().equalsIgnoreCase("new")) {//未同步到服务器
            todoTypeDao.delTodoTypeById(todoTypeBean.getPkid());
            //del vx_todo list
            todoDao.delTodoByTypeid(todoTypeBean.getTypeid());
        } else {//已经同步到服务器
            //标记为待删除
            todoTypeDao.updateSyncflag(todoTypeBean.getPkid(), 2);
            //del vx_todo list
            todoDao.delTodoByTypeid(todoTypeBean.getTypeid());
            //call api del
            //服务器删除 --放到队列里
            SyncDataFromLocalToServerByQueunBean syncDataToServerByQueunBean = new SyncDataFromLocalToServerByQueunBean();
            syncDataToServerByQueunBean.setMethod("del_todo_type");
            syncDataToServerByQueunBean.setBean(todoTypeBean);
            syncDataToServerByQueunBean.setClassName(TodoTypeBean.class.getCanonicalName());
            SyncDataFromLocalToServerByQueunService.addObjectToQueunServiceCommon(context, syncDataToServerByQueunBean);
        }
    }

    /**
     * A pkid of 0 means insert. The current max typeid is read before the insert and is then used
     * as both typeid and ord_fld. For example, if getMaxTypeid returns 7, the new row gets typeid
     * 7 and ord_fld 7. An edit changes only the name and resets the sync flag to 0. Both paths end
     * by queuing save_todo_type with the updated bean.
     */
    public static void saveTodoType(Context context, TodoTypeBean todoTypeBean) {
        TodoTypeDao todoTypeDao = new TodoTypeDao(context);
        if (todoTypeBean.getPkid() == 0) {//new
            int typeId = todoTypeDao.getMaxTypeid();
            int pkid = todoTypeDao.saveTodoTypeOne(todoTypeBean);
            todoTypeBean.setPkid(pkid);
            todoTypeBean.setTypeid(typeId);
            todoTypeBean.setOrd_fld(typeId);
            // The typeid is written onto the row just inserted, because saveTodoTypeOne ran before
            // the bean carried it.
            todoTypeDao.updateTypeId(pkid, typeId);
        } else {//update
            todoTypeDao.updateTypeName(todoTypeBean.getPkid(), todoTypeBean.getTypename());
            //标记为待同步
            todoTypeDao.updateSyncflag(todoTypeBean.getPkid(), 0);
        }

        //服务器同步 --放到队列里
        SyncDataFromLocalToServerByQueunBean syncDataToServerByQueunBean = new SyncDataFromLocalToServerByQueunBean();
        syncDataToServerByQueunBean.setMethod("save_todo_type");
        syncDataToServerByQueunBean.setBean(todoTypeBean);
        syncDataToServerByQueunBean.setClassName(TodoTypeBean.class.getCanonicalName());
        SyncDataFromLocalToServerByQueunService.addObjectToQueunServiceCommon(context, syncDataToServerByQueunBean);
    }
}
