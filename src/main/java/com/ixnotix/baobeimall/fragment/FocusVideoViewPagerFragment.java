/*
 * Shows a two-column grid of videos from members the user follows, or a three-column grid of
 * recommended members when the user follows nobody. The first load, every pull-to-refresh and
 * every load-more start with getuserFocusMemberList. Its answer decides between getData, which
 * appends the next page of videos, and initFocusList, which fetches recommendations through
 * getRecommendMember. Each request is a signed form POST built from a seconds timestamp, a random
 * nonce and the stored access_token and member_id, and is sent only on API 24 or newer. OkHttp
 * answers arrive on a background thread, so list and adapter changes are posted to the UI thread.
 */
package com.ixnotix.baobeimall.fragment;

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
import com.ixnotix.baobeimall.adapter.RecommendMemberListAdapter;
import com.ixnotix.baobeimall.adapter.VideoListAdapter;
import com.ixnotix.baobeimall.bean.FocusMember;
import com.ixnotix.baobeimall.bean.ListDataBean;
import com.ixnotix.baobeimall.bean.ResponeseRecommendMemberListBean;
import com.ixnotix.baobeimall.bean.ResponseBodyBean;
import com.ixnotix.baobeimall.bean.ResponseUserFocusMemberListBean;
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

import org.jetbrains.annotations.NotNull;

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

public class FocusVideoViewPagerFragment extends Fragment {

