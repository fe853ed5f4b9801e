/*
 * Requests the group's pinned notices with the literal arguments "0" and "99" and the group id. It
 * keeps the raw JSON in tops and one display string per notice in the adapter, in the same order.
 * Requests are asynchronous and carry this screen's unique request name. onDataSucess drops
 * replies with another tag and dispatches on the action, reloading the list after a delete. A
 * progress dialog opens before each request and closes when a reply for this screen arrives.
 */
package cn.com.fensanix.vxia.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.base.AbstractWhiteActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.UserUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * The group's notice board: chat messages pinned to the group (extra "grpid", the group's server
 * id). The group admin (extra "admin") may remove a notice with a long press. Picture notices open
 * full size on tap.
 */
public class GrpTopActivity extends AbstractWhiteActivity {

    private String grpid, admin;
    /**
     * Index i here matches row i of the adapter; both click handlers rely on that.
     */
    private final List<JSONObject> tops = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @ViewInject(R.id.grptop_list)
    ListView listView;
    @ViewInject(R.id.grptop_empty)
    TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        absSetContentView(R.layout.grp_top_screen);
        x.view().inject(this);
        AbsGetTitleTextView().setText("群公告");
        AbsGetRightImageViewLayout().setVisibility(View.INVISIBLE);
        grpid = getIntent().getStringExtra("grpid");
        admin = getIntent().getStringExtra("admin");
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                JSONObject top = tops.get(position);
                // Only notices of type IMG with a non-empty img path react to a tap; text notices
                // do nothing.
                if ("IMG".equalsIgnoreCase(top.getString("type")) && StringUtil.isNotNull(top.getString("img"))) {
                    startActivity(new Intent(context, ShowBigImage.class).putExtra("remotepath", top.getString("img")));
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the group admin may take a notice down.
                if (StringUtil.isNull(admin) || !UserUtils.isCurrentLoginUser(StringUtil.getVXId(admin))) {
                    return false;
                }
                // Read when the long press happens, so the dialog deletes the row that was pressed
                // even if the list reloads meanwhile.
                final String topId = tops.get(position).getString("id");
                new AlertDialog.Builder(GrpTopActivity.this).setMessage("确定删除此公告?")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showDialog(context);
                                // Nothing is removed locally; the row disappears only when the
                                // "del_grp_top" reply triggers loadTops.
                                ServerUtil.delGrpTop(getUniqueRequestClassName(), topId);
                            }
                        }).show();
                // Returning true consumes the long press, so the item click handler does not also
                // fire.
                return true;
            }
        });
        loadTops();
    }

    private void loadTops() {
        // Without a group id nothing is requested, and the empty view stays shown.
        if (StringUtil.isNull(grpid)) {
            return;
        }
        showDialog(context);
        ServerUtil.listGrpTop(getUniqueRequestClassName(), "0", "99", grpid);
    }

    @Override
    public void onDataSucess(String tag, String action, JSONObject result) {
        super.onDataSucess(tag, action, result);
        // Replies for other screens arrive through the same callback; the tag comparison ignores
        // case.
        if (!getUniqueRequestClassName().equalsIgnoreCase(tag)) {
            return;
        }
        // Closed before dispatch, so a delete reply closes the old dialog before loadTops opens a
        // new one.
        endDialog();
        if ("del_grp_top".equalsIgnoreCase(action)) {
            loadTops();
        } else if ("list_grp_top".equalsIgnoreCase(action)) {
            // Cleared before refilling, so a null result or a missing "list" gives an empty board
            // rather than stale rows.
            tops.clear();
            JSONArray list = result == null ? null : result.getJSONArray("list");
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    tops.add(list.getJSONObject(i));
                }
            }
            List<String> rows = new ArrayList<>();
            for (JSONObject top : tops) {
                // A text notice becomes "<sender>：<msg>", with a null msg formatted by
                // getFormateNullStr; an image notice becomes "<sender>：[图片]".
                String content = "IMG".equalsIgnoreCase(top.getString("type")) ? "[图片]" : StringUtil.getFormateNullStr(top.getString("msg"));
                rows.add(getSenderName(top.getString("from")) + "：" + content);
            }
            // The adapter is refilled from rows built in the same order as tops, keeping positions
            // aligned.
            adapter.clear();
            adapter.addAll(rows);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns "" for an empty sender, so that row starts with "：".
     */
    private String getSenderName(String from) {
        if (StringUtil.isNull(from)) {
            return "";
        }
        // The contact list is keyed by the HX id derived from the VX id; when the sender is not a
        // contact or has no nick, the VX id is shown instead.
        User user = MyApp.getMyApp().getContactList().get(StringUtil.getHXId(StringUtil.getVXId(from)));
        return user != null && StringUtil.isNotNull(user.getNick()) ? user.getNick() : StringUtil.getVXId(from);
    }
}
