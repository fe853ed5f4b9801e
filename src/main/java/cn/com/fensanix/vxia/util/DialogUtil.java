package cn.com.fensanix.vxia.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import androidx.core.content.ContextCompat;

import app.calendar.CalendarUtils;

import cn.com.fensanix.vxia.util.CallbackHandler;

import cn.carbs.android.gregorianlunarcalendar.library.data.ChineseCalendar;
import cn.carbs.android.gregorianlunarcalendar.library.view.GregorianLunarCalendarView;
import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.activity.FriCalenderActivity;
import cn.com.fensanix.vxia.activity.MainActivity;
import cn.com.fensanix.vxia.activity.MyCustomWebviewActivity;
import cn.com.fensanix.vxia.activity.NewSchTodoAnndaysActivity;
import cn.com.fensanix.vxia.adapter.AlarmSchAdapter;
import cn.com.fensanix.vxia.bean.SchNewBean;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.constants.Constants;
import cn.com.fensanix.vxia.fragment.CalenderFragment;
import cn.com.fensanix.vxia.manager.BuglyManager;
import cn.com.fensanix.vxia.manager.LoginManager;
import cn.com.fensanix.vxia.manager.MtaManager;
import cn.com.fensanix.vxia.manager.WXManager;
import cn.com.fensanix.vxia.wheel.WheelMain;
import cn.com.fensanix.vxia.wheel.WheelMain.OnWheelListener;
import cn.com.fensanix.vxia.wheel.WheelView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DialogUtil {
    /**
     * Handler bound to the main looper; showLoadingDialog and endLoadingDialog post through it
     * when they are called from another thread, so their view work runs on the UI thread. Several
     * methods take a parameter also named mHandler, which shadows this field inside those methods.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Targets offered by showShareDialog; each constant passed in makes one entry of the share
     * sheet visible and selects the HANDLER_SHARE_* code sent when that entry is tapped.
     */
    public enum APP_SHARE_TYPE {
        WX_FRIEND,
        WX_CIRCLE,
        WY_FRIEND,
        QQ_FRIEND
    }

    /**
     * The update dialog currently known to this class. A new showUpdateAppDialog call dismisses it
     * before building a replacement, and its button listeners set it back to null after
     * dismissing, so a later call never dismisses a stale instance twice.
     */
    private static Dialog updateAppDialog;

    /**
     * Shows the app-update prompt. A positive tag makes the update forced: the close control is
     * hidden and the dialog cannot be cancelled, so the update button is the only exit. That
     * button sends HANDLER_SURE_WHAT to the given handler before dismissing. The mHandler
     * parameter shadows the static main-looper handler of the same name. A null context returns
     * with nothing shown, and any exception while building or showing is reported through
     * BuglyManager and swallowed.
     */
    public static void showUpdateAppDialog(final Context mContext, final String title, final String msg, final int tag, final boolean open_in_browser, final Handler mHandler) {
        if (mContext == null) {
            return;
        }

        // Everything from the old-dialog dismissal to show() sits in one try, so a failure at any
        // step leaves no half-configured dialog on screen and only produces a report.
        try {
            // Replace rather than stack: dismissing the previous instance first means at most one
            // update dialog built here is visible, and the static field always refers to the
            // newest one.
            if (updateAppDialog != null) {
                updateAppDialog.dismiss();
            }
            updateAppDialog = new Dialog(mContext);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.showupdateappdialog, null);
            View close = view.findViewById(R.id.showupdateappdialog_close);
            View toupdate = view.findViewById(R.id.showupdateappdialog_toupdateTextView);
            TextView titleTextView = view.findViewById(R.id.showupdateappdialog_contnetTextView);
            TextView msgTextView = view.findViewById(R.id.showupdateappdialog_descTextView);

            // The title is rendered as HTML, so markup in it such as line breaks or spans is
            // interpreted rather than shown literally, while msg below is set as plain text.
            titleTextView.setText(Html.fromHtml(title));
            // Message precedence: a non-empty msg wins; otherwise, when the download is meant to
            // go through the browser, a fixed notice is shown; with neither, the text from the
            // layout stays.
            if (StringUtil.isNotNull(msg)) {
                msgTextView.setText(msg);
            } else if (open_in_browser) {
                msgTextView.setText("将跳转到浏览器进行下载安装");
            }

            // tag greater than zero marks a forced update; together with setCancelable(false)
            // further down, the close control's absence leaves the update button as the only way
            // out. Zero or negative tags give an optional update with a working close control.
            if (tag > 0) {
                close.setVisibility(View.GONE);
            } else {
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener reads the static field rather than a captured local, so it
                        // acts on whichever update dialog is current when tapped, then clears the
                        // field so the next call starts from nothing.
                        if (getUpdateAppDialog() != null && getUpdateAppDialog()
                                .isShowing()) {
                            getUpdateAppDialog().dismiss();
                        }
                        setUpdateAppDialog(null);
                    }
                });
            }

            toupdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The caller's handler is told first and the dialog closes afterwards; with a
                    // null handler the tap only closes the dialog and clears the static field.
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(HandlerWhatsManage.HANDLER_SURE_WHAT);
                    }
                    if (getUpdateAppDialog() != null && getUpdateAppDialog()
                            .isShowing()) {
                        getUpdateAppDialog().dismiss();
                    }
                    setUpdateAppDialog(null);
                }
            });

            // If the new dialog has no window it is dropped and the field reset, so later calls
            // and listeners do not try to dismiss a dialog that was never shown. The previous
            // dialog has already been dismissed at this point.
            if (updateAppDialog.getWindow() == null) {
                updateAppDialog = null;
                return;
            }
            // An empty BitmapDrawable draws nothing, so the default window frame disappears and
            // only the inflated layout's own background is visible.
            updateAppDialog.getWindow()
                    .setBackgroundDrawable(new BitmapDrawable());
            // requestWindowFeature must run before setContentView; once content is added the
            // framework throws on this call, which the catch below would report, and no dialog
            // would appear.
            updateAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            updateAppDialog.setContentView(view);
            if (tag > 0) {
                updateAppDialog.setCancelable(false);
            } else {
                updateAppDialog.setCancelable(true);
            }
            updateAppDialog.show();
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Package-level accessor the update dialog's listeners use to reach the current instance at
     * tap time.
     */
    static Dialog getUpdateAppDialog() {
        return updateAppDialog;
    }

    /**
     * Package-level setter; the listeners pass null after dismissing so the field does not keep a
     * dismissed dialog alive.
     */
    static void setUpdateAppDialog(Dialog updateAppDialog_) {
        updateAppDialog = updateAppDialog_;
    }

    /**
     * Display label for each share target, keyed by ShareType.ordinal(). ALL has no entry here;
     * showShareChooseDialog expands ALL into the four real targets before any lookup happens.
     */
    private static SparseArray<String> imageNamses = new SparseArray<>();
    /**
     * Despite its name this holds drawable resource ids for the grid icons, keyed by
     * ShareType.ordinal().
     */
    private static SparseArray<Integer> imageUrls = new SparseArray<>();
    /**
     * Message.what code sent to the caller's handler when a grid entry is tapped, keyed by
     * ShareType.ordinal().
     */
    private static SparseArray<Integer> handlerWhats = new SparseArray<>();

    static {
        // Keys are computed from ordinal() when the class initializes, so reordering ShareType
        // keeps the three maps consistent. A new ShareType constant needs an entry in all three
        // maps: otherwise the Integer lookups in showShareChooseDialog return null, unboxing
        // throws, and that method has no try/catch, so the exception reaches its caller.
        imageNamses.append(ShareType.WEIXIA.ordinal(), "微约好友");
        imageNamses.append(ShareType.WEIXIN.ordinal(), "微信好友");
        imageNamses.append(ShareType.QQ.ordinal(), "QQ好友");
        imageNamses.append(ShareType.CONTACT.ordinal(), "联系人");

        imageUrls.append(ShareType.WEIXIA.ordinal(), R.drawable.logo_vxia);
        imageUrls.append(ShareType.WEIXIN.ordinal(), R.drawable.logo_wechat);
        imageUrls.append(ShareType.QQ.ordinal(), R.drawable.logo_qq);
        imageUrls.append(ShareType.CONTACT.ordinal(), R.drawable.logo_message);

        handlerWhats.append(ShareType.WEIXIA.ordinal(), 1780);
        handlerWhats.append(ShareType.WEIXIN.ordinal(), 1781);
        handlerWhats.append(ShareType.QQ.ordinal(), 1782);
        handlerWhats.append(ShareType.CONTACT.ordinal(), 1783);
    }

    /**
     * ALL is a marker meaning every target; the other four constants each index the three lookup
     * maps above.
     */
    public enum ShareType {ALL, WEIXIA, WEIXIN, QQ, CONTACT}

    /**
     * Returns true as soon as any element is ALL. A null array, an empty array or an array without
     * ALL all give false.
     */
    private static boolean isExistAll(
            ShareType... shareTypes) {
        if (shareTypes == null) {
            return false;
        }
        for (ShareType shareType : shareTypes) {
            if (shareType == ShareType.ALL) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a bottom sheet grid of share targets. With null, or with ALL anywhere in the list, the
     * grid shows WEIXIN, QQ, WEIXIA and CONTACT in that order; otherwise the caller's order is
     * kept, duplicates included. Tapping an entry sends that target's code from handlerWhats to
     * mHandler and dismisses. There is no try/catch here, so inflation or lookup failures reach
     * the caller.
     */
    public static void showShareChooseDialog(
            final Context mContext, final Handler mHandler, final ShareType... shareTypesParam) {
        if (mContext == null) {
            return;
        }

        final Dialog dialog;
        GridView gridView;
        Button cancelButton;
        ShareType[] shareTypes = null;
        // Calling the varargs method with no arguments passes an empty array, not null, so this
        // default applies only when null is passed explicitly. An empty array falls through to the
        // else branch and yields an empty grid.
        if (shareTypesParam == null) {
            shareTypes = new ShareType[4];
            shareTypes[0] = ShareType.WEIXIN;
            shareTypes[1] = ShareType.QQ;
            shareTypes[2] = ShareType.WEIXIA;
            shareTypes[3] = ShareType.CONTACT;
        } else {
            if (isExistAll(shareTypesParam)) {
                shareTypes = new ShareType[4];
                shareTypes[0] = ShareType.WEIXIN;
                shareTypes[1] = ShareType.QQ;
                shareTypes[2] = ShareType.WEIXIA;
                shareTypes[3] = ShareType.CONTACT;
            } else {
                shareTypes = shareTypesParam;
            }
        }
        // Final copy so the anonymous listeners below can capture the resolved list.
        final ShareType[] shareList = shareTypes;
        int[] handlerWhats_temp;
        // share_dialog_style is applied at construction, so whatever that style sets for this
        // sheet is in place before any layout is attached.
        dialog = new Dialog(mContext, R.style.share_dialog_style);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.share_dialog_layout, null);
        gridView = view.findViewById(R.id.share_dialog_layout_gridview);
        cancelButton = view.findViewById(R.id.share_dialog_layout_cancelButton);
        // Three parallel arrays indexed by grid position: icon id, label and message code. For
        // input (QQ, CONTACT), position 0 gets the QQ icon, label and 1782, and position 1 gets
        // the contact icon, label and 1783.
        int[] bitmaps = new int[shareList.length];
        String[] names = new String[shareList.length];
        handlerWhats_temp = new int[shareList.length];
        for (int i = 0; i < shareList.length; i++) {
            bitmaps[i] = imageUrls.get(shareList[i].ordinal());
            names[i] = imageNamses.get(shareList[i].ordinal());
            handlerWhats_temp[i] = handlerWhats.get(shareList[i].ordinal());
        }
        final int[] handlerWhats_temp_final = handlerWhats_temp;
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> parent,
                    View view,
                    int position,
                    long id) {
                // Returning before the dismiss means a missing handler leaves the sheet open; then
                // only the cancel button or back closes it.
                if (mHandler == null) {
                    return;
                }

                // position is the grid index, which lines up with the parallel arrays because the
                // adapter shows the items in array order.
                mHandler.sendEmptyMessage(handlerWhats_temp_final[position]);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        gridView.setAdapter(new ShareChooseDialogAdapter(mContext, bitmaps, names));
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(android.view.View arg0) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(view);

        // Without a window the dialog is never shown; the method returns silently.
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null) {
            return;
        }
        // The sheet is pinned to the bottom and stretched to the full display width in pixels, for
        // example 1080 px on a 1080-pixel-wide display.
        LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        DisplayMetrics d = mContext.getResources().getDisplayMetrics();
        lp.width = d.widthPixels;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    /**
     * Grid adapter over two parallel arrays: drawable ids and labels at the same index. The item
     * count follows the id array only, so the label array must be at least as long.
     */
    static class ShareChooseDialogAdapter extends BaseAdapter {
        private int[] imageUrls;
        private String[] imageNames;
        private Context mContext;

        public ShareChooseDialogAdapter(
                Context mContext_, int[] imageUrls_, String[] imageNames_) {
            mContext = mContext_;
            imageNames = imageNames_;
            imageUrls = imageUrls_;
        }

        /**
         * A null id array gives zero items, so the grid shows nothing instead of failing.
         */
        @Override
        public int getCount() {
            int count = 0;
            if (imageUrls != null) {
                count = imageUrls.length;
            }
            return count;
        }

        /**
         * Returns the drawable id at position, boxed to Integer, or null when the id array is
         * null.
         */
        @Override
        public Object getItem(int position) {
            Object item = null;
            if (imageUrls != null) {
                item = imageUrls[position];
            }
            return item;
        }

        /**
         * The position doubles as the id; the items carry no stable id of their own.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A row is inflated only when the grid supplies no recycled view; the HoldView stored as
         * the tag saves repeating the two child lookups on every bind. A recycled view is expected
         * to come from this adapter and carry a HoldView tag.
         */
        @Override
        public View getView(
                int position,
                View view,
                ViewGroup paramViewGroup) {
            View localView = null;
            if (view == null) {
                HoldView holdView = new HoldView();
                localView = LayoutInflater.from(mContext).inflate(R.layout.share_dialog_layout_gridview_adapter, null);
                holdView.imageView = (ImageView) localView.findViewById(R.id.share_dialog_layout_gridview_adapter_imageView);
                // The cast assumes the row layout's view with this id is an ImageView; the label
                // lookup below assumes a TextView likewise.
                holdView.textView = (TextView) localView.findViewById(R.id.share_dialog_layout_gridview_adapter_textview);
                localView.setTag(holdView);
            } else {
                localView = view;
            }

            // Fresh and recycled rows are bound the same way, through the holder read back from
            // the tag.
            HoldView holdView = (HoldView) localView.getTag();
            holdView.imageView.setImageResource(imageUrls[position]);
            holdView.textView.setText(imageNames[position]);

            return localView;
        }

        /**
         * Holder for one grid cell's icon and label views, attached to the cell as its tag.
         */
        class HoldView {
            ImageView imageView;
            TextView textView;
        }
    }

    /**
     * One confirm button sends 2006. The dialog is not cancelable and uses a TYPE_SYSTEM_ALERT
     * window (TYPE_APPLICATION_OVERLAY on Android 8.0 and later), so showing it needs the overlay
     * permission; without it show() throws and the catch reports the error.
     */
    public static void showCrashHandlerDialog(
            final Context context,
            final String title,
            final String msg,
            final Handler handler) {
        // With a null context nothing is shown and no message is ever sent to the handler.
        if (context == null) {
            return;
        }
        try {
            // A plain Dialog with the default theme; the layout supplies the title, description
            // and confirm views.
            final Dialog dialog = new Dialog(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.showcrashexceptionhandlerdialog, null);
            TextView titleTextView = view.findViewById(R.id.showcrashexceptionhandlerdialog_title);
            TextView msgTextView = view.findViewById(R.id.showcrashexceptionhandlerdialog_desc);
            TextView sureTextView = view.findViewById(R.id.showcrashexceptionhandlerdialog_sure);

            titleTextView.setText(title);
            msgTextView.setText(msg);

            sureTextView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    // The handler is notified before the dialog closes; with a null handler the
                    // tap only closes the dialog.
                    if (handler != null) {
                        handler.sendEmptyMessage(HandlerWhatsManage.HANDLER_CRASH_HANDLER);
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            if (dialog.getWindow() == null) {
                return;
            }
            // Same sequence as the other builders: empty background, no title before
            // setContentView, then sizing.
            dialog.getWindow()
                    .setBackgroundDrawable(new BitmapDrawable());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            Window dialogWindow = dialog.getWindow();
            LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            // Fixed 288 dp width converted to pixels; for example at a density of 3 this is 864
            // px.
            lp.width = DensityUtil.dip2px(context, 288.0F);
            dialogWindow.setAttributes(lp);

            dialog.setCancelable(false);
            dialogWindow.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Convenience overload that passes null for the link, name, avatar and nickname, so the
     * payload array sent on a tap holds nulls.
     */
    public static void showShareDialog(Context mContext, Handler mHandler, final APP_SHARE_TYPE... TYPES) {
        showShareDialog(mContext, mHandler, null, null, null, null, TYPES);
    }

    /**
     * Shows a bottom share sheet in which only the requested targets are visible. A tap on a
     * visible entry sends a Message whose what is that target's HANDLER_SHARE_* code and whose obj
     * is a String array: {qrLink, qrName, userImage, usernick} when both avatar and nickname are
     * non-empty, otherwise {qrLink, qrName}, so the receiver must check the length. Backing out or
     * tapping outside sends HANDLER_SHARE_CANCEL. A null context or a null or empty TYPES returns
     * with nothing shown.
     */
    public static void showShareDialog(final Context mContext, final Handler mHandler, final String qrLink, final String qrName, final String userImage, final String usernick, final APP_SHARE_TYPE... TYPES) {
        if (mContext == null || TYPES == null || TYPES.length <= 0) {
            return;
        }

        try {
            final Dialog dialog;
            LayoutInflater inflater;
            View view;
            View wx_friend;
            View wx_circle;
            View qq_friend;
            View wy_friend;

            // The dialog is built with share_dialog_style and sized below to the full width at the
            // bottom, like the grid sheet.
            dialog = new Dialog(mContext, R.style.share_dialog_style);
            inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.activity_share_dialog, null);
            wx_friend = view.findViewById(R.id.share_dialog_weixin_LinearLayout);
            wx_circle = view.findViewById(R.id.share_dialog_weixinpengyouquan_LinearLayout);
            qq_friend = view.findViewById(R.id.share_dialog_qq_friend_LinearLayout);
            wy_friend = view.findViewById(R.id.share_dialog_weiyuehaoyou_LinearLayout);

            // Every entry starts hidden; only targets named in TYPES are made visible and get a
            // listener, so the order of TYPES does not affect the layout and duplicates have no
            // extra effect.
            wx_friend.setVisibility(View.GONE);
            wx_circle.setVisibility(View.GONE);
            qq_friend.setVisibility(View.GONE);
            wy_friend.setVisibility(View.GONE);

            // Wrapping in a List only provides contains(); the layout order is fixed by the
            // inflated view, not by this list.
            List<APP_SHARE_TYPE> types = Arrays.asList(TYPES);
            if (types == null || types.size() <= 0) {
                return;
            }

            if (types.contains(APP_SHARE_TYPE.WX_FRIEND)) {
                wx_friend.setVisibility(View.VISIBLE);
                wx_friend.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View v) {
                        // Message.obtain takes a Message from the shared pool; it is filled and
                        // handed to the handler. When there is no handler the message is simply
                        // not sent.
                        Message message = Message.obtain();
                        message.what = HandlerWhatsManage.HANDLER_SHARE_WEIXIN;
                        if (StringUtil.isNotNull(userImage) && StringUtil.isNotNull(usernick)) {
                            message.obj = new String[]{qrLink, qrName, userImage, usernick};
                        } else {
                            message.obj = new String[]{qrLink, qrName};
                        }
                        if (mHandler != null) {
                            mHandler.sendMessage(message);
                        }
                        // dismiss() does not run the OnCancelListener, so a tap on a target never
                        // also produces HANDLER_SHARE_CANCEL.
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
            }

            if (types.contains(APP_SHARE_TYPE.WX_CIRCLE)) {
                wx_circle.setVisibility(View.VISIBLE);
                wx_circle.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View v) {
                        Message message = Message.obtain();
                        // Same payload rule as the first target; only the what code differs.
                        message.what = HandlerWhatsManage.HANDLER_SHARE_PENGYOUQUAN;
                        if (StringUtil.isNotNull(userImage) && StringUtil.isNotNull(usernick)) {
                            message.obj = new String[]{qrLink, qrName, userImage, usernick};
                        } else {
                            message.obj = new String[]{qrLink, qrName};
                        }
                        if (mHandler != null) {
                            mHandler.sendMessage(message);
                        }
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
            }

            if (types.contains(APP_SHARE_TYPE.QQ_FRIEND)) {
                qq_friend.setVisibility(View.VISIBLE);
                qq_friend.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View v) {
                        Message message = Message.obtain();
                        // Same payload rule as the first target; only the what code differs.
                        message.what = HandlerWhatsManage.HANDLER_SHARE_QQ_FRIEND;
                        if (StringUtil.isNotNull(userImage) && StringUtil.isNotNull(usernick)) {
                            message.obj = new String[]{qrLink, qrName, userImage, usernick};
                        } else {
                            message.obj = new String[]{qrLink, qrName};
                        }
                        if (mHandler != null) {
                            mHandler.sendMessage(message);
                        }
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
            }


            if (types.contains(APP_SHARE_TYPE.WY_FRIEND)) {
                wy_friend.setVisibility(View.VISIBLE);
                wy_friend.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View v) {
                        Message message = Message.obtain();
                        // Same payload rule as the first target; only the what code differs.
                        message.what = HandlerWhatsManage.HANDLER_SHARE_WEIYUEHAOYOU;
                        if (StringUtil.isNotNull(userImage) && StringUtil.isNotNull(usernick)) {
                            message.obj = new String[]{qrLink, qrName, userImage, usernick};
                        } else {
                            message.obj = new String[]{qrLink, qrName};
                        }
                        if (mHandler != null) {
                            mHandler.sendMessage(message);
                        }
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    }
                });
            }
            // Runs only when the dialog is cancelled, which with setCancelable(true) below means
            // the back key or, where the theme allows it, an outside touch; it does not run when a
            // target listener dismisses the sheet.
            dialog.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(HandlerWhatsManage.HANDLER_SHARE_CANCEL);
                    }
                }
            });

            if (dialog.getWindow() == null) {
                return;
            }
            dialog.getWindow()
                    .setBackgroundDrawable(new BitmapDrawable());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            Window dialogWindow = dialog.getWindow();
            // Full display width in pixels, anchored to the bottom; gravity is written into the
            // attributes directly, which Window.setGravity would also do.
            LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics d = mContext.getResources().getDisplayMetrics();
            lp.width = d.widthPixels;
            lp.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(lp);
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Shows a promotional bitmap scaled to the screen width minus 72 dp, with a close control and
     * a tappable image. Tapping the image sends HANDLER_YYTC_WHAT with {page_coder, web_link} and
     * dismisses. Closing either dismisses at once or, when to_rect is given, first animates the
     * frame flying into that screen rectangle. A null context, a null bitmap or a zero width or
     * height returns without showing; a zero width would otherwise divide by zero in the height
     * formula below.
     */
    public static void showHuoDongDialog(final Context mContext, Bitmap bitmap, final String page_coder, final String web_link, final Handler mHandler, final Rect to_rect) {
        if (mContext == null || bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }

        try {
            // The dialog reference is final so the close and image listeners, and the animation
            // end callback, can dismiss this exact instance.
            final Dialog imageDialog;
            LayoutInflater inflater;
            View localView;
            View close;
            ImageView imageview;
            View dialog_view;

            inflater = LayoutInflater.from(mContext);

            // Plain Dialog; it is made non-cancelable later, so the close control and the image
            // tap are the only exits.
            imageDialog = new Dialog(mContext);
            localView = inflater.inflate(R.layout.huodong_image_dialog, null);
            close = localView.findViewById(R.id.huodong_image_dialog_close);
            imageview = localView.findViewById(R.id.huodong_image_dialog_imageview);
            dialog_view = localView.findViewById(R.id.dialog_view);
            // The cast relies on the image view sitting inside a LinearLayout in
            // huodong_image_dialog; another parent type would throw ClassCastException, which the
            // catch reports.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageview.getLayoutParams();
            // Width example: on a 1080 px wide screen at density 3, 72 dp is 216 px, so the image
            // gets 864 px.
            params.width = ScreenUtil.getScreenWidth(mContext) - DensityUtil.dip2px(mContext, 72.0F);
            // The height keeps the bitmap's aspect ratio. When the height is an exact multiple of
            // the width the integer ratio is exact: 400x800 at width 864 gives 2 * 864 = 1728.
            // Otherwise the float ratio is used and 1 is added before truncating: 300x500 at width
            // 900 gives 1.6667 * 900 + 1 = 1501. A wide bitmap such as 800x400 also takes the
            // float path, because 400 % 800 is 400.
            if (bitmap.getHeight() % bitmap.getWidth() == 0) {
                params.height = (bitmap.getHeight() / bitmap.getWidth()) * params.width;
            } else {
                params.height = (int) ((bitmap.getHeight() * 1.F / bitmap.getWidth()) * params.width + 1.f);
            }
            imageview.setLayoutParams(params);
            imageview.setImageBitmap(bitmap);

            // The surrounding frame is 17 dp larger than the image in both directions, for example
            // 864 + 51 = 915 px wide at density 3.
            ViewGroup.LayoutParams layoutParams = dialog_view.getLayoutParams();
            layoutParams.height = params.height + DensityUtil.dip2px(mContext, 17.0F);
            layoutParams.width = params.width + DensityUtil.dip2px(mContext, 17.0F);
            dialog_view.setLayoutParams(layoutParams);
            close.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With a target rectangle the close runs a fly-away animation and dismisses
                    // only when it ends; without one it dismisses immediately.
                    if (to_rect != null) {
                        int[] dialog_location = new int[2];
                        dialog_view.getLocationOnScreen(dialog_location);

                        // Hiding the close control first takes it out of the frame during the
                        // flight and stops further taps on it.
                        close.setVisibility(View.GONE);

                        int icon_width = dialog_view.getMeasuredWidth();
                        int icon_height = dialog_view.getMeasuredHeight();
                        // Measured size of the frame after layout; both the center and the scale
                        // target are computed from it.
                        int dest_width = to_rect.width();
                        int dest_height = to_rect.height();

                        int[] from_location = new int[2];
                        dialog_view.getLocationOnScreen(from_location);

                        // Centers of the frame and the target. deltY is taken as from minus to, so
                        // the translation's y end, -deltY, equals toY - fromY. Example: frame
                        // center (540, 960) and target center (900, 1800) give deltX 360 and a y
                        // end of +840 px, moving down and right.
                        int fromX = from_location[0] + icon_width / 2;
                        int fromY = from_location[1] + icon_height / 2;
                        int toX = to_rect.left + dest_width / 2;
                        int toY = to_rect.top + dest_height / 2;

                        int deltX = toX - fromX;
                        int deltY = fromY - toY;

                        // A view animation moves the frame while a property AnimatorSet scales,
                        // fades and spins it; both last 500 ms, so they run side by side, and the
                        // dismiss is tied to the AnimatorSet's end.
                        TranslateAnimation moveAnimation = new TranslateAnimation(0.F, deltX, 0.F, -deltY);
                        moveAnimation.setDuration(500L);

                        AnimatorSet set = new AnimatorSet();
                        // The scale target is the smaller of the two target-to-frame ratios,
                        // divided by 10. Example: frame 900x1200 and target 90x60 give a width
                        // ratio of 0.1 and a height ratio of 0.05; since 0.1 > 0.05 the height
                        // branch is taken, giving 0.005.
                        float scaleRatio = 0.1F;
                        if (dest_width * 1.F / icon_width > dest_height * 1.F / icon_height) {
                            scaleRatio = dest_height * 1.F / icon_height / 10;
                        } else {
                            scaleRatio = dest_width * 1.F / icon_width / 10;
                        }
                        // Scale runs from full size down to the ratio, alpha from 1 to 0.3 and
                        // rotation through one full turn, all on the frame view.
                        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(dialog_view, "scaleX", 1.F, scaleRatio);
                        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(dialog_view, "scaleY", 1.F, scaleRatio);
                        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(dialog_view, "alpha", 1.F, 0.3F);
                        ObjectAnimator rotateAnimator = ObjectAnimator.ofFloat(dialog_view, "rotation", 0.F, 360.F);


                        set.setDuration(500L);
                        set.playTogether(scaleXAnimator, scaleYAnimator, alphaAnimator, rotateAnimator);

                        // The move starts before the AnimatorSet, on the same frame, so the two
                        // begin on the same UI turn.
                        dialog_view.startAnimation(moveAnimation);
                        set.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(
                                    Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(
                                    Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(
                                    Animator animation) {
                                if (imageDialog != null && imageDialog
                                        .isShowing()) {
                                    imageDialog.dismiss();
                                }
                            }

                            @Override
                            public void onAnimationCancel(
                                    Animator animation) {
                            }
                        });
                        // The dialog dismisses in onAnimationEnd of this set; onAnimationCancel
                        // does nothing, so a cancelled set leaves the dialog open.
                        set.start();
                    } else {
                        if (imageDialog != null && imageDialog.isShowing()) {
                            imageDialog.dismiss();
                        }
                    }
                }
            });
            imageview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mHandler != null) {
                        Message message = Message.obtain();
                        message.obj = new String[]{page_coder, web_link};
                        message.what = HandlerWhatsManage.HANDLER_YYTC_WHAT;
                        mHandler.sendMessage(message);
                    }
                    // The image tap always dismisses; the Message is built and sent only when a
                    // handler exists.
                    if (imageDialog != null && imageDialog.isShowing()) {
                        imageDialog.dismiss();
                    }
                }
            });

            if (imageDialog.getWindow() == null) {
                return;
            }
            imageDialog.getWindow()
                    .setBackgroundDrawable(new BitmapDrawable());
            imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The content is laid out at the full screen size and the window centered; being
            // non-cancelable, the dialog ignores back and outside taps.
            imageDialog.setContentView(localView, new ViewGroup.LayoutParams(ScreenUtil.getScreenWidth(mContext), ScreenUtil
                    .getScreenHeight(mContext)));
            imageDialog.getWindow()
                    .setGravity(Gravity.CENTER);
            imageDialog.setCancelable(false);
            imageDialog.show();
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Single shared loading dialog. It survives a cancel or dismiss, since only the spinner
     * reference is cleared then, so a later showLoadingDialogAction shows the same instance again;
     * endLoadingDialog sets it to null so the next show builds a new one.
     */
    private static Dialog loadingDialog;
    /**
     * Spinner view inside the loading dialog while a spin runs; StopAnimation clears it to null.
     */
    private static ImageView loadingImage;

    /**
     * Starts an endless linear rotation of loadingImage about its own center, 800 ms per turn; a
     * repeat count of -1 means infinite. Does nothing when loadingImage is null. Synchronized on
     * the class together with StopAnimation so the two do not interleave on the shared fields.
     */
    private static synchronized void StartAnimation() {
        try {
            if (loadingImage != null) {
                // The two RELATIVE_TO_SELF 0.5 pivots put the rotation center in the middle of the
                // image.
                Animation operatingAnim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                operatingAnim.setDuration(800);
                operatingAnim.setRepeatCount(-1);
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);
                operatingAnim.setRepeatMode(Animation.RESTART);
                // Starting a new animation on the view replaces any earlier one.
                loadingImage.startAnimation(operatingAnim);
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Stops the spin, forgets the spinner view and dismisses the loading dialog if it is showing;
     * the dialog reference itself is kept so it can be shown again.
     */
    private static synchronized void StopAnimation() {
        try {
            if (loadingImage != null) {
                loadingImage.clearAnimation();
                loadingImage = null;
            }
            // When called from the cancel or dismiss listener the dialog is no longer showing, so
            // only the spinner part takes effect.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Callable from any thread: on the main thread it builds or reshows the dialog at once;
     * otherwise it posts the same work to the main looper and returns before the dialog appears.
     */
    public static void showLoadingDialog(final Context mContext, final boolean canCancel, final boolean canCanleOnTouchOutSide) {
        if (AppUtils.isOnMainThread()) {
            showLoadingDialogAction(mContext, canCancel, canCanleOnTouchOutSide);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showLoadingDialogAction(mContext, canCancel, canCanleOnTouchOutSide);
                }
            });
        }
    }

    /**
     * Shows the shared loading dialog. If one already exists it is reshown only when hidden, with
     * its spinner restarted; if it is already showing the call does nothing. The canCancel and
     * outside-touch flags only apply when a new dialog is built here, so a reused dialog keeps the
     * flags of the call that created it. A null context returns with nothing shown.
     */
    public static void showLoadingDialogAction(Context mContext, boolean canCancel, boolean canCanleOnTouchOutSide) {
        if (mContext == null) {
            return;
        }

        try {
            if (loadingDialog != null) {
                // Restart the spin on the existing dialog's own spinner view: StopAnimation clears
                // the stale reference, the lookup fetches the view from the dialog's content
                // again, and the rotation starts before show().
                if (!loadingDialog.isShowing()) {
                    StopAnimation();
                    loadingImage = (ImageView) loadingDialog.findViewById(R.id.loading_image);
                    StartAnimation();
                    // The return right after covers both the reshown and the already-showing case,
                    // so no second dialog is ever built while one is held.
                    loadingDialog.show();
                }
                return;
            }

            // Fresh dialog built only when the static field is null, for example on the first call
            // or after endLoadingDialog.
            loadingDialog = new Dialog(mContext);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.showloadingdialog, null);
            loadingImage = (ImageView) view.findViewById(R.id.loading_image);

            // Without a window the new dialog is discarded and the field reset, so the next call
            // tries again from the start.
            if (loadingDialog.getWindow() == null) {
                loadingDialog = null;
                return;
            }
            loadingDialog.getWindow()
                    .setBackgroundDrawable(new BitmapDrawable());
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(view);
            Window dialogWindow = loadingDialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            LayoutParams lp = dialogWindow.getAttributes();
            // A dimAmount of 0 leaves the screen behind undimmed; only the spinner appears on top.
            lp.dimAmount = 0.0f;
            dialogWindow.setAttributes(lp);

            // Both cancel and dismiss stop the spinner. A cancel is followed by a dismiss, so the
            // stop can run twice; StopAnimation handles that because it checks for null and
            // isShowing first.
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onLoadingDialogClosed();
                }
            });
            loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    onLoadingDialogClosed();
                }
            });
            // These two flags take effect only for this freshly built dialog; the reuse branch
            // above never changes them.
            loadingDialog.setCancelable(canCancel);
            loadingDialog.setCanceledOnTouchOutside(canCanleOnTouchOutSide);
            // StopAnimation first clears the reference just set above (the new dialog is not shown
            // yet, so nothing is dismissed), then the spinner is looked up again and started; the
            // order stop, look up, start keeps loadingImage pointing at this dialog's view.
            StopAnimation();
            loadingImage = (ImageView) view.findViewById(R.id.loading_image);
            StartAnimation();
            loadingDialog.show();
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Hook shared by the cancel and dismiss listeners of the loading dialog.
     */
    static void onLoadingDialogClosed() {
        StopAnimation();
    }


    /**
     * Two-button confirm dialog: the left button sends HANDLER_601_LEFT_WHAT and the right one
     * HANDLER_601_RIGHT_WHAT, each after dismissing. It is not cancelable, so one of the two must
     * be pressed. There is no try/catch here, so failures reach the caller.
     */
    public static void show601Dialog(
            Context mContext,
            final String title,
            final String leftMsg,
            final String rightMsg,
            final Handler handler) {
        if (mContext == null) {
            return;
        }

        final Dialog dialog;
        LayoutInflater inflater;
        View view;
        TextView titleTextView;
        TextView leftTextView;
        TextView rightTextView;

        // A plain Dialog on the given context, built fresh on every call; nothing about it is
        // stored.
        dialog = new Dialog(mContext);
        inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.showyesormodialog, null);
        titleTextView = view.findViewById(R.id.showyesormodialog_title);
        leftTextView = view.findViewById(R.id.showyesormodialog_leftTextView);
        rightTextView = view.findViewById(R.id.showyesormodialog_rightTextView);
        titleTextView.setText(title);
        leftTextView.setText(leftMsg);
        rightTextView.setText(rightMsg);

        leftTextView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                // The dialog is dismissed before the message is sent, so when the handler
                // processes the message the dialog is already closing.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (handler != null) {
                    handler.sendEmptyMessage(HandlerWhatsManage.HANDLER_601_LEFT_WHAT);
                }
            }
        });
        rightTextView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (handler != null) {
                    handler.sendEmptyMessage(HandlerWhatsManage.HANDLER_601_RIGHT_WHAT);
                }
            }
        });
        // Without a window nothing is shown and no message can ever be sent.
        if (dialog.getWindow() == null) {
            return;
        }
        dialog.getWindow()
                .setBackgroundDrawable(new BitmapDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = DensityUtil.dip2px(mContext, 288.0F);
        dialogWindow.setAttributes(lp);

        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * Same layout and behavior as show601Dialog; only the codes differ, HANDLER_623_LEFT_WHAT and
     * HANDLER_623_RIGHT_WHAT.
     */
    public static void show623Dialog(
            Context mContext,
            final String title,
            final String leftMsg,
            final String rightMsg,
            final Handler handler) {
        if (mContext == null) {
            return;
        }

        final Dialog dialog;
        LayoutInflater inflater;
        View view;
        TextView titleTextView;
        TextView leftTextView;
        TextView rightTextView;

        dialog = new Dialog(mContext);
        inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.showyesormodialog, null);
        titleTextView = (TextView) view.findViewById(R.id.showyesormodialog_title);
        leftTextView = (TextView) view.findViewById(R.id.showyesormodialog_leftTextView);
        rightTextView = (TextView) view.findViewById(R.id.showyesormodialog_rightTextView);
        titleTextView.setText(title);
        leftTextView.setText(leftMsg);
        rightTextView.setText(rightMsg);

        leftTextView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (handler != null) {
                    handler.sendEmptyMessage(HandlerWhatsManage.HANDLER_623_LEFT_WHAT);
                }
            }
        });
        rightTextView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (handler != null) {
                    handler.sendEmptyMessage(HandlerWhatsManage.HANDLER_623_RIGHT_WHAT);
                }
            }
        });
        if (dialog.getWindow() == null) {
            return;
        }
        dialog.getWindow()
                .setBackgroundDrawable(new BitmapDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = DensityUtil.dip2px(mContext, 288.0F);
        dialogWindow.setAttributes(lp);

        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Shows the reminder picker: a list whose checked state AlarmSchAdapter keeps, seeded from
     * list. OK copies the adapter's selection back into the caller's list in place; cancel leaves
     * the list unchanged. Either way the dismiss listener sends that same list object to handler,
     * with what HANDLER_ALARM_SCH for tag 0 and HANDLER_ALARM_TODO otherwise. A null context
     * returns with nothing shown; errors are reported through BuglyManager.
     */
    public static void showAlarmDialog(
            Context mContext,
            final List<String> list,
            int tag,
            final Handler handler,
            final int type) {
        if (mContext == null) {
            return;
        }

        try {
            // An AlertDialog.Builder is used here, unlike the plain Dialog of most other methods,
            // so the default alert frame wraps the custom view.
            AlertDialog.Builder build = new AlertDialog.Builder(mContext);
            LayoutInflater inflater = LayoutInflater.from(mContext);

            final View view = inflater.inflate(R.layout.new_wheelmain_view, null);
            final View listView = inflater.inflate(R.layout.alarm_listview_layout, null);

            LinearLayout wheelmain_view_lay = (LinearLayout) view.findViewById(R.id.wheelmain_view_lay);

            TextView title = (TextView) view.findViewById(R.id.new_wheelmain_title);
            TextView alarm_notice_textview = (TextView) listView.findViewById(R.id.alarm_notice_textview);
            // tag 0 uses the schedule title, and its notice depends on type: 0 shows the default
            // schedule reminder looked up in Constants.alarmMap, 1 shows the default all-day time,
            // anything else hides the notice. Any other tag uses the to-do title and notice.
            if (tag == 0) {
                title.setText("日程提醒");
                if (type == 0) {
                    // When Constants.alarmMap is null a fixed fallback text is formatted in;
                    // otherwise the map is looked up with the stored default schedule reminder
                    // key.
                    alarm_notice_textview.setText(String.format("默认提醒为%s，你也可在个人中心>设置>提醒设置中更改默认提醒时间\n\n最多可设置三个提醒", Constants.alarmMap != null ? Constants.alarmMap
                            .get(MyPreference.getInstance()
                                    .getDefaultSchAlarm()) : "提前10分钟"));
                } else if (type == 1) {
                    alarm_notice_textview.setText(String.format("全天日程默认提醒时间点为%s，你也可在个人中心>设置>提醒设置中更改默认提醒时间\n\n最多可设置三个提醒", MyPreference.getInstance()
                            .getDefaultTodoAlarm()));
                } else {
                    alarm_notice_textview.setVisibility(View.GONE);
                }
            } else {
                title.setText("待办提醒");
                alarm_notice_textview.setText(String.format("默认在设定日%s提醒，你也可在个人中心>设置>提醒设置中更改默认提醒时间\n\n最多可设置三个提醒", MyPreference.getInstance()
                        .getDefaultTodoAlarm()));
            }
            // The list layout is nested inside the wheel layout's container before the view is
            // handed to the builder, so both appear in one dialog.
            wheelmain_view_lay.addView(listView);
            build.setView(view);

            ListView alarm_listview = (ListView) listView.findViewById(R.id.alarm_listview);
            final AlarmSchAdapter adapter;
            if (tag == 0) {
                adapter = new AlarmSchAdapter(mContext, tag);
            } else {
                adapter = new AlarmSchAdapter(mContext, tag);
            }
            alarm_listview.setAdapter(adapter);
            // initSelection runs after setAdapter and seeds the checked items from the caller's
            // current list.
            adapter.initSelection(list);
            alarm_listview.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(
                        AdapterView<?> parent,
                        View view,
                        int position,
                        long id) {
                    // Each tap is passed to the adapter, which keeps the selection state; nothing
                    // is sent until the dialog is dismissed.
                    adapter.setSelection(position);
                }
            });


            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // The container is fixed at 300 dp high, for example 900 px at density 3, whatever the
            // list length.
            layoutParams.height = AppUtils.dip2px(mContext, 300.0F);
            wheelmain_view_lay.setLayoutParams(layoutParams);


            // show() runs before the buttons get their listeners; both are attached on the same
            // thread before any tap can be handled.
            final AlertDialog asd = build.create();
            asd.show();
            // The OK and cancel views live in the wheel layout, so they are looked up on view, not
            // on the list layout.
            view.findViewById(R.id.new_wheelmain_ok)
                    .setOnClickListener(new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(android.view.View v) {
                            // clear then addAll changes the caller's list object, so the caller
                            // sees the new selection both through its own reference and in the
                            // message.
                            List<String> return_list = adapter.getSelection();
                            list.clear();
                            list.addAll(return_list);
                            asd.dismiss();
                        }
                    });
            // Cancel only dismisses; the dismiss listener still sends the list, unchanged.
            view.findViewById(R.id.new_wheelmain_cancel)
                    .setOnClickListener(new android.view.View.OnClickListener() {

                        @Override
                        public void onClick(android.view.View v) {
                            asd.dismiss();
                        }
                    });

            // Runs for OK, cancel and back alike, since each ends in a dismiss; this is the one
            // place the result is delivered.
            asd.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (handler != null) {
                        // An empty choice is encoded as the single value "-1", so the receiver
                        // never gets an empty list.
                        if (list.size() == 0) {
                            list.add("-1");
                        }
                        if (tag == 0) {
                            Message message = Message.obtain();
                            message.what = HandlerWhatsManage.HANDLER_ALARM_SCH;
                            message.obj = list;
                            handler.sendMessage(message);
                        } else {
                            Message message = Message.obtain();
                            message.what = HandlerWhatsManage.HANDLER_ALARM_TODO;
                            message.obj = list;
                            handler.sendMessage(message);
                        }
                    }
                }
            });
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Bottom sheet built in code from list: each String item becomes a full-width, 50 dp high
     * centered row. Tapping a row sends HANDLER_showPopListAlertDialogFromBottom with a map of
     * position, selectText and list, then dismisses. A null context or a null or empty list shows
     * nothing; errors are reported through BuglyManager.
     */
    public static void showPopListAlertDialogFromBottom(final Context context, final List<Object> list, final CallbackHandler mHandler) {
        try {
            if (context == null || list == null || list.size() <= 0) {
                return;
            }

            final Dialog dialog = new Dialog(context, R.style.share_dialog_style);
            // Rows, dividers and the window all use the display width in pixels, so the sheet
            // spans the screen.
            int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            // Fixed sizes in pixels: rows 50 dp, dividers 0.5 dp and a 10 dp inset at both ends of
            // each divider; at density 3 that is 150, 1.5 and 30 px, where layout params take the
            // 1.5 as an int.
            int itemHeight = DensityUtil.dip2px(50.0F);
            int lineHeight = DensityUtil.dip2px(0.5F);
            int lineMargin = DensityUtil.dip2px(10.0F);
            for (int i = 0; i < list.size(); i++) {
                // divider between items
                if (i > 0) {
                    View line = new View(context);
                    line.setBackgroundColor(ContextCompat.getColor(context, R.color.color_f0f0f0));
                    ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(widthPixels, lineHeight);
                    params.setMarginStart(lineMargin);
                    params.setMarginEnd(lineMargin);
                    line.setLayoutParams(params);
                    layout.addView(line);
                }
                final Object item = list.get(i);
                // Only String items get a row; other types are skipped, but position stays the
                // index in the full list, so for ["A", 5, "B"] tapping B reports position 2.
                if (item instanceof String) {
                    TextView textView = new TextView(context);
                    textView.setText((String) item);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextColor(ContextCompat.getColor(context, R.color.color_9b9b9b));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
                    // 14 dp text in DIP units, so the size ignores the user's font scale.
                    textView.setLayoutParams(new LinearLayout.LayoutParams(widthPixels, itemHeight));
                    final int position = i;
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mHandler != null) {
                                // The map carries the index, the tapped object and the whole
                                // original list, so the receiver can work from either the index or
                                // the text.
                                SimpleArrayMap<String, Object> map = new ArrayMap<>();
                                map.put("position", position);
                                map.put("selectText", item);
                                map.put("list", list);
                                Message message = Message.obtain();
                                message.what = HandlerWhatsManage.HANDLER_showPopListAlertDialogFromBottom;
                                message.obj = map;
                                mHandler.sendMessage(message);
                            }
                            // The message goes out before the dismiss, and a null handler still
                            // lets the tap close the sheet.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    layout.addView(textView);
                }
            }
            // Without a window nothing is shown.
            if (dialog.getWindow() == null) {
                return;
            }
            dialog.getWindow()
                    .setBackgroundDrawable(new BitmapDrawable());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            Window dialogWindow = dialog.getWindow();
            LayoutParams lp = dialogWindow.getAttributes();
            lp.width = widthPixels;
            lp.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(lp);
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Shows a one-off welcome card sized from the screen width, greeting the stored name and
     * showing how many days have passed since registration. The main button calls
     * VipUtils.goToTeamSharingEditionIntroduce and dismisses; the bottom tip only dismisses.
     * Errors are reported through BuglyManager.
     */
    public static void show_5_0_new_onLine_Dialog(
            final Context mContext) {
        if (mContext == null) {
            return;
        }

        try {
            final Dialog updateAppDialog;
            LayoutInflater inflater;
            View view;
            RelativeLayout main;
            View topImage;
            TextView name;
            TextView day;
            View quit;
            View bottom_tips;

            // Card width is the screen width minus 20 dp on each side. Example at 1080 px and
            // density 3: 1080 - 120 = 960 px.
            int need_W = ScreenUtil.getScreenWidth() - DensityUtil.dip2px(20.0F) * 2;

            updateAppDialog = new Dialog(mContext);
            inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.show_5_0_new_online_dialog, null);

            // The casts assume the layout's parents are a LinearLayout for the card and the button
            // and a RelativeLayout for the top image; the LayoutParams casts below depend on that.
            main = (RelativeLayout) view.findViewById(R.id.melvalor_showupdateappdialog_main);
            topImage = (ImageView) view.findViewById(R.id.show_5_0_new_online_dialog_topimage);
            name = (TextView) view.findViewById(R.id.show_5_0_new_online_dialog_name);
            day = (TextView) view.findViewById(R.id.show_5_0_new_online_dialog_date);
            quit = view.findViewById(R.id.set_new_quit_button);
            bottom_tips = view.findViewById(R.id.show_5_0_new_online_dialog_bottom_tips);

            LinearLayout.LayoutParams main_params = (LinearLayout.LayoutParams) main.getLayoutParams();
            main_params.width = need_W;
            main.setLayoutParams(main_params);

            RelativeLayout.LayoutParams top_params = (RelativeLayout.LayoutParams) topImage.getLayoutParams();
            top_params.width = need_W;
            // The top image keeps a 325:173 width-to-height ratio in integer math: 960 * 173 / 325
            // = 166080 / 325, truncated to 511.
            top_params.height = need_W * 173 / 325;
            topImage.setLayoutParams(top_params);

            LinearLayout.LayoutParams quit_params = (LinearLayout.LayoutParams) quit.getLayoutParams();
            // Example: 960 - 2 * 69 = 822 px wide at density 3, then 822 * 40 / 278 = 118 px high
            // after truncation.
            quit_params.width = need_W - DensityUtil.dip2px(23.0F) * 2;
            quit_params.height = quit_params.width * 40 / 278;//278:40
            quit.setLayoutParams(quit_params);

            name.setText(MyPreference.getInstance().getName());

            // A missing or zero registration time shows day 1. Otherwise the count is the absolute
            // difference in days plus one, so a difference of 0 days reads day 1 and a difference
            // of 3 days reads day 4.
            long regtime = MyPreference.getInstance().getLongValue("regtime", (long) 0);
            if (regtime == 0) {
                day.setText("第1天");
            } else {
                long ago = Math.abs(CalendarUtils.daysBetween(regtime, Calendar.getInstance().getTimeInMillis())) + 1;
                day.setText("第" + ago + "天");
            }

            // The introduction is opened first and the card dismissed afterwards.
            quit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VipUtils.goToTeamSharingEditionIntroduce();
                    if (updateAppDialog != null && updateAppDialog.isShowing()) {
                        updateAppDialog.dismiss();
                    }
                }
            });

            // The bottom tip closes the card without any further action.
            bottom_tips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (updateAppDialog != null && updateAppDialog.isShowing()) {
                        updateAppDialog.dismiss();
                    }
                }
            });

            if (updateAppDialog.getWindow() == null) {
                return;
            }
            // Decor padding is zeroed and the width set to MATCH_PARENT so the card width computed
            // above decides the visible margins.
            updateAppDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            updateAppDialog.getWindow()
                    .getDecorView()
                    .setPadding(0, 0, 0, 0);
            updateAppDialog.getWindow()
                    .setBackgroundDrawable(new BitmapDrawable());
            updateAppDialog.setContentView(view);

            WindowManager.LayoutParams lp = updateAppDialog.getWindow()
                    .getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            updateAppDialog.getWindow()
                    .setAttributes(lp);
            updateAppDialog.show();
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Generic yes/no dialog. handler may be an android.os.Handler or a CallbackHandler; anything
     * else, or null, means taps only dismiss. A zero message code falls back to 1791 for the left
     * button and 1792 for the right one. An empty msg_1 hides the left button and its divider,
     * leaving a single right button. Unlike most methods here it is cancelable, and its catch only
     * prints the stack trace.
     */
    public static void showYesOrNoDialog(
            final Context mContext,
            final String title,
            final String msg_1,
            final String msg_2,
            final Object handler,
            final int msg_1_handler,
            final int msg_2_handler) {
        if (mContext == null) {
            return;
        }

        final Dialog dialog;
        LayoutInflater inflater;
        View view;
        TextView titleTextView;
        TextView leftTextView;
        TextView rightTextView;
        View bottomline;

        try {
            // Everything from construction to show() is inside one try, so any failure leaves no
            // dialog on screen.
            dialog = new Dialog(mContext);
            inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.showyesormodialog, null);
            titleTextView = view.findViewById(R.id.showyesormodialog_title);
            leftTextView = view.findViewById(R.id.showyesormodialog_leftTextView);
            rightTextView = view.findViewById(R.id.showyesormodialog_rightTextView);
            bottomline = view.findViewById(R.id.showdailog_view);

            titleTextView.setText(title);
            // Hiding the divider along with the left button keeps a lone right button from showing
            // a stray separator.
            if (StringUtil.isNull(msg_1)) {
                leftTextView.setVisibility(View.GONE);
                bottomline.setVisibility(View.GONE);
            } else {
                leftTextView.setText(msg_1);
            }
            rightTextView.setText(msg_2);

            leftTextView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // The dialog is dismissed first, then the message is sent through whichever of
                    // the two handler types was passed.
                    if (handler != null) {
                        if (handler instanceof Handler) {
                            ((Handler) handler).sendEmptyMessage(msg_1_handler == 0 ? 1791 : msg_1_handler);
                        } else if (handler instanceof CallbackHandler) {
                            ((CallbackHandler) handler).sendEmptyMessage(msg_1_handler == 0 ? 1791 : msg_1_handler);
                        }
                    }
                }
            });
            rightTextView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (handler != null) {
                        // Same dispatch as the left button, with the right button's code and 1792
                        // as its fallback.
                        if (handler instanceof Handler) {
                            ((Handler) handler).sendEmptyMessage(msg_2_handler == 0 ? 1792 : msg_2_handler);
                        } else if (handler instanceof CallbackHandler) {
                            ((CallbackHandler) handler).sendEmptyMessage(msg_2_handler == 0 ? 1792 : msg_2_handler);
                        }
                        LogUtils.debug_i("rightTextView", "rightTextView");
                    }
                }
            });
            if (dialog.getWindow() == null) {
                return;
            }
            dialog.getWindow()
                    .setBackgroundDrawable(new BitmapDrawable());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            Window dialogWindow = dialog.getWindow();
            LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            lp.width = DensityUtil.dip2px(mContext, 288.0F);
            dialogWindow.setAttributes(lp);

            // Cancelable, so back closes the dialog without any message being sent.
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overload that passes zero for both codes, so the fallback codes 1791 and 1792 are sent.
     */
    public static void showYesOrNoDialog(
            final Context mContext,
            final String title,
            final String msg_1,
            final String msg_2,
            final Object handler) {
        showYesOrNoDialog(mContext, title, msg_1, msg_2, handler, 0, 0);
    }

    /**
     * Reuses the non-cancelable single-button crash dialog, so the confirm tap sends
     * HANDLER_CRASH_HANDLER.
     */
    public static void showEditVerLow(Context mContext, String title, final String msg, Handler handler) {
        showCrashHandlerDialog(mContext, title, msg, handler);
    }

    /**
     * Dialog about binding an account. type "1" (any case) shows the bind notice and the bind
     * label on the button; any other non-empty type hides the notice and shows an acknowledge
     * label. Both buttons send a Message whose obj is type: the main button with
     * HANDLER_SURE_WHAT, the close control with HANDLER_CANCEL_WHAT. An empty type or a null
     * context shows nothing; the dialog is not cancelable and is 304 dp wide.
     */
    public static void showBindWXActionDialog(Context mContext, final String type, final Handler mHandler) {
        if (StringUtil.isNull(type)) {
            return;
        }

        if (mContext == null) {
            return;
        }

        try {
            final Dialog dialog = new Dialog(mContext);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.showbindwxactiondialog, null);
            View close = view.findViewById(R.id.showbindwxactiondialog_close);
            View tobindWXNotice = view.findViewById(R.id.showbindwxactiondialog_tobindwxnotice);
            TextView tobindWXTextView = view.findViewById(R.id.showbindwxactiondialog_tobindwxTextView);

            // equalsIgnoreCase on a numeric string behaves like equals, so only exactly "1"
            // selects the bind variant.
            if (type.equalsIgnoreCase("1")) {
                tobindWXNotice.setVisibility(View.VISIBLE);
                tobindWXTextView.setText("绑定微信");
            } else {
                tobindWXNotice.setVisibility(View.GONE);
                tobindWXTextView.setText("知道了");
            }

            // Carrying type in obj lets one receiver tell which variant was confirmed.
            tobindWXTextView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    if (mHandler != null) {
                        Message message = Message.obtain();
                        message.what = HandlerWhatsManage.HANDLER_SURE_WHAT;
                        message.obj = type;
                        mHandler.sendMessage(message);
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            // The close control sends the cancel code, so a receiver sees a message whichever
            // button is pressed.
            close.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    if (mHandler != null) {
                        Message message = Message.obtain();
                        message.what = HandlerWhatsManage.HANDLER_CANCEL_WHAT;
                        message.obj = type;
                        mHandler.sendMessage(message);
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });

            if (dialog.getWindow() == null) {
                return;
            }
            dialog.getWindow()
                    .setBackgroundDrawable(new BitmapDrawable());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            Window dialogWindow = dialog.getWindow();
            LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            // 304 dp is wider than the 288 dp of the other centered dialogs here, for example 912
            // px at density 3.
            lp.width = DensityUtil.dip2px(mContext, 304.0F);
            dialogWindow.setAttributes(lp);

            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }


    /**
     * Currently open day-detail dialog, shared with RefreshShowDetailCalendarSelectedDialogData
     * and dismissShowDetailCalendarSelectedDialog; reset to null on dismiss.
     */
    private static Dialog showDetailCalendarSelectedDialog;

    /**
     * Shows the items of a selected day in a 300 dp wide, full-height centered window. Both the
     * dialog and its adapter are kept in static fields so later refresh calls can edit the list in
     * place. from decides the mode: MainActivity.TAG shows the new-item button and hides the empty
     * view, any other value does the reverse; FriCalenderActivity.TAG also puts the adapter into
     * its isFri mode. A null context, an empty datas or an empty from shows nothing.
     */
    public static void showDetailCalendarSelectedDialog(
            final Context mContext, String title, List<SchNewBean> datas, final Handler handler, String selectTime, String from) {
        if (mContext == null || datas == null || datas.size() <= 0 || StringUtil.isNull(from)) {
            return;
        }

        try {
            // Stored in the static field before any listener is set, so refresh calls can reach
            // this dialog as soon as it exists.
            final Dialog imageDialog = new Dialog(mContext);
            showDetailCalendarSelectedDialog = imageDialog;
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View view = inflater.inflate(R.layout.showdetailcalendarselecteddialog, null);
            View bgClickView = view.findViewById(R.id.showdetailcalendarselecteddialog_bgClickView);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bgClickView.getLayoutParams();
            params.width = DensityUtil.dip2px(mContext, 300.F);
            params.height = ScreenUtil.getScreenHeight(mContext);
            bgClickView.setLayoutParams(params);
            TextView titleTextView = view.findViewById(R.id.showdetailcalendarselecteddialog_titleTextView);
            ImageView closeImageView = view.findViewById(R.id.showdetailcalendarselecteddialog_closeImageView);
            ListView listView = view.findViewById(R.id.showdetailcalendarselecteddialog_listview);
            Button newSchButton = view.findViewById(R.id.showdetailcalendarselecteddialog_newschButton);

            titleTextView.setText(StringUtil.getFormateNullStr(title));
            final View bgView = view.findViewById(R.id.showdetailcalendarselecteddialog_bgView);
            // The overlay starts hidden, black at 30% alpha. The adapter receives it together with
            // the window, and both closing paths hide it again.
            bgView.setVisibility(View.GONE);
            bgView.setBackground(new ColorDrawable(ContextCompat.getColor(mContext, R.color.black)));
            bgView.setAlpha(0.3F);

            View view_fri_emptyView = view.findViewById(R.id.showdetailcalendarselecteddialog_fri_emptyView);
            // from is compared ignoring case against the activity tags.
            if (from.equalsIgnoreCase(MainActivity.TAG)) {
                view_fri_emptyView.setVisibility(View.GONE);
                newSchButton.setVisibility(View.VISIBLE);
            } else {
                view_fri_emptyView.setVisibility(View.VISIBLE);
                newSchButton.setVisibility(View.GONE);
            }

            // isFri is true only for the friend-calendar tag; the main tag and any other value
            // give false.
            boolean isFri = from.equalsIgnoreCase(FriCalenderActivity.TAG);

            // The adapter gets this class's name as its source tag, the dialog's window and the
            // overlay view; it is stored statically so the refresh method can edit its list.
            showDetailCalendarSelectedDialogAdapter = new CalenderFragment.ScheduleAdapter(mContext, datas, DialogUtil.class.getName(), null, imageDialog.getWindow(), bgView, isFri);
            listView.setAdapter(showDetailCalendarSelectedDialogAdapter);
            // Closing hides the overlay and dismisses; the dismiss listener then clears both
            // static references.
            closeImageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (bgView != null) {
                        bgView.setVisibility(View.GONE);
                    }
                    if (imageDialog != null && imageDialog.isShowing()) {
                        imageDialog.dismiss();
                    }
                }
            });

            // Taps on the background area behave exactly like the close icon.
            bgClickView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    closeImageView.performClick();
                }
            });

            newSchButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Records the event, opens the editor for a new item with the selected day's
                    // time, then closes this dialog through the close icon's handler.
                    MtaManager.getInstance(mContext)
                            .trackCustomEvent(mContext, "event49", "日程列表—新建日程");
                    mContext.startActivity(new Intent(mContext, NewSchTodoAnndaysActivity.class).putExtra("sch_id", "new")
                            .putExtra("selectTime", selectTime)
                            .putExtra("desc", ""));
                    closeImageView.performClick();
                }
            });

            // Clearing both static references on any dismiss means a later refresh finds no open
            // dialog and only calls dismiss on null, which does nothing.
            imageDialog.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (bgView != null) {
                        bgView.setVisibility(View.GONE);
                    }
                    showDetailCalendarSelectedDialogAdapter = null;
                    showDetailCalendarSelectedDialog = null;
                }
            });
            if (imageDialog.getWindow() == null) {
                return;
            }
            imageDialog.getWindow()
                    .setBackgroundDrawable(new BitmapDrawable());
            imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Same ordering as elsewhere: no-title feature before setContentView.
            imageDialog.setContentView(view);
            Window dialogWindow = imageDialog.getWindow();
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams mParams = dialogWindow.getAttributes();
            // Window width 300 dp and full screen height, matching the background click area sized
            // earlier, with the screen behind dimmed by 30%.
            mParams.width = DensityUtil.dip2px(mContext, 300.0F);
            mParams.height = ScreenUtil.getScreenHeight(mContext);
            mParams.dimAmount = 0.3F;
            dialogWindow.setAttributes(mParams);
            imageDialog.show();
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Adapter of the open day-detail dialog; the refresh method edits its list in place and then
     * notifies it.
     */
    private static CalenderFragment.ScheduleAdapter showDetailCalendarSelectedDialogAdapter;

    /**
     * Applies a pending deletion to the open day-detail list. The key in
     * Constants.showDetailCalendarSelectedDialog_deleteTag is compared, ignoring case, with each
     * item's key, and matching items are removed; the tag is then cleared so it applies only once.
     * If no dialog is showing, the adapter is gone, or the list ends up empty, the dialog is
     * dismissed instead of refreshed.
     */
    public static void RefreshShowDetailCalendarSelectedDialogData() {
        try {
            // A dialog that exists but is not showing is also torn down, which clears the static
            // reference.
            if (showDetailCalendarSelectedDialog == null || !showDetailCalendarSelectedDialog.isShowing()) {
                dismissShowDetailCalendarSelectedDialog();
                return;
            }

            if (showDetailCalendarSelectedDialogAdapter == null) {
                dismissShowDetailCalendarSelectedDialog();
                return;
            }

            // The adapter's own list is edited, so removals show up directly after
            // notifyDataSetChanged.
            List<SchNewBean> datas = showDetailCalendarSelectedDialogAdapter.getList();
            if (datas == null || datas.size() <= 0) {
                dismissShowDetailCalendarSelectedDialog();
                return;
            }

            // An empty tag skips the removal loop, but the list is still re-checked and the
            // adapter refreshed below.
            String deleteTag = Constants.showDetailCalendarSelectedDialog_deleteTag;
            if (StringUtil.isNotNull(deleteTag)) {
                // Walking from the end keeps the indices of items not yet visited valid after
                // remove(i).
                for (int i = datas.size() - 1; i >= 0; i--) {
                    SchNewBean item = datas.get(i);
                    if (item == null) {
                        continue;
                    }

                    // The comparison key is built from the object returned by item.clone(), and
                    // setActualYMD below is called on that object.
                    SchNewBean _item = (SchNewBean) item.clone();

                    // Items whose star is "R" are keyed as "<SELECT_TIME>&<id>" using the stored
                    // SELECT_TIME value; all others as "<actual date>&<id>". Items with is_cd
                    // equal to 1 are keyed by today's date instead of their own.
                    if (StringUtil.isNotNull(_item.getStar()) && _item.getStar()
                            .equalsIgnoreCase("R")) {
                        String s =
                                MyPreference.getInstance()
                                        .getStringValue("SELECT_TIME") + "&" + _item.getId();
                        if (deleteTag.equalsIgnoreCase(s)) {
                            datas.remove(i);
                        }
                    } else {
                        if (_item.getIs_cd() == 1) {
                            _item.setActualYMD(DateUtil.formatToYYMMDD(Calendar.getInstance()));
                        }

                        if (deleteTag.equalsIgnoreCase(_item.getActualYMD() + "&" + _item.getId())) {
                            datas.remove(i);
                        }
                    }
                }
            }
            // Cleared whether or not anything matched, so an old tag cannot remove items on a
            // later refresh.
            Constants.showDetailCalendarSelectedDialog_deleteTag = "";

            // Removing the last item closes the dialog instead of showing an empty list.
            if (datas.size() <= 0) {
                dismissShowDetailCalendarSelectedDialog();
            } else {
                showDetailCalendarSelectedDialogAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Dismisses if showing, then always clears the static reference, even when the dismiss throws;
     * the adapter reference is cleared by the dialog's dismiss listener.
     */
    public static void dismissShowDetailCalendarSelectedDialog() {
        try {
            // The isShowing check means calling this with no open dialog does nothing besides the
            // final reset.
            if (showDetailCalendarSelectedDialog != null && showDetailCalendarSelectedDialog.isShowing()) {
                showDetailCalendarSelectedDialog.dismiss();
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        showDetailCalendarSelectedDialog = null;
    }


    /**
     * 日期选择Diallog
     */
    private static boolean isEndTimeOpen = false;
    /**
     * Working state of the time chooser, held statically so the anonymous listeners of the current
     * dialog share one copy. isAllDaySupport is the live all-day toggle: when true only dates are
     * shown and reported. Opening another chooser overwrites all of this state.
     */
    private static boolean isAllDaySupport = false;
    /**
     * Whether the calendar-type toggle row is shown.
     */
    private static boolean isLunarSupport = false;
    /**
     * Current calendar mode, true for lunar; passed to the wheels, reported to the listener and
     * flipped by the toggle icon.
     */
    private static boolean isLunar = false;
    /**
     * Whether the start is set; when false the start row shows placeholder text and range mode
     * reports an empty start.
     */
    private static boolean isStartTimeOpen;
    /**
     * Range mode: when true the start/end header is shown and both ends are reported; when false
     * only one value, the start, is reported.
     */
    private static boolean isSchTimeSelectSupport = false;
    /**
     * Which end the wheel edits: 1 for the start, any other value (2 as set by the listeners) for
     * the end.
     */
    private static int viewTag;

    /**
     * Start fields. The month is 1-based here, 1 to 12; every call to initDateTimePicker subtracts
     * 1, and every read from a Calendar adds 1.
     */
    private static int startTime_year_init;
    private static int startTime_month_init;
    private static int startTime_day_init;
    private static int startTime_hour_init;
    private static int startTime_min_init;
    /**
     * Weekday label for the start date from CalendarUtils.getWeekdayName, shown beside the date.
     */
    private static String startTime_week_init;

    /**
     * End fields, with the same conventions as the start fields.
     */
    private static int endTime_year_init;
    private static int endTime_month_init;
    private static int endTime_day_init;
    private static int endTime_hour_init;
    private static int endTime_min_init;
    private static String endTime_week_init;

    /**
     * 选择时间监听方法
     */
    public interface showTimeChoose {

        /**
         * @param isStartAble StartT 按钮是否选中
         * @param isEndAble   EndT 按钮是否选中
         * @param isAllDay    全天 按钮是否选中
         * @param isLunar     当前是否为农历
         * @param start       StartT 按钮选择的时间
         * @param end         EndT 按钮选择的时间
         */
        void showTimeChooseLinster(
                boolean isStartAble,
                boolean isEndAble,
                boolean isAllDay,
                boolean isLunar,
                String start,
                String end);

        /**
         * @param timeString 选择日期
         */
        void showTimeChooseLinster(boolean isLunar, String timeString);

        /**
         * Result callback used only when the chooser runs with the calendar view: yinsi is 0 when
         * the picked date's CHINESE_MONTH field is zero or more and 1 when it is negative.
         */
        void showTimeChooseLinster(boolean isLunar, String timeString, int yinsi);
    }

    /**
     * Body posted to the main looper when endLoadingDialog is called from another thread.
     */
    private static void runEndLoadingDialog() {
        endLoadingDialogOnMainThread();
    }

    /**
     * Closes and forgets the shared loading dialog; like showLoadingDialog it posts to the main
     * looper when called from another thread.
     */
    public static void endLoadingDialog() {
        if (AppUtils.isOnMainThread()) {
            endLoadingDialogOnMainThread();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    runEndLoadingDialog();
                }
            });
        }
    }

    /**
     * Dismisses if showing, then nulls both static references regardless, so the next
     * showLoadingDialogAction builds a fresh dialog rather than reusing this one.
     */
    private static void endLoadingDialogOnMainThread() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
        loadingImage = null;
        loadingDialog = null;
    }

    /**
     * Package-level setters and getters for the chooser state; the listeners go through them
     * rather than touching the fields directly.
     */
    static void setIsLunar(boolean isLunar) {
        DialogUtil.isLunar = isLunar;
    }

    static void setViewTag(int viewTag) {
        DialogUtil.viewTag = viewTag;
    }

    static void setIsStartTimeOpen(boolean isStartTimeOpen) {
        DialogUtil.isStartTimeOpen = isStartTimeOpen;
    }

    static void setIsEndTimeOpen(boolean isEndTimeOpen) {
        DialogUtil.isEndTimeOpen = isEndTimeOpen;
    }

    static void setIsAllDaySupport(boolean isAllDaySupport) {
        DialogUtil.isAllDaySupport = isAllDaySupport;
    }

    static void setStartTimeYearInit(int startTime_year_init) {
        DialogUtil.startTime_year_init = startTime_year_init;
    }

    static void setStartTimeMonthInit(int startTime_month_init) {
        DialogUtil.startTime_month_init = startTime_month_init;
    }

    static void setStartTimeDayInit(int startTime_day_init) {
        DialogUtil.startTime_day_init = startTime_day_init;
    }

    static void setStartTimeHourInit(int startTime_hour_init) {
        DialogUtil.startTime_hour_init = startTime_hour_init;
    }

    static void setStartTimeMinInit(int startTime_min_init) {
        DialogUtil.startTime_min_init = startTime_min_init;
    }

    static void setEndTimeYearInit(int endTime_year_init) {
        DialogUtil.endTime_year_init = endTime_year_init;
    }

    static void setEndTimeMonthInit(int endTime_month_init) {
        DialogUtil.endTime_month_init = endTime_month_init;
    }

    static void setEndTimeDayInit(int endTime_day_init) {
        DialogUtil.endTime_day_init = endTime_day_init;
    }

    static void setEndTimeHourInit(int endTime_hour_init) {
        DialogUtil.endTime_hour_init = endTime_hour_init;
    }

    static void setEndTimeMinInit(int endTime_min_init) {
        DialogUtil.endTime_min_init = endTime_min_init;
    }

    static boolean getIsEndTimeOpen() {
        return isEndTimeOpen;
    }

    static boolean getIsAllDaySupport() {
        return isAllDaySupport;
    }

    static boolean getIsLunar() {
        return isLunar;
    }

    static int getViewTag() {
        return viewTag;
    }

    static boolean getIsStartTimeOpen() {
        return isStartTimeOpen;
    }

    static int getStartTimeYearInit() {
        return startTime_year_init;
    }

    static int getStartTimeMonthInit() {
        return startTime_month_init;
    }

    static int getStartTimeDayInit() {
        return startTime_day_init;
    }

    static int getStartTimeHourInit() {
        return startTime_hour_init;
    }

    static int getStartTimeMinInit() {
        return startTime_min_init;
    }

    static String getStartTimeWeekInit() {
        return startTime_week_init;
    }

    static void setStartTimeWeekInit(String startTime_week_init) {
        DialogUtil.startTime_week_init = startTime_week_init;
    }

    static int getEndTimeYearInit() {
        return endTime_year_init;
    }

    static int getEndTimeMonthInit() {
        return endTime_month_init;
    }

    static int getEndTimeDayInit() {
        return endTime_day_init;
    }

    static int getEndTimeHourInit() {
        return endTime_hour_init;
    }

    static int getEndTimeMinInit() {
        return endTime_min_init;
    }

    static String getEndTimeWeekInit() {
        return endTime_week_init;
    }

    static void setEndTimeWeekInit(String endTime_week_init) {
        DialogUtil.endTime_week_init = endTime_week_init;
    }

    static boolean getIsSchTimeSelectSupport() {
        return isSchTimeSelectSupport;
    }

    static void setIsSchTimeSelectSupport(boolean is_SchTimeSelect_Support) {
        DialogUtil.isSchTimeSelectSupport = is_SchTimeSelect_Support;
    }

    static void setIsLunarSupport(boolean isLunarSupport) {
        DialogUtil.isLunarSupport = isLunarSupport;
    }

    /**
     * Single date-time picker overload: range mode off, editing the start, no end value and five
     * visible wheel rows. The start string is parsed with the pattern yyyy-MM-dd HH:mm.
     */
    public static void showTimeChooseDialog(
            Context context,
            boolean isLunarSupport,
            boolean isAllDaySupport,
            boolean isCurrentLunar,
            String init_startTime_yyyyMMddmmHH,
            showTimeChoose linster) {
        showTimeChooseDialog(context, isLunarSupport, isAllDaySupport, false, 1, false, false, isCurrentLunar, init_startTime_yyyyMMddmmHH, "", 5, linster);
    }

    /**
     * Same defaults as the overload above, but the caller chooses between the wheel picker and the
     * lunar/gregorian calendar view.
     */
    public static void showTimeChooseDialog(
            Context context,
            boolean isLunarSupport,
            boolean isAllDaySupport,
            boolean isCurrentLunar,
            String init_startTime_yyyyMMddmmHH,
            showTimeChoose linster,
            boolean useNewCalendarView) {
        showTimeChooseDialog(context, isLunarSupport, isAllDaySupport, false, 1, false, false, isCurrentLunar, init_startTime_yyyyMMddmmHH, "", 5, linster, useNewCalendarView);
    }

    /**
     * Single-picker overload with a caller-chosen number of visible wheel rows.
     */
    public static void showTimeChooseDialog(
            Context context,
            boolean isLunarSupport,
            boolean isAllDaySupport,
            boolean isCurrentLunar,
            String init_startTime_yyyyMMddmmHH,
            int Show_Visible_Items,
            showTimeChoose linster) {
        showTimeChooseDialog(context, isLunarSupport, isAllDaySupport, false, 1, false, false, isCurrentLunar, init_startTime_yyyyMMddmmHH, "", Show_Visible_Items, linster);
    }

    /**
     * @param context                     mContext
     * @param isLunarSupport              显示公历农历切换按钮
     * @param isAllDaySupport             是否全天
     * @param is_SchTimeSelect_Support    开始/结束时间选择模式
     * @param init_StartOREndTime         1为选开始时间，2为结束时间 (is_SchTimeSelect_Support有效)
     * @param init_isStartTimeOpen        初始开始时间有效 (is_SchTimeSelect_Support有效)
     * @param init_isEndTimeOpen          初始结束时间有效 (is_SchTimeSelect_Support有效)
     * @param isCurrentLunar              公历农历切换按钮选择
     * @param init_startTime_yyyyMMddmmHH 开始时间
     * @param init_endTime_yyyyMMddmmHH   结束时间
     * @param Show_Visible_Items          时间滚轮一次显示几行
     */
    public static void showTimeChooseDialog(
            final Context context,
            boolean isLunarSupport,
            boolean isAllDaySupport,
            boolean is_SchTimeSelect_Support,
            int init_StartOREndTime,
            boolean init_isStartTimeOpen,
            boolean init_isEndTimeOpen,
            boolean isCurrentLunar,
            String init_startTime_yyyyMMddmmHH,
            String init_endTime_yyyyMMddmmHH,
            final int Show_Visible_Items,
            final showTimeChoose linster) {
        // Delegates with useNewCalendarView set to false, which selects the wheel picker.
        showTimeChooseDialog(context,
                isLunarSupport,
                isAllDaySupport,
                is_SchTimeSelect_Support,
                init_StartOREndTime,
                init_isStartTimeOpen,
                init_isEndTimeOpen,
                isCurrentLunar,
                init_startTime_yyyyMMddmmHH,
                init_endTime_yyyyMMddmmHH,
                Show_Visible_Items,
                linster,
                false);
    }


    /**
     * @param context                     mContext
     * @param isLunarSupport              显示公历农历切换按钮
     * @param isAllDaySupport             是否全天
     * @param is_SchTimeSelect_Support    开始/结束时间选择模式
     * @param init_StartOREndTime         1为选开始时间，2为结束时间 (is_SchTimeSelect_Support有效)
     * @param init_isStartTimeOpen        初始开始时间有效 (is_SchTimeSelect_Support有效)
     * @param init_isEndTimeOpen          初始结束时间有效 (is_SchTimeSelect_Support有效)
     * @param isCurrentLunar              公历农历切换按钮选择
     * @param init_startTime_yyyyMMddmmHH 开始时间
     * @param init_endTime_yyyyMMddmmHH   结束时间
     * @param Show_Visible_Items          时间滚轮一次显示几行
     */
    public static void showTimeChooseDialog(
            final Context context,
            boolean isLunarSupport,
            boolean isAllDaySupport,
            boolean is_SchTimeSelect_Support,
            int init_StartOREndTime,
            boolean init_isStartTimeOpen,
            boolean init_isEndTimeOpen,
            boolean isCurrentLunar,
            String init_startTime_yyyyMMddmmHH,
            String init_endTime_yyyyMMddmmHH,
            final int Show_Visible_Items,
            final showTimeChoose linster,
            boolean useNewCalendarView) {
        // A null context returns before any static state is touched; later failures are printed
        // and reported.
        try {
            if (context == null) {
                return;
            }
            // The arguments are copied into the shared static state first; every listener below
            // reads them back through the getters.
            setIsLunarSupport(isLunarSupport);
            setIsAllDaySupport(isAllDaySupport);
            setIsSchTimeSelectSupport(is_SchTimeSelect_Support);
            setViewTag(init_StartOREndTime);
            setIsStartTimeOpen(init_isStartTimeOpen);
            setIsEndTimeOpen(init_isEndTimeOpen);
            setIsLunar(isCurrentLunar);

            // Both ends are parsed with the pattern yyyy-MM-dd HH:mm; when DateUtil.StringToDate
            // returns null the current time is used instead.
            Calendar startTempCalendar = DateUtil.StringToDate(init_startTime_yyyyMMddmmHH, "yyyy-MM-dd HH:mm");
            if (startTempCalendar == null) {
                startTempCalendar = Calendar.getInstance();
            }
            startTime_year_init = startTempCalendar.get(Calendar.YEAR);
            // Calendar.MONTH is 0-based, so 1 is added to store months as 1 to 12.
            startTime_month_init = startTempCalendar.get(Calendar.MONTH) + 1;
            startTime_day_init = startTempCalendar.get(Calendar.DATE);
            startTime_hour_init = startTempCalendar.get(Calendar.HOUR_OF_DAY);
            startTime_min_init = startTempCalendar.get(Calendar.MINUTE);
            // The weekday label is derived from the formatted date, not from Calendar.DAY_OF_WEEK.
            startTime_week_init = CalendarUtils.getWeekdayName(DateUtil.formatToYYMMDD(startTempCalendar));

            Calendar endTempCalendar = DateUtil.StringToDate(init_endTime_yyyyMMddmmHH, "yyyy-MM-dd HH:mm");
            if (endTempCalendar == null) {
                endTempCalendar = Calendar.getInstance();
            }
            endTime_year_init = endTempCalendar.get(Calendar.YEAR);
            endTime_month_init = endTempCalendar.get(Calendar.MONTH) + 1;
            endTime_day_init = endTempCalendar.get(Calendar.DATE);
            endTime_hour_init = endTempCalendar.get(Calendar.HOUR_OF_DAY);
            endTime_min_init = endTempCalendar.get(Calendar.MINUTE);
            endTime_week_init = CalendarUtils.getWeekdayName(DateUtil.formatToYYMMDD(endTempCalendar));

            // share_dialog_style is shared with the share sheets; the window is later sized to the
            // full width at the bottom.
            final Dialog dialog = new Dialog(context, R.style.share_dialog_style);
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.showtimechoosedialog, null);


            LinearLayout melvalor_sch_time_timper_layout = (LinearLayout) view.findViewById(R.id.melvalor_sch_time_timper_layout);
            View melvalor_sch_time_timper_layout_sch_time_select_top_view = view
                    .findViewById(R.id.melvalor_sch_time_timper_layout_sch_time_select_top_view);
            View melvalor_sch_time_timper_layout_starttime_LinearLayout = view
                    .findViewById(R.id.melvalor_sch_time_timper_layout_starttime_LinearLayout);
            ImageView melvalor_sch_time_timper_layout_starttime_imageview = (ImageView) view
                    .findViewById(R.id.melvalor_sch_time_timper_layout_starttime_imageview);
            TextView melvalor_sch_time_timper_layout_starttime_ymd_textview = (TextView) view
                    .findViewById(R.id.melvalor_sch_time_timper_layout_starttime_ymd_textview);
            TextView melvalor_sch_time_timper_layout_starttime_hm_textview = (TextView) view
                    .findViewById(R.id.melvalor_sch_time_timper_layout_starttime_hm_textview);
            View melvalor_sch_time_timper_layout_starttime_bottom_line = view
                    .findViewById(R.id.melvalor_sch_time_timper_layout_starttime_bottom_line);
            View melvalor_sch_time_timper_layout_endtime_LinearLayout = view.findViewById(R.id.melvalor_sch_time_timper_layout_endtime_LinearLayout);
            ImageView melvalor_sch_time_timper_layout_endtime_imageview = (ImageView) view.findViewById(R.id.melvalor_sch_time_timper_layout_endtime_imageview);
            TextView melvalor_sch_time_timper_layout_endtime_ymd_textview = (TextView) view
                    .findViewById(R.id.melvalor_sch_time_timper_layout_endtime_ymd_textview);
            TextView melvalor_sch_time_timper_layout_endtime_hm_textview = (TextView) view
                    .findViewById(R.id.melvalor_sch_time_timper_layout_endtime_hm_textview);
            final View melvalor_sch_time_timper_layout_endtime_bottom_line = view
                    .findViewById(R.id.melvalor_sch_time_timper_layout_endtime_bottom_line);
            ImageView melvalor_sch_time_timper_layout_allday_imageview = (ImageView) view
                    .findViewById(R.id.melvalor_sch_time_timper_layout_allday_imageview);
            View melvalor_sch_time_timper_layout_extend_LinearLayout = view
                    .findViewById(R.id.melvalor_sch_time_timper_layout_extend_LinearLayout);
            TextView melvalor_sch_time_timper_layout_extend_label_TextView = (TextView) view
                    .findViewById(R.id.melvalor_sch_time_timper_layout_extend_label_TextView);
            final TextView melvalor_sch_time_timper_layout_extend_label_1_TextView = (TextView) view
                    .findViewById(R.id.melvalor_sch_time_timper_layout_extend_label_1_TextView);
            final TextView melvalor_sch_time_timper_layout_extend_label_2_TextView = (TextView) view
                    .findViewById(R.id.melvalor_sch_time_timper_layout_extend_label_2_TextView);
            final TextView melvalor_sch_time_timper_layout_extend_label_3_TextView = (TextView) view
                    .findViewById(R.id.melvalor_sch_time_timper_layout_extend_label_3_TextView);
            final TextView melvalor_sch_time_timper_layout_extend_label_4_TextView = (TextView) view
                    .findViewById(R.id.melvalor_sch_time_timper_layout_extend_label_4_TextView);
            View melvalor_sch_time_timper_layout_lunar_RelativeLayout = view.findViewById(R.id.melvalor_sch_time_timper_layout_lunar_RelativeLayout);
            final ImageView melvalor_sch_time_timper_layout_lunar_ImageView = (ImageView) view.findViewById(R.id.melvalor_sch_time_timper_layout_lunar_ImageView);
            View melvalor_sch_time_timper_layout_lunar_ReturnNowTextView = view.findViewById(R.id.melvalor_sch_time_timper_layout_lunar_returnNowTextView);
            final View melvalor_sch_time_timper_layout_bottom_cancel = view.findViewById(R.id.melvalor_sch_time_timper_layout_bottom_cancel);
            final View melvalor_sch_time_timper_layout_bottom_save = view.findViewById(R.id.melvalor_sch_time_timper_layout_bottom_save);

            // The initial look of the header comes from the static flags set above; the listeners
            // redraw the same views later.
            if (isLunar) {
                melvalor_sch_time_timper_layout_lunar_ImageView.setImageResource(R.drawable.melvalor_sch_time_nongli);
            } else {
                melvalor_sch_time_timper_layout_lunar_ImageView.setImageResource(R.drawable.melvalor_sch_time_gongli);
            }
            // The start/end header is visible only in range mode; in single-picker mode the start
            // and end rows below are still filled in but not shown.
            if (isSchTimeSelectSupport) {
                melvalor_sch_time_timper_layout_sch_time_select_top_view.setVisibility(View.VISIBLE);
            } else {
                melvalor_sch_time_timper_layout_sch_time_select_top_view.setVisibility(View.GONE);
            }
            if (isLunarSupport) {
                melvalor_sch_time_timper_layout_lunar_RelativeLayout.setVisibility(View.VISIBLE);
            } else {
                melvalor_sch_time_timper_layout_lunar_RelativeLayout.setVisibility(View.GONE);
            }

            if (isSchTimeSelectSupport) {
                if (isStartTimeOpen) {
                    melvalor_sch_time_timper_layout_starttime_imageview.setImageResource(R.drawable.melvalor_sch_new_select);

                    // All-day shows the year alone on the first line and month/day with the
                    // weekday on the second; timed mode shows the full date and then the weekday
                    // with HH:mm. Example for a timed start at 9:05: the second line reads
                    // "<weekday> 09:05".
                    if (isAllDaySupport) {
                        melvalor_sch_time_timper_layout_starttime_ymd_textview.setText(String.valueOf(startTime_year_init));
                        melvalor_sch_time_timper_layout_starttime_hm_textview.setText(String.format("%02d/%02d %s", startTime_month_init, startTime_day_init, startTime_week_init));
                    } else {
                        melvalor_sch_time_timper_layout_starttime_ymd_textview.setText(DateUtil.formatToYYMMDD(startTime_year_init, startTime_month_init, startTime_day_init, "/"));
                        melvalor_sch_time_timper_layout_starttime_hm_textview.setText(String
                                .format("%s %02d:%02d", startTime_week_init, startTime_hour_init, startTime_min_init));
                    }
                    melvalor_sch_time_timper_layout_starttime_ymd_textview.setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));
                    melvalor_sch_time_timper_layout_starttime_hm_textview.setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));

                } else {
                    melvalor_sch_time_timper_layout_starttime_imageview.setImageResource(R.drawable.melvalor_sch_new_unselect);
                    melvalor_sch_time_timper_layout_starttime_ymd_textview.setText(context.getString(R.string.new_sch_date_nu));
                    melvalor_sch_time_timper_layout_starttime_hm_textview.setText(context.getString(R.string.new_sch_time_nu));
                    melvalor_sch_time_timper_layout_starttime_ymd_textview.setTextColor(ContextCompat.getColor(context, R.color.color_dcdcdc));
                    melvalor_sch_time_timper_layout_starttime_hm_textview.setTextColor(ContextCompat.getColor(context, R.color.color_dcdcdc));
                }

                // The end row is drawn with the same two formats as the start row, or with grey
                // placeholders when the end is unset.
                if (isEndTimeOpen) {
                    melvalor_sch_time_timper_layout_endtime_imageview.setImageResource(R.drawable.melvalor_sch_new_select);

                    if (isAllDaySupport) {
                        melvalor_sch_time_timper_layout_endtime_ymd_textview.setText(String.valueOf(endTime_year_init));
                        melvalor_sch_time_timper_layout_endtime_hm_textview.setText(String.format("%02d/%02d %s", endTime_month_init, endTime_day_init, endTime_week_init));
                    } else {
                        melvalor_sch_time_timper_layout_endtime_ymd_textview.setText(DateUtil.formatToYYMMDD(endTime_year_init, endTime_month_init, endTime_day_init, "/"));
                        melvalor_sch_time_timper_layout_endtime_hm_textview.setText(String
                                .format("%s %02d:%02d", endTime_week_init, endTime_hour_init, endTime_min_init));
                    }
                    melvalor_sch_time_timper_layout_endtime_ymd_textview.setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));
                    melvalor_sch_time_timper_layout_endtime_hm_textview.setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));
                } else {
                    melvalor_sch_time_timper_layout_endtime_imageview.setImageResource(R.drawable.melvalor_sch_new_unselect);
                    melvalor_sch_time_timper_layout_endtime_ymd_textview.setText(context.getString(R.string.new_sch_date_nu));
                    melvalor_sch_time_timper_layout_endtime_hm_textview.setText(context.getString(R.string.new_sch_time_nu));
                    melvalor_sch_time_timper_layout_endtime_ymd_textview.setTextColor(ContextCompat.getColor(context, R.color.color_dcdcdc));
                    melvalor_sch_time_timper_layout_endtime_hm_textview.setTextColor(ContextCompat.getColor(context, R.color.color_dcdcdc));
                }

                // The all-day checkbox image mirrors isAllDaySupport; its listener flips it later.
                if (isAllDaySupport) {
                    melvalor_sch_time_timper_layout_allday_imageview.setImageResource(R.drawable.melvalor_sch_new_select);
                } else {
                    melvalor_sch_time_timper_layout_allday_imageview.setImageResource(R.drawable.melvalor_sch_new_unselect);
                }
                // viewTag 1 underlines the start row and hides the quick-end chips; otherwise the
                // end row is underlined and the chips show, labelled as durations when a start is
                // set and as deadlines when it is not, in days for all-day and in minutes or hours
                // for timed.
                if (viewTag == 1) {
                    melvalor_sch_time_timper_layout_starttime_bottom_line.setVisibility(View.VISIBLE);
                    melvalor_sch_time_timper_layout_endtime_bottom_line.setVisibility(View.GONE);
                    melvalor_sch_time_timper_layout_extend_LinearLayout.setVisibility(View.GONE);
                } else {
                    melvalor_sch_time_timper_layout_starttime_bottom_line.setVisibility(View.INVISIBLE);
                    melvalor_sch_time_timper_layout_endtime_bottom_line.setVisibility(View.VISIBLE);
                    melvalor_sch_time_timper_layout_extend_LinearLayout.setVisibility(View.VISIBLE);
                    if (isStartTimeOpen) {
                        if (isAllDaySupport) {
                            melvalor_sch_time_timper_layout_extend_label_TextView.setText("持续时长");
                            melvalor_sch_time_timper_layout_extend_label_1_TextView.setText("1天");
                            melvalor_sch_time_timper_layout_extend_label_2_TextView.setText("2天");
                            melvalor_sch_time_timper_layout_extend_label_3_TextView.setText("3天");
                            melvalor_sch_time_timper_layout_extend_label_4_TextView.setText("1周");
                        } else {
                            melvalor_sch_time_timper_layout_extend_label_TextView.setText("持续时长");
                            melvalor_sch_time_timper_layout_extend_label_1_TextView.setText("30分钟");
                            melvalor_sch_time_timper_layout_extend_label_2_TextView.setText("1小时");
                            melvalor_sch_time_timper_layout_extend_label_3_TextView.setText("2小时");
                            melvalor_sch_time_timper_layout_extend_label_4_TextView.setText("4小时");
                        }
                    } else {
                        if (isAllDaySupport) {
                            melvalor_sch_time_timper_layout_extend_label_TextView.setText("截止时间");
                            melvalor_sch_time_timper_layout_extend_label_1_TextView.setText("今天");
                            melvalor_sch_time_timper_layout_extend_label_2_TextView.setText("明天");
                            melvalor_sch_time_timper_layout_extend_label_3_TextView.setText("后天");
                            melvalor_sch_time_timper_layout_extend_label_4_TextView.setText("1周后");
                        } else {
                            melvalor_sch_time_timper_layout_extend_label_TextView.setText("截止时间");
                            melvalor_sch_time_timper_layout_extend_label_1_TextView.setText("30分钟后");
                            melvalor_sch_time_timper_layout_extend_label_2_TextView.setText("1小时后");
                            melvalor_sch_time_timper_layout_extend_label_3_TextView.setText("2小时后");
                            melvalor_sch_time_timper_layout_extend_label_4_TextView.setText("4小时后");
                        }
                    }
                }
            }

            // Only one of wheelMainDate and calendarView is created, depending on
            // useNewCalendarView; the other stays null.
            View wheelMainDateView;
            WheelMain wheelMainDate = null;
            GregorianLunarCalendarView calendarView = null;

            final WheelView day;
            final WheelView hour;
            final WheelView hour_min;
            final WheelView min;

            // Wheel mode builds a WheelMain over the timepicker layout; calendar-view mode instead
            // embeds a 200 dp high GregorianLunarCalendarView and leaves the four wheel references
            // null.
            if (!useNewCalendarView) {
                wheelMainDateView = inflater.inflate(R.layout.timepicker_new, null);
                wheelMainDate = new WheelMain(wheelMainDateView, true, true, isLunar);
                WheelView year = (WheelView) wheelMainDateView.findViewById(R.id.year);
                WheelView month = (WheelView) wheelMainDateView.findViewById(R.id.month);
                day = (WheelView) wheelMainDateView.findViewById(R.id.day);
                hour = (WheelView) wheelMainDateView.findViewById(R.id.hour);
                min = (WheelView) wheelMainDateView.findViewById(R.id.min);
                WheelView week = (WheelView) wheelMainDateView.findViewById(R.id.week);
                hour_min = (WheelView) wheelMainDateView.findViewById(R.id.hour_min_middle);

                // Every wheel shows the same number of rows, five from the short overloads.
                year.setVisibleItems(Show_Visible_Items);
                month.setVisibleItems(Show_Visible_Items);
                day.setVisibleItems(Show_Visible_Items);
                hour.setVisibleItems(Show_Visible_Items);
                min.setVisibleItems(Show_Visible_Items);
                week.setVisibleItems(Show_Visible_Items);
                hour_min.setVisibleItems(Show_Visible_Items);

                week.setOnlyTag(true);
                hour_min.setOnlyTag(true);

                year.setVisibility(View.VISIBLE);
                month.setVisibility(View.VISIBLE);
                day.setVisibility(View.VISIBLE);
                week.setVisibility(View.VISIBLE);

                if (isAllDaySupport) {
                    hour_min.setVisibility(View.GONE);
                    hour.setVisibility(View.GONE);
                    min.setVisibility(View.GONE);
                } else {
                    hour_min.setVisibility(View.VISIBLE);
                    hour.setVisibility(View.VISIBLE);
                    min.setVisibility(View.VISIBLE);
                }
                // WheelMain gets the screen height through a public field before it is
                // initialised.
                int screenHeight = ScreenUtil.getScreenInfo(context).getHeight();
                wheelMainDate.screenheight = screenHeight;

                // The wheel opens on whichever end viewTag selects, with the month converted to
                // 0-based.
                if (viewTag == 1) {
                    wheelMainDate.initDateTimePicker(startTime_year_init, startTime_month_init - 1, startTime_day_init, startTime_hour_init, startTime_min_init);
                } else {
                    wheelMainDate.initDateTimePicker(endTime_year_init, endTime_month_init - 1, endTime_day_init, endTime_hour_init, endTime_min_init);
                }


                // Set again after initDateTimePicker, so whatever that call does to the hour and
                // minute wheels, the all-day flag decides their visibility.
                if (isAllDaySupport) {
                    hour_min.setVisibility(View.GONE);
                    hour.setVisibility(View.GONE);
                    min.setVisibility(View.GONE);
                } else {
                    hour_min.setVisibility(View.VISIBLE);
                    hour.setVisibility(View.VISIBLE);
                    min.setVisibility(View.VISIBLE);
                }
                melvalor_sch_time_timper_layout.addView(wheelMainDateView);
            } else {
                // The calendar view gets a fixed 200 dp height, for example 600 px at density 3.
                wheelMainDateView = inflater.inflate(R.layout.gregorian_lunar_calendar_view, null);
                calendarView = (GregorianLunarCalendarView) wheelMainDateView.findViewById(R.id.calendar_view);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(200.0F));
                wheelMainDateView.setLayoutParams(layoutParams);
                melvalor_sch_time_timper_layout.addView(wheelMainDateView);
                // The calendar view starts at the start date; the second argument is true for
                // gregorian mode, the opposite of isLunar.
                calendarView.init(new ChineseCalendar(startTime_year_init, startTime_month_init - 1, startTime_day_init), !isLunar);
                hour = null;
                min = null;
                hour_min = null;
                day = null;
            }

            // Final copies for capture by the anonymous listeners; several of them name the same
            // view.
            final View finalMelvalor_sch_time_timper_layout_extend_LinearLayout = melvalor_sch_time_timper_layout_extend_LinearLayout;
            final WheelMain finalmWheelMainDate = wheelMainDate;
            final GregorianLunarCalendarView finalCalendarView = calendarView;
            final WheelMain finalWheelMainDate2 = wheelMainDate;
            final View finalMelvalor_sch_time_timper_layout_extend_LinearLayout2 = melvalor_sch_time_timper_layout_extend_LinearLayout;
            final TextView finalMelvalor_sch_time_timper_layout_extend_label_TextView = melvalor_sch_time_timper_layout_extend_label_TextView;
            final TextView finalMelvalor_sch_time_timper_layout_extend_label_3_TextView = melvalor_sch_time_timper_layout_extend_label_3_TextView;
            final TextView finalMelvalor_sch_time_timper_layout_extend_label_4_TextView = melvalor_sch_time_timper_layout_extend_label_4_TextView;
            final TextView finalMelvalor_sch_time_timper_layout_extend_label_2_TextView = melvalor_sch_time_timper_layout_extend_label_2_TextView;
            final TextView finalMelvalor_sch_time_timper_layout_extend_label_3_TextView1 = melvalor_sch_time_timper_layout_extend_label_3_TextView;
            final TextView finalMelvalor_sch_time_timper_layout_extend_label_4_TextView1 = melvalor_sch_time_timper_layout_extend_label_4_TextView;
            final TextView finalMelvalor_sch_time_timper_layout_extend_label_1_TextView = melvalor_sch_time_timper_layout_extend_label_1_TextView;

            // Tapping the start row makes the start the edited end. If the start was unset it is
            // seeded: one hour before the end when the end is set, otherwise now. Example: end
            // 00:15 gives start 23:15 on the previous day. In all-day mode only the date is seeded
            // and the old hour and minute stay. The wheel then moves to the start and the
            // quick-end chips are hidden. A tap while the start is already being edited does
            // nothing.
            melvalor_sch_time_timper_layout_starttime_LinearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getViewTag() == 1) {
                        return;
                    }

                    if (!getIsStartTimeOpen()) {
                        if (getIsEndTimeOpen()) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.YEAR, getEndTimeYearInit());
                            calendar.set(Calendar.MONTH, getEndTimeMonthInit() - 1);
                            calendar.set(Calendar.DAY_OF_MONTH, getEndTimeDayInit());
                            calendar.set(Calendar.HOUR_OF_DAY, getEndTimeHourInit());
                            calendar.set(Calendar.MINUTE, getEndTimeMinInit());
                            // Subtracting through Calendar rolls the date back across midnight,
                            // month or year boundaries.
                            calendar.add(Calendar.HOUR_OF_DAY, -1);
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH) + 1;
                            int day = calendar.get(Calendar.DATE);
                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            int min = calendar.get(Calendar.MINUTE);
                            if (getIsAllDaySupport()) {
                                setStartTimeYearInit(year);
                                setStartTimeMonthInit(month);
                                setStartTimeDayInit(day);
                            } else {
                                setStartTimeYearInit(year);
                                setStartTimeMonthInit(month);
                                setStartTimeDayInit(day);
                                setStartTimeHourInit(hour);
                                setStartTimeMinInit(min);
                            }
                            setStartTimeWeekInit(CalendarUtils.getWeekdayName(DateUtil.formatToYYMMDD(calendar)));

                        } else {
                            Calendar calendar = Calendar.getInstance();
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH) + 1;
                            int day = calendar.get(Calendar.DATE);
                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            int min = calendar.get(Calendar.MINUTE);

                            if (getIsAllDaySupport()) {
                                setStartTimeYearInit(year);
                                setStartTimeMonthInit(month);
                                setStartTimeDayInit(day);
                            } else {
                                setStartTimeYearInit(year);
                                setStartTimeMonthInit(month);
                                setStartTimeDayInit(day);
                                setStartTimeHourInit(hour);
                                setStartTimeMinInit(min);
                            }
                            setStartTimeWeekInit(CalendarUtils.getWeekdayName(DateUtil.formatToYYMMDD(calendar)));
                        }
                    }

                    // The state changes come before the redraw, so the text below reads the newly
                    // seeded values.
                    setViewTag(1);
                    setIsStartTimeOpen(true);
                    melvalor_sch_time_timper_layout_starttime_imageview.setImageResource(R.drawable.melvalor_sch_new_select);
                    melvalor_sch_time_timper_layout_starttime_bottom_line.setVisibility(View.VISIBLE);
                    melvalor_sch_time_timper_layout_endtime_bottom_line.setVisibility(View.GONE);

                    // The row is redrawn in the format of the current all-day state.
                    if (getIsAllDaySupport()) {
                        melvalor_sch_time_timper_layout_starttime_ymd_textview.setText(String.valueOf(getStartTimeYearInit()));
                        melvalor_sch_time_timper_layout_starttime_hm_textview.setText(String.format("%02d/%02d %s", getStartTimeMonthInit(), getStartTimeDayInit(), getStartTimeWeekInit()));
                    } else {
                        melvalor_sch_time_timper_layout_starttime_ymd_textview.setText(DateUtil
                                .formatToYYMMDD(getStartTimeYearInit(), getStartTimeMonthInit(), getStartTimeDayInit(), "/"));
                        melvalor_sch_time_timper_layout_starttime_hm_textview.setText(String
                                .format("%s %02d:%02d", getStartTimeWeekInit(), getStartTimeHourInit(), getStartTimeMinInit()));

                    }

                    melvalor_sch_time_timper_layout_starttime_ymd_textview.setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));
                    melvalor_sch_time_timper_layout_starttime_hm_textview.setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));
                    // Initialising the wheel moves it to the start value; the hour and minute
                    // wheels are then shown or hidden by the all-day flag.
                    finalmWheelMainDate.initDateTimePicker(getStartTimeYearInit(), getStartTimeMonthInit() - 1, getStartTimeDayInit(), getStartTimeHourInit(), getStartTimeMinInit());
                    if (getIsAllDaySupport()) {
                        hour.setVisibility(View.GONE);
                        hour_min.setVisibility(View.GONE);
                        min.setVisibility(View.GONE);
                    } else {
                        hour.setVisibility(View.VISIBLE);
                        hour_min.setVisibility(View.VISIBLE);
                        min.setVisibility(View.VISIBLE);
                    }
                    finalMelvalor_sch_time_timper_layout_extend_LinearLayout.setVisibility(View.GONE);
                }
            });
            // The start checkbox toggles the start on or off even while the start is being edited.
            // When the start was off it is seeded the same way as from the row. Turning it off
            // greys the row with placeholder text; turning it back on seeds it again.
            melvalor_sch_time_timper_layout_starttime_imageview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!getIsStartTimeOpen()) {
                        if (getIsEndTimeOpen()) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.YEAR, getEndTimeYearInit());
                            calendar.set(Calendar.MONTH, getEndTimeMonthInit() - 1);
                            calendar.set(Calendar.DAY_OF_MONTH, getEndTimeDayInit());
                            calendar.set(Calendar.HOUR_OF_DAY, getEndTimeHourInit());
                            calendar.set(Calendar.MINUTE, getEndTimeMinInit());
                            calendar.add(Calendar.HOUR_OF_DAY, -1);

                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH) + 1;
                            int day = calendar.get(Calendar.DATE);
                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            int min = calendar.get(Calendar.MINUTE);
                            if (getIsAllDaySupport()) {
                                setStartTimeYearInit(year);
                                setStartTimeMonthInit(month);
                                setStartTimeDayInit(day);
                            } else {
                                setStartTimeYearInit(year);
                                setStartTimeMonthInit(month);
                                setStartTimeDayInit(day);
                                setStartTimeHourInit(hour);
                                setStartTimeMinInit(min);
                            }
                            setStartTimeWeekInit(CalendarUtils.getWeekdayName(DateUtil.formatToYYMMDD(calendar)));

                        } else {
                            Calendar calendar = Calendar.getInstance();
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH) + 1;
                            int day = calendar.get(Calendar.DATE);
                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            int min = calendar.get(Calendar.MINUTE);

                            if (getIsAllDaySupport()) {
                                setStartTimeYearInit(year);
                                setStartTimeMonthInit(month);
                                setStartTimeDayInit(day);
                            } else {
                                setStartTimeYearInit(year);
                                setStartTimeMonthInit(month);
                                setStartTimeDayInit(day);
                                setStartTimeHourInit(hour);
                                setStartTimeMinInit(min);
                            }
                            setStartTimeWeekInit(CalendarUtils.getWeekdayName(DateUtil.formatToYYMMDD(calendar)));
                        }
                    }

                    setViewTag(1);
                    // Seeding above ran only when the start was off, so after this flip a newly
                    // opened start holds the seeded values.
                    setIsStartTimeOpen(!getIsStartTimeOpen());

                    if (getIsStartTimeOpen()) {
                        melvalor_sch_time_timper_layout_starttime_imageview.setImageResource(R.drawable.melvalor_sch_new_select);
                        melvalor_sch_time_timper_layout_starttime_bottom_line.setVisibility(View.VISIBLE);
                        melvalor_sch_time_timper_layout_endtime_bottom_line.setVisibility(View.GONE);

                        if (getIsAllDaySupport()) {
                            melvalor_sch_time_timper_layout_starttime_ymd_textview.setText(String.valueOf(getStartTimeYearInit()));
                            melvalor_sch_time_timper_layout_starttime_hm_textview.setText(String
                                    .format("%02d/%02d %s", getStartTimeMonthInit(), getStartTimeDayInit(), getStartTimeWeekInit()));
                        } else {
                            melvalor_sch_time_timper_layout_starttime_ymd_textview.setText(DateUtil
                                    .formatToYYMMDD(getStartTimeYearInit(), getStartTimeMonthInit(), getStartTimeDayInit(), "/"));
                            melvalor_sch_time_timper_layout_starttime_hm_textview.setText(String
                                    .format("%s %02d:%02d", getStartTimeWeekInit(), getStartTimeHourInit(), getStartTimeMinInit()));

                        }

                        melvalor_sch_time_timper_layout_starttime_ymd_textview.setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));
                        melvalor_sch_time_timper_layout_starttime_hm_textview.setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));
                        finalmWheelMainDate.initDateTimePicker(getStartTimeYearInit(), getStartTimeMonthInit() - 1, getStartTimeDayInit(), getStartTimeHourInit(), getStartTimeMinInit());
                        if (getIsAllDaySupport()) {
                            hour.setVisibility(View.GONE);
                            hour_min.setVisibility(View.GONE);
                            min.setVisibility(View.GONE);
                        } else {
                            hour.setVisibility(View.VISIBLE);
                            hour_min.setVisibility(View.VISIBLE);
                            min.setVisibility(View.VISIBLE);
                        }
                    } else {
                        melvalor_sch_time_timper_layout_starttime_imageview.setImageResource(R.drawable.melvalor_sch_new_unselect);
                        melvalor_sch_time_timper_layout_starttime_bottom_line.setVisibility(View.VISIBLE);
                        melvalor_sch_time_timper_layout_endtime_bottom_line.setVisibility(View.GONE);
                        melvalor_sch_time_timper_layout_starttime_ymd_textview.setText(context.getString(R.string.new_sch_date_nu));
                        melvalor_sch_time_timper_layout_starttime_hm_textview.setText(context.getString(R.string.new_sch_time_nu));
                        melvalor_sch_time_timper_layout_starttime_ymd_textview.setTextColor(ContextCompat.getColor(context, R.color.color_dcdcdc));
                        melvalor_sch_time_timper_layout_starttime_hm_textview.setTextColor(ContextCompat.getColor(context, R.color.color_dcdcdc));
                    }
                    finalMelvalor_sch_time_timper_layout_extend_LinearLayout.setVisibility(View.GONE);
                }
            });
            // End-row counterpart of the start row: an unset end is seeded one hour after the
            // start, or now. Example: start 23:30 gives end 00:30 the next day. The quick-end
            // chips are shown and labelled for the current start and all-day state. A tap while
            // the end is already being edited does nothing.
            melvalor_sch_time_timper_layout_endtime_LinearLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getViewTag() == 2) {
                        return;
                    }

                    // Seeding happens only for an unset end; an end that is already set keeps its
                    // values when its row is tapped.
                    if (!getIsEndTimeOpen()) {
                        if (getIsStartTimeOpen()) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.YEAR, getStartTimeYearInit());
                            calendar.set(Calendar.MONTH, getStartTimeMonthInit() - 1);
                            calendar.set(Calendar.DAY_OF_MONTH, getStartTimeDayInit());
                            calendar.set(Calendar.HOUR_OF_DAY, getStartTimeHourInit());
                            calendar.set(Calendar.MINUTE, getStartTimeMinInit());
                            calendar.add(Calendar.HOUR_OF_DAY, 1);
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH) + 1;
                            int day = calendar.get(Calendar.DATE);
                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            int min = calendar.get(Calendar.MINUTE);
                            if (getIsAllDaySupport()) {
                                setEndTimeYearInit(year);
                                setEndTimeMonthInit(month);
                                setEndTimeDayInit(day);
                            } else {
                                setEndTimeYearInit(year);
                                setEndTimeMonthInit(month);
                                setEndTimeDayInit(day);
                                setEndTimeHourInit(hour);
                                setEndTimeMinInit(min);
                            }
                            setEndTimeWeekInit(CalendarUtils.getWeekdayName(DateUtil.formatToYYMMDD(calendar)));
                        } else {
                            Calendar calendar = Calendar.getInstance();
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH) + 1;
                            int day = calendar.get(Calendar.DATE);
                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            int min = calendar.get(Calendar.MINUTE);
                            if (getIsAllDaySupport()) {
                                setEndTimeYearInit(year);
                                setEndTimeMonthInit(month);
                                setEndTimeDayInit(day);
                            } else {
                                setEndTimeYearInit(year);
                                setEndTimeMonthInit(month);
                                setEndTimeDayInit(day);
                                setEndTimeHourInit(hour);
                                setEndTimeMinInit(min);
                            }
                            setEndTimeWeekInit(CalendarUtils.getWeekdayName(DateUtil.formatToYYMMDD(calendar)));
                        }
                    }

                    // The end becomes the edited end and is marked set before the row is redrawn
                    // from the stored values.
                    setViewTag(2);
                    setIsEndTimeOpen(true);
                    melvalor_sch_time_timper_layout_endtime_imageview.setImageResource(R.drawable.melvalor_sch_new_select);
                    melvalor_sch_time_timper_layout_endtime_bottom_line.setVisibility(View.VISIBLE);
                    melvalor_sch_time_timper_layout_starttime_bottom_line.setVisibility(View.INVISIBLE);

                    if (getIsAllDaySupport()) {
                        melvalor_sch_time_timper_layout_endtime_ymd_textview.setText(String.valueOf(getEndTimeYearInit()));
                        melvalor_sch_time_timper_layout_endtime_hm_textview.setText(String
                                .format("%02d/%02d %s", getEndTimeMonthInit(), getEndTimeDayInit(), getEndTimeWeekInit()));
                    } else {
                        melvalor_sch_time_timper_layout_endtime_ymd_textview.setText(DateUtil.formatToYYMMDD(getEndTimeYearInit(), getEndTimeMonthInit(), getEndTimeDayInit(), "/"));
                        melvalor_sch_time_timper_layout_endtime_hm_textview.setText(String
                                .format("%s %02d:%02d", getEndTimeWeekInit(), getEndTimeHourInit(), getEndTimeMinInit()));

                    }

                    melvalor_sch_time_timper_layout_endtime_ymd_textview.setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));
                    melvalor_sch_time_timper_layout_endtime_hm_textview.setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));
                    finalmWheelMainDate.initDateTimePicker(getEndTimeYearInit(), getEndTimeMonthInit() - 1, getEndTimeDayInit(), getEndTimeHourInit(), getEndTimeMinInit());
                    if (getIsAllDaySupport()) {
                        hour.setVisibility(View.GONE);
                        hour_min.setVisibility(View.GONE);
                        min.setVisibility(View.GONE);
                    } else {
                        hour.setVisibility(View.VISIBLE);
                        hour_min.setVisibility(View.VISIBLE);
                        min.setVisibility(View.VISIBLE);
                    }
                    // Chips are shown only while the end is edited; their labels depend on whether
                    // a start exists.
                    finalMelvalor_sch_time_timper_layout_extend_LinearLayout2.setVisibility(View.VISIBLE);
                    if (getIsStartTimeOpen()) {
                        if (getIsAllDaySupport()) {
                            finalMelvalor_sch_time_timper_layout_extend_label_TextView.setText("持续时长");
                            finalMelvalor_sch_time_timper_layout_extend_label_1_TextView.setText("1天");
                            finalMelvalor_sch_time_timper_layout_extend_label_2_TextView.setText("2天");
                            finalMelvalor_sch_time_timper_layout_extend_label_3_TextView1.setText("3天");
                            finalMelvalor_sch_time_timper_layout_extend_label_4_TextView1.setText("1周");
                        } else {
                            finalMelvalor_sch_time_timper_layout_extend_label_TextView.setText("持续时长");
                            finalMelvalor_sch_time_timper_layout_extend_label_1_TextView.setText("30分钟");
                            finalMelvalor_sch_time_timper_layout_extend_label_2_TextView.setText("1小时");
                            finalMelvalor_sch_time_timper_layout_extend_label_3_TextView1.setText("2小时");
                            finalMelvalor_sch_time_timper_layout_extend_label_4_TextView1.setText("4小时");
                        }
                    } else {
                        if (getIsAllDaySupport()) {
                            finalMelvalor_sch_time_timper_layout_extend_label_TextView.setText("截止时间");
                            finalMelvalor_sch_time_timper_layout_extend_label_1_TextView.setText("今天");
                            finalMelvalor_sch_time_timper_layout_extend_label_2_TextView.setText("明天");
                            finalMelvalor_sch_time_timper_layout_extend_label_3_TextView1.setText("后天");
                            finalMelvalor_sch_time_timper_layout_extend_label_4_TextView1.setText("1周后");
                        } else {
                            finalMelvalor_sch_time_timper_layout_extend_label_TextView.setText("截止时间");
                            finalMelvalor_sch_time_timper_layout_extend_label_1_TextView.setText("30分钟后");
                            finalMelvalor_sch_time_timper_layout_extend_label_2_TextView.setText("1小时后");
                            finalMelvalor_sch_time_timper_layout_extend_label_3_TextView1.setText("2小时后");
                            finalMelvalor_sch_time_timper_layout_extend_label_4_TextView1.setText("4小时后");
                        }
                    }
                }
            });
            // End checkbox: toggles the end on or off, seeding it as the end row does when it was
            // off. The quick-end chips stay visible in both states.
            melvalor_sch_time_timper_layout_endtime_imageview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!getIsEndTimeOpen()) {
                        if (getIsStartTimeOpen()) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.YEAR, getStartTimeYearInit());
                            calendar.set(Calendar.MONTH, getStartTimeMonthInit() - 1);
                            calendar.set(Calendar.DAY_OF_MONTH, getStartTimeDayInit());
                            calendar.set(Calendar.HOUR_OF_DAY, getStartTimeHourInit());
                            calendar.set(Calendar.MINUTE, getStartTimeMinInit());

                            calendar.add(Calendar.HOUR_OF_DAY, 1);
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH) + 1;
                            int day = calendar.get(Calendar.DATE);
                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            int min = calendar.get(Calendar.MINUTE);
                            if (getIsAllDaySupport()) {
                                setEndTimeYearInit(year);
                                setEndTimeMonthInit(month);
                                setEndTimeDayInit(day);
                            } else {
                                setEndTimeYearInit(year);
                                setEndTimeMonthInit(month);
                                setEndTimeDayInit(day);
                                setEndTimeHourInit(hour);
                                setEndTimeMinInit(min);
                            }
                            setEndTimeWeekInit(CalendarUtils.getWeekdayName(DateUtil.formatToYYMMDD(calendar)));
                        } else {
                            Calendar calendar = Calendar.getInstance();
                            int year = calendar.get(Calendar.YEAR);
                            int month = calendar.get(Calendar.MONTH) + 1;
                            int day = calendar.get(Calendar.DATE);
                            int hour = calendar.get(Calendar.HOUR_OF_DAY);
                            int min = calendar.get(Calendar.MINUTE);
                            if (getIsAllDaySupport()) {
                                setEndTimeYearInit(year);
                                setEndTimeMonthInit(month);
                                setEndTimeDayInit(day);
                            } else {
                                setEndTimeYearInit(year);
                                setEndTimeMonthInit(month);
                                setEndTimeDayInit(day);
                                setEndTimeHourInit(hour);
                                setEndTimeMinInit(min);
                            }
                            setEndTimeWeekInit(CalendarUtils.getWeekdayName(DateUtil.formatToYYMMDD(calendar)));
                        }
                    }

                    setViewTag(2);
                    // viewTag is set to 2 before the flip, so the wheel and chips refer to the end
                    // even when it has just been switched off.
                    setIsEndTimeOpen(!getIsEndTimeOpen());
                    if (getIsEndTimeOpen()) {
                        melvalor_sch_time_timper_layout_endtime_imageview.setImageResource(R.drawable.melvalor_sch_new_select);
                        melvalor_sch_time_timper_layout_endtime_bottom_line.setVisibility(View.VISIBLE);
                        melvalor_sch_time_timper_layout_starttime_bottom_line.setVisibility(View.INVISIBLE);

                        if (getIsAllDaySupport()) {
                            melvalor_sch_time_timper_layout_endtime_ymd_textview.setText(String.valueOf(getEndTimeYearInit()));
                            melvalor_sch_time_timper_layout_endtime_hm_textview.setText(String
                                    .format("%02d/%02d %s", getEndTimeMonthInit(), getEndTimeDayInit(), getEndTimeWeekInit()));
                        } else {
                            melvalor_sch_time_timper_layout_endtime_ymd_textview.setText(DateUtil
                                    .formatToYYMMDD(getEndTimeYearInit(), getEndTimeMonthInit(), getEndTimeDayInit(), "/"));
                            melvalor_sch_time_timper_layout_endtime_hm_textview.setText(String
                                    .format("%s %02d:%02d", getEndTimeWeekInit(), getEndTimeHourInit(), getEndTimeMinInit()));

                        }

                        melvalor_sch_time_timper_layout_endtime_ymd_textview.setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));
                        melvalor_sch_time_timper_layout_endtime_hm_textview.setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));
                        finalWheelMainDate2.initDateTimePicker(getEndTimeYearInit(), getEndTimeMonthInit() - 1, getEndTimeDayInit(), getEndTimeHourInit(), getEndTimeMinInit());
                        if (getIsAllDaySupport()) {
                            hour.setVisibility(View.GONE);
                            hour_min.setVisibility(View.GONE);
                            min.setVisibility(View.GONE);
                        } else {
                            hour.setVisibility(View.VISIBLE);
                            hour_min.setVisibility(View.VISIBLE);
                            min.setVisibility(View.VISIBLE);
                        }
                    } else {
                        melvalor_sch_time_timper_layout_endtime_imageview.setImageResource(R.drawable.melvalor_sch_new_unselect);
                        melvalor_sch_time_timper_layout_endtime_bottom_line.setVisibility(View.VISIBLE);
                        melvalor_sch_time_timper_layout_starttime_bottom_line.setVisibility(View.INVISIBLE);
                        melvalor_sch_time_timper_layout_endtime_ymd_textview.setText(context.getString(R.string.new_sch_date_nu));
                        melvalor_sch_time_timper_layout_endtime_hm_textview.setText(context.getString(R.string.new_sch_time_nu));
                        melvalor_sch_time_timper_layout_endtime_ymd_textview.setTextColor(ContextCompat.getColor(context, R.color.color_dcdcdc));
                        melvalor_sch_time_timper_layout_endtime_hm_textview.setTextColor(ContextCompat.getColor(context, R.color.color_dcdcdc));
                    }
                    finalMelvalor_sch_time_timper_layout_extend_LinearLayout2.setVisibility(View.VISIBLE);
                    if (getIsStartTimeOpen()) {
                        if (getIsAllDaySupport()) {
                            finalMelvalor_sch_time_timper_layout_extend_label_TextView.setText("持续时长");
                            finalMelvalor_sch_time_timper_layout_extend_label_1_TextView.setText("1天");
                            finalMelvalor_sch_time_timper_layout_extend_label_2_TextView.setText("2天");
                            finalMelvalor_sch_time_timper_layout_extend_label_3_TextView.setText("3天");
                            finalMelvalor_sch_time_timper_layout_extend_label_4_TextView.setText("1周");
                        } else {
                            finalMelvalor_sch_time_timper_layout_extend_label_TextView.setText("持续时长");
                            finalMelvalor_sch_time_timper_layout_extend_label_1_TextView.setText("30分钟");
                            finalMelvalor_sch_time_timper_layout_extend_label_2_TextView.setText("1小时");
                            finalMelvalor_sch_time_timper_layout_extend_label_3_TextView.setText("2小时");
                            finalMelvalor_sch_time_timper_layout_extend_label_4_TextView.setText("4小时");
                        }
                    } else {
                        if (getIsAllDaySupport()) {
                            finalMelvalor_sch_time_timper_layout_extend_label_TextView.setText("截止时间");
                            finalMelvalor_sch_time_timper_layout_extend_label_1_TextView.setText("今天");
                            finalMelvalor_sch_time_timper_layout_extend_label_2_TextView.setText("明天");
                            finalMelvalor_sch_time_timper_layout_extend_label_3_TextView.setText("后天");
                            finalMelvalor_sch_time_timper_layout_extend_label_4_TextView.setText("1周后");
                        } else {
                            finalMelvalor_sch_time_timper_layout_extend_label_TextView.setText("截止时间");
                            finalMelvalor_sch_time_timper_layout_extend_label_1_TextView.setText("30分钟后");
                            finalMelvalor_sch_time_timper_layout_extend_label_2_TextView.setText("1小时后");
                            finalMelvalor_sch_time_timper_layout_extend_label_3_TextView.setText("2小时后");
                            finalMelvalor_sch_time_timper_layout_extend_label_4_TextView.setText("4小时后");
                        }
                    }
                }
            });
            // Toggles all-day: hides or shows the hour and minute wheels, redraws both rows in the
            // matching format, relabels the chips and clears any chip highlight. Stored hours and
            // minutes are kept, so switching back shows them again.
            melvalor_sch_time_timper_layout_allday_imageview.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped first so every redraw below uses the new state.
                    setIsAllDaySupport(!getIsAllDaySupport());
                    if (getIsAllDaySupport()) {
                        melvalor_sch_time_timper_layout_allday_imageview.setImageResource(R.drawable.melvalor_sch_new_select);
                        hour.setVisibility(View.GONE);
                        hour_min.setVisibility(View.GONE);
                        min.setVisibility(View.GONE);
                    } else {
                        melvalor_sch_time_timper_layout_allday_imageview.setImageResource(R.drawable.melvalor_sch_new_unselect);
                        hour.setVisibility(View.VISIBLE);
                        hour_min.setVisibility(View.VISIBLE);
                        min.setVisibility(View.VISIBLE);
                    }
                    // Only rows that are set are redrawn; unset rows keep their placeholders.
                    if (getIsStartTimeOpen()) {
                        if (getIsAllDaySupport()) {
                            melvalor_sch_time_timper_layout_starttime_ymd_textview.setText(String.valueOf(getStartTimeYearInit()));
                            melvalor_sch_time_timper_layout_starttime_hm_textview.setText(String
                                    .format("%02d/%02d %s", getStartTimeMonthInit(), getStartTimeDayInit(), getStartTimeWeekInit()));
                        } else {
                            melvalor_sch_time_timper_layout_starttime_ymd_textview.setText(DateUtil
                                    .formatToYYMMDD(getStartTimeYearInit(), getStartTimeMonthInit(), getStartTimeDayInit(), "/"));
                            melvalor_sch_time_timper_layout_starttime_hm_textview.setText(String
                                    .format("%s %02d:%02d", getStartTimeWeekInit(), getStartTimeHourInit(), getStartTimeMinInit()));

                        }

                        melvalor_sch_time_timper_layout_starttime_ymd_textview.setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));
                        melvalor_sch_time_timper_layout_starttime_hm_textview.setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));
                    }
                    if (getIsEndTimeOpen()) {
                        if (getIsAllDaySupport()) {
                            melvalor_sch_time_timper_layout_endtime_ymd_textview.setText(String.valueOf(getEndTimeYearInit()));
                            melvalor_sch_time_timper_layout_endtime_hm_textview.setText(String
                                    .format("%02d/%02d %s", getEndTimeMonthInit(), getEndTimeDayInit(), getEndTimeWeekInit()));
                        } else {
                            melvalor_sch_time_timper_layout_endtime_ymd_textview.setText(DateUtil
                                    .formatToYYMMDD(getEndTimeYearInit(), getEndTimeMonthInit(), getEndTimeDayInit(), "/"));
                            melvalor_sch_time_timper_layout_endtime_hm_textview.setText(String
                                    .format("%s %02d:%02d", getEndTimeWeekInit(), getEndTimeHourInit(), getEndTimeMinInit()));

                        }

                        melvalor_sch_time_timper_layout_endtime_ymd_textview.setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));
                        melvalor_sch_time_timper_layout_endtime_hm_textview.setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));
                    }
                    if (getIsStartTimeOpen()) {
                        if (getIsAllDaySupport()) {
                            finalMelvalor_sch_time_timper_layout_extend_label_TextView.setText("持续时长");
                            finalMelvalor_sch_time_timper_layout_extend_label_1_TextView.setText("1天");
                            finalMelvalor_sch_time_timper_layout_extend_label_2_TextView.setText("2天");
                            finalMelvalor_sch_time_timper_layout_extend_label_3_TextView.setText("3天");
                            finalMelvalor_sch_time_timper_layout_extend_label_4_TextView.setText("1周");
                        } else {
                            finalMelvalor_sch_time_timper_layout_extend_label_TextView.setText("持续时长");
                            finalMelvalor_sch_time_timper_layout_extend_label_1_TextView.setText("30分钟");
                            finalMelvalor_sch_time_timper_layout_extend_label_2_TextView.setText("1小时");
                            finalMelvalor_sch_time_timper_layout_extend_label_3_TextView.setText("2小时");
                            finalMelvalor_sch_time_timper_layout_extend_label_4_TextView.setText("4小时");
                        }
                    } else {
                        if (getIsAllDaySupport()) {
                            finalMelvalor_sch_time_timper_layout_extend_label_TextView.setText("截止时间");
                            finalMelvalor_sch_time_timper_layout_extend_label_1_TextView.setText("今天");
                            finalMelvalor_sch_time_timper_layout_extend_label_2_TextView.setText("明天");
                            finalMelvalor_sch_time_timper_layout_extend_label_3_TextView.setText("后天");
                            finalMelvalor_sch_time_timper_layout_extend_label_4_TextView.setText("1周后");
                        } else {
                            finalMelvalor_sch_time_timper_layout_extend_label_TextView.setText("截止时间");
                            finalMelvalor_sch_time_timper_layout_extend_label_1_TextView.setText("30分钟后");
                            finalMelvalor_sch_time_timper_layout_extend_label_2_TextView.setText("1小时后");
                            finalMelvalor_sch_time_timper_layout_extend_label_3_TextView.setText("2小时后");
                            finalMelvalor_sch_time_timper_layout_extend_label_4_TextView.setText("4小时后");
                        }
                    }

                    // All four chips go back to the grey background and grey text, since their
                    // labels now describe the other mode.
                    melvalor_sch_time_timper_layout_extend_label_1_TextView.setBackgroundResource(R.drawable.melvalor_sch_time_tag_f0_bg);
                    melvalor_sch_time_timper_layout_extend_label_2_TextView.setBackgroundResource(R.drawable.melvalor_sch_time_tag_f0_bg);
                    melvalor_sch_time_timper_layout_extend_label_3_TextView.setBackgroundResource(R.drawable.melvalor_sch_time_tag_f0_bg);
                    melvalor_sch_time_timper_layout_extend_label_4_TextView.setBackgroundResource(R.drawable.melvalor_sch_time_tag_f0_bg);
                    melvalor_sch_time_timper_layout_extend_label_1_TextView
                            .setTextColor(ContextCompat.getColor(context, R.color.color_9b9b9b));
                    melvalor_sch_time_timper_layout_extend_label_2_TextView
                            .setTextColor(ContextCompat.getColor(context, R.color.color_9b9b9b));
                    melvalor_sch_time_timper_layout_extend_label_3_TextView
                            .setTextColor(ContextCompat.getColor(context, R.color.color_9b9b9b));
                    melvalor_sch_time_timper_layout_extend_label_4_TextView
                            .setTextColor(ContextCompat.getColor(context, R.color.color_9b9b9b));
                }
            });

            // Quick-end chip 1, active only while the end is being edited. The base is the start
            // when set, otherwise now; timed mode adds 30 minutes and all-day mode adds nothing.
            // Example: a timed start of 10:00 gives an end of 10:30. The result overwrites every
            // end field, the wheel moves there and this chip is highlighted.
            melvalor_sch_time_timper_layout_extend_label_1_TextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getViewTag() != 2) {
                        return;
                    }

                    Calendar calendar = Calendar.getInstance();
                    if (getIsStartTimeOpen()) {
                        // calendar.set(year, month, day, hour, minute) leaves the seconds and
                        // milliseconds of now in place; only fields down to the minute are read
                        // back.
                        calendar.set(getStartTimeYearInit(), getStartTimeMonthInit() - 1, getStartTimeDayInit(), getStartTimeHourInit(), getStartTimeMinInit());
                        if (!getIsAllDaySupport()) {
                            calendar.add(Calendar.MINUTE, 30);
                        }
                    } else {
                        if (!getIsAllDaySupport()) {
                            calendar.add(Calendar.MINUTE, 30);
                        }
                    }
                    setEndTimeYearInit(calendar.get(Calendar.YEAR));
                    setEndTimeMonthInit(calendar.get(Calendar.MONTH) + 1);
                    setEndTimeDayInit(calendar.get(Calendar.DATE));
                    setEndTimeHourInit(calendar.get(Calendar.HOUR_OF_DAY));
                    setEndTimeMinInit(calendar.get(Calendar.MINUTE));
                    setEndTimeWeekInit(CalendarUtils.getWeekdayName(DateUtil.formatToYYMMDD(calendar)));
                    finalmWheelMainDate.initDateTimePicker(getEndTimeYearInit(), getEndTimeMonthInit() - 1, getEndTimeDayInit(), getEndTimeHourInit(), getEndTimeMinInit());
                    if (getIsAllDaySupport()) {
                        hour.setVisibility(View.GONE);
                        hour_min.setVisibility(View.GONE);
                        min.setVisibility(View.GONE);
                    } else {
                        hour.setVisibility(View.VISIBLE);
                        hour_min.setVisibility(View.VISIBLE);
                        min.setVisibility(View.VISIBLE);
                    }

                    // Exactly one chip is highlighted: blue background with white text here, grey
                    // for the other three.
                    melvalor_sch_time_timper_layout_extend_label_1_TextView.setBackgroundResource(R.drawable.melvalor_sch_time_tag_32afff_bg);
                    melvalor_sch_time_timper_layout_extend_label_2_TextView.setBackgroundResource(R.drawable.melvalor_sch_time_tag_f0_bg);
                    melvalor_sch_time_timper_layout_extend_label_3_TextView.setBackgroundResource(R.drawable.melvalor_sch_time_tag_f0_bg);
                    melvalor_sch_time_timper_layout_extend_label_4_TextView.setBackgroundResource(R.drawable.melvalor_sch_time_tag_f0_bg);
                    melvalor_sch_time_timper_layout_extend_label_1_TextView
                            .setTextColor(ContextCompat.getColor(context, R.color.white));
                    melvalor_sch_time_timper_layout_extend_label_2_TextView
                            .setTextColor(ContextCompat.getColor(context, R.color.color_9b9b9b));
                    melvalor_sch_time_timper_layout_extend_label_3_TextView
                            .setTextColor(ContextCompat.getColor(context, R.color.color_9b9b9b));
                    melvalor_sch_time_timper_layout_extend_label_4_TextView
                            .setTextColor(ContextCompat.getColor(context, R.color.color_9b9b9b));
                }
            });
            // Chip 2: the base plus 1 day in all-day mode or plus 1 hour in timed mode; a timed
            // start of 23:30 gives 00:30 the next day.
            melvalor_sch_time_timper_layout_extend_label_2_TextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getViewTag() != 2) {
                        return;
                    }

                    Calendar calendar = Calendar.getInstance();
                    if (getIsStartTimeOpen()) {
                        // Like chip 1, the base is the start when it is set and the current time
                        // otherwise.
                        calendar.set(getStartTimeYearInit(), getStartTimeMonthInit() - 1, getStartTimeDayInit(), getStartTimeHourInit(), getStartTimeMinInit());
                        if (getIsAllDaySupport()) {
                            calendar.add(Calendar.DATE, 1);
                        } else {
                            calendar.add(Calendar.HOUR_OF_DAY, 1);
                        }
                    } else {
                        if (getIsAllDaySupport()) {
                            calendar.add(Calendar.DATE, 1);
                        } else {
                            calendar.add(Calendar.HOUR_OF_DAY, 1);
                        }
                    }
                    setEndTimeYearInit(calendar.get(Calendar.YEAR));
                    setEndTimeMonthInit(calendar.get(Calendar.MONTH) + 1);
                    setEndTimeDayInit(calendar.get(Calendar.DATE));
                    setEndTimeHourInit(calendar.get(Calendar.HOUR_OF_DAY));
                    setEndTimeMinInit(calendar.get(Calendar.MINUTE));
                    setEndTimeWeekInit(CalendarUtils.getWeekdayName(DateUtil.formatToYYMMDD(calendar)));
                    finalmWheelMainDate.initDateTimePicker(getEndTimeYearInit(), getEndTimeMonthInit() - 1, getEndTimeDayInit(), getEndTimeHourInit(), getEndTimeMinInit());
                    if (getIsAllDaySupport()) {
                        hour.setVisibility(View.GONE);
                        hour_min.setVisibility(View.GONE);
                        min.setVisibility(View.GONE);
                    } else {
                        hour.setVisibility(View.VISIBLE);
                        hour_min.setVisibility(View.VISIBLE);
                        min.setVisibility(View.VISIBLE);
                    }

                    melvalor_sch_time_timper_layout_extend_label_1_TextView.setBackgroundResource(R.drawable.melvalor_sch_time_tag_f0_bg);
                    melvalor_sch_time_timper_layout_extend_label_2_TextView.setBackgroundResource(R.drawable.melvalor_sch_time_tag_32afff_bg);
                    melvalor_sch_time_timper_layout_extend_label_3_TextView.setBackgroundResource(R.drawable.melvalor_sch_time_tag_f0_bg);
                    melvalor_sch_time_timper_layout_extend_label_4_TextView.setBackgroundResource(R.drawable.melvalor_sch_time_tag_f0_bg);
                    melvalor_sch_time_timper_layout_extend_label_1_TextView
                            .setTextColor(ContextCompat.getColor(context, R.color.color_9b9b9b));
                    melvalor_sch_time_timper_layout_extend_label_2_TextView.setTextColor(ContextCompat.getColor(context, R.color.white));
                    melvalor_sch_time_timper_layout_extend_label_3_TextView
                            .setTextColor(ContextCompat.getColor(context, R.color.color_9b9b9b));
                    melvalor_sch_time_timper_layout_extend_label_4_TextView
                            .setTextColor(ContextCompat.getColor(context, R.color.color_9b9b9b));
                }
            });
            // Chip 3: the base plus 2 days in all-day mode or plus 2 hours in timed mode.
            melvalor_sch_time_timper_layout_extend_label_3_TextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getViewTag() != 2) {
                        return;
                    }

                    Calendar calendar = Calendar.getInstance();
                    if (getIsStartTimeOpen()) {
                        // Adding through Calendar carries over into the next day, month or year as
                        // needed.
                        calendar.set(getStartTimeYearInit(), getStartTimeMonthInit() - 1, getStartTimeDayInit(), getStartTimeHourInit(), getStartTimeMinInit());
                        if (getIsAllDaySupport()) {
                            calendar.add(Calendar.DATE, 2);
                        } else {
                            calendar.add(Calendar.HOUR_OF_DAY, 2);
                        }
                    } else {
                        if (getIsAllDaySupport()) {
                            calendar.add(Calendar.DATE, 2);
                        } else {
                            calendar.add(Calendar.HOUR_OF_DAY, 2);
                        }
                    }
                    setEndTimeYearInit(calendar.get(Calendar.YEAR));
                    setEndTimeMonthInit(calendar.get(Calendar.MONTH) + 1);
                    setEndTimeDayInit(calendar.get(Calendar.DATE));
                    setEndTimeHourInit(calendar.get(Calendar.HOUR_OF_DAY));
                    setEndTimeMinInit(calendar.get(Calendar.MINUTE));
                    setEndTimeWeekInit(CalendarUtils.getWeekdayName(DateUtil.formatToYYMMDD(calendar)));
                    finalmWheelMainDate.initDateTimePicker(getEndTimeYearInit(), getEndTimeMonthInit() - 1, getEndTimeDayInit(), getEndTimeHourInit(), getEndTimeMinInit());
                    if (getIsAllDaySupport()) {
                        hour.setVisibility(View.GONE);
                        hour_min.setVisibility(View.GONE);
                        min.setVisibility(View.GONE);
                    } else {
                        hour.setVisibility(View.VISIBLE);
                        hour_min.setVisibility(View.VISIBLE);
                        min.setVisibility(View.VISIBLE);
                    }

                    melvalor_sch_time_timper_layout_extend_label_1_TextView.setBackgroundResource(R.drawable.melvalor_sch_time_tag_f0_bg);
                    melvalor_sch_time_timper_layout_extend_label_2_TextView.setBackgroundResource(R.drawable.melvalor_sch_time_tag_f0_bg);
                    melvalor_sch_time_timper_layout_extend_label_3_TextView.setBackgroundResource(R.drawable.melvalor_sch_time_tag_32afff_bg);
                    melvalor_sch_time_timper_layout_extend_label_4_TextView.setBackgroundResource(R.drawable.melvalor_sch_time_tag_f0_bg);
                    melvalor_sch_time_timper_layout_extend_label_1_TextView
                            .setTextColor(ContextCompat.getColor(context, R.color.color_9b9b9b));
                    melvalor_sch_time_timper_layout_extend_label_2_TextView
                            .setTextColor(ContextCompat.getColor(context, R.color.color_9b9b9b));
                    melvalor_sch_time_timper_layout_extend_label_3_TextView
                            .setTextColor(ContextCompat.getColor(context, R.color.white));
                    melvalor_sch_time_timper_layout_extend_label_4_TextView
                            .setTextColor(ContextCompat.getColor(context, R.color.color_9b9b9b));
                }
            });
            // Chip 4: the base plus 6 days in all-day mode or plus 4 hours in timed mode; a timed
            // start of 10:00 gives 14:00.
            melvalor_sch_time_timper_layout_extend_label_4_TextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getViewTag() != 2) {
                        return;
                    }

                    Calendar calendar = Calendar.getInstance();
                    if (getIsStartTimeOpen()) {
                        // With the start set, the base is the start; the end values written below
                        // include hour and minute even in all-day mode.
                        calendar.set(getStartTimeYearInit(), getStartTimeMonthInit() - 1, getStartTimeDayInit(), getStartTimeHourInit(), getStartTimeMinInit());
                        if (getIsAllDaySupport()) {
                            calendar.add(Calendar.DATE, 6);
                        } else {
                            calendar.add(Calendar.HOUR_OF_DAY, 4);
                        }
                    } else {
                        if (getIsAllDaySupport()) {
                            calendar.add(Calendar.DATE, 6);
                        } else {
                            calendar.add(Calendar.HOUR_OF_DAY, 4);
                        }
                    }
                    setEndTimeYearInit(calendar.get(Calendar.YEAR));
                    setEndTimeMonthInit(calendar.get(Calendar.MONTH) + 1);
                    setEndTimeDayInit(calendar.get(Calendar.DATE));
                    setEndTimeHourInit(calendar.get(Calendar.HOUR_OF_DAY));
                    setEndTimeMinInit(calendar.get(Calendar.MINUTE));
                    setEndTimeWeekInit(CalendarUtils.getWeekdayName(DateUtil.formatToYYMMDD(calendar)));
                    finalmWheelMainDate.initDateTimePicker(getEndTimeYearInit(), getEndTimeMonthInit() - 1, getEndTimeDayInit(), getEndTimeHourInit(), getEndTimeMinInit());
                    if (getIsAllDaySupport()) {
                        hour.setVisibility(View.GONE);
                        hour_min.setVisibility(View.GONE);
                        min.setVisibility(View.GONE);
                    } else {
                        hour.setVisibility(View.VISIBLE);
                        hour_min.setVisibility(View.VISIBLE);
                        min.setVisibility(View.VISIBLE);
                    }

                    melvalor_sch_time_timper_layout_extend_label_1_TextView.setBackgroundResource(R.drawable.melvalor_sch_time_tag_f0_bg);
                    melvalor_sch_time_timper_layout_extend_label_2_TextView.setBackgroundResource(R.drawable.melvalor_sch_time_tag_f0_bg);
                    melvalor_sch_time_timper_layout_extend_label_3_TextView.setBackgroundResource(R.drawable.melvalor_sch_time_tag_f0_bg);
                    melvalor_sch_time_timper_layout_extend_label_4_TextView.setBackgroundResource(R.drawable.melvalor_sch_time_tag_32afff_bg);
                    melvalor_sch_time_timper_layout_extend_label_1_TextView
                            .setTextColor(ContextCompat.getColor(context, R.color.color_9b9b9b));
                    melvalor_sch_time_timper_layout_extend_label_2_TextView
                            .setTextColor(ContextCompat.getColor(context, R.color.color_9b9b9b));
                    melvalor_sch_time_timper_layout_extend_label_3_TextView
                            .setTextColor(ContextCompat.getColor(context, R.color.color_9b9b9b));
                    melvalor_sch_time_timper_layout_extend_label_4_TextView
                            .setTextColor(ContextCompat.getColor(context, R.color.white));
                }
            });

            // Cancel only dismisses and never calls the listener; save reuses it to close the
            // dialog.
            melvalor_sch_time_timper_layout_bottom_cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            // Save. In wheel mode the start and end are formatted as dates only for all-day, or as
            // date plus zero-padded HH:mm otherwise. In range mode an unset end is reported as "",
            // and when both ends are set and the start string compares greater than the end a
            // toast is shown and the dialog stays open. Outside range mode only the start is
            // reported. In calendar-view mode the picked date and the yinsi flag go to the
            // three-argument callback. The dialog then closes through the cancel button; with a
            // null listener it just closes.
            melvalor_sch_time_timper_layout_bottom_save.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (linster != null) {
                        if (!useNewCalendarView) {
                            // Manual zero padding below: hour 9 and minute 5 give "09:05", and
                            // hour 14 stays "14".
                            String start_ = "";
                            String end_ = "";
                            if (getIsAllDaySupport()) {
                                start_ = DateUtil.formatToYYMMDD(getStartTimeYearInit(), getStartTimeMonthInit(), getStartTimeDayInit());
                                end_ = DateUtil.formatToYYMMDD(getEndTimeYearInit(), getEndTimeMonthInit(), getEndTimeDayInit());
                            } else {
                                start_ = DateUtil.formatToYYMMDD(getStartTimeYearInit(), getStartTimeMonthInit(), getStartTimeDayInit()) + " "
                                        + (getStartTimeHourInit() < 10 ? ("0" + getStartTimeHourInit()) : getStartTimeHourInit()) + ":"
                                        + (getStartTimeMinInit() < 10 ? ("0" + getStartTimeMinInit()) : getStartTimeMinInit());
                                end_ = DateUtil.formatToYYMMDD(getEndTimeYearInit(), getEndTimeMonthInit(), getEndTimeDayInit()) + " "
                                        + (getEndTimeHourInit() < 10 ? ("0" + getEndTimeHourInit()) : getEndTimeHourInit()) + ":"
                                        + (getEndTimeMinInit() < 10 ? ("0" + getEndTimeMinInit()) : getEndTimeMinInit());
                            }

                            // Unset ends are blanked before the order check, so the check runs
                            // only when both ends are set.
                            if (getIsSchTimeSelectSupport()) {
                                if (!getIsStartTimeOpen()) {
                                    start_ = "";
                                }
                                if (!getIsEndTimeOpen()) {
                                    end_ = "";
                                }

                                // The order check is a case-insensitive string comparison, so it
                                // orders correctly only while both strings share one fixed-width
                                // layout; on failure the return skips the close below.
                                if (getIsStartTimeOpen() && getIsEndTimeOpen() && start_.compareToIgnoreCase(end_) > 0) {
                                    ToastUtil.showLengthLong("结束时间不能小于开始时间");
                                    return;
                                }

                                linster.showTimeChooseLinster(getIsStartTimeOpen(),
                                        getIsEndTimeOpen(),
                                        getIsAllDaySupport(),
                                        getIsLunar(),
                                        start_,
                                        end_);
                            } else {
                                linster.showTimeChooseLinster(getIsLunar(), start_);
                            }
                        } else {
                            // The calendar view is read only here, on save; its date is formatted
                            // with the same 1-based month convention.
                            Calendar calendar = finalCalendarView.getCalendarData()
                                    .getCalendar();
                            String date = DateUtil
                                    .formatToYYMMDD(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                            int yinsi = calendar.get(ChineseCalendar.CHINESE_MONTH) >= 0 ? 0 : 1;

                            linster.showTimeChooseLinster(getIsLunar(), date, yinsi);
                        }
                    }

                    // Closing through performClick keeps one dismissal path for both buttons.
                    melvalor_sch_time_timper_layout_bottom_cancel.performClick();
                }
            });
            // Calendar-type toggle. In wheel mode the wheel switches calendar and is initialised
            // again at the value being edited, which is the start when range mode is off; in
            // calendar-view mode the view switches mode. The icon follows the new state.
            melvalor_sch_time_timper_layout_lunar_ImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is flipped first; the wheel, the view and the icon are all set from
                    // the new value.
                    setIsLunar(!getIsLunar());
                    if (!useNewCalendarView) {
                        finalmWheelMainDate.setIsLunarCalendar(getIsLunar());
                        if (getIsSchTimeSelectSupport()) {
                            if (getViewTag() == 1) {
                                finalmWheelMainDate.initDateTimePicker(getStartTimeYearInit(), getStartTimeMonthInit() - 1, getStartTimeDayInit(), getStartTimeHourInit(), getStartTimeMinInit());
                            } else {
                                finalmWheelMainDate.initDateTimePicker(getEndTimeYearInit(), getEndTimeMonthInit() - 1, getEndTimeDayInit(), getEndTimeHourInit(), getEndTimeMinInit());
                            }
                        } else {
                            finalmWheelMainDate.initDateTimePicker(getStartTimeYearInit(), getStartTimeMonthInit() - 1, getStartTimeDayInit(), getStartTimeHourInit(), getStartTimeMinInit());
                        }
                        if (getIsAllDaySupport()) {
                            hour.setVisibility(View.GONE);
                            hour_min.setVisibility(View.GONE);
                            min.setVisibility(View.GONE);
                        } else {
                            hour.setVisibility(View.VISIBLE);
                            hour_min.setVisibility(View.VISIBLE);
                            min.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // In calendar-view mode the view changes mode by itself and keeps its
                        // selected date.
                        if (getIsLunar()) {
                            finalCalendarView.toLunarMode();
                        } else {
                            finalCalendarView.toGregorianMode();
                        }
                    }

                    if (getIsLunar()) {
                        melvalor_sch_time_timper_layout_lunar_ImageView.setImageResource(R.drawable.melvalor_sch_time_nongli);
                    } else {
                        melvalor_sch_time_timper_layout_lunar_ImageView.setImageResource(R.drawable.melvalor_sch_time_gongli);
                    }
                }
            });
            // Jump to today. In calendar-view mode the view is initialised again with a new
            // ChineseCalendar. In wheel mode only the year, month and day of the edited end are
            // replaced with today's, hour and minute are kept, and the wheel moves there.
            melvalor_sch_time_timper_layout_lunar_ReturnNowTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Calendar-view mode keeps the current lunar or gregorian mode, since the
                    // second argument is again the opposite of isLunar.
                    if (useNewCalendarView) {
                        finalCalendarView.init(new ChineseCalendar(), !getIsLunar());
                    } else {
                        Calendar calendar = Calendar.getInstance();
                        if (getIsSchTimeSelectSupport()) {
                            if (getViewTag() == 1) {
                                setStartTimeYearInit(calendar.get(Calendar.YEAR));
                                setStartTimeMonthInit(calendar.get(Calendar.MONTH) + 1);
                                setStartTimeDayInit(calendar.get(Calendar.DATE));
                                finalWheelMainDate2.initDateTimePicker(getStartTimeYearInit(), getStartTimeMonthInit() - 1, getStartTimeDayInit(), getStartTimeHourInit(), getStartTimeMinInit());
                            } else {
                                setEndTimeYearInit(calendar.get(Calendar.YEAR));
                                setEndTimeMonthInit(calendar.get(Calendar.MONTH) + 1);
                                setEndTimeDayInit(calendar.get(Calendar.DATE));
                                finalWheelMainDate2.initDateTimePicker(getEndTimeYearInit(), getEndTimeMonthInit() - 1, getEndTimeDayInit(), getEndTimeHourInit(), getEndTimeMinInit());
                            }
                        } else {
                            setStartTimeYearInit(calendar.get(Calendar.YEAR));
                            setStartTimeMonthInit(calendar.get(Calendar.MONTH) + 1);
                            setStartTimeDayInit(calendar.get(Calendar.DATE));
                            finalWheelMainDate2.initDateTimePicker(getStartTimeYearInit(), getStartTimeMonthInit() - 1, getStartTimeDayInit(), getStartTimeHourInit(), getStartTimeMinInit());
                        }

                        if (getIsAllDaySupport()) {
                            hour.setVisibility(View.GONE);
                            hour_min.setVisibility(View.GONE);
                            min.setVisibility(View.GONE);
                        } else {
                            hour.setVisibility(View.VISIBLE);
                            hour_min.setVisibility(View.VISIBLE);
                            min.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });

            // Only wheel mode has a WheelMain, so only it gets a change listener; the calendar
            // view is read once, on save.
            if (finalmWheelMainDate != null) {
                finalmWheelMainDate.setOnWheelListener(new OnWheelListener() {
                    @Override
                    public void OnOnWheelChanged() {
                        int year = finalmWheelMainDate.getYearSelected();
                        int month = finalmWheelMainDate.getMonthSelected();
                        int day = finalmWheelMainDate.getDaySelected();
                        int hour = finalmWheelMainDate.getHourSelected();
                        // The minute wheel holds steps, not minutes: the selected index times the
                        // interval. Example: index 3 with an interval of 5 gives minute 15.
                        int min = finalmWheelMainDate.getMinSelected() * finalmWheelMainDate.getInterval();

                        boolean isLunar = getIsLunar();
                        // Any wheel change clears the chip highlight, so no chip stays highlighted
                        // after a manual change.
                        if (getIsSchTimeSelectSupport()) {
                            melvalor_sch_time_timper_layout_extend_label_1_TextView.setBackgroundResource(R.drawable.melvalor_sch_time_tag_f0_bg);
                            melvalor_sch_time_timper_layout_extend_label_2_TextView.setBackgroundResource(R.drawable.melvalor_sch_time_tag_f0_bg);
                            melvalor_sch_time_timper_layout_extend_label_3_TextView.setBackgroundResource(R.drawable.melvalor_sch_time_tag_f0_bg);
                            melvalor_sch_time_timper_layout_extend_label_4_TextView.setBackgroundResource(R.drawable.melvalor_sch_time_tag_f0_bg);
                            melvalor_sch_time_timper_layout_extend_label_1_TextView
                                    .setTextColor(ContextCompat.getColor(context, R.color.color_9b9b9b));
                            melvalor_sch_time_timper_layout_extend_label_2_TextView
                                    .setTextColor(ContextCompat.getColor(context, R.color.color_9b9b9b));
                            melvalor_sch_time_timper_layout_extend_label_3_TextView
                                    .setTextColor(ContextCompat.getColor(context, R.color.color_9b9b9b));
                            melvalor_sch_time_timper_layout_extend_label_4_TextView
                                    .setTextColor(ContextCompat.getColor(context, R.color.color_9b9b9b));

                            // Editing the start. Example: start 09:00 and end 10:30 give a
                            // 90-minute duration; scrolling the start to 14:00 moves the end to
                            // 15:30. In all-day mode both ends are taken at midnight, so a start
                            // on day 3 and an end on day 5 keep a two-day gap. The end moves only
                            // when it is set.
                            if (getViewTag() == 1) {
                                // keep the current start-to-end duration when the start moves
                                long durations = 0;
                                if (getIsEndTimeOpen()) {
                                    if (true) {
                                        Calendar calendar_start = Calendar.getInstance();
                                        calendar_start.set(Calendar.YEAR, getStartTimeYearInit());
                                        calendar_start.set(Calendar.MONTH, getStartTimeMonthInit() - 1);
                                        calendar_start.set(Calendar.DAY_OF_MONTH, getStartTimeDayInit());

                                        Calendar calendar_end = Calendar.getInstance();
                                        calendar_end.set(Calendar.YEAR, getEndTimeYearInit());
                                        calendar_end.set(Calendar.MONTH, getEndTimeMonthInit() - 1);
                                        calendar_end.set(Calendar.DAY_OF_MONTH, getEndTimeDayInit());
                                        // All-day durations are measured between midnights, so the
                                        // times of day do not count.
                                        if (getIsAllDaySupport()) {
                                            calendar_start.set(Calendar.HOUR_OF_DAY, 0);
                                            calendar_start.set(Calendar.MINUTE, 0);
                                            calendar_start.set(Calendar.SECOND, 0);
                                            calendar_start.set(Calendar.MILLISECOND, 0);
                                            calendar_end.set(Calendar.HOUR_OF_DAY, 0);
                                            calendar_end.set(Calendar.MINUTE, 0);
                                            calendar_end.set(Calendar.SECOND, 0);
                                            calendar_end.set(Calendar.MILLISECOND, 0);

                                            durations = calendar_end
                                                    .getTimeInMillis() - calendar_start.getTimeInMillis();
                                        } else {
                                            calendar_start.set(Calendar.HOUR_OF_DAY, getStartTimeHourInit());
                                            calendar_start.set(Calendar.MINUTE, getStartTimeMinInit());
                                            calendar_start.set(Calendar.SECOND, 0);
                                            calendar_start.set(Calendar.MILLISECOND, 0);

                                            calendar_end.set(Calendar.HOUR_OF_DAY, getEndTimeHourInit());
                                            calendar_end.set(Calendar.MINUTE, getEndTimeMinInit());
                                            calendar_end.set(Calendar.SECOND, 0);
                                            calendar_end.set(Calendar.MILLISECOND, 0);

                                            durations = calendar_end
                                                    .getTimeInMillis() - calendar_start.getTimeInMillis();
                                        }
                                    }
                                }

                                // The new start is stored before the end is recomputed from it, so
                                // the order of these two blocks matters.
                                setStartTimeYearInit(year);
                                setStartTimeMonthInit(month);
                                setStartTimeDayInit(day);
                                setStartTimeHourInit(hour);
                                setStartTimeMinInit(min);
                                setStartTimeWeekInit(CalendarUtils.getWeekdayName(DateUtil
                                        .formatToYYMMDD(getStartTimeYearInit(), getStartTimeMonthInit(), getStartTimeDayInit())));
                                setIsStartTimeOpen(true);
                                melvalor_sch_time_timper_layout_starttime_imageview.setImageResource(R.drawable.melvalor_sch_new_select);

                                if (getIsAllDaySupport()) {
                                    melvalor_sch_time_timper_layout_starttime_ymd_textview.setText(String.valueOf(getStartTimeYearInit()));
                                    melvalor_sch_time_timper_layout_starttime_hm_textview.setText(String
                                            .format("%02d/%02d %s", getStartTimeMonthInit(), getStartTimeDayInit(), getStartTimeWeekInit()));
                                } else {
                                    melvalor_sch_time_timper_layout_starttime_ymd_textview.setText(DateUtil
                                            .formatToYYMMDD(getStartTimeYearInit(), getStartTimeMonthInit(), getStartTimeDayInit(), "/"));
                                    melvalor_sch_time_timper_layout_starttime_hm_textview.setText(String
                                            .format("%s %02d:%02d", getStartTimeWeekInit(), getStartTimeHourInit(), getStartTimeMinInit()));
                                }
                                melvalor_sch_time_timper_layout_starttime_ymd_textview
                                        .setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));
                                melvalor_sch_time_timper_layout_starttime_hm_textview
                                        .setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));

                                // The end follows only when it was already set; an unset end stays
                                // unset while the start is scrolled.
                                if (getIsEndTimeOpen()) {
                                    if (true) {
                                        Calendar calendar_start = Calendar.getInstance();
                                        calendar_start.set(Calendar.YEAR, getStartTimeYearInit());
                                        calendar_start.set(Calendar.MONTH, getStartTimeMonthInit() - 1);
                                        calendar_start.set(Calendar.DAY_OF_MONTH, getStartTimeDayInit());
                                        if (getIsAllDaySupport()) {
                                            calendar_start.set(Calendar.HOUR_OF_DAY, 0);
                                            calendar_start.set(Calendar.MINUTE, 0);
                                            calendar_start.set(Calendar.SECOND, 0);
                                            calendar_start.set(Calendar.MILLISECOND, 0);
                                        } else {
                                            calendar_start.set(Calendar.HOUR_OF_DAY, getStartTimeHourInit());
                                            calendar_start.set(Calendar.MINUTE, getStartTimeMinInit());
                                            calendar_start.set(Calendar.SECOND, 0);
                                            calendar_start.set(Calendar.MILLISECOND, 0);
                                        }

                                        // Adding the millisecond duration to the new start gives
                                        // the new end, which is then split back into fields.
                                        calendar_start.setTimeInMillis(calendar_start.getTimeInMillis() + durations);

                                        setEndTimeYearInit(calendar_start.get(Calendar.YEAR));
                                        setEndTimeMonthInit(calendar_start.get(Calendar.MONTH) + 1);
                                        setEndTimeDayInit(calendar_start.get(Calendar.DAY_OF_MONTH));
                                        setEndTimeHourInit(calendar_start.get(Calendar.HOUR_OF_DAY));
                                        setEndTimeMinInit(calendar_start.get(Calendar.MINUTE));
                                        setEndTimeWeekInit(CalendarUtils
                                                .getWeekdayName(DateUtil.formatToYYMMDD(getEndTimeYearInit(), getEndTimeMonthInit(), getEndTimeDayInit())));
                                        setIsEndTimeOpen(true);
                                        melvalor_sch_time_timper_layout_endtime_imageview.setImageResource(R.drawable.melvalor_sch_new_select);
                                        if (getIsAllDaySupport()) {
                                            melvalor_sch_time_timper_layout_endtime_ymd_textview
                                                    .setText(String.valueOf(getEndTimeYearInit()));
                                            melvalor_sch_time_timper_layout_endtime_hm_textview.setText(String
                                                    .format("%02d/%02d %s", getEndTimeMonthInit(), getEndTimeDayInit(), getEndTimeWeekInit()));
                                        } else {
                                            melvalor_sch_time_timper_layout_endtime_ymd_textview.setText(DateUtil
                                                    .formatToYYMMDD(getEndTimeYearInit(), getEndTimeMonthInit(), getEndTimeDayInit(), "/"));
                                            melvalor_sch_time_timper_layout_endtime_hm_textview.setText(String
                                                    .format("%s %02d:%02d", getEndTimeWeekInit(), getEndTimeHourInit(), getEndTimeMinInit()));
                                        }
                                        melvalor_sch_time_timper_layout_endtime_ymd_textview
                                                .setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));
                                        melvalor_sch_time_timper_layout_endtime_hm_textview
                                                .setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));

                                    }
                                }
                            } else {
                                // Editing the end: the selection becomes the end and the end is
                                // marked set; the start is left unchanged.
                                setEndTimeYearInit(year);
                                setEndTimeMonthInit(month);
                                setEndTimeDayInit(day);
                                setEndTimeHourInit(hour);
                                setEndTimeMinInit(min);
                                setEndTimeWeekInit(CalendarUtils.getWeekdayName(DateUtil.formatToYYMMDD(getEndTimeYearInit(), getEndTimeMonthInit(), getEndTimeDayInit())));
                                setIsEndTimeOpen(true);
                                melvalor_sch_time_timper_layout_endtime_imageview.setImageResource(R.drawable.melvalor_sch_new_select);
                                if (getIsAllDaySupport()) {
                                    melvalor_sch_time_timper_layout_endtime_ymd_textview.setText(String.valueOf(getEndTimeYearInit()));
                                    melvalor_sch_time_timper_layout_endtime_hm_textview.setText(String
                                            .format("%02d/%02d %s", getEndTimeMonthInit(), getEndTimeDayInit(), getEndTimeWeekInit()));
                                } else {
                                    melvalor_sch_time_timper_layout_endtime_ymd_textview.setText(DateUtil
                                            .formatToYYMMDD(getEndTimeYearInit(), getEndTimeMonthInit(), getEndTimeDayInit(), "/"));
                                    melvalor_sch_time_timper_layout_endtime_hm_textview.setText(String
                                            .format("%s %02d:%02d", getEndTimeWeekInit(), getEndTimeHourInit(), getEndTimeMinInit()));
                                }
                                melvalor_sch_time_timper_layout_endtime_ymd_textview
                                        .setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));
                                melvalor_sch_time_timper_layout_endtime_hm_textview
                                        .setTextColor(ContextCompat.getColor(context, R.color.color_4a4a4a));
                            }
                        } else {
                            // Single-picker mode: the selection is written to the start only, and
                            // no row text is updated here.
                            setStartTimeYearInit(year);
                            setStartTimeMonthInit(month);
                            setStartTimeDayInit(day);
                            setStartTimeHourInit(hour);
                            setStartTimeMinInit(min);
                            setStartTimeWeekInit(CalendarUtils.getWeekdayName(DateUtil
                                    .formatToYYMMDD(getStartTimeYearInit(), getStartTimeMonthInit(), getStartTimeDayInit())));
                        }
                    }
                });
            }


            // Full-width sheet at the bottom; cancelable, so back closes it without calling the
            // listener.
            dialog.getWindow()
                    .setBackgroundDrawable(new BitmapDrawable());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            Window dialogWindow = dialog.getWindow();
            LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics d = context.getResources()
                    .getDisplayMetrics();
            lp.width = d.widthPixels;
            lp.gravity = Gravity.BOTTOM;
            dialogWindow.setAttributes(lp);
            dialog.setCancelable(true);
            dialog.show();
        } catch (Exception e) {
            // Printed and also reported; no dialog appears when building fails.
            e.printStackTrace();
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Overload that keeps the layout's own button texts.
     */
    public static void showSureDeleteAgainDialog(
            final Context mContext, final int tag, final String msg, Handler handler) {
        showSureDeleteAgainDialog(mContext, tag, msg, "", "", handler);
    }

    /**
     * Delete confirmation with a toggle whose preference key depends on tag: 1
     * delete_schedule_notice, 2 delete_todo2_notice, 3 delete_annyday_notice, 4
     * delete_todo_notice, 5 can_start_end_time_when_sc_create. Each tap flips the stored boolean,
     * which defaults to true, and swaps the icon; any other tag makes the toggle do nothing.
     * Cancel sends HANDLER_CANCEL_WHAT and sure sends HANDLER_SURE_WHAT, each before dismissing.
     * The preference is written on the tap itself, so it holds even if the user then cancels.
     */
    public static void showSureDeleteAgainDialog(
            final Context mContext,
            final int tag,
            final String msg,
            String lefttext,
            String righttext,
            final Handler handler) {
        if (mContext == null) {
            return;
        }

        final Dialog dialog;
        LayoutInflater inflater;
        View view;
        TextView msgTextView;
        LinearLayout aggressLinearLayout;
        final ImageView aggressImageView;
        TextView cancelTextView;
        TextView sureTextView;

        // A plain Dialog built fresh on each call; there is no try/catch, so failures reach the
        // caller.
        dialog = new Dialog(mContext);
        inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.showsuredeleteagaindialog, null);

        msgTextView = view.findViewById(R.id.showsuredeleteagaindialog_title);
        aggressLinearLayout = view.findViewById(R.id.showsuredeleteagaindialog_aggressLinearLayout);
        aggressImageView = view.findViewById(R.id.showsuredeleteagaindialog_aggressImageView);
        cancelTextView = view.findViewById(R.id.showsuredeleteagaindialog_cancelTextView);
        sureTextView = view.findViewById(R.id.showsuredeleteagaindialog_sureTextView);

        msgTextView.setText(msg);
        // Empty or missing button texts leave the layout's defaults in place.
        if (StringUtil.isNotNull(lefttext)) {
            cancelTextView.setText(lefttext);
        }
        if (StringUtil.isNotNull(righttext)) {
            sureTextView.setText(righttext);
        }

        aggressLinearLayout.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                // The icon changes only on taps; its starting image comes from the layout, not
                // from the stored value.
                if (tag == 1) {
                    if (MyPreference.getInstance()
                            .getBooleanValue("delete_schedule_notice", true)) {
                        aggressImageView.setImageResource(R.drawable.showsuredeleteagaindialog_aggress);
                        MyPreference.getInstance()
                                .setBooleanValue("delete_schedule_notice", false);
                    } else {
                        aggressImageView.setImageResource(R.drawable.showsuredeleteagaindialog_unaggress);
                        MyPreference.getInstance()
                                .setBooleanValue("delete_schedule_notice", true);
                    }
                } else if (tag == 2) {
                    if (MyPreference.getInstance()
                            .getBooleanValue("delete_todo2_notice", true)) {
                        aggressImageView.setImageResource(R.drawable.showsuredeleteagaindialog_aggress);
                        MyPreference.getInstance()
                                .setBooleanValue("delete_todo2_notice", false);
                    } else {
                        aggressImageView.setImageResource(R.drawable.showsuredeleteagaindialog_unaggress);
                        MyPreference.getInstance()
                                .setBooleanValue("delete_todo2_notice", true);
                    }
                } else if (tag == 3) {
                    if (MyPreference.getInstance()
                            .getBooleanValue("delete_annyday_notice", true)) {
                        aggressImageView.setImageResource(R.drawable.showsuredeleteagaindialog_aggress);
                        MyPreference.getInstance()
                                .setBooleanValue("delete_annyday_notice", false);
                    } else {
                        aggressImageView.setImageResource(R.drawable.showsuredeleteagaindialog_unaggress);
                        MyPreference.getInstance()
                                .setBooleanValue("delete_annyday_notice", true);
                    }
                } else if (tag == 4) {
                    if (MyPreference.getInstance()
                            .getBooleanValue("delete_todo_notice", true)) {
                        aggressImageView.setImageResource(R.drawable.showsuredeleteagaindialog_aggress);
                        MyPreference.getInstance()
                                .setBooleanValue("delete_todo_notice", false);
                    } else {
                        aggressImageView.setImageResource(R.drawable.showsuredeleteagaindialog_unaggress);
                        MyPreference.getInstance()
                                .setBooleanValue("delete_todo_notice", true);
                    }
                } else if (tag == 5) {
                    if (MyPreference.getInstance()
                            .getBooleanValue("can_start_end_time_when_sc_create", true)) {
                        aggressImageView.setImageResource(R.drawable.showsuredeleteagaindialog_aggress);
                        MyPreference.getInstance()
                                .setBooleanValue("can_start_end_time_when_sc_create", false);
                    } else {
                        aggressImageView.setImageResource(R.drawable.showsuredeleteagaindialog_unaggress);
                        MyPreference.getInstance()
                                .setBooleanValue("can_start_end_time_when_sc_create", true);
                    }
                }
            }
        });

        // Cancel notifies the handler first, then dismisses.
        cancelTextView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                if (handler != null) {
                    handler.sendEmptyMessage(HandlerWhatsManage.HANDLER_CANCEL_WHAT);
                }

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // Sure notifies the handler first, then dismisses.
        sureTextView.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                if (handler != null) {
                    handler.sendEmptyMessage(HandlerWhatsManage.HANDLER_SURE_WHAT);
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // Without a window nothing is shown and neither message is ever sent.
        if (dialog.getWindow() == null) {
            return;
        }

        dialog.getWindow()
                .setBackgroundDrawable(new BitmapDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = DensityUtil.dip2px(mContext, 288.0F);
        dialogWindow.setAttributes(lp);

        // Not cancelable, so the user must choose one of the two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Two-choice dialog: sure sends HANDLER_SCHEDULEOPEN_WHAT and cancel sends
     * HANDLER_SCHEDULEPRIVATE_WHAT, each before dismissing. Not cancelable, so one of them must be
     * chosen. A null context returns with nothing shown; errors are reported through BuglyManager.
     */
    public static void showScheduleOpenDialog(Context context, final Handler handler) {
        if (context == null) {
            return;
        }

        try {
            final Dialog showScheduleOpenDialog = new Dialog(context);
            LayoutInflater inflater = LayoutInflater.from(context);
            View localView = inflater.inflate(R.layout.showscheduleopendialog, null);
            View mSureTextView = localView.findViewById(R.id.showscheduleopendialog_sureTextView);
            View mCancelTextView = localView.findViewById(R.id.showscheduleopendialog_cancelTextView);

            mSureTextView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    if (handler != null) {
                        handler.sendEmptyMessage(HandlerWhatsManage.HANDLER_SCHEDULEOPEN_WHAT);
                    }
                    if (showScheduleOpenDialog != null) {
                        showScheduleOpenDialog.dismiss();
                    }
                }
            });
            mCancelTextView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(android.view.View v) {
                    if (handler != null) {
                        handler.sendEmptyMessage(HandlerWhatsManage.HANDLER_SCHEDULEPRIVATE_WHAT);
                    }
                    if (showScheduleOpenDialog != null) {
                        showScheduleOpenDialog.dismiss();
                    }
                }
            });
            if (showScheduleOpenDialog.getWindow() == null) {
                return;
            }
            showScheduleOpenDialog.getWindow()
                    .setBackgroundDrawable(new BitmapDrawable());
            showScheduleOpenDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            showScheduleOpenDialog.setContentView(localView);
            Window dialogWindow = showScheduleOpenDialog.getWindow();
            LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            lp.width = DensityUtil.dip2px(context, 288.0F);
            dialogWindow.setAttributes(lp);

            showScheduleOpenDialog.setCancelable(false);
            showScheduleOpenDialog.show();
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Login prompt reusing the yes/no layout. from picks the title text: 0 and 2 each have their
     * own, and any other value a third. The go button dismisses and calls
     * LoginManager.INSTANCE.goToLogin. When cancelable is false the cancel button and its divider
     * are hidden and back is disabled, so logging in is the only exit.
     */
    public static void goLoginDialog(final Context mContext, int from, boolean cancelable) {
        if (mContext == null) {
            return;
        }

        final Dialog dialog;
        LayoutInflater inflater;
        View view;
        TextView tv_title;
        TextView tv_cancel;
        TextView tv_go;
        View view_view;

        dialog = new Dialog(mContext);
        inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.showyesormodialog, null);

        tv_title = (TextView) view.findViewById(R.id.showyesormodialog_title);
        tv_cancel = (TextView) view.findViewById(R.id.showyesormodialog_leftTextView);
        tv_go = (TextView) view.findViewById(R.id.showyesormodialog_rightTextView);
        view_view = view.findViewById(R.id.showdailog_view);
        // Only 0 and 2 are told apart; every other value, including negative ones, gets the third
        // title.
        if (from == 0) {
            tv_title.setText("请登录账号以体验完整功能");
        } else if (from == 2) {
            tv_title.setText("为方便你及时收到小微客服的回复,请先登录");
        } else {
            tv_title.setText("登录账号后可在多设备间切换使用，且日程同步云端，永不丢失");
        }
        tv_cancel.setText("取消");
        tv_go.setText("立即登录");

        // Hiding the divider together with the cancel button leaves a single full button.
        if (!cancelable) {
            view_view.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.GONE);
        }

        tv_cancel.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        tv_go.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(android.view.View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                LoginManager.INSTANCE.goToLogin(mContext);
            }
        });

        if (dialog.getWindow() == null) {
            return;
        }
        dialog.getWindow()
                .setBackgroundDrawable(new BitmapDrawable());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = DensityUtil.dip2px(mContext, 288.0F);
        dialogWindow.setAttributes(lp);

        // The same flag controls both the visible cancel button and the back key.
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    /**
     * Plain AlertDialog asking the user to bind an account; the negative button only closes it.
     * The positive button sends an auth request whose state string is the current time in
     * milliseconds followed by a fixed suffix, so each request carries a different value. There is
     * no null check on context here.
     */
    public static void showBindWXReqDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示:");
        builder.setMessage("你还未绑定微信,是否去绑定?");
        builder.setNegativeButton("不要嘛", null);
        builder.setPositiveButton("那就去吧", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WXManager.INSTANCE.sendAuthRequest(System.currentTimeMillis() + "_weixia_wxbind");
            }
        });
        builder.create()
                .show();
    }


    /**
     * Shows the animated promotional overlay: the content slides from near the bottom bar to
     * mid-screen while fading in, then the cloud images wiggle and the dialog dismisses itself.
     * Tapping the content opens url in MyCustomWebviewActivity with {mysess} and {userid} filled
     * in, then dismisses. startHuoDongAnimationAnable guards against re-entry; it is cleared on
     * dismiss and on failure.
     */
    public static void startHuoDongAnimation(
            final Context mContext, Bitmap bg_big, Bitmap bg_cloud_1, Bitmap bg_cloud_2, Bitmap bg_cloud_3, final String url) {
        try {
            // A call while the flag is set shows nothing and clears the flag, so the call after it
            // can show again.
            if (startHuoDongAnimationAnable) {
                startHuoDongAnimationAnable = false;
                return;
            }

            // bg_big and url are required; the three cloud bitmaps are optional and skipped when
            // null.
            if (mContext == null || bg_big == null || StringUtil.isNull(url)) {
                startHuoDongAnimationAnable = false;
                return;
            }
            // Set before anything is built, so a second call during the build or while the dialog
            // is up hits the check above.
            startHuoDongAnimationAnable = true;

            // The dialog is final so the animation and click callbacks can dismiss this instance.
            final Dialog imageDialog = new Dialog(mContext);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            final View localView = inflater.inflate(R.layout.autonomy_value_layout, null);
            // No click listener is active at first; onShow installs the real one once the dialog
            // is visible.
            localView.setOnClickListener(null);
            final RelativeLayout autonomy_value_layout = localView.findViewById(R.id.autonomy_value_layout_RelativeLayout);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) autonomy_value_layout.getLayoutParams();
            params.height = ScreenUtil.getScreenHeight(mContext);
            autonomy_value_layout.setLayoutParams(params);

            final ImageView image_bg_big = localView.findViewById(R.id.autonomy_value_layout_big_bg);
            image_bg_big.setImageBitmap(bg_big);
            final ImageView image_cloud_1 = localView.findViewById(R.id.autonomy_value_layout_cloud_1_ImageView);
            if (bg_cloud_1 != null) {
                image_cloud_1.setImageBitmap(bg_cloud_1);
            }
            final ImageView image_cloud_2 = localView.findViewById(R.id.autonomy_value_layout_cloud_2_ImageView);
            if (bg_cloud_2 != null) {
                image_cloud_2.setImageBitmap(bg_cloud_2);
            }
            final ImageView image_cloud_3 = localView.findViewById(R.id.autonomy_value_layout_cloud_3_ImageView);
            if (bg_cloud_3 != null) {
                image_cloud_3.setImageBitmap(bg_cloud_3);
            }
            // The content stays hidden until onShow makes it visible at the start of the entrance
            // animation.
            autonomy_value_layout.setVisibility(View.GONE);
            // Everything time-based starts in onShow, after the window is attached.
            imageDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    autonomy_value_layout.setVisibility(View.VISIBLE);
                    // Entrance path: y goes from (screen height minus bottom bar height) minus the
                    // stub height to half the screen height minus the stub height, over 1 s, while
                    // alpha goes from 0 to 1. Example: a 2000 px screen, a 150 px bar and a 300 px
                    // stub give y from 1550 to 700.
                    int ButtomHeight = ScreenUtil.getScreenHeight(mContext) - (int) mContext.getResources()
                            .getDimension(cn.com.fensanix.vxia.R.dimen.main_bottom_height);
                    int bigYHeight = (int) mContext.getResources()
                            .getDimension(cn.com.fensanix.vxia.R.dimen.activity_main_huodong_stub);
                    ObjectAnimator bigY = ObjectAnimator.ofFloat(localView,
                            "y",
                            ButtomHeight - bigYHeight,
                            ScreenUtil.getScreenHeight(mContext) / 2 - bigYHeight);
                    ObjectAnimator alpha = ObjectAnimator.ofFloat(localView, "alpha", .0F, 1.0F);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(bigY, alpha);
                    set.setDuration(1000L);
                    // Only onAnimationEnd acts; the cloud wiggle starts after the entrance
                    // finishes.
                    set.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(
                                Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(
                                Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(
                                Animator animation) {
                            // Each cloud moves 10 dp left and back; a repeat count of 4 with
                            // REVERSE gives five 500 ms legs, about 2.5 s. The listener on the
                            // third cloud ends the show by clearing all three and dismissing.
                            Animation mAnimationLeft = new TranslateAnimation(0.f, -DensityUtil.dip2px(mContext, 10.0F), 0.f, 0.f);
                            mAnimationLeft.setDuration(500L);
                            mAnimationLeft.setRepeatCount(4);
                            mAnimationLeft.setRepeatMode(Animation.REVERSE);
                            image_cloud_1.startAnimation(mAnimationLeft);

                            Animation mAnimationLeft_2 = new TranslateAnimation(0.f, -DensityUtil.dip2px(mContext, 10.0F), 0.f, 0.f);
                            mAnimationLeft_2.setDuration(500L);
                            mAnimationLeft_2.setRepeatCount(4);
                            mAnimationLeft_2.setRepeatMode(Animation.REVERSE);
                            image_cloud_2.startAnimation(mAnimationLeft_2);

                            Animation mAnimationLeft_3 = new TranslateAnimation(0.f, -DensityUtil.dip2px(mContext, 10.0F), 0.f, 0.f);
                            mAnimationLeft_3.setDuration(500L);
                            mAnimationLeft_3.setRepeatCount(4);
                            mAnimationLeft_3.setRepeatMode(Animation.REVERSE);
                            image_cloud_3.startAnimation(mAnimationLeft_3);

                            mAnimationLeft_3.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(
                                        Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(
                                        Animation animation) {
                                    // All three clouds share the same timing, so the third one's
                                    // end marks the end of the whole show.
                                    image_cloud_1.clearAnimation();
                                    image_cloud_2.clearAnimation();
                                    image_cloud_3.clearAnimation();
                                    if (imageDialog != null) {
                                        imageDialog.dismiss();
                                    }
                                }

                                @Override
                                public void onAnimationRepeat(
                                        Animation animation) {
                                }
                            });
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                    set.start();

                    // The listener is set inside onShow, so taps count only once the dialog is
                    // visible; with an empty url a tap does nothing.
                    localView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (StringUtil.isNotNull(url)) {
                                Intent mMyCustomWebviewIntent = new Intent(mContext, MyCustomWebviewActivity.class);
                                // The placeholders in url are replaced with the session token and
                                // the logged-in user id from MyPreference before the page opens.
                                mMyCustomWebviewIntent.putExtra("url",
                                        url.replace("{mysess}", MyPreference.getInstance()
                                                .getMysess())
                                                .replace("{userid}", MyPreference.getInstance()
                                                        .getLoginUserId()));
                                mMyCustomWebviewIntent.putExtra("title", "");
                                mMyCustomWebviewIntent.putExtra("enableSlowWholeDocumentDraw",
                                        true);
                                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is
                                // not an Activity.
                                mMyCustomWebviewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(mMyCustomWebviewIntent);

                                // The cloud animations are stopped before the dismiss, so no
                                // animation callback acts on the dismissed dialog's views.
                                if (image_cloud_1 != null) {
                                    image_cloud_1.clearAnimation();
                                }
                                if (image_cloud_2 != null) {
                                    image_cloud_2.clearAnimation();
                                }
                                if (image_cloud_3 != null) {
                                    image_cloud_3.clearAnimation();
                                }
                                if (imageDialog != null) {
                                    imageDialog.dismiss();
                                }
                            }
                        }
                    });
                }
            });
            // Any dismiss, whether from the cloud animation or a tap, clears the guard so the
            // overlay can be shown again.
            imageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    startHuoDongAnimationAnable = false;
                }
            });

            // Returning here leaves the flag set; the next call clears it without showing
            // anything.
            if (imageDialog.getWindow() == null) {
                return;
            }
            imageDialog.getWindow()
                    .setBackgroundDrawable(new BitmapDrawable());
            imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            imageDialog.setContentView(localView);
            Window dialogWindow = imageDialog.getWindow();
            LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.CENTER);
            // No dimming; the overlay is drawn over the screen as it is.
            lp.dimAmount = 0.f;
            dialogWindow.setAttributes(lp);

            // Not cancelable, so the animation end and the content tap are the only ways the
            // dialog closes.
            imageDialog.setCancelable(false);
            // A TYPE_SYSTEM_ALERT window (TYPE_APPLICATION_OVERLAY on Android 8.0 and later) needs
            // the overlay permission. Without it show() throws,
            // and the catch below reports the error and clears the guard flag.
            dialogWindow.setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            imageDialog.show();
        } catch (Exception e) {
            // Clearing the flag here means the next call starts normally instead of being absorbed
            // by the re-entry check.
            startHuoDongAnimationAnable = false;
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    /**
     * Re-entry flag for startHuoDongAnimation: true from the moment a show starts until its dialog
     * is dismissed or showing it fails.
     */
    private static boolean startHuoDongAnimationAnable = false;

}
