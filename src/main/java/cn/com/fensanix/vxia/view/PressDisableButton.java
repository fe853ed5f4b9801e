/*
 * Button that calls its OnPressDisableButtonClickListener on a tap and then stays disabled for
 * DISABLE_TIME (1000 ms), so taps during that second are ignored.
 */
package cn.com.fensanix.vxia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * Button that ignores further taps for a short while after each tap, so one save is not run
 * twice by a double tap.
 */
public class PressDisableButton extends Button {

    private static final long DISABLE_TIME = 1000L;

    private OnPressDisableButtonClickListener listener;

    public PressDisableButton(Context context) {
        super(context);
    }

    public PressDisableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressDisableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnPressDisableButtonClickListener(OnPressDisableButtonClickListener l) {
        this.listener = l;
        // Installing this handler replaces any OnClickListener set earlier. The listener field is
        // read at click time, so a later call only swaps the callback.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Disabling comes before the callback, so a second tap is already refused while
                // the callback runs; the re-enable is posted to run 1000 ms later.
                setEnabled(false);
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setEnabled(true);
                    }
                }, DISABLE_TIME);
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    public interface OnPressDisableButtonClickListener {
        void onClick(View v);
    }
}
