/*
 * Runs an Alipay order on a background thread and reports its numeric result status to a React
 * Native callback. payAli stores the callback in a static field and calls the blocking
 * PayTask.payV2 off the UI thread. It then hands the result map to a static Handler, which
 * converts it with getResult and invokes the stored callback. Only one callback is held at a time,
 * so a newer call replaces the target of a pending one.
 */
package com.ixnotix.baobeimall.callbackUtil;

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

public class AliPay {


    private static Callback mCallback;
    private static final int SDK_PAY_FLAG = 1;
    @SuppressLint("HandlerLeak")
    private static Handler mHandler = new Handler(){
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            Log.e("PayResult", msg.obj.toString());
            if (mCallback != null) {
                Log.e("Invoke", String.valueOf(getResult((Map<String, String>) msg.obj)));
                mCallback.invoke(getResult((Map<String, String>) msg.obj));
            }
        };
    };

    /**
     * Returns the resultStatus entry as an int. A null map, an absent key or a non-numeric value
     * gives -1. For example "42" gives 42, while "abc" prints the exception and gives -1.
     */
    public static int getResult(Map<String, String> resultMap) {
        int resultCoed = -1;
        String resultStatus = "-1";
        if (resultMap != null) {
            for (String key : resultMap.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = resultMap.get(key);
                }
            }
        }
        try {
            resultCoed = Integer.valueOf(resultStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultCoed;
    }

    public static void payAli(final String orderInfo, final Activity activity, Callback callback) {

        mCallback = callback;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.e("PayResult", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
    }

    public static void payAli2(ReadableMap map, final Activity activity,Callback callback) {
        mCallback = callback;
        Log.e("map",map.toString());
    }
}
