/*
 * Shows tap-through guide dialogs for new users. Each method inflates one shared layout and fills
 * its image view with the first drawable of its own list. Each tap shows the next drawable. A tap
 * on the last drawable writes a preference flag and dismisses the dialog. The current position
 * lives in a one-entry map, because the anonymous click listener can only capture final locals but
 * must update the index between taps. Any exception during setup goes to BuglyManager, and the
 * dialog is then not shown.
 */
package cn.com.fensanix.vxia.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.fensanix.vxia.R;
import cn.com.fensanix.vxia.cache.MyPreference;
import cn.com.fensanix.vxia.manager.BuglyManager;

import java.util.HashMap;

public class GuideDialogUtils {
    public static void showMainGuideDialog(final Context cont) {
        //上下文为空直接返回
        if (cont == null) {
            return;
        }
        try {
            // The main guide has four images. Taps move through positions 0, 1, 2 and 3, and the
            // fourth tap, made at position 3, sets NEWUSER_GUIDE_MAIN_PAGE and closes the dialog.
            final int[] res = {R.drawable.mainguide_1, R.drawable.mainguide_2, R.drawable.mainguide_3, R.drawable.mainguide_4};
            final HashMap<String, Object> selectedState = new HashMap<>();
            selectedState.put("position", 0);

            ScreenUtil.getScreenWidth();
            final Dialog dialog;
            View loadView;
            dialog = new Dialog(cont);
            LayoutInflater loadInflater = LayoutInflater.from(cont);
            loadView = loadInflater.inflate(R.layout.showmainguidedialog, null);
            final ImageView imageView = (ImageView) loadView.findViewById(R.id.showmainguidedialog_imageview);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) selectedState.get("position");
                    // The flag is written only when the user taps through to the end. Closing the
                    // dialog another way does not record that the guide was seen.
                    if (pos == res.length - 1) {
                        MyPreference.getInstance().setBooleanValue("NEWUSER_GUIDE_MAIN_PAGE", true);
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    } else {
                        int npos = pos + 1;
                        selectedState.put("position", npos);
                        imageView.setImageResource(res[npos]);
                    }
                }
            });
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(res[(Integer) selectedState.get("position")]);
            // Without a window the method returns before anything is shown, and no flag is
            // written.
            if (dialog.getWindow() == null) {
                return;
            }
            // Android only accepts a window feature request before content is added, so this call
            // must stay ahead of setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            // 设置窗口背景
            dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
            dialog.setContentView(loadView);// 设置上面定义的布局
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Both dimensions fill the parent, so the main guide covers the whole screen.
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(params);// 设置Dialog布局的宽高
            dialog.show();// 显示对话框
        } catch (Exception e) {
            // Failures such as a missing view or a cast error end up here, and the guide simply
            // does not appear.
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }


    public static void showCreateSchGuideDialog(final Context cont) {
        //上下文为空直接返回
        if (cont == null) {
            return;
        }
        try {
            // With two images, the first tap shows the second image. The second tap sets
            // NEWUSER_GUIDE_CREATESCH and dismisses the dialog.
            final int[] res = {R.drawable.createschguide_1, R.drawable.createschguide_2};
            final HashMap<String, Object> selectedState = new HashMap<>();
            selectedState.put("position", 0);

            int w = ScreenUtil.getScreenWidth();
            int h = ScreenUtil.getScreenHeight();
            final Dialog dialog;
            View loadView;
            dialog = new Dialog(cont);
            LayoutInflater loadInflater = LayoutInflater.from(cont);
            loadView = loadInflater.inflate(R.layout.showmainguidedialog, null);
            final ImageView imageView = (ImageView) loadView.findViewById(R.id.showmainguidedialog_imageview);
            // The cast assumes the image view's parent in the layout is a LinearLayout. Any other
            // parent throws a ClassCastException, which the catch below reports.
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            // The image is forced to the screen's pixel size, so FIT_XY stretches each drawable to
            // the full screen whatever its own proportions.
            params1.width = w;
            params1.height = h;
            imageView.setLayoutParams(params1);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) selectedState.get("position");
                    if (pos == res.length - 1) {
                        MyPreference.getInstance().setBooleanValue("NEWUSER_GUIDE_CREATESCH", true);
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    } else {
                        int npos = pos + 1;
                        selectedState.put("position", npos);
                        imageView.setImageResource(res[npos]);
                    }
                }
            });
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(res[(Integer) selectedState.get("position")]);
            if (dialog.getWindow() == null) {
                return;
            }
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            // 设置窗口背景
            dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
            dialog.setContentView(loadView);// 设置上面定义的布局
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // The window wraps its content in height, and that content is the image already sized
            // to the screen height.
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);// 设置Dialog布局的宽高
            dialog.show();// 显示对话框
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }

    public static void showSetPowGuideDialog(final Context cont) {
        //上下文为空直接返回
        if (cont == null) {
            return;
        }
        try {
            // With only one image, position 0 is already the last one. The first tap therefore
            // sets NEWUSER_GUIDE_SETPOW and closes the dialog, and the advance branch never runs.
            final int[] res = {R.drawable.setpowguide_1};
            final HashMap<String, Object> selectedState = new HashMap<>();
            selectedState.put("position", 0);

            int w = ScreenUtil.getScreenWidth();
            int h = ScreenUtil.getScreenHeight();
            final Dialog dialog;
            View loadView;
            dialog = new Dialog(cont);
            LayoutInflater loadInflater = LayoutInflater.from(cont);
            loadView = loadInflater.inflate(R.layout.showmainguidedialog, null);
            final ImageView imageView = (ImageView) loadView.findViewById(R.id.showmainguidedialog_imageview);
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) imageView.getLayoutParams();
            params1.width = w;
            params1.height = h;
            imageView.setLayoutParams(params1);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer) selectedState.get("position");
                    // res.length - 1 is 0 here, so this test is true on every tap.
                    if (pos == res.length - 1) {
                        MyPreference.getInstance().setBooleanValue("NEWUSER_GUIDE_SETPOW", true);
                        if (dialog != null) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    } else {
                        int npos = pos + 1;
                        selectedState.put("position", npos);
                        imageView.setImageResource(res[npos]);
                    }
                }
            });
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(res[(Integer) selectedState.get("position")]);
            if (dialog.getWindow() == null) {
                return;
            }
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            // 设置窗口背景
            dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
            dialog.setContentView(loadView);// 设置上面定义的布局
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(params);// 设置Dialog布局的宽高
            dialog.show();// 显示对话框
        } catch (Exception e) {
            BuglyManager.INSTANCE.uploadExceptionToBugly(e);
        }
    }
}
