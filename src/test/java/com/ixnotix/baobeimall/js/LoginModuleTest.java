/*
 * Drives the login native module the way the JS app calls it. Each test resets the WeChat
 * singleton, builds a resumed activity and an active bridge context through JsHost, and takes the
 * module from its package. Callbacks record their first argument in answers, so the assertions
 * read what JS would receive. WeChat login is checked through the mock IWXAPI that the shadowed
 * factory hands out and through the entry activity's answer. The OAuth token-and-profile chain
 * runs against the local ApiServer, and Alipay login is compared with the SDK's own authV2 answer.
 */
package com.ixnotix.baobeimall.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import android.app.Activity;

import com.alipay.sdk.app.AuthTask;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.ixnotix.baobeimall.ApiTestSupport;
import com.ixnotix.baobeimall.js.module.NativeLoginModule;
import com.ixnotix.baobeimall.shadows.ShadowWXAPIFactory;
import com.ixnotix.baobeimall.stub.ApiServer;
import com.ixnotix.baobeimall.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** NativeWXLogin ("WXLoginPakage"), called as the JS app calls it. */
@RunWith(RobolectricTestRunner.class)
public class LoginModuleTest {
    /**
     * A concurrent list, because the asynchronous token, profile and Alipay steps may add to it
     * while the test thread polls it in idleUntil.
     */
    private final List<Object> answers = new CopyOnWriteArrayList<>();
    /**
     * Only args[0] is kept, so a callback invoked with no arguments would throw here.
     */
    private final Callback callback = args -> answers.add(args[0]);
    private Activity activity;
    private NativeLoginModule login;

    @Before
    public void setUp() throws Exception {
        // Clears any WeChat instance cached by an earlier test in the same JVM before the module
        // is built.
        JsHost.resetWeChat();
        activity = JsHost.activity();
        login = JsHost.module(new WXLoginPakage(), JsHost.context(activity, true), NativeLoginModule.class);
    }

    @Test
    public void wxLoginSendsAnAuthRequestAndWeChatsCodeReachesJs() {
        // No com.tencent.mm package is installed yet, so wxLogin stops at the install prompt and
        // never calls back.
        login.wxLogin(callback);
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(answers.isEmpty());

        JsHost.installWeChat();
        ShadowWXAPIFactory.api = mock(IWXAPI.class);
        login.wxLogin(callback);
        // A plain verify means exactly one sendReq, which proves that the first wxLogin sent
        // nothing.
        ArgumentCaptor<BaseReq> sent = ArgumentCaptor.forClass(BaseReq.class);
        verify(ShadowWXAPIFactory.api).sendReq(sent.capture());
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.getValue()).scope);

        // WeChat answers through the app's entry activity.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        // The response is handed to the entry activity directly. The callback stored by wxLogin
        // receives only the code string, and the activity then finishes itself.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "CODE1";
        entry.onResp(resp);
        assertEquals("[CODE1]", answers.toString());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void getAccessTokenHandsTheWeChatProfileToTheCallbackWxLoginSaved() throws Exception {
        ApiServer.start();
        ApiServer.reset();
        JsHost.installWeChat();
        ShadowWXAPIFactory.api = mock(IWXAPI.class);
        // wxLogin runs first because it stores the callback that the getAccessToken chain later
        // answers.
        login.wxLogin(callback);
        // WeChat's OAuth API refuses this code: the chain ends quietly.
        ShadowLog.clear();
        login.getAccessToken("refused");
        ApiTestSupport.idleUntil("the refusal", () -> !ShadowLog.getLogsForTag("getAccessToken").isEmpty());
        login.getAccessToken("code-alice");
        // The accepted code runs both steps, token then profile, and the profile map reaches the
        // saved callback.
        ApiTestSupport.idleUntil("the profile", () -> !answers.isEmpty());
        JavaOnlyMap profile = (JavaOnlyMap) answers.get(0);
        assertEquals("openid-alice unionid-alice 微信用户alice https://app.mall.example/img/wx-alice.png 1",
                String.join(" ", profile.getString("openid"), profile.getString("unionid"), profile.getString("nickname"),
                        profile.getString("headimgurl"), profile.getString("sex")));
        // A single answer shows that the refused code answered nothing.
        assertEquals(1, answers.size());

        // WeChat's API busy (HTTP 503): each step tells the user, from the UI thread
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> answers.add(e));
        ApiServer.busy(true);
        // Resetting makes the counts exact: the first toast comes from the token step and the
        // second from the profile step.
        ShadowToast.reset();
        login.getAccessToken("code-bob");
        ApiTestSupport.idleUntil("the token step's message", () -> ShadowToast.shownToastCount() == 1);
        // The profile step is called on its own with a token and openid, so its failure path runs
        // without the token step.
        login.getWeiXinUserInfo("wxat-1", "openid-alice");
        ApiTestSupport.idleUntil("the profile step's message", () -> ShadowToast.shownToastCount() == 2);
        ApiServer.busy(false);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals("Service Unavailable", ShadowToast.getTextOfLatestToast());
        // Still one entry means neither busy step called back or threw.
        assertEquals(1, answers.size());
    }

    @Test
    public void getWXAnswersOneWithoutWeChatAndZeroWithIt() {
        // The real SDK finds no signed WeChat app either way; the package list decides.
        login.getWX(callback);
        JsHost.installWeChat();
        login.getWX(callback);
        assertEquals(1, ((JavaOnlyMap) answers.get(0)).getInt("code"));
        assertEquals(0, ((JavaOnlyMap) answers.get(1)).getInt("code"));
    }

    @Test
    public void aliLoginHandsTheSdksResultEntryToJs() throws Exception {
        login.aliLogin("app_id=1&method=auth", callback);
        ApiTestSupport.idleUntil("Alipay's answer", () -> !answers.isEmpty());
        // The same auth string is fed straight to the SDK, and the module must hand JS exactly the
        // result entry of the SDK's map.
        Map<String, String> sdk = new AuthTask(activity).authV2("app_id=1&method=auth", true);
        // Here the SDK answers {resultStatus=4000, result=, memo=系统繁忙…}.
        assertEquals(sdk.get("result"), answers.get(0));
    }
}
