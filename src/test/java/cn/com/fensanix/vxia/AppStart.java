/*
 * start boots the API server through Stands and builds the intent for the chosen activity or the
 * launcher. It then sets the activity up, drains the main looper, and walks the view tree and each
 * showing dialog, printing their text. Finally it draws the last showing window into a PNG.
 */
package cn.com.fensanix.vxia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as the device does (the manifest's Application, then the launcher
 * activity, or -Dactivity=... with -Dextras=key=value,...), with the API stand-in running, and prints what
 * the screen shows: the texts of the visible views and dialogs, and target/screen.png of the window.
 * Run through start.sh (native graphics where Robolectric has them, for a real PNG); not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Called before any app code runs, so the server and its base URL property are already in
        // place.
        Stands.start();
        Context context = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + context.getClass().getName());
        String name = System.getProperty("activity", "");
        // A name starting with "." is taken relative to the app package; for example,
        // ".activity.LoginActivity" becomes cn.com.fensanix.vxia.activity.LoginActivity.
        Intent intent = name.isEmpty()
                ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, name.startsWith(".") ? "cn.com.fensanix.vxia" + name : name);
        // With no extras, the split yields one empty string, which the eq > 0 check skips. For
        // example, a=1,b=x=y puts a to 1 and b to x=y, since only the first = splits.
        for (String pair : System.getProperty("extras", "").split(",")) {
            int eq = pair.indexOf('=');
            // eq > 0 also skips pairs with an empty key, such as =v.
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, postCreate, resume and visible.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Runs posts queued during startup before anything is read from the views.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Activity: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // Each showing dialog is printed indented, and the last one found replaces the activity as
        // the window that gets drawn.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("Dialog:");
                print(dialog.getWindow().getDecorView(), "  ");
                root = dialog.getWindow().getDecorView();
            }
        }
        // Only reports an activity that was launched; it is not started here.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) System.out.println("Started next: " + next.getComponent());
        // Clamped to 1 because createBitmap rejects zero sizes, as when layout never ran.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory, so the target directory must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped along with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) System.out.println(indent + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children share the parent's indent, so the activity's text prints flat; only dialogs
            // get extra indent.
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent);
        }
    }
}
