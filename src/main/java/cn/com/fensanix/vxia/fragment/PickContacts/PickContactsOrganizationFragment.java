/*
 * Lets the user pick people from an organization tree fetched from the server, and hands the
 * chosen people back to the calling activity. The first time the fragment becomes visible, it
 * reads the local contact list on a worker thread. It then requests the top-level tree, and
 * `onDataSucess` routes each reply by the `load_org_tree_for_select_person` flag. Tapping an
 * organization row fetches its children, which are merged into the tree already on screen. Tapping
 * an item's own click target fetches that subtree's members, puts them into a result intent and
 * finishes the activity. People found in the tree who are not local contacts are saved once each
 * through `StrangerDao` on a worker thread.
 */
package cn.com.fensanix.vxia.fragment.PickContacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.activity.SelectPickContactsActivity;
import cn.com.fensanix.vxia.base.BaseFragment;
import cn.com.fensanix.vxia.db.StrangerDao;
import cn.com.fensanix.vxia.db.UserDao;
import cn.com.fensanix.vxia.domain.User;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.manager.ThreadManager;
import cn.com.fensanix.vxia.server.ServerUtil;
import cn.com.fensanix.vxia.treeview.MyCustomTreeItemHolder;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import cn.com.fensanix.vxia.util.CallbackHandler;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PickContactsOrganizationFragment extends BaseFragment {

    /**
     * Contacts read from `UserDao` on first visibility; people whose id is already a key here are
     * not collected as strangers. While it is still null, no stranger is collected at all.
     */
    private Map<String, User> localUserList;
    /**
     * Every stranger collected so far across all tree loads, so that a person seen again in a
     * later reply is not created or saved a second time.
     */
    private Map<String,User> organizationBackupUserList;
    private Map<String, User> strangerUserList;
    private RelativeLayout left_drawer_layout_organizationContainer;// 控制显示隐藏的标签树
    private AndroidTreeView androidTreeView;
    /**
     * Id and name of the item last chosen through `saveResult`; `getToBeAddUsers` stamps them into
     * each returned user.
     */
    private String org_id;
    private String org_name;
    /**
     * Strangers new in the current reply only; it is cleared at the start of each tree build and
     * then handed to `StrangerDao` on a worker thread.
     */
    private Map<String, User> organizationUserList;
    private boolean isFirstVisible = true;
    /**
     * One shared flag read when any reply arrives, so the most recent `load_org_tree` call decides
     * whether the reply builds the tree or returns a selection.
     */
    private boolean load_org_tree_for_select_person = false;
    /**
     * Timestamp sent with the last request; a tree reply carrying any other `seqnum` is ignored,
     * so an older, slower reply cannot overwrite a newer one.
     */
    private long load_org_tree_seqnum;

    /**
     * Returns the intent the fragment was created with, which carries the `isOver` extra. It fails
     * if the arguments were not set through `newInstance`.
     */
    private Intent getIntent() {
        return getArguments().getParcelable("data_intent");
    }

    /**
     * Stores the caller's intent under "data_intent" in the fragment arguments, where `getIntent`
     * reads it back.
     */
    public static PickContactsOrganizationFragment newInstance(Intent data) {
        PickContactsOrganizationFragment fragment = new PickContactsOrganizationFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("data_intent", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_select_pick_contacts_organization, container, false);
        initView(view);
        return view;
    }

    /**
     * 初始化布局
     */
    private void initView(View view) {
        left_drawer_layout_organizationContainer = view.findViewById(R.id.main_left_drawer_layout_organization_contrainlayout);
    }

    //region 异步加载

    /**
     * 异步请求数据
     *
     * @param org_id
     * @param load_org_tree_for_select_person : 初始加载标记是否组织树时,选完人过后保存结果，跳转个人页面
     */
    private void load_org_tree(String org_id, boolean load_org_tree_for_select_person) {
        // Returns early when detached, because the progress dialog below needs the hosting
        // activity.
        if(getActivity() == null){
            return;
        }
        this.load_org_tree_for_select_person = load_org_tree_for_select_person;
        // Each call overwrites the sequence number, so only the reply to the latest call passes
        // the check in `doDataFor_load_org_tree`.
        load_org_tree_seqnum = System.currentTimeMillis();
        ((SelectPickContactsActivity) getActivity()).showCustomProgressDialog(getActivity(), "", true, true);
        // The unique request class name lets `onDataSucess` tell this fragment's replies apart
        // from those of other requesters; "all" is passed as the third argument for every call.
        ServerUtil.load_org_tree(getUniqueRequestClassName(), org_id, "all", load_org_tree_seqnum);
    }

    /**
     * 响应请求成功
     *
     * @param requestClassName:请通过getUniqueRequestClassName()方法获得
     * @param action
     * @param resultObject
     */
    @Override
    public void onDataSucess(String requestClassName, String action, final JSONObject resultObject) {
        // Replies for other requesters and other actions are ignored here, but the progress dialog
        // is still ended. The selection path does not check `seqnum`.
        if (requestClassName.equals(getUniqueRequestClassName())) {
            if (StringUtil.equalsIgnoreCase(action, "load_org_tree")) {
                if (load_org_tree_for_select_person) {
                    saveResultAfterRequest(resultObject);
                } else {
                    doDataFor_load_org_tree(resultObject);
                }
            }
        }
        ((SelectPickContactsActivity) getActivity()).endDialog();
    }

    /**
     * Builds or extends the tree from a reply. Whether the container already holds a child view
     * decides which: with no child, a new tree is built from `root_list`; with one, `tree_list` is
     * merged into the existing tree. Entries in `tree_list` are attached through `getParentNode`,
     * which only finds nodes already added. So a parent must precede its children in the array,
     * and an entry whose parent is not found is dropped. For example, with A(parent root) then
     * B(parent A), B attaches; with the order reversed, B is lost.
     */
    private void doDataFor_load_org_tree(JSONObject resultObject) {
        if (resultObject == null) {
            return;
        }
        long seqNum = resultObject.getLongValue("seqnum");
        if (load_org_tree_seqnum == seqNum) {
            // Only the first successful reply reaches this branch; after the tree view is added
            // below, every later reply goes to the merge branch.
            if (left_drawer_layout_organizationContainer.getChildCount() <= 0) {
                //第一次加载，则生成TreeView
                if (organizationUserList != null) {
                    organizationUserList.clear();
                }
                JSONArray rootArray = resultObject.getJSONArray("root_list");
                String rootId = resultObject.getString("root_id");
                if (rootArray != null && rootArray.size() > 0) {
                    // The invisible `TreeNode.root()` holds one child per `root_list` entry, each
                    // created with parent "-1", level 0 and an `is_admin` value taken from the
                    // reply.
                    TreeNode root = TreeNode.root();
                    for (int i = 0; i < rootArray.size(); i++) {
                        JSONObject rootObject = rootArray.getJSONObject(i);
                        int is_admin = rootObject.getIntValue("admin");
                        String rootNodeId = rootObject.getString("id");
                        String rootNodeText = rootObject.getString("name");
                        MyCustomTreeItemHolder holder = new MyCustomTreeItemHolder(getActivity(), true);
                        holder.setOnItemClickListener(new MyOnViewHolderItemClickListener());
                        TreeNode rootNode = new TreeNode(new MyCustomTreeItemHolder.MyCustomTreeItem("-1", rootNodeId, rootNodeText, 0, true, is_admin, "", 1, 0, ""))
                                .setViewHolder(holder);
                        rootNode.setClickListener(new MyTreeNodeClickListener());
                        root.addChild(rootNode);
                        // Only the top-level node matching `root_id` is expanded and filled from
                        // `tree_list`; the other roots are added empty and are filled later when
                        // tapped.
                        if (StringUtil.equalsIgnoreCase(rootNodeId, rootId)) {
                            rootNode.setExpanded(true);
                            JSONArray array = resultObject.getJSONArray("tree_list");
                            if (array != null && array.size() > 0) {
                                for (int j = 0; j < array.size(); j++) {
                                    JSONObject object = array.getJSONObject(j);

                                    String organizationId = object.getString("id");
                                    // The entry for the root itself is skipped, so a root is never
                                    // added as its own child.
                                    if(StringUtil.equalsIgnoreCase(rootId,organizationId)){
                                        continue;
                                    }
                                    String parentId = object.getString("parent");
                                    int level = object.getIntValue("level");
                                    int is_org = object.getIntValue("is_org");
                                    int is_power = object.getIntValue("pow");
                                    String text = object.getString("text");
                                    String userId = object.getString("userid");
                                    String img = object.getString("img");
                                    String py = object.getString("py");

                                    if (!StringUtil.equalsIgnoreCase(rootId, organizationId)) {
                                        //过滤掉自己
                                        MyCustomTreeItemHolder nodeHolder = new MyCustomTreeItemHolder(getActivity(), true);
                                        nodeHolder.setOnItemClickListener(new MyOnViewHolderItemClickListener());
                                        TreeNode node = new TreeNode(new MyCustomTreeItemHolder.MyCustomTreeItem(parentId, organizationId, text, level, false, -1, userId, is_org, is_power, img))
                                                .setViewHolder(nodeHolder);
                                        node.setClickListener(new MyTreeNodeClickListener());

                                        TreeNode parentNode = getParentNode(root.getChildren(), parentId);
                                        if (parentNode != null) {
                                            parentNode.addChild(node);
                                        }
                                    } else {
                                        MyCustomTreeItemHolder.MyCustomTreeItem item = (MyCustomTreeItemHolder.MyCustomTreeItem) rootNode.getValue();
                                        item.setImg(img);
                                        item.setIs_org(is_org);
                                        item.setPow(is_power);
                                    }
                                    // Any entry with a user id, including ones whose parent was
                                    // not found, is considered for the stranger batch.
                                    if (StringUtil.isNotNull(userId)) {
                                        String hxId = StringUtil.getHXId(userId);
                                        // Only people missing from the local contacts are
                                        // collected. The backup check below keeps a person seen in
                                        // an earlier reply out of this batch.
                                        if(localUserList != null && !localUserList.containsKey(hxId)){
                                            if(organizationBackupUserList ==null){
                                                organizationBackupUserList =new HashMap<>();
                                            }
                                            if(organizationUserList ==null){
                                                organizationUserList =new HashMap<>();
                                            }
                                            if(!organizationBackupUserList.containsKey(hxId)){
                                                User user = new User(hxId);
                                                user.setAvatar(img);
                                                user.setPy(py);
                                                // The index letter is built from the first letter of
                                                // the pinyin; for example, py "zhang" sends "Z" to
                                                // `getUserHeader`. An empty or missing pinyin gets
                                                // "*".
                                                if (StringUtil.isNotNull(py) && py.length() > 0) {
                                                    user.setHeader(StringUtil.getUserHeader(py.substring(0, 1).toUpperCase()));
                                                } else {
                                                    user.setHeader("*");
                                                }
                                                user.setNick(text);
                                                user.setSch_op(is_power + "");
                                                organizationUserList.put(hxId, user);
                                            }
                                        }
                                    }
                                }
                                // The batch is added to the backup before the save thread starts,
                                // so a reply handled while the save runs will not collect these
                                // people again.
                                if(organizationUserList !=null && organizationUserList.size() >0){
                                    organizationBackupUserList.putAll(organizationUserList);
                                    // The database write runs off the UI thread; the thread reads
                                    // `organizationUserList` itself rather than a copy taken here.
                                    new ThreadManager.MyCommonThread(){
                                        @Override
                                        public void onMySynchronousTask() {
                                            super.onMySynchronousTask();
                                            StrangerDao dao = new StrangerDao();
                                            dao.saveContactList(new ArrayList<>(organizationUserList.values()));
                                        }
                                    }.start();
                                }
                            }
                        }
                    }

                    // The tree view is created and attached once; the container's child count then
                    // routes every later reply to the merge branch.
                    androidTreeView = new AndroidTreeView(getActivity(), root);
                    androidTreeView.setDefaultAnimation(true);
                    androidTreeView.setDefaultContainerStyle(R.style.TreeNodeStyleDivided, true);//设置样式
                    left_drawer_layout_organizationContainer.addView(androidTreeView.getView());
                }
            } else {
                //重新生成TreeView
                if (androidTreeView != null) {
                    if (organizationUserList != null) {
                        organizationUserList.clear();
                    }
                    // The merge branch reuses the tree on screen and adds the new nodes under
                    // their existing parents, so branches loaded before are kept.
                    TreeNode root = androidTreeView.getRoot();
                    String rootId = resultObject.getString("root_id");
                    List<TreeNode> rootNodeList = root.getChildren();
                    TreeNode rootNode = null;
                    if (rootNodeList != null) {
                        for (int i = 0; i < rootNodeList.size(); i++) {
                            TreeNode node = rootNodeList.get(i);
                            MyCustomTreeItemHolder.MyCustomTreeItem treeItem = (MyCustomTreeItemHolder.MyCustomTreeItem) node.getValue();
                            // The root ids are compared case-insensitively. If no root matches
                            // root_id, rootNode stays null and the tree is not passed to expandNode.
                            if (StringUtil.equalsIgnoreCase(treeItem.getNodeId(), rootId)) {
                                // The matching root is collapsed here and expanded again after the
                                // merge through `expandNode`, so the tree view redraws with the
                                // new children.
                                node.setExpanded(false);
                                rootNode = node;
                            }
                        }
                    }
                    JSONArray array = resultObject.getJSONArray("tree_list");
                    if (array != null && array.size() > 0) {
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            String organizationId = object.getString("id");
                            String parentId = object.getString("parent");
                            int level = object.getIntValue("level");
                            int is_org = object.getIntValue("is_org");
                            int is_power = object.getIntValue("pow");
                            String text = object.getString("text");
                            String userId = object.getString("userid");
                            String img = object.getString("img");
                            String py = object.getString("py");
                            // In this branch, an entry equal to `root_id` is not added as a node;
                            // its image, org flag and power instead update the root item found
                            // above.
                            if (!StringUtil.equalsIgnoreCase(rootId, organizationId)) {
                                //过滤掉自己
                                MyCustomTreeItemHolder holder = new MyCustomTreeItemHolder(getActivity(), true);
                                holder.setOnItemClickListener(new MyOnViewHolderItemClickListener());
                                TreeNode node = new TreeNode(new MyCustomTreeItemHolder.MyCustomTreeItem(parentId, organizationId, text, level, false, -1, userId, is_org, is_power, img))
                                        .setViewHolder(holder);
                                node.setClickListener(new MyTreeNodeClickListener());

                                // The parent search starts at the top-level roots and runs through
                                // the whole tree, so a tapped organization at any depth receives
                                // its children.
                                TreeNode parentNode = getParentNode(root.getChildren(), parentId);
                                if (parentNode != null) {
                                    parentNode.addChild(node);
                                }
                            } else {
                                MyCustomTreeItemHolder.MyCustomTreeItem item = (MyCustomTreeItemHolder.MyCustomTreeItem) rootNode.getValue();
                                item.setImg(img);
                                item.setIs_org(is_org);
                                item.setPow(is_power);
                            }
                            if (StringUtil.isNotNull(userId)) {
                                String hxId = StringUtil.getHXId(userId);
                                if(localUserList != null && !localUserList.containsKey(hxId)){
                                    if(organizationBackupUserList ==null){
                                        organizationBackupUserList =new HashMap<>();
                                    }
                                    if(organizationUserList ==null){
                                        organizationUserList =new HashMap<>();
                                    }
                                    if(!organizationBackupUserList.containsKey(hxId)){
                                        User user = new User(hxId);
                                        user.setAvatar(img);
                                        user.setPy(py);
                                        if (StringUtil.isNotNull(py) && py.length() > 0) {
                                            user.setHeader(StringUtil.getUserHeader(py.substring(0, 1).toUpperCase()));
                                        } else {
                                            user.setHeader("*");
                                        }
                                        user.setNick(text);
                                        user.setSch_op(is_power + "");
                                        organizationUserList.put(hxId, user);
                                    }
                                }
                            }
                        }
                        // Same hand-off as in the first build: record the new strangers in the
                        // backup, then save them on a worker thread.
                        if(organizationUserList !=null && organizationUserList.size() >0){
                            organizationBackupUserList.putAll(organizationUserList);
                            new ThreadManager.MyCommonThread(){
                                @Override
                                public void onMySynchronousTask() {
                                    super.onMySynchronousTask();
                                    StrangerDao dao = new StrangerDao();
                                    dao.saveContactList(new ArrayList<>(organizationUserList.values()));
                                }
                            }.start();
                        }
                    }
                    // Skipped when no top-level root matched `root_id`.
                    if (rootNode != null) {
                        androidTreeView.expandNode(rootNode);
                    }
                }
            }
        }
    }

    /**
     * 获得对应ID的父节点
     */
    private TreeNode getParentNode(List<TreeNode> nodes, String parentId) {
        // Searches depth-first in list order and returns the first node whose id equals
        // `parentId`, ignoring case. For example, for roots [X(children Y)], "y" finds Y. It
        // returns null for a null list, an empty list, a null `parentId`, or no match. Nodes with
        // a null value are skipped along with their children.
        TreeNode result = null;
        if (nodes != null && nodes.size() > 0 && !StringUtil.isNull(parentId)) {
            for (int i = 0; i < nodes.size(); i++) {
                TreeNode node = nodes.get(i);
                MyCustomTreeItemHolder.MyCustomTreeItem data = (MyCustomTreeItemHolder.MyCustomTreeItem) node.getValue();
                if (data != null) {
                    if (StringUtil.equalsIgnoreCase(data.getNodeId(), parentId)) {
                        return node;
                    } else {
                        if (node.getChildren() != null && node.getChildren().size() > 0) {
                            result = getParentNode(node.getChildren(), parentId);
                            if (result != null) {
                                return result;
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 从请求服务器数据中获取需要返回的数据
     */
    private Map<String, User> getToBeAddUsers(JSONObject object) {
        // Collects the people in a reply to return as the selection, keyed by their derived id, so
        // a person listed twice appears once and the later entry wins.
        Map<String, User> managerList = new HashMap<>();
        if (object != null && object.getJSONArray("tree_list") != null) {
            JSONArray array = object.getJSONArray("tree_list");
            for (int i = 0; i < array.size(); i++) {
                JSONObject obj = array.getJSONObject(i);
                if (obj != null) {
                    int is_org = obj.getIntValue("is_org");
                    // Organization rows are skipped; only people become members.
                    if (is_org == 1) {
                        continue;
                    }
                    String userid = obj.getString("userid");
                    // The signed-in user is left out of the selection.
                    if (StringUtil.isNotNull(userid) && !LoginManager.INSTANCE.isCurrentUser(userid)) {
                        User user = new User(StringUtil.getHXId(userid));
                        user.setNick(obj.getString("text"));
                        user.setAvatar(obj.getString("img"));
                        user.setOrg_id(org_id);
                        user.setOrg_name(org_name);
                        // Each user carries the organization chosen in `saveResult`, so the caller
                        // knows where the selection came from.
                        managerList.put(user.getUsername(), user);
                    }
                }
            }
        }
        return managerList;
    }
    //endregion

    /**
     * 第一次可见状态
     */
    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        // The flag is cleared right after the thread starts. Later visibility changes therefore
        // never start a second load, even while the first one is still running.
        if (isFirstVisible) {
            new ThreadManager.MyCommonThread(){
                @Override
                public void onMySynchronousTask() {
                    super.onMySynchronousTask();
                    UserDao dao = new UserDao();
                    localUserList = dao.getContactList();
                    // The contact list must be read before the tree request is made, because the
                    // tree reply filters strangers against it. The request is posted to the UI
                    // thread because it shows a dialog. "0" is the id used for the initial
                    // top-level load.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            load_org_tree("0", false);
                        }
                    });
                }
            }.start();

            isFirstVisible = false;
        }
    }

    //region 回调处理
    class MyOnViewHolderItemClickListener implements MyCustomTreeItemHolder.OnItemClickListener {

        /**
         * The item's own click target returns that node's members as the result, instead of
         * expanding the node.
         */
        @Override
        public void OnClick(TreeNode node, MyCustomTreeItemHolder.MyCustomTreeItem value) {
            saveResult(node);
        }
    }

    class MyTreeNodeClickListener implements TreeNode.TreeNodeClickListener {

        @Override
        public void onClick(TreeNode node, Object value) {
            if (value != null) {
                MyCustomTreeItemHolder.MyCustomTreeItem item = (MyCustomTreeItemHolder.MyCustomTreeItem) value;
                // Only rows with a nonzero `is_org` react to a row tap; a person row does nothing
                // here.
                if (item != null && item.getIs_org() != 0) {
                    TreeNode parent = node.getParent();
                    if (parent != null) {
                        List<TreeNode> nodeList = parent.getChildren();
                        if (nodeList != null && nodeList.size() > 0) {
                            boolean isContain = false;
                            for (int i = 0; i < nodeList.size(); i++) {
                                if (StringUtil.equalsIgnoreCase(item.getNodeId(), item.getNodeId())) {
                                    isContain = true;
                                    break;
                                }
                            }
                            if (isContain) {
                                // 子节点尚未加载时才请求该组织
                                if (node.getChildren() != null && node.getChildren().size() > 0) {

                                } else {
                                    // Requests the organization's children only while the node has
                                    // none, so a branch that is already loaded is not requested
                                    // again. The reply is merged by the merge branch of
                                    // `doDataFor_load_org_tree`.
                                    load_org_tree(item.getNodeId(), false);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    //endregion

    //region 保存 设置返回结果
    private void saveResult(final TreeNode node) {
        MyCustomTreeItemHolder.MyCustomTreeItem item = (MyCustomTreeItemHolder.MyCustomTreeItem) node.getValue();
        if (item != null) {
            // Remembered so that `getToBeAddUsers` can stamp the chosen organization into each
            // user when the reply arrives.
            org_id = item.getNodeId();
            org_name = item.getName();
            // With the flag set, the reply goes to `saveResultAfterRequest` instead of changing
            // the tree.
            load_org_tree(org_id, true);
        }
    }

    private void saveResultAfterRequest(JSONObject jsonObject) {
        final Map<String, User> userList = getToBeAddUsers(jsonObject);
        final List<User> toBeAddMembers = new ArrayList<>(userList.values());
        // When the subtree holds no one, or only the signed-in user, a toast asks the user to
        // choose people and the screen stays open.
        if (toBeAddMembers.size() <= 0) {
            ToastUtil.showLengthLong("请选择人员");
            return;
        }
        // When the caller passed `isOver` as true, the result is returned only after the user
        // confirms in a yes/no dialog.
        if (getIntent().getBooleanExtra("isOver", false)) {
            CallbackHandler handler = new CallbackHandler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Only the `HANDLER_YESORNO_RIGHT_WHAT` message finishes with the result; any
                    // other message is consumed without effect.
                    if (msg.what == HandlerWhatsManage.HANDLER_YESORNO_RIGHT_WHAT) {
                        setResultFinish(toBeAddMembers);
                    }
                    return true;
                }
            });
            DialogUtil.showYesOrNoDialog(getActivity(), "日程已过期,保存并发给相关人员?", "取消", "确定", handler);
        } else {
            setResultFinish(toBeAddMembers);
        }
    }

    /**
     * Returns the members as a `User` array under "newmembers", tagged with "data_from" =
     * "organization", with `RESULT_OK`. It then closes the host activity, so nothing in this
     * fragment runs after this call.
     */
    private void setResultFinish(List<User> members) {
        Intent intent = new Intent();
        intent.putExtra("newmembers", members.toArray(new User[members.size()]));
        intent.putExtra("data_from", "organization");
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }
    //endregion

}
