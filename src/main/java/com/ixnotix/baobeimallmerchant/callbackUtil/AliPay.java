/*
 * Runs an Alipay payment for a React Native caller and reports the numeric resultStatus through a
 * Callback. payAli stores the callback in a static field and calls the blocking PayTask.payV2 on a
 * new worker thread. It then posts the result map to a static Handler, which parses the map with
 * getResult and invokes the stored callback. Because the callback is static, a second call before
 * the first result arrives replaces it, and the first result then goes to the newer callback.
 */
package com.ixnotix.baobeimallmerchant.callbackUtil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReadableMap;

import java.util.Map;
import java.util.Set;

public class AliPay {

    private static final int SDK_PAY_FLAG = 1;

    /**
     * Holds the callback from the latest payAli or payAli2 call and is read on the Handler's
     * thread.
     */
    private static Callback mCallback;

    @SuppressLint("HandlerLeak")
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e("PayResult",msg.obj.toString());
            if (mCallback != null) {
                Log.e("Invoke",String.valueOf(getResult((Map<String, String>) msg.obj)));
                mCallback.invoke(getResult((Map<String, String>) msg.obj));

            }

        }

    };



    // 取支付宝返回结果中的 resultStatus，无法解析时返回 -1
    public static int getResult(Map<String, String> map){
        // Example: {resultStatus="42"} returns 42. A null map or a missing key leaves "-1" and
        // returns -1, and a null or non-numeric value fails parsing, which is caught, so -1 is
        // returned as well.
        int result = -1;
        String resultStatus = "-1";
        if (map != null) {
            Set<String> keys = map.keySet();

            for (String key : keys) {
                if (TextUtils.equals(key, "resultStatus")) {

                    resultStatus = map.get(key);
                }
            }

        }
        try {
            result = Integer.valueOf(resultStatus);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

/**
 * 支付宝支付业务
 * @param orderInfo
 * @param activity
 * @param callback
 */
    public static void payAli(final String orderInfo,final Activity activity,final Callback callback) {
        mCallback = callback;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.e("PayResult", result.toString());
                // Posting through mHandler moves the callback invocation off this worker thread
                // and onto the handler's thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中发起支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    public static void payAli2(ReadableMap readableMap, final Activity activity, final Callback callback){
        mCallback = callback;
        Log.e("map", readableMap.toString());
    }
}
