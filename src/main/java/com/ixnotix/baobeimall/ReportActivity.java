/*
 * Report screen for a video. The reasons come from the report_reasons string array and are shown
 * in a RecyclerView, and a tap stores the chosen title in the reason field. report builds a signed
 * form, with the same fields going into the body and into the signature, and posts it with OkHttp.
 * The authentication header is built from the access_token and member_id that SPUtils holds.
 * Cancel simply closes the page.
 */
package com.ixnotix.baobeimall;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnotix.baobeimall.Network.RequestEncryptionTool;
import com.ixnotix.baobeimall.adapter.ReasonListAdapter;
import com.ixnotix.baobeimall.bean.HttpResponse;
import com.ixnotix.baobeimall.bean.ReasonBean;
import com.ixnotix.baobeimall.utils.SPUtils;
import com.ixnotix.baobeimall.utils.ToastUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 举报视频：选一个原因后提交，视频由 intent 的 "video_id"（字符串）指定。
 */
public class ReportActivity extends Activity {

    /**
     * Title of the last tapped reason. It stays null until a reason is picked, and the submit
     * button refuses to send while it is null.
     */
    private String reason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        ArrayList<ReasonBean> reasons = new ArrayList<>();
        for (String title : getResources().getStringArray(R.array.report_reasons)) {
            reasons.add(new ReasonBean(title));
        }
        ReasonListAdapter adapter = new ReasonListAdapter(reasons);
        adapter.setOnItemClickListener(new ReasonListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String title) {
                // Each tap replaces the earlier choice.
                reason = title;
            }
        });
        RecyclerView recyclerView = findViewById(R.id.rv_reason);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reason == null) {
                    ToastUtils.show(ReportActivity.this, "请选择举报原因");
                } else {
                    // getStringExtra returns null if the extra is absent or was stored with a
                    // non-String type.
                    report(getIntent().getStringExtra("video_id"), reason);
                }
            }
        });
    }

    /**
     * Posts the report signed like every other video call; the answer's message is shown and the
     * page closes.
     */
    private void report(String videoId, String reason) {
        // Only the report's own fields go in params, because EncryptionParameters adds timestamp,
        // mock, appid and nonce to the signed text itself.
        HashMap<String, String> params = new HashMap<>();
        params.put("video_id", videoId);
        params.put("reason", reason);
        // Whole seconds since the epoch; for example, 12345678 ms gives "12345".
        String timestamp = String.valueOf(new Date().getTime() / 1000);
        String nonce = RequestEncryptionTool.getRandomString(10);
        FormBody.Builder formBuilder = new FormBody.Builder();
        // HashMap order does not matter here: the signature sorts its keys, and form order is not
        // part of it.
        for (String key : params.keySet()) {
            formBuilder.add(key, params.get(key));
        }
        formBuilder.add("timestamp", timestamp);
        formBuilder.add("mock", "0");
        formBuilder.add("appid", "YOUR_APP_ID");
        formBuilder.add("nonce", nonce);
        // The timestamp, mock, appid and nonce passed here must equal the form values above, or
        // the signature will not match the body. The appid string is also passed as method, which
        // becomes the trailing "&key=" part.
        formBuilder.add("sign", RequestEncryptionTool.EncryptionParameters(params, timestamp, "0", "YOUR_APP_ID", "YOUR_APP_ID", nonce));
        // A new client is built for each report and logs request and response lines at BASIC
        // level.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                .build();
        // enqueue runs the call on an OkHttp thread, so neither callback below runs on the UI
        // thread.
        client.newCall(new Request.Builder()
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("authentication", "USERID " + RequestEncryptionTool.GetAuthentication(
                        "YOUR_APP_ID",
                        SPUtils.getValue(this, "access_token", "").toString(),
                        SPUtils.getValue(this, "member_id", "").toString()))
                .url("https://app.mall.example/video/v1/reportVideo")
                .post(formBuilder.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ToastUtils.show(ReportActivity.this, "网络请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only HTTP 200 is parsed; any other status leaves the page open with no message.
                // The body's own code field is not checked, so its message is shown and the page
                // closes whatever that code is.
                if (response.code() == 200) {
                    HttpResponse httpResponse = new Gson().fromJson(response.body().string(), HttpResponse.class);
                    ToastUtils.show(ReportActivity.this, httpResponse.getMessage());
                    // finish is posted to the UI thread because this callback runs on OkHttp's
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    });
                }
            }
        });
    }
}
