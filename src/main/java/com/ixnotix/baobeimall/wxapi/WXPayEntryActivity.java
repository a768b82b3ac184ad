/*
 * Receives WeChat payment results and reuses the IWXAPI held by the WeChat object from
 * getInstance, instead of creating its own. Both onCreate and onNewIntent route the intent through
 * that API to this handler. A pay response passes its error code to that object's onResp with a
 * fixed result message and finishes the activity. Other response types leave it open.
 */
package com.ixnotix.baobeimall.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ixnotix.baobeimall.callbackUtil.WeChat;
import com.ixnotix.baobeimall.utils.MateDataUtil;
import com.ixnotix.baobeimall.utils.Utils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WeChat.getInstance(this, MateDataUtil.getMetaData(Utils.getApp(),"WX_APPID")).getWXApi().handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this newer payment result
        // instead of the intent that first started the activity.
        setIntent(intent);
        WeChat.getInstance(this, MateDataUtil.getMetaData(Utils.getApp(),"WX_APPID")).getWXApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {}

    @Override
    public void onResp(BaseResp resp) {
        Log.e("payback", "onPayFinish, errCode = " + resp.errCode);
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WeChat.getInstance(this,MateDataUtil.getMetaData(Utils.getApp(),"WX_APPID")).onResp(resp.errCode,"支付结果");
            finish();
        }
    }
}
