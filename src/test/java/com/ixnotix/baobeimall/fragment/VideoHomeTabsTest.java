/*
 * Drives the three tabs of the video home page through taps, drags and waits, and checks what each
 * tab lists, how it pages and refreshes, and what it shows when answers are empty.
 * VideoHomeTestBase supplies the user actions and the looper-driven await. ApiServer's call
 * counters and follow state confirm what reached the server. swipeWhileTheRefreshsAnswerIsOnItsWay
 * holds answers back through ApiTestSupport.whileAnswersWait, so that a scroll lands while a
 * refreshed list is still empty. Native graphics mode lets centre read real pixel colours from an
 * icon as drawn.
 */
package com.ixnotix.baobeimall.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnotix.baobeimall.ApiTestSupport;
import com.ixnotix.baobeimall.R;
import com.ixnotix.baobeimall.stub.ApiServer;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** The three tabs of the video home page, run as a user runs them against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoHomeTabsTest extends VideoHomeTestBase {

    @Test
    public void recommendFeedLoadsRefreshesAndLoadsTheNextBatch() {
        open(1);
        // The recommend page is found without a tap, so it already exists once the activity is set
        // up.
        RecommendVideoViewPagerFragment feed = page(RecommendVideoViewPagerFragment.class);
        RecyclerView pager = list(feed);
        // type 1: every published video, newest first (member 4's video 205), five a batch
        await("the feed", () -> pager.getAdapter().getItemCount() == 5 && content(pager, 0) != null);
        assertEquals("店长推荐第105期", content(pager, 0));

        // Counting before the swipe lets the assertion below prove that exactly one more batch
        // went out, not one per scroll frame.
        int batches = ApiServer.calls("video/v1/getVideoList");
        pager.smoothScrollToPosition(4); // a swipe onto the last: the next batch is asked for once
        await("the next batch", () -> pager.getAdapter().getItemCount() == 10);
        // Comparing only after the pager is idle keeps a late scroll event from asking for another
        // batch after the check.
        await("the pager at rest", () -> pager.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(10, pager.getAdapter().getItemCount());
        assertEquals(batches + 1, ApiServer.calls("video/v1/getVideoList"));
        // Position 5 is the first item of the second batch; scrolling there lays it out so that
        // content can read it.
        pager.scrollToPosition(5);
        await("item 5", () -> content(pager, 5) != null);
        assertEquals("店长推荐第100期", content(pager, 5));

        int calls = ApiServer.calls("video/v1/getVideoList");
        pullToRefresh(feed);
        // Waiting for a first title other than the earlier one shows the list was replaced by the
        // refresh's answer, not merely left in place.
        await("the reloaded feed", () -> content(pager, 0) != null && !content(pager, 0).equals("店长推荐第105期"));
        assertTrue(ApiServer.calls("video/v1/getVideoList") > calls);

        // From here the server answers list requests with no videos, so reaching the last item
        // asks for a batch that comes back empty and the toast is shown.
        ApiServer.removeVideos();
        pager.smoothScrollToPosition(pager.getAdapter().getItemCount() - 1);
        await("the empty answer", () -> "已经没有了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void focusTabFollowsRecommendedMembersThenShowsTheirVideos() throws Exception {
        // OkHttp logs on its own threads while the test thread reads, so the list must allow
        // concurrent use.
        List<String> log = new CopyOnWriteArrayList<>();
        Handler okHttpLog = new Handler() {
            @Override
            public void publish(LogRecord record) {
                log.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The handler collects what OkHttp writes through java.util.logging under this logger
        // name, for the checks at the end.
        Logger.getLogger("okhttp3.OkHttpClient").addHandler(okHttpLog);
        open(1); // follows nobody
        FocusVideoViewPagerFragment focus = tab(R.id.tv_focus, FocusVideoViewPagerFragment.class);
        RecyclerView members = focus.getView().findViewById(R.id.focus_recycler);
        // Member 1 follows nobody, so the tab lists recommended members instead of videos; three
        // rows are expected.
        await("the recommended members", () -> members.getChildCount() == 3);
        SmartRefreshLayout layout = focus.getView().findViewById(R.id.smartRefreshLayout);
        // Counting while a load is still running could read a call count that has not yet risen.
        await("the refresh layout at rest", () -> layout.getState() == RefreshState.None);
        // The tab's first opening sends exactly one follow check and one request for recommended
        // members.
        assertEquals(1, ApiServer.calls("user/v1/userFocusMemberList")); // one check at start
        assertEquals(1, ApiServer.calls("video/v1/recommendMember"));
        assertTrue(shows(focus, R.id.ll_not_focus));
        assertEquals("店长小王", text(members, 2, R.id.tv_name));
        // Row 2 is member 4's: the follow below is checked as ApiServer.follows(1, 4).
        View button = members.getChildAt(2).findViewById(R.id.btn);
        TextView label = button.findViewById(R.id.tv_btn);
        ImageView icon = button.findViewById(R.id.iv_btn);
        assertEquals("+关注", label.getText().toString());

        // The first tap follows and the second unfollows; each time the server state, the label
        // and the icon's drawn centre colour must all change, grey when followed and white when
        // not.
        button.performClick();
        await("followed", () -> ApiServer.follows(1, 4) && label.getText().toString().equals("取消关注"));
        await("the grey icon", () -> centre(icon) == 0xFFF0F0F0);
        button.performClick();
        await("unfollowed", () -> !ApiServer.follows(1, 4) && label.getText().toString().equals("+关注"));
        await("the white icon", () -> centre(icon) == 0xFFFFFFFF);

        // The second follow stays in place, so the tab now lists member 4's videos.
        RecyclerView grid = followShopOwner(focus, button);
        // type 2, 100 a page: member 4 has 105 published videos, while type 1 would have 109, type 3 13
        assertEquals(100, grid.getAdapter().getItemCount());
        swipeWhileTheRefreshsAnswerIsOnItsWay(focus);
        await("the list again", () -> grid.getAdapter().getItemCount() == 100);
        // The first page holds 100; the next pull adds the remaining 5, for 105.
        pullUp(focus);
        await("page 2", () -> grid.getAdapter().getItemCount() == 105);
        // A further pull finds nothing more: the footer says so and the count stays at 105.
        pullUp(focus);
        TextView footer = ((View) ((SmartRefreshLayout) focus.getView().findViewById(R.id.smartRefreshLayout))
                .getRefreshFooter()).findViewById(ClassicsFooter.ID_TEXT_TITLE);
        await("no more data", () -> footer.getText().toString().equals("No More Data"));
        assertEquals(105, grid.getAdapter().getItemCount());

        // the requests' headers (the session) and answers stay out of the log
        Logger.getLogger("okhttp3.OkHttpClient").removeHandler(okHttpLog);
        // This check shows that the handler did see requests, so the check that follows cannot
        // pass merely because the log is empty; its message is the whole log, so any leaked line
        // shows up.
        assertTrue(log.stream().anyMatch(line -> line.contains("userFocusMemberList")));
        assertFalse(log.toString(), log.stream().anyMatch(line -> line.contains("authentication") || line.contains("\"code\"")));
    }

    /** Follows 店长小王 by his button, then pulls to refresh: the tab lists his videos. */
    static RecyclerView followShopOwner(FocusVideoViewPagerFragment focus, View button) {
        button.performClick();
        // Refreshing before the server has recorded the follow would still show the not-followed
        // view.
        await("followed", () -> ApiServer.follows(1, 4));
        pullToRefresh(focus);
        RecyclerView grid = list(focus);
        // The not-followed view must be hidden and the first video laid out before its title is
        // read.
        await("his videos", () -> !shows(focus, R.id.ll_not_focus) && content(grid, 0) != null);
        assertEquals("店长推荐第105期", content(grid, 0));
        return grid;
    }

    @Test
    public void optimizationTabPagesAndShowsTheEmptyView() throws Exception {
        open(1);
        OptimizationVideoViewPagerFragment selected = tab(R.id.tv_optimization, OptimizationVideoViewPagerFragment.class);
        RecyclerView grid = list(selected);
        // All 13 selected videos come in one page.
        await("the selected videos", () -> grid.getAdapter().getItemCount() == 13 && content(grid, 0) != null);
        assertEquals("店长推荐第100期", content(grid, 0));
        swipeWhileTheRefreshsAnswerIsOnItsWay(selected);
        await("the list again", () -> grid.getAdapter().getItemCount() == 13);

        // Counting first lets the wait below tell a new answer apart from the list as it already
        // was.
        int calls = ApiServer.calls("video/v1/getVideoList");
        pullToRefresh(selected);
        // The refresh empties the list at once; its answer fills it again.
        await("the refresh", () -> ApiServer.calls("video/v1/getVideoList") > calls
                && grid.getAdapter().getItemCount() == 13 && content(grid, 0) != null);

        // Since the first page already held all 13, loading more ends with the footer's
        // no-more-data text and no new items.
        pullUp(selected);
        TextView footer = ((View) ((SmartRefreshLayout) selected.getView().findViewById(R.id.smartRefreshLayout))
                .getRefreshFooter()).findViewById(ClassicsFooter.ID_TEXT_TITLE);
        await("no more data", () -> footer.getText().toString().equals("No More Data"));
        assertEquals(13, grid.getAdapter().getItemCount());

        // With no videos on the server, the refresh shows the grid's single TextView empty view,
        // and the network-error view stays hidden, so an empty answer is not handled as a failure.
        ApiServer.removeVideos();
        pullToRefresh(selected);
        await("the empty view", () -> grid.getChildCount() == 1 && grid.getChildAt(0) instanceof TextView);
        assertEquals("暂无视频", ((TextView) grid.getChildAt(0)).getText().toString());
        assertFalse(shows(selected, R.id.ll_net_error));
    }

    /** A pull to refresh empties the list: a swipe before the answer (held back here) is safe. */
    private static void swipeWhileTheRefreshsAnswerIsOnItsWay(Fragment page) throws Exception {
        RecyclerView list = list(page);
        // Answers are held back while this block runs, so the refresh's answer cannot arrive
        // before the scroll.
        ApiTestSupport.whileAnswersWait(() -> {
            pullToRefresh(page);
            // The item count drops to 1 while the answer is held; scrolling 3000 px on that list
            // must not throw, and any exception ends up in the base class's crash list, which is
            // checked after each test.
            await("the refresh", () -> list.getAdapter().getItemCount() == 1);
            list.scrollBy(0, 3000);
        });
    }

    /** The colour in the middle of the icon as drawn. */
    private static int centre(ImageView icon) {
        // The icon must already be laid out, because createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
        // Only NATIVE graphics mode turns this draw into real pixels that can be read back.
        icon.draw(new Canvas(bitmap));
        return bitmap.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }
}
