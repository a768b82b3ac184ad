package com.ixnotix.baobeimall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Container of the video that turns touches into a tap (onClick), a horizontal drag (onSlide)
 * and the release of the finger (onUp).
 */
public class VideoTouchView extends FrameLayout {

    public interface OnTouchSlideListener {
        /**
         * @param percent horizontal drag since the finger went down, as a fraction of the view
         *                width (negative to the left)
         */
        void onSlide(float percent);

        void onClick();

        void onUp();
    }

    private final int touchSlop;
    private OnTouchSlideListener listener;
    private float downX;
    private float downY;
    private boolean moved;
    private boolean sliding;

    public VideoTouchView(Context context) {
        this(context, null);
    }

    public VideoTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnTouchSlideListener(OnTouchSlideListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, touches get the default FrameLayout handling.
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        // Computed before the switch, so on ACTION_DOWN these still hold the previous gesture's
        // start and go unused.
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                sliding = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The slop applies per axis. Movement within it counts as no movement, so small
                // jitter still ends in a tap.
                if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    moved = true;
                    // A drag counts as a slide once it is mainly horizontal.
                    if (!sliding && Math.abs(dx) > Math.abs(dy)) {
                        sliding = true;
                    }
                }
                if (sliding && getWidth() > 0) {
                    // Measured from the down point, not the last move. Example: a 270 px drag on a
                    // 1080 px wide view gives 0.25.
                    listener.onSlide(dx / getWidth());
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    listener.onClick();
                }
                listener.onUp();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never counts as a tap.
                listener.onUp();
                break;
        }
        // Claims every event, ACTION_DOWN included, so the rest of the gesture keeps arriving
        // here.
        return true;
    }
}
