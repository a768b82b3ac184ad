/*
 * Shows a two-column grid of videos loaded page by page from a signed form POST, with
 * pull-to-refresh and load-more driving the requests. A refresh resets the page counter to 1 and
 * clears the list. Load-more asks for the current page. The shared dataList is also the adapter's
 * list. The network callback stops both indicators, parses the JSON, then on the UI thread either
 * appends items and advances the page or marks that no more data exists. A network failure shows
 * the error view, and tapping it starts another refresh.
 */
package com.ixnotix.baobeimall.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnotix.baobeimall.Network.RequestEncryptionTool;
import com.ixnotix.baobeimall.R;
import com.ixnotix.baobeimall.adapter.VideoListAdapter;
import com.ixnotix.baobeimall.bean.ListDataBean;
import com.ixnotix.baobeimall.bean.ResponseBodyBean;
import com.ixnotix.baobeimall.bean.VideoListBean;
import com.ixnotix.baobeimall.utils.SPUtils;
import com.ixnotix.baobeimall.utils.ToastUtils;
import com.ixnotix.baobeimall.view.GridSpacingItemDecoration;
import com.facebook.react.bridge.UiThreadUtil;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.utils.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class OptimizationVideoViewPagerFragment extends Fragment {
    private View fragment;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout llNetError;
    /**
     * The same instance is handed to the adapter, so the grid changes only by mutating this list
     * and then calling notifyDataSetChanged.
     */
    private ArrayList<VideoListBean> dataList = new ArrayList<>();
    private VideoListAdapter videoListAdapter;
    /**
     * Next page number to request: it starts at 1, is reset to 1 on refresh, and is incremented
     * only after a non-empty page is appended, so after two full pages it is 3.
     */
    private int page = 1;
    /**
     * Page size sent as "limit"; together with page and type it goes both into the adapter and
     * into every request.
     */
    private int limit = 100;
    private int type = 3;
    private Gson gson = new Gson();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching the returned view to the fragment
        // framework.
        fragment = inflater.inflate(R.layout.frg_video_list, container, false);

        // Runs only after inflation, because initView looks up its child views through the
        // fragment field.
        initView();

        return fragment;
    }

    private void initView() {
        mRecyclerView = fragment.findViewById(R.id.video_list_recycler);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false);
        gridLayoutManager.setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        // The adapter gets its own copy of page, which the response handler keeps in step through
        // setPage.
        videoListAdapter = new VideoListAdapter(getActivity(), getContext(), dataList, page, limit, type);
        videoListAdapter.showEmptyView(true);

        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 24, true));
        mRecyclerView.setAdapter(videoListAdapter);
        videoListAdapter.showEmptyView(true);

        // The empty view takes the whole row
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Returning the full span count (2) for the empty placeholder and 1 otherwise puts
                // each video in one of two columns.
                return videoListAdapter.isEmptyPosition(i) ? gridLayoutManager.getSpanCount() : 1;
            }
        });

        refreshLayout = fragment.findViewById(R.id.smartRefreshLayout);
        llNetError = fragment.findViewById(R.id.ll_net_error);
        // Starts the first load without a user gesture.
        refreshLayout.autoRefresh();
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // The page must be reset before getData reads it. setNoMoreData(false) re-enables
                // load-more after an earlier empty page had switched it off.
                page = 1;
                dataList.clear();
                videoListAdapter.notifyDataSetChanged();
                refreshLayout.setNoMoreData(false);
                getData();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // No reset here, because page already points at the first page not yet loaded.
                getData();
            }
        });

        llNetError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error view hides it and retries the load, as a pull-to-refresh does.
                llNetError.setVisibility(View.GONE);
                refreshLayout.autoRefresh();
            }
        });
    }

    /**
     * The fields map must hold the same type, page and limit values as the form body, since the
     * signature is computed from the map and the server sees the form.
     */
    private void getData() {
        HashMap fields = new HashMap<>();
        fields.put("type", type);
        fields.put("page", page);
        fields.put("limit", limit);
        // Unix time in whole seconds, e.g. 1700000000123 ms becomes "1700000000".
        String timestamp = String.valueOf((new Date().getTime()) / 1000);

        // A new client is built per call; BASIC logging records the request line and response
        // status.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                .build();
        // The same 10-character nonce is sent as a form field and fed into the signature.
        String nonce = RequestEncryptionTool.getRandomString(10);
        // On API levels below 24 nothing is sent, so the refresh or load-more indicator is not
        // finished by this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            final RequestBody requestBody = new FormBody.Builder()
                    .add("type", String.valueOf(type))
                    .add("page", String.valueOf(page))
                    .add("limit", String.valueOf(limit))
                    .add("timestamp", timestamp)
                    .add("mock", "0")
                    .add("appid", "YOUR_APP_ID")
                    .add("nonce", nonce)
                    .add("sign", RequestEncryptionTool.EncryptionParameters(fields, timestamp, "0", "YOUR_APP_ID", "YOUR_APP_ID", nonce))
                    .build();

            final Request request = new Request.Builder()
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("authentication", "USERID " + RequestEncryptionTool.GetAuthentication("YOUR_APP_ID",
                            SPUtils.getValue(getContext(), "access_token", "").toString(),
                            SPUtils.getValue(getContext(), "member_id", "").toString()))
                    .url("https://api.shop.example/video/v1/getVideoList")
                    .post(requestBody)
                    .build();


            // enqueue runs asynchronously, and OkHttp invokes the callbacks on a background
            // thread, so view changes are posted with UiThreadUtil.runOnUiThread.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d("VideoHomeresponse", String.valueOf(e));
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The error view is shown on the UI thread; the list keeps whatever it
                            // already held.
                            llNetError.setVisibility(View.VISIBLE);
                        }
                    });
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Both indicators are stopped first, so they end on every later outcome,
                    // including HTTP and server-side error codes.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();

                    // Two checks apply: the HTTP status, then the code field inside the JSON body;
                    // both must be 200 before any items are used.
                    if (response.code() == 200) {
                        // string() reads the whole body into memory and closes it.
                        String responseStr = response.body().string();
                        ResponseBodyBean responseBodyBean = gson.fromJson(responseStr, ResponseBodyBean.class);
                        if (responseBodyBean.getCode() != 200) {
                            // On a server-side error only the message is shown; page and dataList
                            // are left as they were.
                            ToastUtils.show(getContext(), responseBodyBean.getMessage());
                            return;
                        }
                        final ListDataBean listDataBean = responseBodyBean.getData();

                        // An empty page means the end has been reached: load-more is switched off
                        // and page is not advanced, so a later refresh starts over from page 1.
                        if (listDataBean.getList().size() == 0) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    UiThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshLayout.setNoMoreData(true);
                                            videoListAdapter.notifyDataSetChanged(); // a refresh emptied the list
                                        }
                                    });
                                }
                            }).start();
                        } else {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    UiThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The list and counter change only on the UI thread,
                                            // where the adapter reads them. For example, a first
                                            // page of 100 items leaves dataList at 100 and page at
                                            // 2, and setPage passes 2 to the adapter.
                                            dataList.addAll(listDataBean.getList());
                                            page++;
                                            videoListAdapter.notifyDataSetChanged();
                                            videoListAdapter.setPage(page);
                                        }
                                    });
                                }
                            }).start();
                        }

                        if (dataList.size() == 0) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    UiThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    });
                                }
                            }).start();
                        } else {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    UiThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                        }
                                    });
                                }
                            }).start();
                        }
                    } else {
                        // A non-200 HTTP response is closed unread, which releases its connection.
                        response.close();
                    }
                }
            });
        }
    }
}
