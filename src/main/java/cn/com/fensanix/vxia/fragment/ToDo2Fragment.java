package cn.com.fensanix.vxia.fragment;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.adapter.GroupPopAdapter;
import cn.com.fensanix.vxia.adapter.ToDolistAdapter;
import cn.com.fensanix.vxia.base.BaseFragment;
import cn.com.fensanix.vxia.bean.EventBusModel;
import cn.com.fensanix.vxia.bean.Todo2Bean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.db.Todo2Dao;
import cn.com.fensanix.vxia.list.ListViewForScrollview;
import cn.com.fensanix.vxia.manager.MobclickAgentManager;
import cn.com.fensanix.vxia.manager.ThreadManager;
import cn.com.fensanix.vxia.util.AlarmUtils;
import cn.com.fensanix.vxia.util.DensityUtil;
import cn.com.fensanix.vxia.util.LogUtils;
import cn.com.fensanix.vxia.util.WidgetUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ToDo2Fragment extends BaseFragment {

    private View rootView;
    private TextView title;
    private View search_bar_view;
    private ImageView menu;
    private EditText search_edittext;
    private View search_input_lay;
    private TextView input_cancel;
    private RelativeLayout sortByLinearLayout;
    private ImageView sort_jiantou;
    private TextView sortTitleTextView;
    private TextView waitTextView;
    private LinearLayout todo_default_lay;
    private ListViewForScrollview todo_listview;
    private ToDolistAdapter toDolistAdapter;
    private ListView poplist;
    private ArrayList<Todo2Bean> todoBeans;
    private Todo2Dao todoDao;
    private PopupWindow pop;

    /**
     * A Handler built without a Looper argument binds to the thread that constructs the fragment.
     * Both background loaders report back through it, so their view updates run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // arg1 is treated as a count: zero or less hides the sort bar, and anything
                    // above zero shows it.
                    if (msg.arg1 <= 0) {
                        sortByLinearLayout.setVisibility(View.GONE);
                    } else {
                        sortByLinearLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2:
                    todoBeans = (ArrayList<Todo2Bean>) msg.obj;
                    if (todoBeans != null && todoBeans.size() > 0) {
                        //待办分类按钮
                        sortByLinearLayout.setVisibility(View.VISIBLE);
                        todo_default_lay.setVisibility(View.GONE);
                    } else {
                        sortByLinearLayout.setVisibility(View.GONE);
                        todo_default_lay.setVisibility(View.VISIBLE);
                    }
                    //清空待办数组
                    toDolistAdapter.clear();
                    //根据分组显示待办列表
                    toDolistAdapter.addBeans(todoBeans);
                    toDolistAdapter.notifyDataSetChanged();
                    // Chaining here means finished items are appended only after the unfinished
                    // ones are in place. The progress dialog is dismissed only inside
                    // getFinishedToDoList, so each refresh ends there.
                    getFinishedToDoList();
                    break;
                default:
                    break;
            }
        }
    };


    public static ToDo2Fragment newInstance() {
        Bundle args = new Bundle();
        ToDo2Fragment fragment = new ToDo2Fragment();
        // The arguments bundle is empty; the fragment reads nothing from it.
        fragment.setArguments(args);
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept in rootView, so a later onCreateView call returns the same
        // view instead of inflating again.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_todo, container, false);
        }


        return rootView;
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
        super.onLazyInitView(savedInstanceState);

        // Order matters: initData sets the title, sort label and list adapter, and those views are
        // found in initView.
        initView();
        initData();

    }

    private void initView() {
        menu = getView().findViewById(R.id.main_topbar_menu_button);
        title = getView().findViewById(R.id.main_topbar_title);
        search_bar_view = getView().findViewById(R.id.search_bar_view);
        search_edittext = getView().findViewById(R.id.search_query);
        search_input_lay = getView().findViewById(R.id.search_input_lay);
        input_cancel = getView().findViewById(R.id.search_cancel);

        sortByLinearLayout = getView().findViewById(R.id.fragment_todo_sortby_LinearLayout);
        sort_jiantou = getView().findViewById(R.id.fragment_todo_main_sort_jiantou);
        sortTitleTextView = getView().findViewById(R.id.fragment_todo_main_sort_title);
        waitTextView = getView().findViewById(R.id.fragment_todo_main_sort_wait);


        //设置放大镜图片
        Drawable drawable = getResources().getDrawable(R.drawable.input_search);
        // setCompoundDrawables uses the drawable's own bounds, so without this 60×60 pixel box the
        // search icon would not be drawn.
        drawable.setBounds(0, 0, 60, 60);
        search_edittext.setCompoundDrawables(drawable, null, null, null);//只放左边


        todo_default_lay = (LinearLayout) getView().findViewById(R.id.todo_default_lay);
        ScrollView sv_inner = (ScrollView) getView().findViewById(R.id.todo_scorllview);
        todo_listview = (ListViewForScrollview) getView().findViewById(R.id.fragment_todo_main_listview);
        //字号大小按照设置更改
        reSetTextSize();

        // The adapter gets mHandler, the same handler that receives the load results.
        toDolistAdapter = new ToDolistAdapter(getActivity(), mHandler);
        todo_listview.setAdapter(toDolistAdapter);


        // Starts the outer scroll view at the top.
        sv_inner.scrollTo(0, 0);

        if (menu != null) {
            menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }


        // Swaps the static search bar for the input row and focuses the field so the keyboard can
        // be shown for it.
        search_bar_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_bar_view.setVisibility(View.GONE);
                search_input_lay.setVisibility(View.VISIBLE);
                search_edittext.requestFocus();

                if (MainActivity.instance != null)
                    MainActivity.instance.showInputMode(search_edittext);
            }
        });

        // Reverses the search swap, clears any typed query and hides the keyboard.
        input_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_bar_view.setVisibility(View.VISIBLE);
                search_input_lay.setVisibility(View.GONE);
                search_edittext.setText("");

                if (MainActivity.instance != null)
                    MainActivity.instance.hideInputMode(search_edittext);
            }
        });

        // Any touch on the list hides the keyboard. Returning false leaves the touch unconsumed,
        // so the list still scrolls and handles item clicks.
        todo_listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (MainActivity.instance != null)
                    MainActivity.instance.hideInputMode(search_edittext);
                return false;
            }
        });


        // The sort bar opens the sort popup, which drops down under the arrow image.
        sortByLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWindow(sort_jiantou);
            }
        });


    }

    private void initData() {
        //设置主界面title显示
        if (title != null)
            title.setText("待办");

        // The DAO must exist before refreshList runs, because the worker thread queries it.
        todoDao = new Todo2Dao(getActivity());

        toDolistAdapter = new ToDolistAdapter(getActivity(), mHandler);
        todo_listview.setAdapter(toDolistAdapter);

        // If nothing is stored, the default is 1. Values 1, 2 and 3 select the three sort labels;
        // any other value leaves the label as it is in the layout.
        int groupType = MyPreference.getInstance().getIntValue("TODO_SORTBY", 1);
        toDolistAdapter.setSortBy(String.valueOf(groupType));
        if (groupType == 1) {
            sortTitleTextView.setText("按截止时间");
        } else if (groupType == 2) {
            sortTitleTextView.setText("按重要级");
        } else if (groupType == 3) {
            sortTitleTextView.setText("按创建时间");
        }

        todoBeans = new ArrayList<>();
        // Code 18 falls to the default branch of this fragment's own onMessageEvent.
        EventBus.getDefault().postSticky(new EventBusModel(18));


        // Registration here is paired with unregister in onDestroyView.
        EventBus.getDefault().register(this);

        refreshList();

    }


    /**
     * 更新设置显示的字号大小
     */
    private void reSetTextSize() {
        // This guard covers code 12 events and any call that arrives before initView has found
        // these views.
        if (waitTextView == null || sortTitleTextView == null) {
            return;
        }
        // Large text gives 14/15 dip for the two labels; otherwise they get 12/13 dip.
        boolean isLargeTextSize = MyPreference.getInstance().getBooleanValue("TEXTSIZE_IS_LARGE", false);
        if (isLargeTextSize) {
            waitTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            sortTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        } else {
            waitTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            sortTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

        }
    }


    private void showWindow(View v) {

        if (getActivity() == null) return;

        // The popup and its list are built once and cached in pop and poplist. Later calls only
        // show it again. List positions 0, 1 and 2 match stored sort values 1, 2 and 3.
        if (pop == null) {

            LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            View pview = layoutInflater.inflate(R.layout.activity_pouplist, null);
            poplist = pview.findViewById(R.id.pop_listView);
            List<String> titles = new ArrayList<String>();
            titles.add("按截止时间");
            titles.add("按重要级");
            titles.add("按创建时间");
            GroupPopAdapter adapter = new GroupPopAdapter(getActivity(), titles);
            adapter.setTextColor(getResources().getColor(R.color.textcolor_6));
            adapter.setShowImageTag(false);

            poplist.setAdapter(adapter);
            //宽度
            pop = new PopupWindow(pview, DensityUtil.dip2px(getActivity(), 130), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        pop.setFocusable(true);
        pop.setOutsideTouchable(true);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        pop.setBackgroundDrawable(new BitmapDrawable());
        // 半透明背景
        backgroundAlpha(getActivity(), 0.6f);
        pop.showAsDropDown(v, 0, 0);


        // The click listener is set again on every show and replaces the previous one.
        poplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                if (toDolistAdapter == null) {
                    return;
                }
                // Position i maps to sort value i + 1. For example, tapping position 1 while the
                // sort is already "2" only closes the popup, with no save and no rebuild.
                if (toDolistAdapter.getSortBy().equalsIgnoreCase("" + (i + 1))) {
                    if (pop != null)
                        pop.dismiss();
                    return;
                }


                if (i == 0) {
                    //按截止时间
                    MyPreference.getInstance().setIntValue("TODO_SORTBY", 1);
                    toDolistAdapter.setSortBy("1");
                    sortTitleTextView.setText("按截止时间");
                } else if (i == 1) {
                    //按重要级
                    MyPreference.getInstance().setIntValue("TODO_SORTBY", 2);
                    toDolistAdapter.setSortBy("2");
                    sortTitleTextView.setText("按重要级");
                } else if (i == 2) {
                    //按创建时间
                    MyPreference.getInstance().setIntValue("TODO_SORTBY", 3);
                    toDolistAdapter.setSortBy("3");
                    sortTitleTextView.setText("按创建时间");
                }

                //更新小部件
                WidgetUtils.updateWidget(getActivity(), 2);
                // The lists already held by the adapter are cleared and added back after
                // setSortBy. This applies the new order without another database query.
                ArrayList<Todo2Bean> list1 = toDolistAdapter.getTodoUnFinishedList();
                ArrayList<Todo2Bean> list2 = toDolistAdapter.getTodoFinishedList();
                toDolistAdapter.clear();

                toDolistAdapter.addBeans(list1);
                toDolistAdapter.addFinishBeans(list2);
                toDolistAdapter.notifyDataSetChanged();

                if (pop != null)
                    pop.dismiss();
            }
        });

        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(getActivity(), 1f);
            }
        });
    }

    /**
     * Changing the window attributes' alpha fades the entire activity window, not just the
     * fragment's view.
     */
    public void backgroundAlpha(Activity act, float bgAlpha) {
        if (act == null) return;
        WindowManager.LayoutParams lp = act.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        act.getWindow().setAttributes(lp);
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }


    public void refreshList() {
        // With no argument, a refresh shows the progress dialog.
        refreshList(true);
    }

    public void refreshList(boolean showdialog) {

        if (todoBeans == null) return;

        if (showdialog) {
            // The dialog opened here is closed by getFinishedToDoList once the finished list has
            // been handled.
            if (getActivity() != null)
                ((MainActivity) getActivity()).showCustomProgressDialog(getActivity(), "", true, true);
        }


        ThreadManager.MyCommonThread myCommonThread = new ThreadManager.MyCommonThread() {
            @Override
            public void onMySynchronousTask() {
                super.onMySynchronousTask();
                // The query with "1" runs off the main thread. Its list, which may be null,
                // travels in msg.obj as message 2.
                ArrayList<Todo2Bean> mytodoBeans = todoDao.getTodoAllListByisend("1");
                //通知
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = mytodoBeans;
                mHandler.sendMessage(msg);
            }
        };
        myCommonThread.start();
    }


    @Override
    public void onResume() {
        super.onResume();

        LogUtils.debug_i("启动时间_ToDoFragment_onResume_start", System.currentTimeMillis() + "");
        MobclickAgentManager.INSTANCE.onPageStart("TodoFragment");



    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgentManager.INSTANCE.onPageStart("TodoFragment");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusModel event) {
        // Code 1 reloads quietly without the progress dialog, and code 12 reapplies the text-size
        // preference. All other codes are ignored.
        if (event == null) return;
        switch (event.getCode()) {
            case 1:
                refreshList(false);
                break;
            case 12:
                reSetTextSize();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void getFinishedToDoList() {
        // Returns without loading when the fragment is not attached to an activity.
        if (getActivity() == null) {
            if (getActivity() != null)
                ((MainActivity) getActivity()).endDialog();
            return;
        }

        ThreadManager.MyCommonThread myCommonThread = new ThreadManager.MyCommonThread() {
            @Override
            public void onMySynchronousTask() {
                super.onMySynchronousTask();
                // The DAO is created here if it does not exist yet, so this method does not depend
                // on initData having made it.
                if (todoDao == null)
                    todoDao = new Todo2Dao(getActivity());
                // Finished items are fetched with "2". The check below treats any count above ten
                // as "more than can be shown".
                final ArrayList<Todo2Bean> finishedList = todoDao.getTodoAllListByisend("2", "m", "DESC", 11, 0);

                if (finishedList != null && finishedList.size() > 0) {

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Worked example: 11 rows come back, so the 11th is replaced by a bean
                            // tagged "2". That leaves 10 real items plus the marker, and the
                            // header added next makes 12 entries.
                            if (finishedList.size() > 10) {
                                finishedList.remove(finishedList.size() - 1);
                                Todo2Bean todoBean = new Todo2Bean();
                                todoBean.setActionTag("2");
                                finishedList.add(todoBean);
                            }
                            // A bean tagged "1" is always put at index 0 of a non-empty finished
                            // list, ahead of the items.
                            Todo2Bean todoBean = new Todo2Bean();
                            todoBean.setActionTag("1");
                            finishedList.add(0, todoBean);
                            // Finished items exist, so the empty-state layout is hidden even when
                            // there are no unfinished items.
                            todo_default_lay.setVisibility(View.GONE);
                            toDolistAdapter.addFinishBeans(finishedList);
                            toDolistAdapter.notifyDataSetChanged();

                            if (getActivity() != null)
                                ((MainActivity) getActivity()).endDialog();
                        }
                    });

                } else {
                    // Even with nothing finished, the dialog opened by refreshList still has to be
                    // closed.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null)
                                ((MainActivity) getActivity()).endDialog();
                        }
                    });
                }
                //重新设置全部提醒闹钟
                AlarmUtils.setAllTypeAlarm();
            }
        };
        myCommonThread.start();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs a timestamp when the fragment is created.
        LogUtils.debug_i("启动时间_ToDoFragment_onCreate_start", System.currentTimeMillis() + "");
    }

}
