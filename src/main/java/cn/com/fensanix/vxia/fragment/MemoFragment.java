package cn.com.fensanix.vxia.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.activity.MemoActivity;
import cn.com.fensanix.vxia.activity.NewSchTodoAnndaysActivity;
import cn.com.fensanix.vxia.activity.ToDoFolderListActivity;
import cn.com.fensanix.vxia.adapter.TodoSelectAdapter;
import cn.com.fensanix.vxia.adapter.TodoSelectTypeAdapter;
import cn.com.fensanix.vxia.base.Base;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.bean.TodoBean;
import cn.com.fensanix.vxia.bean.TodoNum;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.TodoDao;
import cn.com.fensanix.vxia.db.TodoTypeDao;
import cn.com.fensanix.vxia.list.ListViewForScrollview;
import cn.com.fensanix.vxia.manager.MobclickAgentManager;
import cn.com.fensanix.vxia.util.AppUtils;
import cn.com.fensanix.vxia.util.ListviewUtil;
import cn.com.fensanix.vxia.util.ScreenUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 便签
 */
public class MemoFragment extends Fragment implements Base, View.OnClickListener {
    private TextView title;
    /**
     * Created lazily on the first showWindow call and reused afterwards; poplist, scrollView,
     * edit_lay and groupAdapter are assigned in the same branch, so all of them stay null until
     * the popup has been shown once.
     */
    private PopupWindow pop;
    private View search_bar_view;
    private View search_input_lay;
    private EditText search_edittext;
    private TextView input_cancel;
    private ListView poplist;
    private ScrollView scrollView;
    private RelativeLayout edit_lay;
    private TodoSelectTypeAdapter groupAdapter;
    /**
     * Category rows for the popup, replaced by the DAO result on each showWindow call, with the
     * all entry inserted at index 0.
     */
    private List<TodoNum> groups;
    private int type = 0;// 当前选择的分类
    private ImageView title_iamgeview;
    private TodoDao todoDao;
    /**
     * Reassigned on every refreshList call to the list the chosen DAO query returns.
     */
    private List<TodoBean> todoBeans;
    /**
     * Obtained in onActivityCreated; hideSoftKeyboard dereferences it, so it must not run before
     * then.
     */
    private InputMethodManager                inputMethodManager;
    /**
     * Created on first use in showWindow.
     */
    private TodoTypeDao                       todoTypeDao  = null;

    /**
     * Created in onActivityCreated with a null list and filled only by refreshList.
     */
    private TodoSelectAdapter memolistAdapter;

