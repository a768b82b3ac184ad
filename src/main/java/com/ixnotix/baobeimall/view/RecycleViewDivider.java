package com.ixnotix.baobeimall.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A solid divider line of the given thickness (px) and colour after each item. The orientation is
 * that of the line: HORIZONTAL draws a line under each row of a vertical list, VERTICAL a line to
 * the right of each item of a horizontal list.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int dividerHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * dividerColor is an ARGB colour int, not a resource id.
     */
    public RecycleViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        this.orientation = orientation;
        this.dividerHeight = dividerHeight;
        paint.setColor(dividerColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Reserves the space that onDraw paints into; the two branches must stay in step.
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            outRect.set(0, 0, 0, dividerHeight);
        } else {
            outRect.set(0, 0, dividerHeight, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Draws only attached children, and after every one of them, the last included, matching
        // the offset each child gets.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                int top = child.getBottom() + lp.bottomMargin;
                // Spans the list's inner width, not the child's, and starts below the child's
                // bottom margin, so it fills the space reserved by getItemOffsets.
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + dividerHeight, paint);
            } else {
                int left = child.getRight() + lp.rightMargin;
                // Runs from below the top padding to above the bottom padding, just right of the
                // child's right margin.
                c.drawRect(left, parent.getPaddingTop(), left + dividerHeight, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
