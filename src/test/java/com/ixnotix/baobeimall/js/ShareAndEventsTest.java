package com.ixnotix.baobeimall.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.react.bridge.JavaOnlyMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.xtoast.XToast;
import com.ixnotix.baobeimall.MainActivity;
import com.ixnotix.baobeimall.R;
import com.ixnotix.baobeimall.adapter.GoodsListAdapter;
import com.ixnotix.baobeimall.adapter.VideoDetailsAdapter;
import com.ixnotix.baobeimall.bean.Goods_arr;
import com.ixnotix.baobeimall.bean.VideoListBean;
import com.ixnotix.baobeimall.js.module.AppModule;
import com.ixnotix.baobeimall.js.module.WeChatShareModule;
import com.ixnotix.baobeimall.shadows.ShadowArguments;
import com.ixnotix.baobeimall.shadows.ShadowWXAPIFactory;
import com.ixnotix.baobeimall.utils.SPUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** NativeWXShare ("WXSharePakage") and the events native screens send to JS through AppModule. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowArguments.class, ShadowWXAPIFactory.class})
public class ShareAndEventsTest {
    private final IWXAPI wx = mock(IWXAPI.class);
    private Activity activity;

    @Before
    public void setUp() {
        ShadowWXAPIFactory.api = wx;
        activity = JsHost.activity();
    }

    @After
    public void tearDown() {
        // The avatar's floating window belongs to the process, which ends with the test.
        new XToast<>(activity.getApplication()).cancel();
    }

    @Test
    public void shareUrlSendsTheLinkToTheAskedScene() {
        WeChatShareModule share = JsHost.module(new WXSharePakage(), JsHost.context(activity, true), WeChatShareModule.class);
        share.shareUrl(JavaOnlyMap.of("url", "https://app.mall.example/v/1", "title", "T", "content", "C",
                "pic", "https://app.mall.example/1.png", "scene", 1));
        ArgumentCaptor<BaseReq> sent = ArgumentCaptor.forClass(BaseReq.class);
        verify(wx).sendReq(sent.capture());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.getValue();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("https://app.mall.example/v/1 T C", ((WXWebpageObject) req.message.mediaObject).webpageUrl
                + " " + req.message.title + " " + req.message.description);
    }

    @Test
    public void buyAvatarAndEditEmitTheirEventsAndOpenMainActivity() {
        JsHost.module(new AppPackage(), JsHost.context(activity, true), AppModule.class);
        SPUtils.putValue(activity, "member_id", "5");
        GoodsListAdapter goods = new GoodsListAdapter(activity, new Gson().fromJson("[{goods_id:7}]",
                new TypeToken<ArrayList<Goods_arr>>() { }.getType()));
        bound(goods).findViewById(R.id.btn_buy).performClick();
        assertMainActivityOpened();
        ArrayList<VideoListBean> list = new Gson().fromJson("[{video_id:9,member_id:5,status:3,member_info:{},goods_arr:[]}]",
                new TypeToken<ArrayList<VideoListBean>>() { }.getType());
        View video = bound(new VideoDetailsAdapter(activity, activity, list));
        video.findViewById(R.id.iv_avatar).performClick();
        assertMainActivityOpened();
        video.findViewById(R.id.btn_share).performClick();
        PopupWindow sheet = shadowOf(activity.getApplication()).getLatestPopupWindow();
        sheet.getContentView().findViewById(R.id.ll_edit).performClick();
        assertMainActivityOpened();
        assertEquals("[VideoGoodsEvent {goods_id=7.0}, VideoHomePageEvent {member_id=5}, VideoEditEvent {video_id=9}]",
                JsHost.EVENTS.toString());

        // No React instance running: nothing is emitted, the screen still opens.
        JsHost.module(new AppPackage(), JsHost.context(activity, false), AppModule.class);
        bound(goods).findViewById(R.id.btn_buy).performClick();
        assertMainActivityOpened();
        assertTrue(JsHost.EVENTS.isEmpty());
    }

    @SuppressWarnings("unchecked")
    private View bound(RecyclerView.Adapter adapter) {
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), adapter.getItemViewType(0));
        adapter.onBindViewHolder(holder, 0);
        return holder.itemView;
    }

    private void assertMainActivityOpened() {
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
