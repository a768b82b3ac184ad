// Stand-in for the XToast floating-window library (com.hjq:xtoast; not served by any registry here).
package com.hjq.xtoast;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.hjq.xtoast.draggable.SpringDraggable;

/**
 * A floating window over other apps: the inflated layout is added to the WindowManager on show()
 * and removed on cancel(). Setters return the window itself for chaining.
 */
public class XToast<X extends XToast<?>> {

    public interface OnClickListener<V extends View> {
        void onClick(XToast<?> toast, V view);
    }

    // The window on screen. The app cancels through a new instance (new XToast<>(app).cancel()),
    // so the shown window is tracked here, one at a time, and cancel() on any instance removes it.
    private static XToast<?> sShowing;

    private final Context mContext;
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mParams;
    private final FrameLayout mRoot;
    private SpringDraggable mDraggable;

    public XToast(Application application) {
        mContext = application;
        mWindowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // The root hands a drag to the draggable once the finger moves, so taps still reach the
        // clickable children.
        mRoot = new FrameLayout(application) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev) {
                return mDraggable != null && mDraggable.onInterceptTouchEvent(ev);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return mDraggable != null && mDraggable.onTouchEvent(event);
            }
        };
    }

    public X setView(int layoutId) {
        mRoot.removeAllViews();
        LayoutInflater.from(mContext).inflate(layoutId, mRoot, true);
        return self();
    }

    public X setGravity(int gravity) {
        mParams.gravity = gravity;
        return self();
    }

    public X setYOffset(int y) {
        mParams.y = y;
        return self();
    }

    public X setDraggable(SpringDraggable draggable) {
        mDraggable = draggable;
        draggable.start(this);
        return self();
    }

    public <V extends View> X setOnClickListener(int viewId, final OnClickListener<V> listener) {
        mRoot.findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onClick(View v) {
                listener.onClick(XToast.this, (V) v);
            }
        });
        return self();
    }

    public void show() {
        if (sShowing == this) {
            update();
            return;
        }
        // Only one window shows at a time here: a second show() removes the first. In XToast
        // several instances can each keep a window on screen at once.
        if (sShowing != null) {
            sShowing.cancel();
        }
        mWindowManager.addView(mRoot, mParams);
        sShowing = this;
    }

    /** Removes the window on screen, whichever instance showed it. */
    public void cancel() {
        XToast<?> showing = sShowing;
        if (showing != null) {
            sShowing = null;
            showing.mWindowManager.removeView(showing.mRoot);
        }
    }

    public void startActivity(Intent intent) {
        if (!(mContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(intent);
    }

    public Context getContext() {
        return mContext;
    }

    public View getView() {
        return mRoot;
    }

    public WindowManager.LayoutParams getWindowParams() {
        return mParams;
    }

    /** Applies changed window params to the window on screen. */
    public void update() {
        if (sShowing == this) {
            mWindowManager.updateViewLayout(mRoot, mParams);
        }
    }

    @SuppressWarnings("unchecked")
    private X self() {
        return (X) this;
    }
}
