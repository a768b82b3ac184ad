/*
 * Checks playback in the recommend feed, in the detail pager opened from the selected grid and in
 * the detail activity, and tests the floating window that their links open. setUp gives every
 * media source a fixed length and preparation delay and stores the newest shadow player in player,
 * so each test asserts on whichever MediaPlayer the app created last. Time moves only through
 * idle, which advances the main looper's clock, and player state and progress text follow that
 * simulated time. floatingWindow finds the window by scanning all window views for a back button.
 */
package com.ixnotix.baobeimall.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnotix.baobeimall.ApiTestSupport;
import com.ixnotix.baobeimall.MainActivity;
import com.ixnotix.baobeimall.R;
import com.ixnotix.baobeimall.activity.VideoDetailPageAct;
import com.ixnotix.baobeimall.activity.VideoHomePageActivity;
import com.ixnotix.baobeimall.bean.FormRnData;
import com.ixnotix.baobeimall.stub.ApiServer;
import com.ixnotix.baobeimall.utils.MediaPlayerTool;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** Playback in the three video pagers, and the floating window their links open. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlaybackTest {
    /**
     * Overwritten each time the app creates a MediaPlayer. Tests keep the old value in a local
     * before a page change, so they can check that the earlier player ended.
     */
    private ShadowMediaPlayer player;

    @Before
    public void setUp() {
        // Signing in before any activity is built lets each page read member 1's session.
        ApiTestSupport.signIn(1);
        // Every video the stand-in serves lasts 2:05 and is ready 500 ms after prepareAsync.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(125_000, 500));
        // The listener fires for every player created, so player always refers to the newest one.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = shadow);
    }

    @Test
    public void recommendFeedPlaysPausesResumesLoopsAndMovesOn() {
        ActivityController<VideoHomePageActivity> home = Robolectric.buildActivity(VideoHomePageActivity.class).setup();
        // A player exists once the first video has been requested, and it is still preparing at
        // this point.
        ApiTestSupport.idleUntil("the feed's first video", () -> player != null);
        RecyclerView pager = home.get().findViewById(R.id.recycler);
        View row = pager.getChildAt(0);
        assertEquals(DataSource.toDataSource("https://app.mall.example/video/205.mp4"), player.getDataSource());
        // The loading spinner stays visible through the 500 ms preparation.
        assertEquals(View.VISIBLE, row.findViewById(R.id.pb_video).getVisibility());
        // 800 ms passes the 500 ms preparation, so the player starts and both the spinner and the
        // cover are hidden.
        idle(800);
        assertEquals(STARTED, player.getState());
        assertEquals(View.GONE, row.findViewById(R.id.pb_video).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_cover).getVisibility());
        // Idling for the difference from the player's raw position lands it on exactly 65.5 s,
        // however far it has already played.
        idle(65_500 - player.getCurrentPositionRaw());
        // 65.5 s of 125 s (the text is updated every few hundred ms): mm:ss/mm:ss, the bar in percent.
        assertEquals("01:05/02:05", text(row, R.id.tv_progress));
        assertEquals(52, ((ProgressBar) row.findViewById(R.id.pb_play_progress)).getProgress());

        // A tap on the touch area pauses playback; the pause overlay appears and the progress text
        // stays frozen at 01:05.
        tap(row.findViewById(R.id.videoTouchView));
        idle(1000);
        assertEquals(PAUSED, player.getState());
        assertEquals(View.VISIBLE, row.findViewById(R.id.v_stop).getVisibility());
        assertEquals("01:05/02:05", text(row, R.id.tv_progress));
        // Clicking the overlay resumes playback at once and hides it again.
        row.findViewById(R.id.v_stop).performClick();
        assertEquals(STARTED, player.getState());
        assertEquals(View.GONE, row.findViewById(R.id.v_stop).getVisibility());
        // 65.5 s + 61 s = 126.5 s, past the 125 s end, so playback has looped and the progress
        // text is back near zero.
        idle(61_000);
        assertEquals("at the end it starts again", STARTED, player.getState());
        assertTrue(text(row, R.id.tv_progress).startsWith("00:0"));

        // nextPage creates a new player that replaces player, so the first one is kept to check
        // that it was released.
        ShadowMediaPlayer first = player;
        nextPage(pager);
        // The earlier player is ended and its row shows the cover again.
        assertEquals(END, first.getState());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_cover).getVisibility());
        assertPlaying("https://app.mall.example/video/204.mp4");

        // Pausing the activity ends the player; resuming creates a new player for the same video.
        home.pause();
        assertEquals(END, player.getState());
        home.resume();
        idle(800);
        assertPlaying("https://app.mall.example/video/204.mp4");

        // Another tab stops the feed, which stays silent when the screen is left and entered again.
        home.get().findViewById(R.id.tv_focus).performClick();
        // The feed stays silent while another tab is shown, even across a pause and resume; it
        // plays only after its own tab is tapped again.
        home.pause().resume();
        idle(800);
        assertFalse(MediaPlayerTool.getInstance().isPlaying());
        home.get().findViewById(R.id.tv_recommend).performClick();
        idle(800);
        assertPlaying("https://app.mall.example/video/204.mp4");
    }

    @Test
    public void aFeedUpdateThatArrivesOnAnotherTabPlaysNothing() throws InterruptedException {
        ActivityController<VideoHomePageActivity> home = Robolectric.buildActivity(VideoHomePageActivity.class).setup();
        ApiTestSupport.idleUntil("the feed's first video", () -> player != null);
        idle(800);
        // Following the author starts a request, and an update of the feed's video follows it.
        home.get().findViewById(R.id.recycler).findViewById(R.id.iv_focus).performClick(); // follows 店长小王
        home.get().findViewById(R.id.tv_focus).performClick(); // before the answers arrive
        ApiTestSupport.idleUntil("the feed's update", () -> ApiServer.calls("video/v1/videoInfo") == 1);
        // The real-time sleep gives OkHttp's thread time to post the answer to the main looper;
        // idling then runs it, and with the feed hidden nothing may play.
        Thread.sleep(300);
        idle(800);
        assertFalse(MediaPlayerTool.getInstance().isPlaying());
    }

    @Test
    public void leavingWhileTheVideoIsPreparedStopsIt() {
        ActivityController<VideoHomePageActivity> home = Robolectric.buildActivity(VideoHomePageActivity.class).setup();
        ApiTestSupport.idleUntil("the feed's first video", () -> player != null);
        // The activity is paused before any idle, so the player is still preparing; once time
        // moves, it must be ended rather than started.
        home.pause();
        idle(800);
        assertEquals(END, player.getState());

        // Clearing player lets openDetailPage's wait see the detail page's own new player.
        player = null;
        ActivityController<VideoDetailPageAct> page = openDetailPage();
        page.get().findViewById(R.id.btn_back).performClick();
        page.pause().stop().destroy();
        idle(800);
        assertEquals(END, player.getState());
    }

    @Test
    public void detailPagerFromTheGridPlaysPausesResumesAndMovesOn() {
        ActivityController<VideoHomePageActivity> home = Robolectric.buildActivity(VideoHomePageActivity.class).setup();
        home.get().findViewById(R.id.tv_optimization).performClick();
        idle(1000);
        // The grid must have more than one row before row 1 can be clicked.
        ApiTestSupport.idleUntil("the selected videos", () -> grid(home.get()) != null && grid(home.get()).getChildCount() > 1);
        // The click opens the detail pager as a fragment tagged video_detail inside the same
        // activity.
        grid(home.get()).getChildAt(1).performClick();
        idle(800);
        View detail = home.get().getSupportFragmentManager().findFragmentByTag("video_detail").getView();
        RecyclerView pager = detail.findViewById(R.id.recycler);
        View row = pager.getChildAt(0);
        assertPlaying("https://app.mall.example/video/190.mp4");
        assertEquals(View.GONE, row.findViewById(R.id.iv_cover).getVisibility());
        // Seeking from the raw position lands on 3.5 s, which is shown as 00:03.
        idle(3500 - player.getCurrentPositionRaw()); // from the player's own position, as above
        assertEquals("00:03/02:05", text(row, R.id.tv_progress));

        // Checked without idling: the tap pauses at once.
        tap(row.findViewById(R.id.videoTouchView));
        assertEquals(PAUSED, player.getState());
        assertEquals(View.VISIBLE, row.findViewById(R.id.v_stop).getVisibility());
        row.findViewById(R.id.v_stop).performClick();
        assertEquals(STARTED, player.getState());

        ShadowMediaPlayer first = player;
        nextPage(pager);
        assertEquals(END, first.getState());
        assertPlaying("https://app.mall.example/video/180.mp4");
        home.pause();
        assertEquals(END, player.getState());
        home.resume();
        idle(800);
        assertPlaying("https://app.mall.example/video/180.mp4");

        // The top-right link starts MainActivity and shows the floating window; its close button
        // removes the window.
        detail.findViewById(R.id.tv_right_top).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        floatingWindow().findViewById(R.id.iv_close).performClick();
        assertNull(floatingWindow());
    }

    @Test
    public void detailPagePlaysPausesResumesAndMovesOn() {
        ActivityController<VideoDetailPageAct> page = openDetailPage();
        idle(800);
        RecyclerView pager = page.get().findViewById(R.id.recycler);
        View row = pager.getChildAt(0);
        // The detail activity starts at index 0 of member 4's works, which is video 205.
        assertPlaying("https://app.mall.example/video/205.mp4");
        assertEquals(View.GONE, row.findViewById(R.id.iv_cover).getVisibility());

        tap(row.findViewById(R.id.videoTouchView));
        assertEquals(PAUSED, player.getState());
        assertEquals(View.VISIBLE, row.findViewById(R.id.v_stop).getVisibility());
        row.findViewById(R.id.v_stop).performClick();
        assertEquals(STARTED, player.getState());
        assertEquals(View.GONE, row.findViewById(R.id.v_stop).getVisibility());

        ShadowMediaPlayer first = player;
        nextPage(pager);
        assertEquals(END, first.getState());
        assertPlaying("https://app.mall.example/video/204.mp4");
        page.pause();
        assertEquals(END, player.getState());
        page.resume();
        idle(800);
        assertPlaying("https://app.mall.example/video/204.mp4");
    }

    @Test
    public void floatingWindowDragsSpringsToTheNearerSideAndLeadsBack() {
        ActivityController<VideoDetailPageAct> page = openDetailPage();
        idle(800);
        page.get().findViewById(R.id.tv_right_top).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());
        View window = floatingWindow();
        // The window's layout params are asserted directly, because the drag moves it by changing
        // x and y.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        int width = window.getWidth();
        int screenWidth = window.getResources().getDisplayMetrics().widthPixels;
        // Shown at the bottom right, 200 px up; a drag 200 px left and 50 px up moves it with the finger.
        assertEquals(0, params.x);
        drag(window, -200, -50);
        // A drag of 200 px left raises x from 0 to 200, so x counts from the right edge. A drag of
        // 50 px up from 200 gives 250, so y counts from the bottom.
        assertEquals(200, params.x);
        assertEquals(250, params.y);
        release(window);
        // With x measured from the right, the left edge is at screenWidth - width.
        assertEquals("the left half springs to the left edge", screenWidth - width, params.x);
        // A drag of half the screen to the right puts the window back in the right half, so on
        // release it springs to x 0.
        drag(window, screenWidth / 2, 0);
        release(window);
        assertEquals("the right half springs to the right edge", 0, params.x);
        window.findViewById(R.id.iv_close).performClick();
        assertNull(floatingWindow());

        // The avatar link also opens MainActivity and the floating window.
        page.get().findViewById(R.id.recycler).findViewById(R.id.iv_avatar).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(page.get()).getNextStartedActivity().getComponent().getClassName());
        floatingWindow().findViewById(R.id.tv_back).performClick();
        Intent back = shadowOf(page.get().getApplication()).getNextStartedActivity();
        assertEquals(VideoHomePageActivity.class.getName(), back.getComponent().getClassName());
        // The home page is started from the application, not from an activity, and Android needs
        // FLAG_ACTIVITY_NEW_TASK for that.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertNull(floatingWindow());
    }

    /** The detail page as the JS side opens it: member 4's works, the second one. */
    private ActivityController<VideoDetailPageAct> openDetailPage() {
        // start() only records its intent on the host; that intent then builds the detail
        // activity, so the page gets the same extras.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FormRnData data = new FormRnData();
        data.setAccess_token("token1");
        data.setMember_id("1");
        data.setVideo_member_id("4");
        data.setIndex(0);
        data.setSource_type("MyWorks");
        VideoDetailPageAct.start(host, data);
        ActivityController<VideoDetailPageAct> page =
                Robolectric.buildActivity(VideoDetailPageAct.class, shadowOf(host).getNextStartedActivity()).setup();
        // The page counts as open once its first player exists.
        ApiTestSupport.idleUntil("the detail page's video", () -> player != null);
        return page;
    }

    private void assertPlaying(String url) {
        // Idling first lets callers assert right after a page change or resume, while the new
        // player prepares.
        idle(800);
        assertEquals(DataSource.toDataSource(url), player.getDataSource());
        assertEquals(STARTED, player.getState());
    }

    /** A swipe that settles on the next page. */
    private static void nextPage(RecyclerView pager) {
        // Two thirds of the height is more than half a page, so the pager settles on the next
        // page; the 1000 ms idle lets the scroll and the snap finish.
        pager.smoothScrollBy(0, pager.getHeight() * 2 / 3);
        idle(1000);
    }

    private static RecyclerView grid(FragmentActivity activity) {
        // Null until the selected tab's grid exists. The fragment filter picks that tab's grid,
        // because another page may also hold a view with this id.
        return activity.findViewById(R.id.video_list_recycler) == null ? null
                : activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof OptimizationVideoViewPagerFragment).findFirst()
                .map(f -> (RecyclerView) f.getView().findViewById(R.id.video_list_recycler)).orElse(null);
    }

    private static View floatingWindow() {
        // Adding or removing the window takes a short idle before it shows in the window list. The
        // back button tells the floating window apart from the activities' own windows.
        idle(100);
        return WindowManagerGlobal.getInstance().getWindowViews().stream()
                .filter(v -> v.findViewById(R.id.tv_back) != null).findFirst().orElse(null);
    }

    private static void tap(View view) {
        // Down and up at the same point and time, with no movement, count as a tap rather than a
        // drag.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * The move goes in two steps, half and then the full distance, and the idle lets the window's
     * new position apply.
     */
    private static void drag(View view, int dx, int dy) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10 + dx / 2, 10 + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy, 0));
        idle(100);
    }

    private static void release(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 0, 0, 0));
        // The 500 ms idle lets the spring to the nearer edge finish before x is read.
        idle(500);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void idle(long millis) {
        // Advancing the main looper's clock runs everything due in that span, including the shadow
        // player's preparation and playback position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
