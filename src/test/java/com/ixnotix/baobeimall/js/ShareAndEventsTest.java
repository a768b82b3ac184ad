/*
 * Covers WeChat sharing, both from JS and from the video detail share sheet, and the events that
 * native views send to JS. setUp records every SendMessageToWX request the mock IWXAPI receives,
 * signs in member 1 and binds a detail-page item for a video built from ApiServer data. As a
 * result, share-sheet, avatar and buy clicks run the adapters' real listeners. Events are read
 * from JsHost.EVENTS after an AppPackage module has been built on the bridge context. The screens
 * these clicks open are checked through the activity's started intents.
 */
package com.ixnotix.baobeimall.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.google.gson.Gson;
import com.hjq.xtoast.XToast;
import com.ixnotix.baobeimall.ApiTestSupport;
import com.ixnotix.baobeimall.MainActivity;
import com.ixnotix.baobeimall.R;
import com.ixnotix.baobeimall.adapter.GoodsListAdapter;
import com.ixnotix.baobeimall.adapter.VideoDetailsAdapter;
import com.ixnotix.baobeimall.bean.VideoListBean;
import com.ixnotix.baobeimall.js.module.AppModule;
import com.ixnotix.baobeimall.js.module.WeChatShareModule;
import com.ixnotix.baobeimall.shadows.ShadowWXAPIFactory;
import com.ixnotix.baobeimall.stub.ApiServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** NativeWXShare ("WXSharePakage"), the share sheet, and the events native screens send to JS. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndEventsTest {
    /**
     * A concurrent list, because the sheet's shares are awaited with idleUntil and may be recorded
     * off the test thread.
     */
    private final List<SendMessageToWX.Req> sent = new CopyOnWriteArrayList<>();
    private Activity activity;
    private View video;

    @Before
    public void setUp() {
        IWXAPI wx = mock(IWXAPI.class);
        // Every request is kept for inspection, and false is returned as the send result.
        when(wx.sendReq(any())).thenAnswer(call -> {
            sent.add(call.getArgument(0));
            return false; // as without the WeChat app
        });
        ShadowWXAPIFactory.api = wx;
        ApiTestSupport.signIn(1);
        activity = JsHost.activity();
        // Member 1's own published video 2, as the detail pager binds it.
        video = bound(new VideoDetailsAdapter(activity, activity, videos()));
    }

    @After
    public void tearDown() {
        // The avatar's floating window belongs to the process, which ends with the test.
        new XToast<>(activity.getApplication()).cancel();
    }

    /**
     * The stub video is round-tripped through JSON so the bean is built the way an API response
     * would build it; the list holds that one item.
     */
    private static ArrayList<VideoListBean> videos() {
        Gson gson = new Gson();
        return new ArrayList<>(List.of(gson.fromJson(gson.toJson(ApiServer.video(2, 1)), VideoListBean.class)));
    }

    @SuppressWarnings("unchecked")
    private View bound(RecyclerView.Adapter adapter) {
        // A throwaway FrameLayout serves as the parent. Position 0 is created and bound, and its
        // item view is returned so clicks run the bound listeners.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        return holder.itemView;
    }

    private View shareSheet() {
        video.findViewById(R.id.btn_share).performClick();
        // The sheet is a PopupWindow, and the latest one is the sheet this click opened.
        return shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
    }

    private String link(SendMessageToWX.Req req) {
        return req.scene + " " + ((WXWebpageObject) req.message.mediaObject).webpageUrl + " " + req.message.title + " "
                + req.message.description;
    }

    @Test
    public void shareUrlAndTheShareSheetSendTheLinkToFriendOrMoments() throws Exception {
        WeChatShareModule share = JsHost.module(new WXSharePakage(), JsHost.context(activity, true), WeChatShareModule.class);
        // The integer scene is passed through unchanged as the request's scene.
        share.shareUrl(JavaOnlyMap.of("url", "https://app.mall.example/v/1", "title", "T", "content", "C",
                "pic", "https://app.mall.example/img/1.png", "scene", 1));
        assertEquals("1 https://app.mall.example/v/1 T C", link(sent.get(0)));

        // The sheet's friend and moments buttons share what shareVideo answers.
        View sheet = shareSheet();
        sheet.findViewById(R.id.ll_wx).performClick();
        // The sheet's shares happen asynchronously, so each click waits for its request to be
        // recorded.
        ApiTestSupport.idleUntil("the friend share", () -> sent.size() == 2);
        sheet.findViewById(R.id.ll_pyq).performClick();
        ApiTestSupport.idleUntil("the moments share", () -> sent.size() == 3);
        String shared = " https://app.mall.example/share/video/2 宝宝第一次吃米粉 宝贝妈妈的短视频";
        // The friend button sends scene 0 and the moments button scene 1, both with the link,
        // title and description of the shareVideo answer.
        assertEquals("0" + shared, link(sent.get(1)));
        assertEquals("1" + shared, link(sent.get(2)));
    }

    @Test
    public void buyAvatarEditAndDeleteEmitTheirEventsAndBuyAvatarEditOpenMainActivity() throws Exception {
        // Only building the module on this active context matters here; the returned module is not
        // used.
        JsHost.module(new AppPackage(), JsHost.context(activity, true), AppModule.class);
        View goods = bound(new GoodsListAdapter(activity, videos().get(0).getGoods_arr()));
        goods.findViewById(R.id.btn_buy).performClick();
        assertMainActivityOpened();
        video.findViewById(R.id.iv_avatar).performClick();
        assertMainActivityOpened();
        View sheet = shareSheet();
        sheet.findViewById(R.id.ll_edit).performClick();
        assertMainActivityOpened();
        sheet.findViewById(R.id.ll_del).performClick();
        // The delete event arrives asynchronously, so the test waits for all four events.
        ApiTestSupport.idleUntil("the delete event", () -> JsHost.EVENTS.size() == 4);
        // goods_id prints as 1.0, while member_id and video_id print as whole numbers.
        assertEquals("[VideoGoodsEvent {goods_id=1.0}, VideoHomePageEvent {member_id=1}, VideoEditEvent {video_id=2}, "
                + "VideoDeleteEvent {video_id=2}]", JsHost.EVENTS.toString());

        // No React instance running: nothing is emitted, the screen still opens.
        JsHost.module(new AppPackage(), JsHost.context(activity, false), AppModule.class);
        // Building the inactive context cleared EVENTS, so the emptiness check covers only this
        // click.
        goods.findViewById(R.id.btn_buy).performClick();
        assertMainActivityOpened();
        assertTrue(JsHost.EVENTS.isEmpty());
    }

    private void assertMainActivityOpened() {
        // getNextStartedActivity consumes the intent it returns, so each call checks one new
        // start.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
