/*
 * Exercises the pay native module as JS calls it. setUp resets WeChat, puts one mock IWXAPI into
 * the shadowed factory and takes the module from its package over an active bridge context. WeChat
 * payments and mini-program launches are checked by capturing what reaches sendReq, and the
 * payment result comes back through the pay entry activity. Alipay payment and auth run the real
 * SDK and are matched against its log lines. The Alipay mini program is checked through the intent
 * the activity starts.
 */
package com.ixnotix.baobeimall.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.ixnotix.baobeimall.ApiTestSupport;
import com.ixnotix.baobeimall.callbackUtil.AliPay;
import com.ixnotix.baobeimall.js.module.NativePayModule;
import com.ixnotix.baobeimall.shadows.ShadowWXAPIFactory;
import com.ixnotix.baobeimall.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.ArgumentCaptor;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** NativePayModule ("NativePayPakage"), called as the JS app calls it. */
@RunWith(RobolectricTestRunner.class)
public class PayModuleTest {
    /**
     * Holds each callback's first argument in call order.
     */
    private final List<Object> answers = new ArrayList<>();
    private final Callback callback = args -> answers.add(args[0]);
    /**
     * The single mock that the factory returns to the module and that sent() inspects.
     */
    private final IWXAPI wx = mock(IWXAPI.class);
    private Activity activity;
    private NativePayModule pay;

    @Before
    public void setUp() throws Exception {
        // Both the reset and the factory mock must be in place before the module is created.
        JsHost.resetWeChat();
        ShadowWXAPIFactory.api = wx;
        activity = JsHost.activity();
        pay = JsHost.module(new NativePayPakage(), JsHost.context(activity, true), NativePayModule.class);
    }

    /**
     * verify without times demands exactly one sendReq so far, so sent() fails if a test has sent
     * twice.
     */
    private BaseReq sent() {
        ArgumentCaptor<BaseReq> req = ArgumentCaptor.forClass(BaseReq.class);
        verify(wx).sendReq(req.capture());
        return req.getValue();
    }

    @Test
    public void payAliHandsTheSdksResultStatusToJsAsAnInt() throws Exception {
        ShadowLog.clear();
        // payAli answers asynchronously, so the test waits until the callback has fired.
        pay.payAli("app_id=1&biz_content=x", callback);
        ApiTestSupport.idleUntil("Alipay's answer", () -> !answers.isEmpty());
        // The SDK's own answer, as AliPay logs it: here 4000 (or 5000), as no Alipay app is present.
        assertTrue(answers.get(0) instanceof Integer);
        // The trailing comma pins the whole number: with an answer of 4000, a logged
        // resultStatus=40001 would not match.
        assertTrue(ShadowLog.getLogsForTag("PayResult").get(0).msg.contains("resultStatus=" + answers.get(0) + ","));
        // getResult answers -1 for a null map, for a non-numeric resultStatus and for a map
        // without resultStatus even when another key holds 9000.
        assertEquals(-1, AliPay.getResult(null));
        assertEquals(-1, AliPay.getResult(Collections.singletonMap("resultStatus", "busy")));
        assertEquals(-1, AliPay.getResult(Collections.singletonMap("memo", "9000")));
    }

    @Test
    public void payWechatSendsThePayReqAndWeChatsErrCodeReachesJs() {
        // timestamp goes in as the int 1700000000 and must come out as the string field timeStamp.
        JavaOnlyMap order = JavaOnlyMap.of("appid", "wx1", "partnerid", "p1", "prepayid", "pre1",
                "package", "Sign=WXPay", "noncestr", "n1", "timestamp", 1700000000, "sign", "s1");
        pay.payWechat(order, callback);
        PayReq req = (PayReq) sent();
        // Keys are renamed on the way: appid to appId, partnerid to partnerId, package to
        // packageValue and noncestr to nonceStr.
        assertEquals("wx1 p1 pre1 Sign=WXPay n1 1700000000 s1", String.join(" ", req.appId, req.partnerId,
                req.prepayId, req.packageValue, req.nonceStr, req.timeStamp, req.sign));

        // WeChat answers through the app's pay entry activity: the user cancelled.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = PayResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(resp);
        // The cancel code, -2, reaches JS unchanged through the callback that payWechat stored.
        assertEquals(-2, answers.get(0));
        assertTrue(entry.isFinishing());

        // A missing field answers -1 at once and sends nothing.
        order.putNull("sign");
        pay.payWechat(order, callback);
        // The second answer is -1, and times(1) confirms that sendReq still ran only once.
        assertEquals(-1, answers.get(1));
        verify(wx, times(1)).sendReq(any());
    }

    @Test
    public void payWXMiniProgramLaunchesTheGivenPage() {
        // Both the path string and the integer miniprogramType pass through to the launch request
        // unchanged.
        pay.payWXMiniProgram(JavaOnlyMap.of("path", "pages/goods?id=7", "miniprogramType", 2), callback);
        WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) sent();
        assertEquals("pages/goods?id=7", req.path);
        assertEquals(2, req.miniprogramType);
    }

    @Test
    public void payAliMiniProgramOpensAlipaysUriWithTheEncodedPath() {
        pay.payAliMiniProgram(JavaOnlyMap.of("path", "id=7&from=app", "page", "pages/index/index"), callback);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The query path is URL-encoded, with = as %3D and & as %26, and appended after the page
        // and a literal question mark.
        assertEquals("alipays://platformapi/startapp?appId=YOUR_ALIPAY_APP_ID&page=pages/index/index?id%3D7%26from%3Dapp",
                started.getDataString());
    }

    @Test
    public void payAliGetOpenIdAnswersNoUserIdForAFailedAuth() throws Exception {
        ShadowLog.clear();
        // Without an Alipay app the SDK answers resultStatus 4000, logged under yyq, and the
        // callback receives one null user id.
        pay.payAliGetOpenId("app_id=1&method=auth", callback);
        ApiTestSupport.idleUntil("Alipay's answer", () -> !answers.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("yyq").get(0).msg.contains("resultStatus=4000"));
        assertEquals(Collections.singletonList(null), answers);
    }
}
