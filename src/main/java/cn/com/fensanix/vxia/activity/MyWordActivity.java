/*
 * Lists documents page by page, either the user's own (empty uptype) or those of a chat or group
 * room, with a search box and a popup that filters by file type. onCreate reads the scope from the
 * Intent extras. Searching, emptying the query, picking a filter and completing a delete each
 * reset paging to 0..9, clear the rows and call initData, which sends the current query, type,
 * uptype and roomid. Replies reach onDataSucess or onDataError. Any first-page request marks the
 * replies still owed through pendingList and staleList, so that they are discarded instead of
 * being mixed into the new list. Deleting runs through a context menu, a confirmation activity, a
 * delete request and a reload.
 */
package cn.com.fensanix.vxia.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.adapter.GroupPopAdapter;
import cn.com.fensanix.vxia.adapter.MyWordAdapter;
import cn.com.fensanix.vxia.base.AbstractActivity;
import cn.com.fensanix.vxia.bean.DocBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.db.GroupDao;
import cn.com.fensanix.vxia.domain.Group;
import cn.com.fensanix.vxia.list.XListView;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.ListviewUtil;
import cn.com.fensanix.vxia.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

public class MyWordActivity extends AbstractActivity implements XListView.IXListViewListener {
    @ViewInject(R.id.xListView)
    XListView xListView;
    @ViewInject(R.id.listview_query)
    EditText query_text;
    @ViewInject(R.id.listview_search_clear)
    ImageButton clear_btn;
    @ViewInject(R.id.listview_btnSearch)
    Button btnSearch;
    private InputMethodManager inputMethodManager;
    private Handler mhandler = null;
    private MyWordAdapter myWordAdapter;
    /**
     * begin and end are inclusive row indexes, and each request covers ten rows.
     */
    private int begin = 0;
    private int end = 9;
    // List requests sent but not yet answered, and how many of those belong to an earlier list.
    private int pendingList = 0;
    /**
     * staleList is set in initData whenever a first-page request is sent.
     */
    private int staleList = 0;
    private PopupWindow pop;// 筛选窗口
    private String type = "";
    private ListView poplist;
    /**
     * Holds the chosen document id between the context menu and onActivityResult.
     */
    private String toBedelid = "";
    /**
     * uptype is "", "chat" or "group" as handled below, and roomid stays empty for the user's own
     * documents.
     */
    private String uptype = "";
    private String roomid = "";
    private Group myGroup;
    private static final int REQUEST_CODE_DEL_DOC = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.activity_search_xlistview);
        org.xutils.x.view().inject(this);
        GroupDao dao = new GroupDao(this);
        // getStringExtra returns null when the extra is absent, so the starting Intent must carry
        // uptype for the comparisons here and in setTitleBar to work.
        uptype = getIntent().getStringExtra("uptype");
        String id = getIntent().getStringExtra("id");
        if(uptype.equalsIgnoreCase("")){
            roomid = "";
        }else if(uptype.equalsIgnoreCase("chat")){
            // For a chat, the room id is built from the id in the extra together with the
            // logged-in user id.
            roomid = StringUtil.getRoomid(StringUtil.getVXId(id),MyPreference.getInstance().getLoginUserId());
        }else if(uptype.equalsIgnoreCase("group")){
            // For a group, id must name a group known to GroupDao. myGroup is also read later in
            // onCreateContextMenu to check the admin.
            myGroup = dao.getGroupList().get(id);
            roomid = myGroup.getVxgroupId();
        }

        setTitleBar();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        mhandler = new Handler();
        myWordAdapter = new MyWordAdapter(this);
        xListView.setAdapter(myWordAdapter);
        xListView.setPullRefreshEnable(false);
        xListView.setPullLoadEnable(false);
        xListView.setOnItemClickListener(itemClickListener);
        xListView.setXListViewListener(this);
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(xListView);
        // The first load happens once here. onResume does not reload.
        initData();

        //文字变化监听
        query_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {
                // Typing only shows the clear and search buttons, and nothing is sent until the
                // search button is pressed. Emptying the box reloads from the first page at once
                // with an empty query.
                if (s.length() > 0) {
                    clear_btn.setVisibility(View.VISIBLE);
                    btnSearch.setVisibility(View.VISIBLE);
                } else {
                    clear_btn.setVisibility(View.INVISIBLE);
                    btnSearch.setVisibility(View.GONE);
                    begin = 0;
                    end = 9;
                    myWordAdapter.clear();
                    myWordAdapter.notifyDataSetChanged();
                    xListView.setPullLoadEnable(true);
                    initData();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    @Event(value = R.id.listview_btnSearch, type = View.OnClickListener.class)
    private void searchOnclick(View v) {
        // Starts again from the first page so the new query's results are not appended to the old
        // ones. Because begin is 0, initData also marks the replies still owed as stale.
        begin = 0;
        end = 9;
        myWordAdapter.clear();
        myWordAdapter.notifyDataSetChanged();
        xListView.setPullLoadEnable(true);
        initData();
    }

    //清除搜索框内容
    @Event(value = R.id.listview_search_clear, type = View.OnClickListener.class)
    private void clearOnclick(View v) {
        // Clearing the text fires onTextChanged with length 0, which reloads the list.
        query_text.getText().clear();
        hideSoftKeyboard();
    }

    /**
     * 隐藏软键盘
     */
    void hideSoftKeyboard() {
        // Hiding needs a focused view to supply the window token, so nothing is done without one.
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                                .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void setTitleBar(){
        if(uptype.equalsIgnoreCase("")) {
            absSetBarTitleText("我的文档");
        }else{
            absSetBarTitleText("文档资料");
        }
        absGetButtonLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        absGetButtonRight().setText("筛选");
        absGetButtonRight().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showWindow(v);
            }
        });
    }
    private void fifter() {
        begin = 0;
        end = 9;
        myWordAdapter.clear();
        myWordAdapter.notifyDataSetChanged();
        xListView.setPullLoadEnable(true);
        initData();
    }

    private void showWindow(View parent) {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The popup and its list are built only on the first call and reused after that. The item
        // listener below is set again on every show.
        if (pop == null) {

            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.activity_pouplist,
                    null);
            poplist = (ListView) view.findViewById(R.id.pop_listView);
            List<String> groupList = new ArrayList<String>();
            groupList.add("全部");
            groupList.add("ppt");
            groupList.add("pdf");
            groupList.add("word");
            groupList.add("excel");
            GroupPopAdapter groupPopAdapter = new GroupPopAdapter(this,groupList);
            poplist.setAdapter(groupPopAdapter);


            // The width is two fifths of the screen width in integer math, for example 1080 / 5 *
            // 2 = 432. The height comes from the list of five entries.
            pop = new PopupWindow(view, wm.getDefaultDisplay().getWidth()/5*2,
                    ListviewUtil.getListViewHeight(poplist));
        }
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);

        pop.setBackgroundDrawable(new BitmapDrawable());
        // 水平居中显示
        int xpos = wm.getDefaultDisplay().getWidth() / 2
                - pop.getWidth() / 2;
        pop.showAsDropDown(parent,xpos,0);
        poplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions follow the order of groupList: 0 clears the type filter, and 1 to 4
                // choose ppt, pdf, word and excel. Each choice reloads from the first page.
                if (position == 0) {
                    type = "";
                    fifter();
                }else if(position == 1){
                    type = "ppt";
                    fifter();
                }else if(position ==2){
                    type = "pdf";
                    fifter();
                }else if(position ==3){
                    type = "word";
                    fifter();
                }else if(position ==4){
                    type = "excel";
                    fifter();
                }
                if (pop != null) {

                    pop.dismiss();
                }
            }
        });

    }
    @Override
    public void initData() {

        super.initData();
        showDialog(this);
        // A first-page request starts a new list, so every request still unanswered is marked
        // stale. Later pages leave staleList as it is.
        if (begin == 0) {
            staleList = pendingList;
        }
        // Counted after the stale mark, so this request is never counted among the stale ones.
        pendingList++;

        // The query is read at send time, so a later page uses whatever text the box holds then.
        ServerUtil.listDoc(getUniqueRequestClassName(),""+begin, "" + end, query_text.getText().toString(),type,uptype,roomid);


    }

    @Override
    public boolean onContextItemSelected(MenuItem item){
        if(item.getItemId() == R.id.doc_del){
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
            // info.position is one ahead of the adapter index, so row 1 maps to item 0.
            DocBean docBean = (DocBean) myWordAdapter.getItem(info.position - 1);
            toBedelid = docBean.getId();
            startActivityForResult(new Intent(MyWordActivity.this, AlertDialog.class).putExtra("titleIsCancel", true)
                    .putExtra("msg", "确定删除文档")
                    .putExtra("cancel", true), REQUEST_CODE_DEL_DOC);
        }
        return super.onContextItemSelected(item);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            if(requestCode == REQUEST_CODE_DEL_DOC){
                showDialog(this);
                // The user's own documents are deleted with scope "my", and both chat and group
                // documents use "chat".
                if(uptype.equalsIgnoreCase("")) {
                    ServerUtil.delDoc(getUniqueRequestClassName(), toBedelid, "my");
                }else{
                    ServerUtil.delDoc(getUniqueRequestClassName(), toBedelid, "chat");
                }
            }
        }
    }
    @Override
    public void onRefresh() {

    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.i("aa", position + "  " + id);
            // Resolved through the view's adapter, whereas the context menu offsets into
            // myWordAdapter itself.
            DocBean docBean = (DocBean) parent.getAdapter().getItem(position);
            Bundle b = new Bundle();
            // The document's riak_pngs value is passed as body, with type "FILE", for
            // WebviewActivity to display.
            b.putString("body", docBean.getRiak_pngs());
            b.putString("type", "FILE");
            startActivity(WebviewActivity.class, b);

        }
    };


    @Override
    public void onDataSucess(String requestClass, String method, JSONObject json) {
        super.onDataSucess(requestClass, method, json);
        // Only replies tagged with this activity's request class are handled. The progress dialog
        // is closed for both list and delete replies.
        if (requestClass.equalsIgnoreCase(getUniqueRequestClassName())) {
            endDialog();
            if (method.equalsIgnoreCase("list_doc")) {
                // Replies owed to a replaced list return here, before their rows can be appended.
                if (listReplyIsStale()) {
                    return;
                }
                // parseInt throws if total is missing or not numeric.
                int total = Integer.parseInt(json.getString("total"));
                ArrayList<DocBean> listData = JSON.parseObject(json.getString("list"),new TypeReference<ArrayList<DocBean>>() {
                });
                myWordAdapter.addNoticeBeans(listData);
                myWordAdapter.notifyDataSetChanged();
                // With total 15, end 9 keeps loading enabled, and the next page (10..19) turns it
                // off.
                if (end < total) {
                    xListView.setPullLoadEnable(true);
                } else {
                    xListView.setPullLoadEnable(false); // 设置不可加载
                }
            } else if (method.equalsIgnoreCase("del_doc")) {
                // A delete changes the rows, so the list is reloaded from the first page with the
                // current query and type.
                fifter();
            }

        }
    }
    @Override
    public void onDataError(String requestClass, String method, JSONObject json) {
        super.onDataError(requestClass, method, json);
        if (requestClass.equalsIgnoreCase(getUniqueRequestClassName()) && method.equalsIgnoreCase("list_doc")) {
            // Failed list replies are still counted so that the counters stay in step with the
            // requests sent.
            listReplyIsStale();
        }
    }

    /** Counts one list reply as answered; true when it answers an earlier list and is to be dropped. */
    private boolean listReplyIsStale() {
        // The guard keeps pendingList from dropping below zero.
        if (pendingList > 0) {
            pendingList--;
        }
        if (staleList > 0) {
            staleList--;
            return true;
        }
        return false;
    }
    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        // The next page is requested one second later through the main-thread handler.
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // Moves the window forward by ten rows, so 0..9 becomes 10..19.
                begin = end + 1;
                end = begin + 9;
                initData();

                // The footer's loading state ends once the request is sent, and the rows arrive
                // later in onDataSucess.
                xListView.stopRefresh();
                xListView.stopLoadMore();
            }
        }, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Constants.canUsePush) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Constants.canUsePush) {
        }
    }
    /**
     * 创建上下文菜单
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // In a group, only the admin gets the delete item, compared with the logged-in user id
        // ignoring case. For the user's own documents and for chats, the item is always offered.
        if(uptype.equalsIgnoreCase("group")){
            if(myGroup.getAdminId().equalsIgnoreCase(MyPreference.getInstance().getLoginUserId())){
                getMenuInflater().inflate(R.menu.mydoc_delete, menu);
            }
        }else{
            getMenuInflater().inflate(R.menu.mydoc_delete, menu);
        }

    }
}
