// Stand-in for the XToast floating-window library (com.hjq:xtoast; not served by any registry here).
package com.hjq.xtoast.draggable;

import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;

import com.hjq.xtoast.XToast;

/**
 * Lets the finger move the floating window; on release the window springs to the nearer side
 * edge of the screen.
 */
public class SpringDraggable {
    private XToast<?> mToast;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mStartX;
    private int mStartY;
    private boolean mDragging;

    public void start(XToast<?> toast) {
        mToast = toast;
        mTouchSlop = ViewConfiguration.get(toast.getContext()).getScaledTouchSlop();
    }

    /** True once the finger has moved past the touch slop: the drag is then taken from the children. */
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            WindowManager.LayoutParams params = mToast.getWindowParams();
            mDownX = event.getRawX();
            mDownY = event.getRawY();
            mStartX = params.x;
            mStartY = params.y;
            mDragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            mDragging = Math.abs(event.getRawX() - mDownX) > mTouchSlop || Math.abs(event.getRawY() - mDownY) > mTouchSlop;
        }
        return mDragging;
    }

    public boolean onTouchEvent(MotionEvent event) {
        WindowManager.LayoutParams params = mToast.getWindowParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onInterceptTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // The offsets count from the gravity's edge, so a move towards that edge lowers them.
                int dx = (int) (event.getRawX() - mDownX);
                int dy = (int) (event.getRawY() - mDownY);
                params.x = mStartX + (isRight(params) ? -dx : dx);
                params.y = mStartY + (isBottom(params) ? -dy : dy);
                mToast.update();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                springToSide(params);
                break;
        }
        return true;
    }

    private void springToSide(final WindowManager.LayoutParams params) {
        View view = mToast.getView();
        int screenWidth = view.getResources().getDisplayMetrics().widthPixels;
        int farOffset = screenWidth - view.getWidth();
        // The left edge follows from the params (gravity and offset) as the window manager places
        // the window: its on-screen location lags a move by a layout, and Robolectric's window
        // manager places windows at (x, y) whatever their gravity.
        int left = isRight(params) ? farOffset - params.x : params.x;
        boolean nearLeft = left + view.getWidth() / 2 < screenWidth / 2;
        // Offset 0 is the gravity's own side; the other side is a screen width minus the window's.
        int target = nearLeft != isRight(params) ? 0 : farOffset;
        ValueAnimator animator = ValueAnimator.ofInt(params.x, target);
        animator.setDuration(300);
        animator.setInterpolator(new OvershootInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.x = (int) animation.getAnimatedValue();
                mToast.update();
            }
        });
        animator.start();
    }

    private static boolean isRight(WindowManager.LayoutParams params) {
        return (Gravity.getAbsoluteGravity(params.gravity, View.LAYOUT_DIRECTION_LTR) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT;
    }

    private static boolean isBottom(WindowManager.LayoutParams params) {
        return (params.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
    }
}
