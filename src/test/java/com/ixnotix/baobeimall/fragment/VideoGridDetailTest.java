/*
 * Works from the Focus tab as member 1, where following the third recommended member fills a grid.
 * Tapping item 1 opens VideoDetailViewPagerFragment, tagged video_detail, inside fra_video_detail
 * at that position, and paging past the grid's 100 videos fetches page 2 once. With the server
 * stopped, a failed request shows an error view whose tap reloads page 1. Back then removes the
 * pager and leaves the grid as it was.
 */
package com.ixnotix.baobeimall.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnotix.baobeimall.R;
import com.ixnotix.baobeimall.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A grid video (VideoListAdapter) opens the detail pager over the same list. */
@RunWith(RobolectricTestRunner.class)
public class VideoGridDetailTest extends VideoHomeTestBase {

    @Test
    public void gridVideoOpensTheDetailPagerThatPagesTheSameList() throws InterruptedException {
        open(1);
        FocusVideoViewPagerFragment focus = tab(R.id.tv_focus, FocusVideoViewPagerFragment.class);
        RecyclerView members = focus.getView().findViewById(R.id.focus_recycler);
        await("the recommended members", () -> members.getChildCount() == 3);
        // VideoHomeTabsTest.followShopOwner clicks the third member's btn and returns the grid
        // that is used below.
        RecyclerView grid = VideoHomeTabsTest.followShopOwner(focus, members.getChildAt(2).findViewById(R.id.btn));
        await("item 1", () -> content(grid, 1) != null);
        assertEquals("店长推荐第104期", content(grid, 1));

        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        await("the detail pager", () -> home.getSupportFragmentManager().findFragmentByTag("video_detail") != null);
        Fragment detail = home.getSupportFragmentManager().findFragmentByTag("video_detail");
        assertTrue(detail instanceof VideoDetailViewPagerFragment);
        assertEquals(detail.getView(), ((ViewGroup) home.findViewById(R.id.fra_video_detail)).getChildAt(0));
        RecyclerView pager = list(detail);
        await("the tapped video", () -> content(pager, 1) != null);
        // The pager's first child sits at adapter position 1, the tapped item, not at 0.
        assertEquals(1, pager.getChildAdapterPosition(pager.getChildAt(0)));

        // the grid has page 1 (100) of the followed members' videos: a swipe onto the last brings page 2 (5), once
        pager.scrollToPosition(98);
        await("video 98", () -> content(pager, 98) != null);
        // The count is taken before the drag, so exactly one getVideoList request is allowed for
        // page 2: 100 + 5 = 105.
        int calls = ApiServer.calls("video/v1/getVideoList");
        drag(pager, 400, 50);
        await("page 2 in the pager", () -> pager.getAdapter().getItemCount() >= 105);
        Thread.sleep(500);
        await("the pager at rest", () -> pager.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(105, pager.getAdapter().getItemCount());
        assertEquals(calls + 1, ApiServer.calls("video/v1/getVideoList"));

        // the server down, the end's request fails: a tap on the error view loads the list again from page 1
        ApiServer.stop();
        // A smooth scroll onto the last item asks for more from the stopped server, and that
        // failure shows the error view.
        pager.smoothScrollToPosition(104);
        await("the error view", () -> shows(detail, R.id.ll_net_error));
        ApiServer.start();
        // Tapped after the restart, the error view reloads from page 1, so the list shrinks to 100
        // with 第105期 in front.
        detail.getView().findViewById(R.id.ll_net_error).performClick();
        await("page 1 again", () -> pager.getAdapter().getItemCount() == 100 && "店长推荐第105期".equals(content(pager, 0)));

        // Back closes the pager fragment, not the activity, so the grid underneath is left
        // untouched.
        home.getOnBackPressedDispatcher().onBackPressed();
        await("back to the grid", () -> ((ViewGroup) home.findViewById(R.id.fra_video_detail)).getChildCount() == 0);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("video_detail"));
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals("店长推荐第104期", content(grid, 1));
    }
}
