package com.ixnotix.baobeimall.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnotix.baobeimall.ApiTestSupport;
import com.ixnotix.baobeimall.R;
import com.ixnotix.baobeimall.stub.ApiServer;
import com.ixnotix.baobeimall.utils.SPUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home page's answers to a server that is down or refuses. */
@RunWith(RobolectricTestRunner.class)
public class VideoHomeErrorsTest extends VideoHomeTestBase {

    @Test
    public void serverDownShowsTheNetworkErrorViews() throws Exception {
        open(1);
        RecommendVideoViewPagerFragment feed = page(RecommendVideoViewPagerFragment.class);
        RecyclerView pager = list(feed);
        await("the feed", () -> content(pager, 0) != null);
        pager.scrollToPosition(1); // the next video, then back: the follow button acts on the video shown
        await("video 1", () -> content(pager, 1) != null);
        pager.scrollToPosition(0);
        await("video 0", () -> content(pager, 0) != null);
        // Member 4 is the author of video 0 (205), the newest.
        followAuthorAsServerGoesDown(pager, 4);
        pullToRefresh(feed);
        await("the feed's error view", () -> shows(feed, R.id.ll_net_error));
        SmartRefreshLayout feedRefresh = feed.getView().findViewById(R.id.smartRefreshLayout);
        // The refresh must end before the server is back, or a good answer could replace the
        // failed one.
        await("the refresh's end", () -> feedRefresh.getState() == RefreshState.None);
        ApiServer.start();

        FocusVideoViewPagerFragment focus = tab(R.id.tv_focus, FocusVideoViewPagerFragment.class);
        pullToRefresh(focus);
        await("the followed member's videos", () -> content(list(focus), 0) != null);
        // Stopped only after a load that worked, so the error view has to replace a filled list.
        ApiServer.stop();
        pullToRefresh(focus);
        await("the focus tab's error view", () -> shows(focus, R.id.ll_net_error));

        OptimizationVideoViewPagerFragment selected = tab(R.id.tv_optimization, OptimizationVideoViewPagerFragment.class);
        pullToRefresh(selected);
        await("the selected tab's error view", () -> shows(selected, R.id.ll_net_error));

        // a tap on a grid's error view retries
        ApiServer.start();
        // Both retries are sent before either is awaited, so the two loads run at once.
        focus.getView().findViewById(R.id.ll_net_error).performClick();
        selected.getView().findViewById(R.id.ll_net_error).performClick();
        RecyclerView grid = list(selected);
        // 13 is the selected videos' count; 100 is page 1 of member 4's 105.
        await("the selected videos", () -> grid.getAdapter().getItemCount() == 13);
        await("the followed member's videos again", () -> list(focus).getAdapter().getItemCount() == 100);
        grid.scrollToPosition(10); // video 7, of member 3 whom member 1 does not follow
        await("video 7 in the grid", () -> grid.findViewHolderForAdapterPosition(10) != null);
        grid.findViewHolderForAdapterPosition(10).itemView.performClick();
        await("the detail pager", () -> home.getSupportFragmentManager().findFragmentByTag("video_detail") != null);
        Fragment detail = home.getSupportFragmentManager().findFragmentByTag("video_detail");
        await("video 7", () -> "安全座椅怎么选".equals(content(list(detail), 10)));
        // Member 3 is the author of video 7.
        followAuthorAsServerGoesDown(list(detail), 3);
        // 12 is the last of the 13.
        list(detail).smoothScrollToPosition(12); // the end: the next page is asked for
        await("the detail pager's error view", () -> shows(detail, R.id.ll_net_error));
    }

    @Test
    public void theServerGoingDownRightAfterTheFollowCheckShowsTheFocusTabsErrorView() throws Exception {
        open(2); // follows members 1 and 3: their videos are asked for next
        FocusVideoViewPagerFragment focus = tab(R.id.tv_focus, FocusVideoViewPagerFragment.class);
        await("the followed members' videos", () -> content(list(focus), 0) != null);
        // The check succeeds; only the video list that comes after it meets the stopped server.
        afterTheFollowCheck(focus, () -> pullToRefresh(focus), ApiServer::stop);
        await("the error view", () -> shows(focus, R.id.ll_net_error));
        ApiServer.start();
        // signed in as member 1, who follows nobody: the recommended members are asked for next
        SPUtils.putValue(RuntimeEnvironment.getApplication(), "access_token", "token1");
        SPUtils.putValue(RuntimeEnvironment.getApplication(), "member_id", "1");
        // The retry runs the follow check again, and for member 1 it leads to the recommended
        // members' request, which fails.
        afterTheFollowCheck(focus, () -> focus.getView().findViewById(R.id.ll_net_error).performClick(), ApiServer::stop);
        await("the error view again", () -> shows(focus, R.id.ll_net_error));
    }

