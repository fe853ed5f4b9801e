/*
 * Exposes @JavascriptInterface methods to pages loaded in a WebView and turns each JavaScript call
 * into native work on the UI thread. Every call that does something re-enters the UI thread
 * through the host Activity's runOnUiThread, because WebView invokes bridge methods on its own
 * background thread. From there a call takes one of a few routes: a method on
 * MyCustomWebviewActivity, a Message to the Handler given at construction (its what code comes
 * from HandlerWhatsManage), a preference write, a clipboard copy, or the launch of a new
 * MyCustomWebviewActivity. The Activity and the Handler are the only state, and both are fixed
 * when the object is built.
 */
package cn.com.fensanix.vxia.bean;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import cn.com.fensanix.vxia.activity.MyCustomWebviewActivity;
import cn.com.fensanix.vxia.base.MyApp;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.manager.NotReceiveReminderManager;
import cn.com.fensanix.vxia.util.DialogUtil;
import cn.com.fensanix.vxia.util.StringUtil;
import cn.com.fensanix.vxia.util.ToastUtil;
import cn.com.fensanix.vxia.util.HandlerWhatsManage;

public class JavaScriptObject {
    /**
     * Host Activity. It supplies runOnUiThread for every bridge call, and most methods cast it to
     * MyCustomWebviewActivity after an instanceof check.
     */
    private Activity mContxt;
    private WebView webView;
    /**
     * Receives the HandlerWhatsManage messages for the right button, sharing and the yytc close
     * and click codes. It stays null under the two-argument constructor, and methods that check it
     * then send nothing.
     */
    private Handler mHandler = null;

    public JavaScriptObject(Activity context, WebView webView, Handler mHandler) {
        this.mContxt = context;
        this.webView = webView;
        this.mHandler = mHandler;
    }

