/*
 * Keeps one shared SQLiteOpenHelper for vxia_widget.db, whose app_widget_table is created by
 * onCreate for a new database and by onUpgrade for an older one.
 */
package cn.com.fensanix.vxia.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CommonDbHelpper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 4;//版本号
    private static final String CREATE_WIDGET_BG_TABLE = "CREATE TABLE app_widget_table (appwidget_id INTEGER PRIMARY KEY , appwidget_action INTEGER  , appwidget_view_type INTEGER );";

    /**
     * Holds the Context of the first getInstance call; later contexts are ignored until closeDB
     * clears it.
     */
    @SuppressLint("StaticFieldLeak")
    private static CommonDbHelpper instance;
    private CommonDbHelpper(Context context)
    {
        super(context, getUserDatabaseName(), null, DATABASE_VERSION);
    }

    public static synchronized CommonDbHelpper getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new CommonDbHelpper(context);
        }
        return instance;
    }

    private static String getUserDatabaseName()
    {
        return "vxia_widget.db";
    }

    //当打开数据库时传入的版本号与当前的版本号不同时会调用该方法;
    //但是当数据库不存在时候的创建不调用该方法
    //数据库升级的时候使用
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
         // For example, a version 3 database opened at version 4 gets the table, while a database
         // already at 4 never reaches this method.
         if(oldVersion < 4){
            db.execSQL(CREATE_WIDGET_BG_TABLE);
        }
    }

    /**
     * Closes the connection and clears the singleton so the next getInstance builds a new helper.
     * A close failure is only printed, and the instance is cleared anyway.
     */
    public void closeDB()
    {
        if (instance != null)
        {
            try
            {
                SQLiteDatabase db = instance.getWritableDatabase();
                db.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            instance = null;
        }
    }

    /**
     * 当数据库被创建时调用该方法，可在该方法中创建一些表以及表的元数据
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
       //创建APP widget表
        db.execSQL(CREATE_WIDGET_BG_TABLE);
    }
}