    public MemoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeDataListener in onDestroy, so onDataSucess and onDataError reach this
        // fragment only between those two callbacks.
        MyApp.getMyApp().addDataListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.activity_memo_main, container, false);
    }

    /**
     * Does nothing without a view. The search bar has two states: the collapsed bar and the input
     * layout. Tapping the bar shows the input and the keyboard. Cancel restores the bar, clears
     * the text and hides the keyboard.
     */
    private void setTitleBar() {
        if (getView() == null) {
            return;
        }
        getView().findViewById(R.id.top_titleTextView_layout).setOnClickListener(view -> {
            showWindow(view);
        });
        search_bar_view = getView().findViewById(R.id.search_bar_view);
        search_edittext = getView().findViewById(R.id.search_query);
        search_input_lay = getView().findViewById(R.id.search_input_lay);
        input_cancel = getView().findViewById(R.id.search_cancel);
        // The icon becomes a 12dp square converted to pixels; setCompoundDrawables draws with the
        // drawable's own bounds, so they must be set first.
        int height = AppUtils.dip2px(getActivity(), 12);
        Drawable drawable = this.getResources().getDrawable(R.drawable.input_search);
        drawable.setBounds(0, 0, height, height);
        search_edittext.setCompoundDrawables(drawable, null, null, null);
        ImageView del = getView().findViewById(R.id.search_bar_del);
        search_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke reloads the list; emptied text hides the clear button and
                // reloads unfiltered, since refreshList treats null like an empty keyword.
                if (s.length() > 0) {
                    refreshList(s.toString());
                    del.setVisibility(View.VISIBLE);
                } else {
                    del.setVisibility(View.INVISIBLE);
                    refreshList(null);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        del.setOnClickListener(view -> {
            // Clearing the text fires onTextChanged with length 0, which reloads the list
            // unfiltered.
            search_edittext.getText().clear();
        });
        search_bar_view.setOnClickListener(view -> {
            if (search_bar_view != null) {
                search_bar_view.setVisibility(View.GONE);
            }
            if (search_input_lay != null) {
                search_input_lay.setVisibility(View.VISIBLE);
            }
            if (search_edittext != null) {
                search_edittext.requestFocus();
            }
            AppUtils.showInputMode(getActivity(), search_edittext);
        });
        input_cancel.setOnClickListener(view -> {
            if (search_bar_view != null) {
                search_bar_view.setVisibility(View.VISIBLE);
            }
            if (search_input_lay != null) {
                search_input_lay.setVisibility(View.GONE);
            }
            if (search_edittext != null) {
                // setText("") also goes through the text watcher, so cancelling reloads the
                // unfiltered list.
                search_edittext.setText("");
            }
            AppUtils.hideInputMode(getActivity(), search_edittext);
        });
    }

    /**
     * 设置添加屏幕的背景透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        // Dims the whole host window: showWindow sets 0.6 while the popup is open, and the dismiss
        // listener sets it back to 1.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 选择分类，弹出框关闭监听
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            // Undoes what showWindow set on opening: full window opacity, and the arrow pointing
            // down again.
            backgroundAlpha(1f);
            MemoFragment.this.title_iamgeview.setImageResource(R.drawable.top_arrow_xia);
        }

    }

    void hideSoftKeyboard() {
        // Skips when the window's soft input state is already hidden. The hide call also needs a
        // focused view, whose window token it uses.
        if (getActivity().getWindow().getAttributes().softInputMode !=
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getActivity().getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(
                        getActivity().getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an activity or a view nothing is wired, and title, search_edittext and the
        // adapter stay null.
        if (getActivity() == null || getView() == null) {
            return;
        }
        // Runs first so that search_edittext exists before onResume reads its text.
        setTitleBar();
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        title = getView().findViewById(R.id.top_titleTextView);
        title_iamgeview = getView().findViewById(R.id.top_progressImageView);
        getView().findViewById(R.id.todo_back_layout).setOnClickListener(this);// 返回
        // A view keeps only one click listener, so the listener set on this view further down
        // replaces this one; onClick therefore only handles the back layout.
        getView().findViewById(R.id.top_right_layout).setOnClickListener(this);// 添加
        ListView listView = getView().findViewById(R.id.memo_main_listview);
        memolistAdapter = new TodoSelectAdapter(getActivity(), null);
        listView.setAdapter(memolistAdapter);
        listView.setOnItemClickListener(itemClickListener);
        groups = new ArrayList<TodoNum>();
        todoBeans = new ArrayList<>();
        todoDao = new TodoDao(getActivity());

        getView().findViewById(R.id.top_right_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the editor for a new entry, passing the stored SELECT_TIME preference and
                // onlyIndex 2, the same onlyIndex that item taps use.
                startActivity(new Intent(getActivity(),
                        NewSchTodoAnndaysActivity.class)
                        .putExtra("selectTime",
                                MyPreference.getInstance().getStringValue("SELECT_TIME"))
                        .putExtra("onlyIndex", 2));
            }
        });
        getView().findViewById(R.id.base_back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the host activity through its static instance; if the instance is null,
                // nothing happens.
                Activity instance = MemoActivity.instance;
                if (instance != null) {
                    instance.finish();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data, for example a cancelled one, is ignored.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 8:
                // Request code 8 comes from the edit button in showWindow. The type arrives as a
                // string, and Integer.parseInt throws NumberFormatException if it is missing or
                // not numeric. The list then reloads with a null keyword.
                type = Integer.parseInt(data.getStringExtra("type"));
                title.setText(data.getStringExtra("typename"));
                refreshList(null);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.todo_back_layout) {// 返回
            Activity instance = MemoActivity.instance;
            if (instance != null) {
                instance.finish();
            }
        }
    }

    @Override
    public void onDataSucess(String serviceid, String transactionid, JSONObject data) {
    }

    @Override
    public void onDataError(String serviceid, String transactionid, JSONObject data) {
        // Responses whose status is "606" are not shown; any other status shows the message text
        // as a toast.
        if (!data.getString("status").equalsIgnoreCase("606")) {
            ToastUtil.show(getActivity(), data.getString("msg"), 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MyApp.getMyApp().removeDataListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgentManager.INSTANCE.onPageStart("MemoFragment");
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgentManager.INSTANCE.onPageStart("MemoFragment");
        // Each resume returns to all categories with the default title, but keeps the current
        // search text as the filter.
        type = 0;
        title.setText(getResources().getString(R.string.memo_str));
        refreshList(search_edittext.getText().toString());
    }

    /**
     * Chooses one of four DAO queries by whether type is 0 and whether kw is empty. For example,
     * type 3 with kw "abc" calls getTodoListFilterWithTypeid(3, "abc"), while type 0 with null
     * calls getTodoAllList(). The adapter is then emptied, refilled, given the keyword and
     * notified.
     */
    public void refreshList(String kw) {

        if (type == 0) {
            todoBeans.clear();
            if (StringUtil.isEmpty(kw)) {
        todoBeans = todoDao.getTodoAllList();
            } else {
                todoBeans = todoDao.getTodoListFilter(kw);
            }
        } else {
            todoBeans.clear();
            if (StringUtil.isEmpty(kw)) {
                todoBeans = todoDao.getTodoListByType(type);
            } else {
                todoBeans = todoDao.getTodoListFilterWithTypeid(type, kw);
            }
        }
      // The adapter is cleared before addBeans so that its contents are replaced rather than
      // appended to.
      memolistAdapter.clear();
      memolistAdapter.addBeans(todoBeans);
      memolistAdapter.setSearchKeyWord(kw);
      memolistAdapter.notifyDataSetChanged();
    }

    public void showWindow(View parent) {
        // Hides the keyboard and flips the title arrow up before the popup opens.
        AppUtils.hideInputMode(getActivity(), search_edittext);
        title_iamgeview.setImageResource(R.drawable.top_arrow_shang);
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

        if (todoTypeDao == null) {
            todoTypeDao = new TodoTypeDao(getActivity());
        }
        groups.clear();

        // If the DAO returns 3 category rows, the popup shows 4, led by "全部" with type id 0. That
        // entry's count comes from getTodoTypeCount.
        groups = todoTypeDao.getTodoTypeWithCount();
        int defaultsize = todoTypeDao.getTodoTypeCount();// 全部的分类数
        TodoNum groupbean = new TodoNum();
        groupbean.setTypeid(0);
        groupbean.setTypename("全部");
        groupbean.setNum(defaultsize);
        groups.add(0, groupbean);

        // 避免每显示popwindow都要重新设置adapter数据
        if (pop == null) {
            // 一个自定义的布局，作为显示的内容
            View contentView = ((LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_memo_type, null);
            poplist = (ListViewForScrollview) contentView.findViewById(R.id.memo_type_listView);
            scrollView = contentView.findViewById(R.id.memo_scrollView);
            edit_lay = contentView.findViewById(R.id.memo_type_edit_lay);
            contentView.findViewById(R.id.memo_type_edit_button)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(),
                                    ToDoFolderListActivity.class);
                            // Its result is handled by onActivityResult under request code 8.
                            startActivityForResult(intent, 8);
                            pop.dismiss();
                        }
                    });
            groupAdapter = new TodoSelectTypeAdapter(getActivity());
            poplist.setAdapter(groupAdapter);
            groupAdapter.addBeans(groups);
            // Created with only a content view; the width and height below are set again on every
            // show.
            pop = new PopupWindow(contentView);
        } else {
            groupAdapter.clear();
            groupAdapter.addBeans(groups);
            groupAdapter.notifyDataSetChanged();
        }
        scrollView.smoothScrollTo(0, 0);// 每次显示弹窗时回滚到第一条
        pop.setWidth(ScreenUtil.getScreenWidth());
        // The popup is as tall as the list content plus the edit area, capped at half the screen.
        // On a 1920px-high screen, 1200 becomes 960, while 700 stays 700.
        int h = ListviewUtil.getListViewHeight(poplist) + AppUtils.getViewHeight(edit_lay);
        if (h > ScreenUtil.getScreenHeight() / 2) {
            pop.setHeight(ScreenUtil.getScreenHeight() / 2);
        } else {
            pop.setHeight(h);
        }

        pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        pop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 一起使用

        // 设置弹出窗体可点击
        pop.setFocusable(true);
        // With focus and a non-null background, a touch outside dismisses the popup, and that
        // dismissal runs poponDismissListener.
        pop.setOutsideTouchable(true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        // 设置背景颜色 变暗
        backgroundAlpha(0.6f);
        pop.showAsDropDown(parent, 0, 0);
        // A new dismiss listener and item listener are attached on every show, replacing the
        // previous ones.
        pop.setOnDismissListener(new poponDismissListener());
        poplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TodoNum gb = (TodoNum) parent.getAdapter().getItem(position);
                // Id 0 shows the default memo title; any other id shows the category name. The
                // list reloads without a keyword, and the dismissal restores the window opacity.
                type = gb.getTypeid();
                if (type == 0) {
                    title.setText(getResources().getString(R.string.memo_str));
                } else {
                    title.setText(gb.getTypename());
                }

                refreshList(null);
                if (pop != null) {
                    pop.dismiss();
                }
            }
        });
    }

    /**
     * Opens the editor for the tapped entry, passing its pkid as a string. The current search text
     * is added as searchKeyWord only when it is not empty.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
            TodoBean todo = (TodoBean) parent.getAdapter().getItem(position);
            Intent intent = new Intent(getActivity(),
                    NewSchTodoAnndaysActivity.class);
            intent.putExtra("onlyIndex", 2);
            intent.putExtra("todo_id", String.valueOf(todo.getPkid()));
            String kw = search_edittext.getText().toString();
            if (!StringUtil.isEmpty(kw)) {
                intent.putExtra("searchKeyWord", kw);
            }
            startActivity(intent);
        }
    };


}
