package cn.com.fensanix.vxia.util;

import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lets a floating view be dragged around its parent. A touch that moves less than touchSlop
 * pixels stays a tap (the listener returns false so clicks still fire). When stickToSide is true
 * the view slides, over duration ms, to the nearer left or right side once it is let go.
 */
public class StackViewTouchListener implements View.OnTouchListener {

    private final View stackView;
    private final int touchSlop;
    private final long duration;
    private final boolean stickToSide;

    private float downX, downY;
    private float startTx, startTy;
    private boolean dragging;

    public StackViewTouchListener(View stackView, int touchSlop, long duration, boolean stickToSide) {
        this.stackView = stackView;
        this.touchSlop = touchSlop;
        this.duration = duration;
        this.stickToSide = stickToSide;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                startTx = stackView.getTranslationX();
                startTy = stackView.getTranslationY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (!dragging && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true;
                    // a drag is not a tap or long press
                    v.cancelLongPress();
                    v.setPressed(false);
                }
                if (dragging) {
                    move(startTx + dx, startTy + dy);
                    return true;
                }
                return false;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (stickToSide) {
                        stick();
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /** Moves the view, keeping it inside its parent. */
    private void move(float tx, float ty) {
        ViewGroup parent = (ViewGroup) stackView.getParent();
        if (parent != null) {
            float minTx = -stackView.getLeft();
            float maxTx = parent.getWidth() - stackView.getRight();
            float minTy = -stackView.getTop();
            float maxTy = parent.getHeight() - stackView.getBottom();
            tx = Math.max(minTx, Math.min(maxTx, tx));
            ty = Math.max(minTy, Math.min(maxTy, ty));
        }
        stackView.setTranslationX(tx);
        stackView.setTranslationY(ty);
    }

    private void stick() {
        ViewGroup parent = (ViewGroup) stackView.getParent();
        if (parent == null) {
            return;
        }
        float centerX = stackView.getLeft() + stackView.getTranslationX() + stackView.getWidth() / 2f;
        float target = centerX < parent.getWidth() / 2f ? -stackView.getLeft() : parent.getWidth() - stackView.getRight();
        ObjectAnimator.ofFloat(stackView, "translationX", stackView.getTranslationX(), target).setDuration(duration).start();
    }
}