    private VideoListAdapter videoListAdapter;
    private RecyclerView mRecyclerView;
    /**
     * The same list instance is given to VideoListAdapter, so appending here and calling
     * notifyDataSetChanged is how new videos reach the grid. A refresh clears it.
     */
    private ArrayList<VideoListBean> dataList = new ArrayList<>();
    /**
     * Shared the same way with each RecommendMemberListAdapter built in initFocusList.
     */
    private ArrayList<FocusMember> focusMemberDataList = new ArrayList<>();
    private View fragment;
    private SmartRefreshLayout refreshLayout;
    private LinearLayout llNetError;
    /**
     * The next video page to request. It starts at 1, is reset to 1 on refresh, and is advanced
     * only after a non-empty page is appended.
     */
    private int page = 1;
    /**
     * Videos per page; it is sent with type in every video request and is also handed to the
     * adapter.
     */
    private int limit = 100;
    private int type = 2;
    private RecommendMemberListAdapter recommendMemberListAdapter;
    private LinearLayout ll_not_focus;
    /**
     * One Gson instance parses the answers of all three requests.
     */
    private Gson gson = new Gson();

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.frg_video_list, container, false);
        // Must run before the follow check, because initView assigns ll_not_focus and
        // refreshLayout, which getuserFocusMemberList and its callbacks use.
        initView();
        getuserFocusMemberList();
        return fragment;
    }

    /**
     * Sets up the video grid, the refresh and load-more listeners, and the error and no-follow
     * panels. It only binds views and listeners and sends no request.
     */
    private void initView() {
        mRecyclerView = fragment.findViewById(R.id.video_list_recycler);
        // Two columns; this layout manager is also read by the span lookup below.
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        // The adapter also gets page, limit and type. page is passed again with setPage after each
        // appended page, since the int passed here is a copy.
        videoListAdapter = new VideoListAdapter(getActivity(), getContext(), dataList, page, limit, type);
        mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 24, true));
        mRecyclerView.setAdapter(videoListAdapter);
        videoListAdapter.showEmptyView(true);
        // The empty-view position takes the whole row (2 of 2 spans), so the placeholder is full
        // width. Each video takes one span, two per row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return videoListAdapter.isEmptyPosition(position)?layoutManager.getSpanCount():1;
            }
        });

        refreshLayout = fragment.findViewById(R.id.smartRefreshLayout);
        llNetError = fragment.findViewById(R.id.ll_net_error);
        ll_not_focus = fragment.findViewById(R.id.ll_not_focus);
        // Only the spinner: the follow check from onCreateView is the first load (a second check
        // would add page 1 twice).
        refreshLayout.autoRefreshAnimationOnly();
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // page is reset before the fetch because getData reads it when the follow check
                // succeeds. Clearing and notifying first removes the old videos at once.
                page = 1;
                dataList.clear();
                videoListAdapter.notifyDataSetChanged();
                // Undoes setNoMoreData(true) from an earlier empty page, so load-more works again
                // after a refresh.
                FocusVideoViewPagerFragment.this.refreshLayout.setNoMoreData(false);
                getuserFocusMemberList();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Goes through the follow check again rather than straight to getData, so
                // load-more shows recommendations instead if the user follows nobody. The current
                // page is what gets requested.
                getuserFocusMemberList();
            }
        });
        llNetError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The error panel is hidden before retrying, so it stays hidden unless the new
                // attempt also fails.
                llNetError.setVisibility(View.GONE);
                // Retries the load, as a pull-to-refresh does.
                refreshLayout.autoRefresh();
            }
        });
    }

    /**
     * Builds a new adapter on every call; the spacing decoration is added once.
     */
    private void initFocusList(){
        // Shows the recommendation panel that getuserFocusMemberList hides at the start of each
        // check.
        ll_not_focus.setVisibility(View.VISIBLE);

        // The recommendation grid is a separate RecyclerView in the same layout, three members per
        // row.
        RecyclerView recyclerView = fragment.findViewById(R.id.focus_recycler);
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recommendMemberListAdapter = new RecommendMemberListAdapter(getActivity(), getContext(), focusMemberDataList);
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 24, true));
        }
        recyclerView.setAdapter(recommendMemberListAdapter);

        // Called after the adapter is set, so the answer fills the list this adapter holds.
        getRecommendMember();

    }

    /**
     * Posts the signed request for recommended members. Only a JSON code of 200 changes the list;
     * any other code shows the server message.
     */
    private void getRecommendMember(){
        // Empty, since this request has no fields of its own; it is still passed to the sign
        // computation with the fixed values.
        HashMap<String, String> params = new HashMap<>();
        // Seconds since the epoch: 12345678 ms becomes "12345".
        String timestamp = String.valueOf(new Date().getTime()/1000);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(
                        new HttpLoggingInterceptor()
                                .setLevel(HttpLoggingInterceptor.Level.BASIC))
                .build();
        // The same nonce and timestamp are both sent in the form and passed to the sign
        // computation.
        String nonce = RequestEncryptionTool.getRandomString(10);
        // Below API 24 the method sends nothing and no callback runs.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            RequestBody requestBody = new FormBody.Builder()
                    .add("timestamp",timestamp)
                    .add("mock","0")
                    .add("appid","YOUR_APP_ID")
                    .add("nonce",nonce)
                    .add("sign",RequestEncryptionTool.EncryptionParameters(params,timestamp,"0","YOUR_APP_ID","YOUR_APP_ID",nonce))
                    .build();
            // The authentication header is "USERID " followed by a value built from the app id and
            // the access_token and member_id stored in SPUtils. An absent value is passed as an
            // empty string.
            Request request = new Request.Builder()
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("authentication", "USERID " + RequestEncryptionTool.GetAuthentication("YOUR_APP_ID",SPUtils.getValue(getContext(),"access_token","").toString(),SPUtils.getValue(getContext(),"member_id","").toString()))
                    .url("https://app.mall-service.example/video/v1/recommendMember")
                    .post(requestBody)
                    .build();
            // enqueue runs the call on OkHttp's own threads, so this method returns before any
            // answer arrives.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    // A failed recommendation fetch shows the same error panel as the other
                    // requests and stops both indicators.
                    Log.d("VideoHomeresponse", String.valueOf(e));
                    // OkHttp calls this off the UI thread: the view is changed on the UI thread.
                    UiThreadUtil.runOnUiThread(() -> llNetError.setVisibility(View.VISIBLE));
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    // Only HTTP 200 bodies are read; any other status just closes the response and
                    // changes no view.
                    if (response.code() == 200) {
                        String responseBody = response.body().string();
                        System.out.println("responseBody:" + responseBody);
                        final ResponeseRecommendMemberListBean responseBodyJson = gson.fromJson(responseBody, ResponeseRecommendMemberListBean.class);
                        if (responseBodyJson.getCode() == 200) {
                            // The thread only posts the update; the list and adapter change on the
                            // UI thread, as RecyclerView requires.
                            new Thread(new Runnable() {
                                public void run() {
                                    UiThreadUtil.runOnUiThread(new Runnable() {
                                        public void run() {
                                        // Each answer replaces the list: two checks may run at start.
                                        focusMemberDataList.clear();
                                        focusMemberDataList.addAll(responseBodyJson.getData());
                                        recommendMemberListAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }).start();
                        } else {
                            ToastUtils.show(getContext(),responseBodyJson.getMessage());
                        }

                    } else {
                        response.close();
                    }
                }
            });
        }
    }

    /**
     * Requests one page of videos for the current page, type and limit, and appends it to
     * dataList. It is called only from the follow check after a positive count.
     */
    private void getData() {
        // Holds the same type, page and limit as the form below, but as numbers; it is used only
        // for the sign.
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("page", page);
        params.put("limit", limit);
        String timestamp = String.valueOf(new Date().getTime() / 1000);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(
                        new HttpLoggingInterceptor()
                                .setLevel(HttpLoggingInterceptor.Level.BASIC))
                .build();
        // A fresh nonce for each call, paired with the seconds timestamp above.
        String nonce = RequestEncryptionTool.getRandomString(10);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // Values are sent as strings. page is read here, so a load-more sends the page
            // advanced by the last non-empty answer.
            RequestBody requestBody = new FormBody.Builder()
                    .add("type", String.valueOf(type))
                    .add("page", String.valueOf(page))
                    .add("limit", String.valueOf(limit))
                    .add("timestamp", timestamp)
                    .add("mock", "0")
                    .add("appid", "YOUR_APP_ID")
                    .add("nonce", nonce)
                    .add("sign", RequestEncryptionTool.EncryptionParameters(params, timestamp, "0", "YOUR_APP_ID", "YOUR_APP_ID", nonce))
                    .build();

            Request request = new Request.Builder()
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("authentication", "USERID " + RequestEncryptionTool.GetAuthentication("YOUR_APP_ID", SPUtils.getValue(getContext(), "access_token", "").toString(), SPUtils.getValue(getContext(), "member_id", "").toString()))
                    .url("https://app.mall-service.example/video/v1/getVideoList")
                    .post(requestBody)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    Log.d("VideoHomeresponse", String.valueOf(e));
                    UiThreadUtil.runOnUiThread(() -> llNetError.setVisibility(View.VISIBLE));
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    // Called for every answer, before the body is checked, so a failed page still
                    // ends the load-more animation.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    if (response.code() == 200) {
                        String responseBody = response.body().string();
                        System.out.println("responseBody:" + responseBody);
                        final ResponseBodyBean responseBodyJson = gson.fromJson(responseBody, ResponseBodyBean.class);
                        // An error answer (e.g. an expired session) has no data: its message is shown.
                        if (responseBodyJson.getCode() != 200) {
                            ToastUtils.show(getContext(), responseBodyJson.getMessage());
                            return;
                        }
                        final ListDataBean data = responseBodyJson.getData();
                        // An empty page means the end: load-more is turned off and page is not
                        // advanced, so a later refresh restarts from 1.
                        if(data.getList().size()==0){
                            new Thread(new Runnable() {
                                public void run() {
                                    UiThreadUtil.runOnUiThread(new Runnable() {
                                        public void run() {
                                            //没有更多数据了。
                                            refreshLayout.setNoMoreData(true);
                                        }
                                    });
                                }
                            }).start();
                        }else{
                            new Thread(new Runnable() {
                                public void run() {
                                    UiThreadUtil.runOnUiThread(new Runnable() {
                                        public void run() {
                                            // Example: page 1 returning 100 items gives dataList
                                            // 100 entries and page 2, so the next load-more asks
                                            // for page 2; the adapter gets the new page too.
                                            dataList.addAll(data.getList());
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
                                public void run() {
                                    UiThreadUtil.runOnUiThread(new Runnable() {
                                        public void run() {
                                        }
                                    });
                                }
                            }).start();
                        } else {
                            new Thread(new Runnable() {
                                public void run() {
                                    UiThreadUtil.runOnUiThread(new Runnable() {
                                        public void run() {
                                        }
                                    });
                                }
                            }).start();
                        }
                    } else {
                        // For a non-200 HTTP status the response is closed, nothing is appended
                        // and page stays the same.
                        response.close();
                    }
                }
            });
        }
    }

    /**
     * Asks the server how many members the user follows; every load path starts here.
     */
    private void getuserFocusMemberList() {
        // Hides the recommendation panel while the check runs; the answer shows either the videos
        // or that panel again.
        ll_not_focus.setVisibility(View.GONE);
        HashMap<String, Object> params = new HashMap<>();
        // Page 0 and limit 10 are fixed, because only the returned count is used, to choose
        // between videos and recommendations.
        params.put("page", 0);
        params.put("limit", 10);
        String timestamp = String.valueOf(new Date().getTime() / 1000);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(
                        new HttpLoggingInterceptor()
                                .setLevel(HttpLoggingInterceptor.Level.BASIC))
                .build();
        String nonce = RequestEncryptionTool.getRandomString(10);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            RequestBody requestBody = new FormBody.Builder()
                    .add("page", "0")
                    .add("limit","10")
                    .add("timestamp", timestamp)
                    .add("mock", "0")
                    .add("appid", "YOUR_APP_ID")
                    .add("nonce", nonce)
                    .add("sign", RequestEncryptionTool.EncryptionParameters(params, timestamp, "0", "YOUR_APP_ID", "YOUR_APP_ID", nonce))
                    .build();
            Request request = new Request.Builder()
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("authentication", "USERID " + RequestEncryptionTool.GetAuthentication("YOUR_APP_ID", SPUtils.getValue(getContext(), "access_token", "").toString(),SPUtils.getValue(getContext(), "member_id", "").toString()))
                    .url("https://app.mall-service.example/user/v1/userFocusMemberList")
                    .post(requestBody)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    // Any network failure shows the error panel; tapping it starts a refresh,
                    // which repeats this check.
                    Log.d("VideoHomeresponse", String.valueOf(e));
                    UiThreadUtil.runOnUiThread(() -> llNetError.setVisibility(View.VISIBLE));
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    // The indicators are stopped for every answer, an error status or code too.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    if (response.code() == 200) {
                        // The body can be read only once, so it is read here into a string that
                        // both the log and Gson use.
                        String responseBody = response.body().string();
                        System.out.println("responseBody:" + responseBody);
                        final ResponseUserFocusMemberListBean responseBodyJson = gson.fromJson(responseBody, ResponseUserFocusMemberListBean.class);
                        if (responseBodyJson.getCode() == 200) {//请求成功
                            // A count above 0 starts the video request for the current page;
                            // getData sends its own request and updates the grid from its own
                            // callback.
                            if (responseBodyJson.getData().getCount() > 0) {//有关注成员，显示关注成员的视频
                                new Thread(new Runnable() {
                                    public void run() {
                                        UiThreadUtil.runOnUiThread(new Runnable() {
                                            public void run() {
                                                // Stops the indicators again, now on the UI thread,
                                                // before the next step.
                                                refreshLayout.finishRefresh();
                                                refreshLayout.finishLoadMore();
                                                ll_not_focus.setVisibility(View.GONE);
                                                getData();
                                            }
                                        });
                                    }
                                }).start();

                            } else {//没有关注成员，显示推荐成员
                                new Thread(new Runnable() {
                                    public void run() {
                                        UiThreadUtil.runOnUiThread(new Runnable() {
                                            public void run() {
                                                refreshLayout.finishRefresh();
                                                refreshLayout.finishLoadMore();
                                                // Each refresh with no followed members refetches the
                                                // recommended list.
                                                initFocusList();
                                            }
                                        });
                                    }
                                }).start();

                            }
                        } else {
                            // A non-200 JSON code shows the server message on the UI thread and
                            // leaves the video list unchanged.
                            new Thread(new Runnable() {
                                public void run() {
                                    UiThreadUtil.runOnUiThread(new Runnable() {
                                        public void run() {
                                            ToastUtils.show(getContext(),responseBodyJson.getMessage());
                                        }
                                    });
                                }
                            }).start();
                        }
                    } else {
                        // A non-200 HTTP status only closes the response; neither videos nor
                        // recommendations are loaded.
                        response.close();
                    }
                }
            });
        }
    }
}
