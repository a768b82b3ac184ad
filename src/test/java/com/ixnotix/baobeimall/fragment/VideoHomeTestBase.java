package com.ixnotix.baobeimall.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnotix.baobeimall.ApiTestSupport;
import com.ixnotix.baobeimall.R;
import com.ixnotix.baobeimall.activity.VideoHomePageActivity;
import com.ixnotix.baobeimall.stub.ApiServer;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The video home page as the app opens it, with a user's taps, drags and waits. */
public abstract class VideoHomeTestBase {
    /** On a phone an exception on any thread (OkHttp's too) ends the app. */
    protected final List<Throwable> crashes = new CopyOnWriteArrayList<>();
    protected VideoHomePageActivity home;

    @Before
    public void watchCrashes() {
        // Exceptions from every thread are collected here and checked after each test.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void nothingCrashed() {
        // The server comes back up, so a test that stops it cannot leave it stopped for the next.
        ApiServer.start();
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Comparing with "[]" puts the exceptions themselves in the failure's message.
        assertEquals("[]", crashes.toString());
    }

    protected void open(int member) {
        // Signed in first: setup runs the activity's onCreate, which starts the requests.
        ApiTestSupport.signIn(member);
        home = Robolectric.buildActivity(VideoHomePageActivity.class).setup().get();
    }

    /** Taps a tab (R.id.tv_recommend, tv_focus, tv_optimization) and returns its page. */
    protected <T extends Fragment> T tab(int tabId, Class<T> page) {
        home.findViewById(tabId).performClick();
        // Both the fragment and its view must exist before the page is used.
        await(page.getSimpleName(), () -> page(page) != null && page(page).getView() != null);
        return page(page);
    }

    protected <T extends Fragment> T page(Class<T> page) {
        // The first fragment of that class; null when there is none.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                return page.cast(f);
            }
        }
        return null;
    }

    protected static RecyclerView list(Fragment page) {
        RecyclerView grid = page.getView().findViewById(R.id.video_list_recycler);
        // The grids use video_list_recycler, the pagers recycler.
        return grid != null ? grid : page.getView().findViewById(R.id.recycler);
    }

    /** The text of a view of the item at that position, or null while it is not laid out. */
    protected static String text(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder item = list.findViewHolderForAdapterPosition(position);
        TextView view = item == null ? null : item.itemView.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    protected static String content(RecyclerView list, int position) {
        return text(list, position, R.id.tv_content);
    }

    /** Runs the main looper, its clock going on (animations), until the condition holds. */
    protected static void await(String what, BooleanSupplier condition) {
        ApiTestSupport.idleUntil(what, () -> {
            // Each step moves the main looper's clock by 50 ms, so animations and timed posts move
            // on too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** A finger drag from one height to another, and release. */
    protected static void drag(View view, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // 20 moves 16 ms apart, in equal steps: from 50 to 450, 20 px each.
        for (int i = 1; i <= 20; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 16 * i, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / 20, 0));
        }
        // The up comes 340 ms after the down: 20 steps × 16 ms, plus 20 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 340, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** Scrolls the list to its top and drags down (SmartRefreshLayout refreshes). */
    protected static void pullToRefresh(Fragment page) {
        RecyclerView list = list(page);
        SmartRefreshLayout layout = page.getView().findViewById(R.id.smartRefreshLayout);
        // A drag while a refresh or load is still under way would start nothing new.
        await("the refresh layout at rest", () -> layout.getState() == RefreshState.None);
        list.scrollToPosition(0);
        // The layout refreshes only when the list can scroll no further up.
        await("the top of the list", () -> !list.canScrollVertically(-1));
        drag(layout, 50, 450);
    }

    /** Scrolls the grid to its end and drags on up (SmartRefreshLayout loads more). */
    protected static void pullUp(Fragment page) {
        RecyclerView grid = list(page);
        SmartRefreshLayout layout = page.getView().findViewById(R.id.smartRefreshLayout);
        await("the refresh layout at rest", () -> layout.getState() == RefreshState.None);
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        // The layout loads more only when the grid can scroll no further down.
        await("the end of the grid", () -> !grid.canScrollVertically(1));
        drag(layout, 400, 50);
    }

    protected static boolean shows(Fragment page, int id) {
        return page.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }
}
