/*
 * Receives WeChat callbacks after a share or login request, through an IWXAPI built from the
 * WX_APPID meta-data value. onCreate and onNewIntent both pass the incoming intent to
 * handleIntent, which calls back onReq or onResp on this activity. A login response forwards its
 * error code and authorization code to the onResp of the WeChat object from getInstance, and a
 * share response is only logged. onResp finishes the activity for every response type.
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
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // wxAPI is assigned only here, so onNewIntent depends on onCreate having run first. The
        // same meta-data key supplies both the API instance and its registration.
        wxAPI = WXAPIFactory.createWXAPI(this, MateDataUtil.getMetaData(Utils.getApp(),"WX_APPID"), true);
        wxAPI.registerApp(MateDataUtil.getMetaData(Utils.getApp(),"WX_APPID"));
        wxAPI.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        wxAPI.handleIntent(intent, this);
        Log.i("zzn","WXEntryActivity onNewIntent");
    }

    @Override
    public void onReq(BaseReq req) {
        Log.i("zzn","WXEntryActivity onReq:"+req);
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("zzn----------------",resp.getType()+"");
        if(resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){
            Log.i("zzn","微信分享操作.....");
        }else if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH){
            Log.i("zzn","微信登录操作.....");
            // The cast holds only because the type check above confirmed an auth response;
            // messageResp.code carries the authorization code.
            SendAuth.Resp messageResp = (SendAuth.Resp)resp;
            WeChat.getInstance(this,MateDataUtil.getMetaData(Utils.getApp(),"WX_APPID")).onResp(resp.errCode,messageResp.code);
        }
        // Finishing for every response, including shares and unrecognised types, keeps this
        // activity from staying on the back stack.
        finish();
    }
}