    /**
     * Forwards all five strings unchanged to the activity's method of the same name, so any
     * parsing of them happens there.
     */
    @JavascriptInterface
    public void GoToNewWebviewActivityPage(final String url, final String title, final String enableSlowWholeDocumentDraw, final String CallSuperMethod, final String hideTopBar) {
        // Hosts other than MyCustomWebviewActivity get a silent no-op. The cast inside run()
        // depends on this check, and the same guard recurs in most methods below.
        if (mContxt == null || !(mContxt instanceof MyCustomWebviewActivity)) {
            return;
        }

        // Bridge calls arrive off the main thread, and activity methods that touch views must run
        // on it.
        mContxt.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ((MyCustomWebviewActivity) mContxt).GoToNewWebviewActivityPage(url, title, enableSlowWholeDocumentDraw,  CallSuperMethod, hideTopBar);
            }
        });
    }


    /**
     * Hands the host Activity to NotReceiveReminderManager.INSTANCE. There is no type check here,
     * so any host Activity is passed through.
     */
    @JavascriptInterface
    public void OpenScheduleAlarm() {
        mContxt.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NotReceiveReminderManager.INSTANCE.NotReceiveReminder(mContxt);
            }
        });
    }

    /**
     * Saves the date string from the page under a key that getKeyWithUserId builds from
     * "clickPreBuyVipDate". It overwrites any earlier value for that key and stores the string as
     * given, without parsing it.
     */
    @JavascriptInterface
    public void clickPreBuyVip(final String date) {
        if (mContxt == null || !(mContxt instanceof MyCustomWebviewActivity)) {
            return;
        }

        mContxt.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyPreference.getInstance().setStringValue(MyPreference.getInstance().getKeyWithUserId("clickPreBuyVipDate"), date);
            }
        });
    }

    /**
     * Asks the activity to close itself through its own closeCurrentPage, so any cleanup or result
     * handling lives there.
     */
    @JavascriptInterface
    public void closeCurrentPage() {
        if (mContxt == null || !(mContxt instanceof MyCustomWebviewActivity)) {
            return;
        }

        mContxt.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MyCustomWebviewActivity) mContxt).closeCurrentPage();
            }
        });
    }

    /**
     * Puts copyData on the system clipboard as plain text labelled copyDataLabel, then shows
     * toastStr as a long toast. It works from any host Activity because it only needs the
     * application context.
     */
    @JavascriptInterface
    public void copyDataToClipboard(final String copyDataLabel, final String copyData, final String toastStr) {
        mContxt.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardManager clipboardManager = (ClipboardManager) MyApp.getMyApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipdata = ClipData.newPlainText(copyDataLabel, copyData);
                // Returning here also skips the toast, so the page's message appears only when a
                // copy was made.
                if (clipboardManager == null || clipdata == null) {
                    return;
                }
                clipboardManager.setPrimaryClip(clipdata);

                ToastUtil.showLengthLong(toastStr);
            }
        });
    }

    /**
     * Passes the raw visible string to showTopBarLayout. The activity decides how that string maps
     * to shown or hidden.
     */
    @JavascriptInterface
    public void hideTopBarLayout(final String visible) {
        if (mContxt == null || !(mContxt instanceof MyCustomWebviewActivity)) {
            return;
        }

        mContxt.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MyCustomWebviewActivity) mContxt).showTopBarLayout(visible);
            }
        });
    }

    /**
     * Relays the payment result string from the page to the activity unchanged.
     */
    @JavascriptInterface
    public void payVipResult(final String vipPayResult) {
        if (mContxt == null || !(mContxt instanceof MyCustomWebviewActivity)) {
            return;
        }

        mContxt.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MyCustomWebviewActivity) mContxt).payVipResult(vipPayResult);
            }
        });
    }

    /**
     * Stores the page's CallSuperMethod value on the activity. The same value can also arrive as
     * the fourth argument of GoToNewWebviewActivityPage.
     */
    @JavascriptInterface
    public void setCallSuperMethod(final String CallSuperMethod) {
        if (mContxt == null || !(mContxt instanceof MyCustomWebviewActivity)) {
            return;
        }

        mContxt.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MyCustomWebviewActivity) mContxt).setCallSuperMethod(CallSuperMethod);
            }
        });
    }

    /**
     * Hands a script string to the activity's setJavascriptString; this bridge does not run it.
     */
    @JavascriptInterface
    public void setCustomWebViewJavascriptStr(final String javascriptStr) {
        if (mContxt == null || !(mContxt instanceof MyCustomWebviewActivity)) {
            return;
        }

        mContxt.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MyCustomWebviewActivity) mContxt).setJavascriptString(javascriptStr);
            }
        });
    }

    /**
     * Unlike the delegating methods, this one sets the right button through the handler. The
     * message's what carries the setRightButton code, obj carries the label and arg1 carries the
     * visibility int, so the Handler's owner does the view work.
     */
    @JavascriptInterface
    public void setRightButton(final String buttonName, final int visible) {
        if (mContxt == null || !(mContxt instanceof MyCustomWebviewActivity)) {
            return;
        }

        mContxt.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Message.obtain reuses a pooled Message. After sendMessage, the Looper recycles
                // it once it has been dispatched, so the message must not be touched afterwards.
                Message msg = Message.obtain();
                msg.what = HandlerWhatsManage.HANDLER_CustomWebViewActivity_setRightButton;
                msg.obj = buttonName;
                msg.arg1 = visible;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Sends the script string as obj under the setRightButtonJavascriptStr code and leaves arg1
     * unset.
     */
    @JavascriptInterface
    public void setRightButtonJavascriptStr(final String javascriptStr) {
        if (mContxt == null || !(mContxt instanceof MyCustomWebviewActivity)) {
            return;
        }

        mContxt.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = HandlerWhatsManage.HANDLER_CustomWebViewActivity_setRightButtonJavascriptStr;
                msg.obj = javascriptStr;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Delegates to the activity's supportMelvaLor with no arguments.
     */
    @JavascriptInterface
    public void supportMelvaLor() {
        if (mContxt == null || !(mContxt instanceof MyCustomWebviewActivity)) {
            return;
        }

        mContxt.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MyCustomWebviewActivity) mContxt).supportMelvaLor();
            }
        });
    }

    /**
     * Posts a bare HANDLER_YYTC_CLOSE message with no payload. It skips the host type check and
     * sends nothing when mHandler is null.
     */
    @JavascriptInterface
    public void vxCloseYytcWebView() {
        mContxt.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = HandlerWhatsManage.HANDLER_YYTC_CLOSE;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Follows the same pattern as vxCloseYytcWebView but posts HANDLER_YYTC_CLICK.
     */
    @JavascriptInterface
    public void vxYytcContentClicked() {
        mContxt.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mHandler != null) {
                    Message msg = Message.obtain();
                    msg.what = HandlerWhatsManage.HANDLER_YYTC_CLICK;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Passes the four order strings to the activity's wechat_pay_pre_order in the page's argument
     * order. None of them are parsed or checked here.
     */
    @JavascriptInterface
    public void wechat_pay_pre_order(final String total_fee, final String vip_edit, final String vip_time, final String vip_num) {
        if (mContxt == null || !(mContxt instanceof MyCustomWebviewActivity)) {
            return;
        }

        mContxt.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MyCustomWebviewActivity) mContxt).wechat_pay_pre_order(total_fee, vip_edit, vip_time, vip_num);
            }
        });
    }


    /**
     * Shortcut for style "3" with no avatar or nickname, so the five-argument overload fills both
     * from MyPreference. It does not switch threads itself; the overload does.
     */
    @JavascriptInterface
    public void wxShareLocalPicture(final String qrLink, final String qrName) {
        wxShareLocalPicture("3", qrLink, qrName, null, null);
    }
    /**
     * Shortcut for style "3" without avatar or nickname. The inner call's own runOnUiThread runs
     * at once, because this Runnable is already on the UI thread.
     */
    @JavascriptInterface
    public void wxSharePicture(final String qrLink, final String qrName) {
        mContxt.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wxSharePicture("3", qrLink, qrName);
            }
        });
    }

    /**
     * Lets the page choose the style while still taking the avatar and nickname from stored user
     * data.
     */
    @JavascriptInterface
    public void wxShareLocalPicture(final String style, final String qrLink, final String qrName) {
        wxShareLocalPicture(style, qrLink, qrName, null, null);
    }

    /**
     * Chooses the share route by style. "3" opens the share dialog offering WX_FRIEND and
     * WX_CIRCLE with a null avatar and nickname, "1" posts HANDLER_SHARE_WEIXIN, and "2" posts
     * HANDLER_SHARE_PENGYOUQUAN. Any other non-empty style does nothing, and a style that
     * StringUtil.isNull rejects returns before any thread switch.
     */
    @JavascriptInterface
    public void wxSharePicture(final String style, final String qrLink, final String qrName) {
        if (StringUtil.isNull(style)) {
            return;
        }

        mContxt.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (style.equalsIgnoreCase("3")) {
                    DialogUtil.showShareDialog(mContxt, mHandler, qrLink, qrName, null, null,
                            DialogUtil.APP_SHARE_TYPE.WX_FRIEND, DialogUtil.APP_SHARE_TYPE.WX_CIRCLE);
                } else if (style.equalsIgnoreCase("1")) {
                    if (mHandler != null) {
                        Message msg = Message.obtain();
                        msg.what = HandlerWhatsManage.HANDLER_SHARE_WEIXIN;
                        // Sends a two-element payload, {qrLink, qrName}. The local-picture
                        // overload sends four elements under the same what code, so the handler
                        // must accept both lengths.
                        msg.obj = new String[]{qrLink, qrName};
                        mHandler.sendMessage(msg);
                    }
                } else if (style.equalsIgnoreCase("2")) {
                    if (mHandler != null) {
                        Message msg = Message.obtain();
                        msg.what = HandlerWhatsManage.HANDLER_SHARE_PENGYOUQUAN;
                        msg.obj = new String[]{qrLink, qrName};
                        mHandler.sendMessage(msg);
                    }
                }
            }
        });
    }


    /**
     * Uses the same style routing as wxSharePicture, but first fills in what is missing. A missing
     * avatar comes from the stored user image URL, requested at 100 by 100 through
     * StringUtil.getImageUrl, and a missing nickname comes from the stored name. For example,
     * style "2" with both extra arguments null sends {qrLink, qrName, storedImageUrl, storedName}
     * under HANDLER_SHARE_PENGYOUQUAN.
     */
    @JavascriptInterface
    public void wxShareLocalPicture(final String style, final String qrLink, final String qrName, final String userImageFinal, final String usernickFinal) {
        if (StringUtil.isNull(style)) {
            return;
        }

        mContxt.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Local copies are needed because the captured parameters are final and cannot be
                // reassigned.
                String userImage = userImageFinal;
                if(StringUtil.isNull(userImage)) {
                    userImage = StringUtil.getImageUrl(MyPreference.getInstance().getUserImg(), 100, 100);
                }
                String usernick = usernickFinal;
                if(StringUtil.isNull(usernick)) {
                    usernick = MyPreference.getInstance().getName();
                }

                if (style.equalsIgnoreCase("3")) {
                    DialogUtil.showShareDialog(mContxt, mHandler, qrLink, qrName,userImage, usernick,
                            DialogUtil.APP_SHARE_TYPE.WX_FRIEND, DialogUtil.APP_SHARE_TYPE.WX_CIRCLE);
                } else if (style.equalsIgnoreCase("1")) {
                    if (mHandler != null) {
                        Message msg = Message.obtain();
                        msg.what = HandlerWhatsManage.HANDLER_SHARE_WEIXIN;
                        msg.obj = new String[]{qrLink, qrName, userImage, usernick};
                        mHandler.sendMessage(msg);
                    }
                } else if (style.equalsIgnoreCase("2")) {
                    if (mHandler != null) {
                        Message msg = Message.obtain();
                        msg.what = HandlerWhatsManage.HANDLER_SHARE_PENGYOUQUAN;
                        msg.obj = new String[]{qrLink, qrName, userImage, usernick};
                        mHandler.sendMessage(msg);
                    }
                }
            }
        });
    }


    /**
     * Does not share directly. It opens another MyCustomWebviewActivity on linkToUrl with an empty
     * title and passes style, qrLink and qrName as extras for that screen to read. Both style and
     * linkToUrl must be non-empty, and the host only has to be non-null.
     */
    @JavascriptInterface
    public void wxSharePicture(final String linkToUrl, final String style, final String qrLink, final String qrName) {
        if (StringUtil.isNull(style) || StringUtil.isNull(linkToUrl)) {
            return;
        }
        if (mContxt == null) {
            return;
        }

        mContxt.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent shareIntent = new Intent(mContxt, MyCustomWebviewActivity.class);
                shareIntent.putExtra("url", linkToUrl);
                shareIntent.putExtra("title", "");

                // These key strings must match what the receiving activity reads. qrLink and
                // qrName may be null and are passed as they are.
                shareIntent.putExtra("MyCustomWebviewActivity_GoToNew_style", style);
                shareIntent.putExtra("MyCustomWebviewActivity_GoToNew_qrLink", qrLink);
                shareIntent.putExtra("MyCustomWebviewActivity_GoToNew_qrName", qrName);

                mContxt.startActivity(shareIntent);
                // Called right after startActivity, which is when the platform applies a
                // transition override.
                mContxt.overridePendingTransition(0, 0);// 无动画
            }
        });
    }

    /**
     * Leaves mHandler null, so handler-based actions guarded by a null check send nothing from a
     * bridge built this way.
     */
    public JavaScriptObject(Activity context, WebView webView) {
        this.mContxt = context;
        this.webView = webView;
    }
}