    @Test
    public void aSessionThatExpiresOnTheFocusTabEndsTheRefreshWithTheServersMessage() throws Exception {
        open(2);
        FocusVideoViewPagerFragment focus = tab(R.id.tv_focus, FocusVideoViewPagerFragment.class);
        await("the followed members' videos", () -> content(list(focus), 0) != null);
        // between the follow check and the video list
        afterTheFollowCheck(focus, () -> pullToRefresh(focus),
                () -> SPUtils.putValue(RuntimeEnvironment.getApplication(), "access_token", "expired"));
        // The token expires after the check, so it is the video list's request that is refused.
        await("the server's message", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        // before the follow check
        ShadowToast.reset();
        // The token is already expired, so the follow check itself is refused, and the refresh
        // must still come to rest.
        pullToRefresh(focus);
        SmartRefreshLayout layout = focus.getView().findViewById(R.id.smartRefreshLayout);
        await("the refresh's end", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast())
                && layout.getState() == RefreshState.None);
    }

    /**
     * Starts a load; once the follow check has been answered (the answer waiting on the main looper), runs then.
     * The check is held at the server until the refresh has sent it, so that its answer cannot reach a main looper
     * still busy with the refresh's frames.
     */
    private static void afterTheFollowCheck(Fragment focus, Runnable start, Runnable then) throws Exception {
        SmartRefreshLayout layout = focus.getView().findViewById(R.id.smartRefreshLayout);
        // The count before the load; the loop below waits for it to rise.
        int calls = ApiServer.calls("user/v1/userFocusMemberList");
        ApiTestSupport.whileAnswersWait(() -> {
            start.run();
            await("the refresh", () -> layout.getState() == RefreshState.Refreshing);
        });
        // The wait ends after at most 10 s whether or not the check has been counted.
        long end = System.currentTimeMillis() + 10000;
        while (ApiServer.calls("user/v1/userFocusMemberList") == calls && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        Thread.sleep(500); // the main looper stays put until the answer has been handed to it
        then.run();
    }

    /** Taps the author's follow button; the server goes down once it has answered: the update that follows fails. */
    private void followAuthorAsServerGoesDown(RecyclerView pager, int author) throws InterruptedException {
        View follow = pager.getChildAt(0).findViewById(R.id.iv_focus);
        Thread.sleep(500); // images and players settle: then nothing else reaches the main looper
        // Everything already queued is run now, so that isIdle below turns false only for the
        // follow's answer.
        shadowOf(Looper.getMainLooper()).idle();
        follow.performClick();
        // At most 10 s for the server to record the follow and for its answer to reach the main
        // looper.
        long end = System.currentTimeMillis() + 10000;
        // the main looper stays put until the answer has been handed to it
        while ((!ApiServer.follows(1, author) || shadowOf(Looper.getMainLooper()).isIdle())
                && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        // Stopped between the follow's answer and the update it sets off, so only the update
        // fails.
        ApiServer.stop();
        await("the failed update", () -> "网络请求失败".equals(ShadowToast.getTextOfLatestToast()));
        // The follow button is hidden once the follow has been answered, even though the update
        // after it failed.
        assertEquals(View.GONE, follow.getVisibility());
    }

    @Test
    public void anAnswerOtherThan200ShowsTheServersMessage() {
        open(1);
        await("the feed", () -> content(list(page(RecommendVideoViewPagerFragment.class)), 0) != null);
        // The token expires after the feed has loaded, so only the selected tab's first request is
        // refused.
        SPUtils.putValue(RuntimeEnvironment.getApplication(), "access_token", "expired");
        // Cleared so that an earlier toast cannot satisfy the wait.
        ShadowToast.reset();
        tab(R.id.tv_optimization, OptimizationVideoViewPagerFragment.class);
        await("the server's message", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
    }
}
