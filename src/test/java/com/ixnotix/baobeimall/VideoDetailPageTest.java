/*
 * Exercises the video detail page opened through NativeVideoModule.openVideoPlay against
 * ApiServer. It covers opening at a saved index and paging both ways, the no-network error view
 * and its retry, likes, follows and the comments popup with replies, the like button per video
 * status, and the goods popup and share sheet per owner and status. Each test signs a member in,
 * opens the page with open(), waits with until() on what the row on screen shows, and checks
 * ApiServer's records. The helpers read only the row at the first visible position, so every click
 * and text check applies to the video on screen.
 */
package com.ixnotix.baobeimall;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.ixnotix.baobeimall.activity.VideoDetailPageAct;
import com.ixnotix.baobeimall.js.module.NativeVideoModule;
import com.ixnotix.baobeimall.stub.ApiServer;
import com.ixnotix.baobeimall.view.CustomizeDialog;
import com.ixnotix.baobeimall.view.SharePopWindow;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** The detail page (VideoDetailPageAct + VideoDetailFragment) and what a user does on its videos (VideoDetailsAdapter). */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailPageTest {

    /**
     * Index 102 falls in page 2, where positions 100 to 104 hold videos 105 to 101, so only those
     * 5 load at first. A pull-to-refresh at the top prepends page 1, giving 105 with the newest in
     * front. Swiping onto the last video asks for the next page exactly once and gets the end
     * toast.
     */
    @Test
    public void opensTheListAtTheSavedIndexAndPagesBothWays() throws Exception {
        ApiTestSupport.signIn(4);
        // member 4's own videos, newest first: 205..101, two pages of 100; index 102 is video 103
        VideoDetailPageAct page = open(4, 102, "MyWorks");
        until("the video at index 102", () -> "店长推荐第3期".equals(shown(page)));
        assertEquals(5, count(page));
        // Robolectric's default network is mobile data, so the page shows its reminder dialog; the
        // negative button dismisses it before the list is moved.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomizeDialog); // mobile data, Robolectric's default
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();

        list(page).scrollToPosition(0);
        ((SmartRefreshLayout) page.findViewById(R.id.smartRefreshLayout)).autoRefresh();
        // The refresh at position 0 loads page 1 before the existing 5: 100 + 5 = 105, and the
        // front row becomes 第105期.
        until("page 1 in front", () -> count(page) == 105 && "店长推荐第105期".equals(shown(page)));
        list(page).scrollToPosition(103);
        // The count is taken just before the swipe, so the later check proves one request for the
        // page after the last, not one per scroll event.
        int calls = ApiServer.calls("video/v1/getOwnVideoList");
        list(page).smoothScrollToPosition(104); // a swipe onto the last: the next page is asked for once
        until("the end", () -> "后面已经没有了".equals(ShadowToast.getTextOfLatestToast()));
        // Gives any further request from this swipe real time to arrive before the size and call
        // count are checked, then waits for the scroll to stop.
        Thread.sleep(500);
        until("the list at rest", () -> list(page).getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(105, count(page));
        assertEquals(calls + 1, ApiServer.calls("video/v1/getOwnVideoList"));
        page.findViewById(R.id.btn_back).performClick();
        assertTrue(page.isFinishing());

        // the same day, index 3: page 1 alone, in order, and no second reminder
        VideoDetailPageAct again = open(4, 3, "MyWorks");
        until("the video at index 3", () -> "店长推荐第102期".equals(shown(again)));
        assertEquals(100, count(again));
        // Only one dialog has been shown across both openings, so this second opening showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // "MyLike": member 1 likes videos 7 and 4
        VideoDetailPageAct liked = open(1, 1, "MyLike");
        until("the liked video at index 1", () -> "连体衣开箱".equals(shown(liked)));
        assertEquals(2, count(liked));
    }

    /**
     * With no active network the page shows its error view and never calls getOwnVideoList. Once
     * Wi-Fi is set, a tap on that view loads the list from index 0 and hides the view, and on
     * Wi-Fi no reminder dialog appears.
     */
    @Test
    public void withNoNetworkTheErrorViewShowsAndATapRetries() throws Exception {
        ApiTestSupport.signIn(4);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // setActiveNetworkInfo(null) leaves no active network, which the page has to check before
        // sending its first request.
        shadowOf(cm).setActiveNetworkInfo(null);
        VideoDetailPageAct page = open(4, 0, "MyWorks");
        View error = page.findViewById(R.id.ll_net_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(0, ApiServer.calls("video/v1/getOwnVideoList"));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The tap is the only thing that triggers the reload here.
        error.performClick();
        until("the list", () -> "店长推荐第105期".equals(shown(page)));
        assertEquals(View.GONE, error.getVisibility());
        assertNull(ShadowDialog.getLatestDialog()); // Wi-Fi: no reminder
    }

    /**
     * Video 4 starts liked by members 1 and 3, so the first tap unlikes it (2 to 1, is_like 0) and
     * the second likes it again (1 to 2, is_like 1). Following hides the follow icon and records
     * member 1 following member 2. The comments popup then pages its 12 comments as 10 + 2,
     * refuses an empty comment, posts, likes and replies, and checks that reply mode ends with the
     * popup.
     */
    @Test
    public void likeFollowAndTheCommentsPopup() throws Exception {
        ApiTestSupport.signIn(1);
        VideoDetailPageAct page = open(1, 1, "MyLike"); // video 4 of member 2: liked by 1 and 3, 12 comments
        until("video 4", () -> "连体衣开箱".equals(shown(page)));
        click(page, R.id.btn_like);
        until("unliked", () -> "1".equals(text(shownView(page), R.id.tv_like)) && isLike(0));
        click(page, R.id.btn_like);
        until("liked", () -> "2".equals(text(shownView(page), R.id.tv_like)) && isLike(1));
        click(page, R.id.iv_focus);
        until("followed", () -> shownView(page).findViewById(R.id.iv_focus).getVisibility() == View.GONE);
        assertTrue(ApiServer.follows(1, 2));

        click(page, R.id.btn_comment);
        View popup = popup();
        RecyclerView comments = popup.findViewById(R.id.recycler_view);
        // The 12 comments arrive 10 per page; the header text comes from the server's total.
        until("page 1", () -> comments.getAdapter().getItemCount() == 10 && "12条评论".equals(text(popup, R.id.tv_comment)));
        SmartRefreshLayout refresh = popup.findViewById(R.id.smartRefreshLayout);
        refresh.autoLoadMore();
        until("page 2", () -> comments.getAdapter().getItemCount() == 12);
        // A second of main-looper time lets the footer finish, so the next autoLoadMore starts a
        // fresh load.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // the load-more footer closes
        refresh.autoLoadMore();
        TextView footer = ((View) refresh.getRefreshFooter()).findViewById(ClassicsFooter.ID_TEXT_TITLE);
        // With all 12 loaded, a further load-more ends with ClassicsFooter's "No More Data" title
        // and adds nothing.
        until("no more comments", () -> footer.getText().toString().equals("No More Data"));
        popup.findViewById(R.id.tv_finish).performClick();
        // Empty input is refused with a toast, and nothing is posted.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        EditText input = popup.findViewById(R.id.et_content);
        input.setText("新评论");
        popup.findViewById(R.id.tv_finish).performClick();
        // After the post the popup counts 13 and the page's comment button shows 16, and the list
        // is reloaded to its first 10 rows.
        until("the comment", () -> "13条评论".equals(text(popup, R.id.tv_comment)) && "16".equals(text(shownView(page), R.id.tv_comment))
                && comments.getAdapter().getItemCount() == 10);
        // A parent_id of 0 marks a comment that replies to nothing.
        assertEquals("新评论|0", last());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        refresh.autoLoadMore(); // after the post, load-more reaches the later comments again
        // Thirteen comments now page as 10 + 3.
        until("page 2 after the post", () -> comments.getAdapter().getItemCount() == 13);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        refresh.autoRefresh();
        // A refresh drops back to page 1 alone.
        until("page 1 again", () -> comments.getAdapter().getItemCount() == 10);

        View row = comments.getChildAt(1); // comment 12 "第一次看到", one reply
        assertEquals("第一次看到", text(row, R.id.textView2));
        // Liking comment 12 must show 1 in its row and set its likes to 1 on the server.
        row.findViewById(R.id.iv_like).performClick();
        until("comment liked", () -> "1".equals(text(row, R.id.tv_like)) && likes(12) == 1);
        // btn_more opens the row's second-level list, which then loads its single reply, comment
        // 15.
        row.findViewById(R.id.btn_more).performClick();
        RecyclerView replies = row.findViewById(R.id.comment_level2);
        assertEquals(View.VISIBLE, replies.getVisibility());
        until("the reply", () -> replies.getChildCount() == 1);
        View reply = replies.getChildAt(0);
        reply.findViewById(R.id.iv_like).performClick();
        until("reply liked", () -> "1".equals(text(reply, R.id.tv_like)) && likes(15) == 1);
        reply.findViewById(R.id.btn_reply).performClick();
        assertEquals("回复@阿杰:", input.getHint().toString());
        // btn_no_more collapses the replies and brings btn_more back.
        row.findViewById(R.id.btn_no_more).performClick();
        assertEquals(View.GONE, replies.getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_more).getVisibility());
        // its holder, open, bound again for "新评论" (no replies) as on recycling: no reply button shows
        row.findViewById(R.id.btn_more).performClick();
        // Binds the open holder to position 0, the new comment with no replies; btn_no_more, left
        // visible from comment 12, must be hidden by the rebind.
        comments.getAdapter().bindViewHolder(comments.getChildViewHolder(row), 0);
        assertEquals(View.GONE, row.findViewById(R.id.btn_no_more).getVisibility());
        // Binding back to position 1 puts comment 12 in this row again before the reply is sent.
        comments.getAdapter().bindViewHolder(comments.getChildViewHolder(row), 1);
        input.setText("谢谢");
        // Enter on the input sends the text while reply mode is on. The stored parent_id is
        // expected to be 12, the top-level comment, even though the button pressed was on reply
        // 15.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        until("the reply to a reply", () -> "谢谢|12".equals(last()));

        // reply mode ends with the popup: the next popup's comment is no reply
        comments.getChildAt(2).findViewById(R.id.btn_reply).performClick();
        // Closing the popup must end the reply mode started just above.
        popup.findViewById(R.id.iv_close).performClick();
        click(page, R.id.btn_comment);
        View next = popup();
        ((EditText) next.findViewById(R.id.et_content)).setText("再来一条");
        next.findViewById(R.id.tv_finish).performClick();
        // A parent of 0 shows that the new popup started without reply mode.
        until("a plain comment", () -> "再来一条|0".equals(last()));
    }

    /**
     * Member 2's own list opens at video 6, which is in review, so its like button is hidden.
     * After liking video 4 (2 likes become 3), scrolling back to video 5 must show its button, so
     * the hidden state of video 6 does not carry over to a published video.
     */
    @Test
    public void everyPublishedVideoShowsItsLikeButton() throws Exception {
        ApiTestSupport.signIn(2);
        VideoDetailPageAct page = open(2, 0, "MyWorks"); // member 2's own: 6 (in review), 5 and 4 (published)
        until("video 6", () -> "小红的新视频".equals(shown(page)));
        assertEquals(View.GONE, shownView(page).findViewById(R.id.btn_like).getVisibility());
        list(page).scrollToPosition(2);
        until("video 4", () -> "连体衣开箱".equals(shown(page)));
        click(page, R.id.btn_like);
        until("liked", () -> "3".equals(text(shownView(page), R.id.tv_like)));
        list(page).scrollToPosition(1);
        until("video 5", () -> "周末去公园".equals(shown(page)));
        assertEquals(View.VISIBLE, shownView(page).findViewById(R.id.btn_like).getVisibility());
    }

    /**
     * Checks the goods popup and the share sheet for another member's video, then the sheet's
     * options for each status of the member's own videos, ending with a delete that the server
     * carries out.
     */
    @Test
    public void goodsAndTheShareSheet() throws Exception {
        ApiTestSupport.signIn(1);
        VideoDetailPageAct page = open(1, 1, "MyLike");
        until("video 4", () -> "连体衣开箱".equals(shown(page)));
        click(page, R.id.btn_shop);
        RecyclerView goods = popup().findViewById(R.id.recycler_shop);
        // The goods popup for video 4 lists one product.
        until("the goods", () -> goods.getChildCount() == 1);
        assertEquals("婴儿纯棉连体衣", text(goods.getChildAt(0), R.id.good_name));

        click(page, R.id.btn_share);
        View sheet = popup();
        // For another member's published video, the five sharing and report options show, and edit
        // and delete are hidden.
        assertEquals("VVVVV--", options(sheet)); // another member's published video
        sheet.findViewById(R.id.ll_fzlj).performClick();
        until("the link copied", () -> "文字已经复制到剪贴板".equals(ShadowToast.getTextOfLatestToast()));
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link ends with the video id, 4.
        assertEquals("https://app.mall.example/share/video/4", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        sheet.findViewById(R.id.ll_hb).performClick();
        // The poster option opens a SharePopWindow titled with the video's content text.
        until("the poster", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof SharePopWindow);
        assertEquals("连体衣开箱", text(popup(), R.id.tv_share_title));
        sheet.findViewById(R.id.ll_jb).performClick();
        // Report starts ReportActivity with the video id as the string extra video_id.
        Intent report = shadowOf(page).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("4", report.getStringExtra("video_id"));
        sheet.findViewById(R.id.ll_del).performClick(); // hidden for others, and the server refuses it too
        // The toast carries the server's refusal of the delete.
        until("refused", () -> "只能删除自己的视频".equals(ShadowToast.getTextOfLatestToast()));

        // member 1's own videos, newest first: 3 (rejected), 2 (published), 1 (in review, no goods)
        VideoDetailPageAct own = open(1, 0, "MyWorks");
        until("video 3", () -> "没有通过审核的视频".equals(shown(own)));
        click(own, R.id.btn_share);
        // One's own rejected video offers only edit and delete.
        assertEquals("-----VV", options(popup()));
        list(own).scrollToPosition(2);
        until("video 1", () -> "我的新视频，审核中".equals(shown(own)));
        // Video 1 is in review and has no goods, so the shop button is hidden and its sheet offers
        // only delete.
        assertEquals(View.GONE, shownView(own).findViewById(R.id.btn_shop).getVisibility());
        click(own, R.id.btn_share);
        assertEquals("------V", options(popup()));
        list(own).scrollToPosition(1);
        until("video 2", () -> "宝宝第一次吃米粉".equals(shown(own)));
        click(own, R.id.btn_share);
        View mine = popup();
        // One's own published video offers every option except report.
        assertEquals("VVVVV-V", options(mine));
        mine.findViewById(R.id.ll_del).performClick();
        until("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the delete, ApiServer.video(2, 1) returns null.
        assertNull(ApiServer.video(2, 1));
    }

    /**
     * Opens the page as NativeVideoModule.openVideoPlay does. The stand-in answers under the lock of
     * its state, held here until the page has drawn its first frames, as a real network is slower.
     */
    private static VideoDetailPageAct open(int member, int index, String source) throws Exception {
        // A plain Activity serves as the current React host, since openVideoPlay starts the detail
        // page from it; the started Intent is then read back from that host's shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
        context.onHostResume(host);
        // The token and member id are both built from the member number. video_member_id equals
        // member, so MyWorks lists the member's own videos.
        new NativeVideoModule(context).openVideoPlay(JavaOnlyMap.of("access_token", "token" + member,
                "member_id", "" + member, "video_member_id", "" + member, "index", index, "source_type", source));
        ActivityController<VideoDetailPageAct> page = Robolectric.buildActivity(VideoDetailPageAct.class,
                shadowOf(host).getNextStartedActivity());
        // setup and the first 200 ms of frames run while answers wait, so the page first draws
        // without data and the list arrives afterwards.
        ApiTestSupport.whileAnswersWait(() -> {
            page.setup();
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        });
        return page.get();
    }

    /** Like ApiTestSupport.idleUntil, letting time pass so that frames are drawn. */
    private static void until(String what, BooleanSupplier done) {
        // Each check first advances the main looper by 50 ms, so animations and delayed posts move
        // on between checks; the time limit and the failure come from ApiTestSupport.idleUntil.
        ApiTestSupport.idleUntil(what, () -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    private static RecyclerView list(Activity page) {
        return page.findViewById(R.id.recycler);
    }

    private static int count(Activity page) {
        return list(page).getAdapter().getItemCount();
    }

    private static View shownView(Activity page) {
        LinearLayoutManager layout = (LinearLayoutManager) list(page).getLayoutManager();
        // Null while no row sits at the first visible position, for example before the list has
        // laid out.
        return layout.findViewByPosition(layout.findFirstVisibleItemPosition());
    }

    private static String shown(Activity page) {
        View v = shownView(page);
        // Returns null instead of throwing while the row is missing or has no tv_content, so
        // until() keeps waiting.
        return v == null || v.findViewById(R.id.tv_content) == null ? null : text(v, R.id.tv_content);
    }

    private static void click(Activity page, int id) {
        // Always clicks inside the row on screen, then runs the queued main-looper work the click
        // posted.
        shownView(page).findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static View popup() {
        // The latest popup window the application opened; callers rely on the click just before
        // having opened it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The share sheet's options wx, pyq, copy link, poster, report, edit, delete: V shown, - hidden. */
    private static String options(View sheet) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.ll_wx, R.id.ll_pyq, R.id.ll_fzlj, R.id.ll_hb, R.id.ll_jb, R.id.ll_edit, R.id.ll_del}) {
            s.append(sheet.findViewById(id).getVisibility() == View.VISIBLE ? "V" : "-");
        }
        return s.toString();
    }

    private static boolean isLike(int value) {
        // Server values are read as Number, so Integer and Long compare alike.
        return ((Number) ApiServer.video(4, 1).get("is_like")).intValue() == value;
    }

    private static int likes(int commentId) {
        for (Map<String, Object> c : ApiServer.comments(4)) {
            if (((Number) c.get("video_comments_id")).intValue() == commentId) {
                return ((Number) c.get("likes")).intValue();
            }
        }
        // Returns -1 when the comment is not found, so an until() check fails by timing out
        // instead of throwing.
        return -1;
    }

    /** The newest comment on video 4 as "text|the comment it replies to". */
    private static String last() {
        List<Map<String, Object>> all = ApiServer.comments(4);
        // The newest comment is taken to be the list's last entry, so the list must not be empty.
        Map<String, Object> c = all.get(all.size() - 1);
        return c.get("comments") + "|" + c.get("parent_id");
    }
}
