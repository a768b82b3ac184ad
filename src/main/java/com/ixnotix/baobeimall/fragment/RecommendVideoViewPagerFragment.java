/*
 * Shows a vertically paged feed of videos, one item per screen, and plays the item the list has
 * snapped to through the MediaPlayerTool fetched in onCreate. onCreateView reads the starting list
 * and position from the arguments. initView wires the RecyclerView, PagerSnapHelper and adapter
 * around the shared dataList and requests the first batch, and getData appends each server batch
 * on the UI thread before calling playVisibleVideo. When scrolling comes to rest, playback moves
 * to the newly snapped item, and at the last item more videos are fetched; the adapter's update
 * callback refreshes one item's counters through networkRequest. onResume and onPause start and
 * reset the player with the fragment's lifecycle.
 */
package com.ixnotix.baobeimall.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnotix.baobeimall.Network.RequestEncryptionTool;
import com.ixnotix.baobeimall.R;
import com.ixnotix.baobeimall.activity.VideoHomePageActivity;
import com.ixnotix.baobeimall.adapter.VideoDetailsAdapter;
import com.ixnotix.baobeimall.bean.HttpResponse;
import com.ixnotix.baobeimall.bean.RecommendResponseBodyBean;
import com.ixnotix.baobeimall.bean.VideoInfoBean;
import com.ixnotix.baobeimall.bean.VideoListBean;
import com.ixnotix.baobeimall.utils.MediaPlayerTool;
import com.ixnotix.baobeimall.utils.SPUtils;
import com.ixnotix.baobeimall.utils.StatusBarUtil;
import com.ixnotix.baobeimall.utils.ToastUtils;
import com.ixnotix.baobeimall.utils.Util;
import com.ixnotix.baobeimall.view.VideoTouchView;
import com.facebook.react.bridge.UiThreadUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class RecommendVideoViewPagerFragment extends Fragment {
    private View fragment;

    public RecyclerView mRecyclerView;
    /**
     * The same list object is handed to the adapter in initView, so it is replaced only once, in
     * onCreateView before initView, and afterwards changed in place (addAll, clear, item setters)
     * followed by an adapter notify.
     */
    private ArrayList<VideoListBean> dataList = new ArrayList<>();
    private VideoDetailsAdapter videoDetailsAdapter;
    private Gson gson = new Gson();

    public LinearLayoutManager linearLayoutManager;
    public PagerSnapHelper pagerSnapHelper;
    /**
     * Item view the player was last bound to. The scroll listener compares it by identity with the
     * snapped view to tell whether the page changed.
     */
    View playView;
    public MediaPlayerTool mMediaPlayerTool;
    /**
     * Adapter position to open on, read from the arguments; the first scroll goes there, and
     * onPause compares the snapped item with it when dontPause is set.
     */
    private int playPosition = 0;
    /**
     * A refresh sets page back to 1 and limit comes from the arguments; type is the value sent as
     * a form field and signed in getData.
     */
    private int page = 1, limit = 100, type = 1;
    private boolean isFirst = true;
    /**
     * When true, onPause keeps a playing video running only while the snapped item is still the
     * one at playPosition.
     */
    private boolean dontPause;

    /**
     * Set when the "param" argument is exactly "isVideoDetail"; initView then shows the detail
     * header.
     */
    private boolean isVideoDetail = false;

    //界面
    private SmartRefreshLayout refreshLayout;
    private LinearLayout llNetError;

    private VideoHomePageActivity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMediaPlayerTool = MediaPlayerTool.getInstance();
    }

    /**
     * The video list travels as one JSON string under "dataList" and is turned back into
     * VideoListBean objects in onCreateView; position selects the item shown first.
     */
    public static RecommendVideoViewPagerFragment newInstance(String param, String videoListJson, int position, int page, int limit, int type) {
        RecommendVideoViewPagerFragment fragment = new RecommendVideoViewPagerFragment();
        Bundle args = new Bundle();
        args.putString("param", param);
        args.putString("dataList", videoListJson);
        args.putInt("page", page);
        args.putInt("limit", limit);
        args.putInt("position", position);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.frg_view_pager_layout_manager, container, false); //创建fragment的布局
        System.out.println("getArguments()" +getArguments());
        // Without arguments the fields keep their defaults: an empty list, position 0 and the
        // plain feed layout.
        if (getArguments() != null) {    //从传入的绑定中取出数据
            String mParam = getArguments().getString("param");
            playPosition = getArguments().getInt("position");
            // The anonymous TypeToken subclass carries the generic List<VideoListBean> type to
            // Gson; the parsed list replaces the empty one before initView gives it to the
            // adapter.
            dataList = gson.fromJson(getArguments().getString("dataList"),  new TypeToken<List<VideoListBean>>() {}.getType());
            page = getArguments().getInt("page");
            limit = getArguments().getInt("limit");
            Log.d("args", mParam);
            if (mParam.equals("isVideoDetail")) {
                isVideoDetail = true;
            }
        }
        fragment.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                if (isFirst) {
                    isFirst = false;
                }
            }
        });
        initView();  //初始化界面
        // The outer post waits until the RecyclerView is attached and laid out, so
        // scrollToPosition takes effect; the inner post waits one more turn, so the snap helper
        // finds the item scrolled to. Passing isPlaying lets a video that is already running be
        // moved onto that item's view instead of restarting.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.scrollToPosition(playPosition);
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // A feed answer that came in meanwhile is not laid out yet: its own play call follows.
                        if (dataList.size() > 0 && !mRecyclerView.hasPendingAdapterUpdates()) {
                            playVisibleVideo(mMediaPlayerTool.isPlaying());
                        }
                    }
                });
            }
        });
        return fragment;
    }

    //初始化
    private void initView() {
        refreshLayout = fragment.findViewById(R.id.smartRefreshLayout);
        mRecyclerView = fragment.findViewById(R.id.recycler);
        llNetError = fragment.findViewById(R.id.ll_net_error);
        if (isVideoDetail) {
            ConstraintLayout itemVideoDetailHeader = fragment.findViewById(R.id.item_video_detail_header);
            itemVideoDetailHeader.setVisibility(View.VISIBLE);
        }
        linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager); //给RecyclerView设置布局管理器
        pagerSnapHelper = new PagerSnapHelper();   //PagerSnapHelper类，此类继承SnapHelper类，让列表按页吸附
        pagerSnapHelper.attachToRecyclerView(mRecyclerView);
        // The adapter keeps a reference to dataList itself, which is why every later change edits
        // that list and then notifies.
        videoDetailsAdapter = new VideoDetailsAdapter(getActivity(), getContext(), dataList);
        videoDetailsAdapter.showEmptyView(true);
        mRecyclerView.setAdapter(videoDetailsAdapter);

        //播放操作代码，滚动监听代码
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                //停止滚动的时候进行初始化数据
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {  //静止状态
                    // Once scrolling has settled on one page, findSnapView returns that page's
                    // view, or null if none is laid out.
                    View snapView = pagerSnapHelper.findSnapView(linearLayoutManager);
                    if (snapView != playView && dataList.size() > 0) {  //当手指滑动之后两次获得的view不同时，证明正在播放的视频不正确
                        playVisibleVideo(false);   //加载播放器
                    }
                    // A scroll that settles on the last video asks for the next batch once.
                    if (dataList.size() > 0 && linearLayoutManager.findLastCompletelyVisibleItemPosition() + 1 == videoDetailsAdapter.getItemCount()) {
                        // Example: with 5 items in the adapter and item 4 fully on screen, 4 + 1
                        // == 5 loads more; when no item is fully visible the position is -1, and
                        // -1 + 1 gives 0, which does not match a non-zero count.
                        getData();//加载更多视频列表
                    }
                }
            }
        });
        // The first batch.
        getData();

        //更新点赞、关注、评论与分享
        videoDetailsAdapter.setOnNeedUpdateData(new VideoDetailsAdapter.onNeedUpdateData() {
            // The adapter asks for fresh data on one video, by id and adapter position; the reply
            // from video/v1/videoInfo reaches onSucceed on the UI thread through networkRequest.
            @Override
            public void onNeedUpdateData(int video_id, int position) {
                HashMap<String, String> dataMap = new HashMap<>();
                dataMap.put("video_id", String.valueOf(video_id));
                networkRequest(dataMap, "video/v1/videoInfo", new VideoDetailsAdapter.NetworkRequestOnResponse() {
                    @Override
                    public void onSucceed(String responseBody) {
                        // The anonymous TypeToken keeps the generic HttpResponse<VideoInfoBean>
                        // type for Gson, which a plain class literal would lose.
                        Type type = new TypeToken<HttpResponse<VideoInfoBean>>() {
                        }.getType();
                        HttpResponse<VideoInfoBean> httpResponse = gson.fromJson(responseBody, type);
                        // Only fields that can change through likes, comments, shares and follows
                        // are copied into the existing item, at the adapter position that asked
                        // for them, while that position still holds the video (a refresh may have
                        // replaced the list). This runs on the UI thread, as the list's other
                        // changes do. The server sends is_like as a boolean, and the list stores it
                        // as 1 or 0.
                        if (httpResponse.getCode() == 200 && position < dataList.size() && dataList.get(position).getVideo_id() == video_id) {
                            if (httpResponse.getData().getIs_like()) {
                                dataList.get(position).setIs_like(1);
                            } else {
                                dataList.get(position).setIs_like(0);
                            }
                            dataList.get(position).setLike(httpResponse.getData().getLike());
                            dataList.get(position).setComments_num(httpResponse.getData().getComments_num());
                            dataList.get(position).setForwarding_num(httpResponse.getData().getForwarding_num());
                            dataList.get(position).setIs_focus(httpResponse.getData().getIs_focus());//更新数据

                            // onSucceed already runs on the UI thread. The hop through a new
                            // thread and runOnUiThread puts the notify into a later main-thread
                            // message, and the inner hop queues the play call behind it again.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    UiThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A full notify rebinds the visible holders, so the
                                            // snapped item is then bound to the player again;
                                            // passing isPlaying keeps a running video going
                                            // instead of restarting it.
                                            videoDetailsAdapter.notifyDataSetChanged();
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    UiThreadUtil.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Like the feed answer: nothing plays behind another tab or screen.
                                                            if (isResumed()) {
                                                                playVisibleVideo(mMediaPlayerTool.isPlaying());
                                                            }
                                                        }
                                                    });
                                                }
                                            }).start();

                                        }
                                    });
                                }
                            }).start();

                        }
                    }
                });
            }
        });

        // Pull to refresh starts over: page goes back to 1, and the list is emptied and notified
        // before the request, so getData's answer fills an empty list; getData's callbacks end the
        // refresh animation.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                dataList.clear();
                videoDetailsAdapter.notifyDataSetChanged();
                getData();
            }
        });
        // Tapping the error view hides it, drops the current items and fetches again; unlike a
        // refresh, it leaves page as it is.
        llNetError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llNetError.setVisibility(View.GONE);
                dataList.clear();
                videoDetailsAdapter.notifyDataSetChanged();
                getData();
            }
        });
    }

    //加载播放器
    @SuppressLint("ClickableViewAccessibility")
    public void playVisibleVideo(boolean keepPlaying) {
        if (dataList.size() > 0) {
            Log.d("11111","1111");
            View view = pagerSnapHelper.findSnapView(linearLayoutManager);             //拿到当前吸附的View
            if (view == null) return;
            int newPlayPosition = linearLayoutManager.getPosition(view);
            // getPosition gives a negative value for a view with no adapter position, and such a
            // value cannot index dataList.
            if (newPlayPosition < 0) return;
            // The old video is stopped before the new view is bound; in the keepPlaying path the
            // player is left as it is.
            if (!keepPlaying) {
                mMediaPlayerTool.reset();
            }
            playView = view;
            VideoDetailsAdapter.MyViewHolder vh = (VideoDetailsAdapter.MyViewHolder) mRecyclerView.getChildViewHolder(playView); //得到此位置上item的ViewHolder
            // The empty view, still laid out when the feed has just arrived, has no player views:
            // the play call that follows the feed's arrival plays the video once it is laid out.
            if (vh.playTextureView == null) return;
            // The video is already running, so its rotation and frame size are read from the
            // player now rather than from the start callbacks, and the cover, spinner and pause
            // overlay are hidden at once.
            if (keepPlaying) {
                vh.pb_video.setVisibility(View.GONE);
                vh.iv_cover.setVisibility(View.GONE);
                vh.v_stop.setVisibility(View.GONE);
                vh.playTextureView.setRotation(mMediaPlayerTool.getRotation());
                vh.playTextureView.setVideoSize(mMediaPlayerTool.getVideoWidth(), mMediaPlayerTool.getVideoHeight());
                setVideoSize(vh, mMediaPlayerTool.getVideoWidth(), mMediaPlayerTool.getVideoHeight());
            } else {
                vh.pb_video.setVisibility(View.VISIBLE);
                vh.iv_cover.setVisibility(View.VISIBLE);
                mMediaPlayerTool.initMediaPLayer();  //创建一个播放器
                // The URL comes from the snapped item's position, which after scrolling is no
                // longer playPosition.
                mMediaPlayerTool.setDataSource(dataList.get(newPlayPosition).getVideo_url());
            }

            vh.v_stop.setOnClickListener(new View.OnClickListener() {  //点击继续播放视频
                @Override
                public void onClick(View view) {
                    mMediaPlayerTool.start();
                    vh.v_stop.setVisibility(View.GONE);
                }
            });

            vh.videoTouchView.setOnTouchSlideListener(new VideoTouchView.OnTouchSlideListener() {
                @Override
                public void onSlide(float progress) {
                }

                @Override
                public void onClick() {  //单击屏幕暂停视频
                    mMediaPlayerTool.pause();
                    vh.v_stop.setVisibility(View.VISIBLE);
                }

                @Override
                public void onUp() {

                }
            });

            mMediaPlayerTool.setVolume(1.0f);  //设置声音大小
            // Each call gives the player a listener that writes to this call's holder, so
            // progress, cover and size updates follow the item just bound.
            mMediaPlayerTool.setVideoListener(new MediaPlayerTool.VideoListener() {
                @Override  //播放视频是回调
                public void onStart() {
                    vh.pb_video.setVisibility(View.GONE);
                    // The cover is hidden 200 ms after the spinner, so it stays over the texture
                    // view for a moment after playback starts.
                    vh.iv_cover.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            vh.iv_cover.setVisibility(View.GONE);
                        }
                    }, 200);
                    vh.playTextureView.setVideoSize(mMediaPlayerTool.getVideoWidth(), mMediaPlayerTool.getVideoHeight());
                    setVideoSize(vh, mMediaPlayerTool.getVideoWidth(), mMediaPlayerTool.getVideoHeight());
                }

                @Override
                public void onRotationInfo(int rotation) {
                    vh.playTextureView.setRotation(rotation);
                }

                @Override
                public void onStop() { //停播回调
                    vh.v_stop.setVisibility(View.GONE);
                    vh.pb_video.setVisibility(View.GONE);
                    vh.iv_cover.setVisibility(View.VISIBLE);
                    vh.pb_play_progress.setSecondaryProgress(0);
                    vh.pb_play_progress.setProgress(0);
                    vh.tv_progress.setText("");
                    // Clearing playView makes the next settled scroll see a different view and
                    // start playback again, even on the same item.
                    playView = null;
                }

                @Override
                public void onCompletion() { //播放完成回调
                    // Starting again on completion loops the video.
                    mMediaPlayerTool.start();  //无限播放
                }

                @Override
                public void onPlayProgress(long time) {      //时间进度回调
                    // Example: a time of 15000 against a duration of 60000 gives 0.25, times 100 =
                    // 25 on the progress bar.
                    int progress = (int) ((1f * time / mMediaPlayerTool.getDuration()) * 100f);
                    vh.pb_play_progress.setProgress(progress);
                    vh.v_stop.setVisibility(View.GONE);
                    String curPos = Util.fromMMss(time);
                    String totalPos = Util.fromMMss(mMediaPlayerTool.getDuration());
                    vh.tv_progress.setText(curPos + "/" + totalPos);
                }

                @Override
                public void onBufferProgress(int i) {   //缓冲进度回调
                    vh.pb_play_progress.setSecondaryProgress(i);
                }
            });
            if (keepPlaying) {
                // The player keeps running: the texture view takes the player's available surface
                // texture, the player is pointed at the view, and with no prepare the video goes
                // on where it was.
                vh.playTextureView.resetTextureView(mMediaPlayerTool.getAvailableSurfaceTexture()); //设置新的纹理
                mMediaPlayerTool.setPlayTextureView(vh.playTextureView);
                vh.playTextureView.postInvalidate();
            } else {
                // Fresh start: the texture view gets a new surface texture, which goes to the
                // player before prepare; onStart later hides the spinner and cover.
                vh.playTextureView.resetTextureView();
                mMediaPlayerTool.setPlayTextureView(vh.playTextureView);
                mMediaPlayerTool.setSurfaceTexture(vh.playTextureView.getSurfaceTexture());
                mMediaPlayerTool.prepare();
            }
        }
    }

    /**
     * Fits the touch view to the window while keeping the video's aspect ratio. Example with a
     * 1080 x 1920 window (ratio 0.5625): a 1920 x 1080 video has ratio 1.78, so width becomes 1080
     * and height 1080 / 1.78 = 607. A 600 x 1280 video has ratio 0.469, so height becomes the
     * window height plus the status bar, and width becomes that height times 0.469.
     */
    private void setVideoSize(VideoDetailsAdapter.MyViewHolder vh, int videoWidth, int videoHeight) {
        float videoWHRatio = (videoWidth * 1.0f) / (videoHeight * 1.0f);
        int windowW = Util.getWindowWidth();
        // windowH includes the status bar, so the height branch spans the full screen, while the
        // ratio test on the next line uses the height without it.
        int windowH = Util.getWindowHeight() + StatusBarUtil.getStatusHeight(getContext());
        float windowRatio = (Util.getWindowWidth() * 1.0f) / (Util.getWindowHeight() * 1.0f);
        ViewGroup.LayoutParams layoutParams = vh.videoTouchView.getLayoutParams();
        // A video at least as wide, for its height, as the window fills the width; a narrower one
        // fills the height.
        if (videoWHRatio >= windowRatio) {
            layoutParams.width = windowW;
            layoutParams.height = (int) (layoutParams.width / videoWHRatio);
        } else {
            layoutParams.height = windowH;
            layoutParams.width = (int) (layoutParams.height * videoWHRatio);
        }
        vh.videoTouchView.setLayoutParams(layoutParams);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back with nothing playing starts the snapped item anew with a fresh player, from
        // the start of the video.
        if (mMediaPlayerTool != null && !mMediaPlayerTool.isPlaying()) {
            if (dataList.size() > 0) {
                playVisibleVideo(false);
            }
        }
        Log.d("onResume", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Example: with dontPause set and playPosition 3, the video keeps playing if the snapped
        // item is still 3 and is reset if the user scrolled to 5. Without dontPause a playing
        // video is reset, and a paused player is not touched.
        if (mMediaPlayerTool != null && mMediaPlayerTool.isPlaying()) {
            if (dontPause) {
                View view = pagerSnapHelper.findSnapView(linearLayoutManager);             //拿到当前吸附的View
                if (view != null && linearLayoutManager.getPosition(view) != playPosition) {
                    mMediaPlayerTool.reset();
                }
            } else {
                mMediaPlayerTool.reset();
            }
        }
        Log.d("onPause", "onPause");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Requests a batch of the feed with a signed form POST and handles the answer on OkHttp's
     * callback thread. When the HTTP and JSON codes are both 200 and items come back, they are
     * appended to dataList on the UI thread, and the snapped item starts again. An empty batch
     * shows a toast, and a network failure shows the error view, ends the refresh and resets the
     * player. Below Android N no request is made.
     */
    private void getData() {
        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("type", type);
        String time = String.valueOf(new Date().getTime() / 1000); //10位时间戳
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                .build();
        // Random 10-character nonce, sent as a field and also fed into the signature.
        String nonce = RequestEncryptionTool.getRandomString(10);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Log.d("member_id", SPUtils.getValue(getContext(), "member_id", "").toString());
            // dataMap holds the type field that the signature covers; the timestamp, mock, appid
            // and nonce passed to the signature are the same values placed in the form.
            FormBody requestBody = new FormBody.Builder()
                    .add("type", String.valueOf(type))
                    .add("timestamp", time)
                    .add("mock", "0")
                    .add("appid", "YOUR_APP_ID")
                    .add("nonce", nonce)
                    .add("sign", RequestEncryptionTool.EncryptionParameters(dataMap, time, "0", "YOUR_APP_ID", "YOUR_APP_ID", nonce))
                    .build();
            // The authentication header is built from the appid plus the access_token and
            // member_id stored through SPUtils, each of which defaults to an empty string.
            Request request = new Request.Builder()
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("authentication", "USERID " + RequestEncryptionTool.GetAuthentication("YOUR_APP_ID", SPUtils.getValue(getContext(), "access_token", "").toString(), SPUtils.getValue(getContext(), "member_id", "").toString()))
                    .url("https://api.mall.example/video/v1/getVideoList")
                    .post(requestBody)
                    .build();
            // enqueue returns at once and runs the callbacks below off the UI thread, so list and
            // adapter changes go through UiThreadUtil.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    com.tencent.mm.opensdk.utils.Log.d("VideoHomeresponse", String.valueOf(e));
                    UiThreadUtil.runOnUiThread(() -> llNetError.setVisibility(View.VISIBLE));
                    refreshLayout.finishRefresh();
                    mMediaPlayerTool.reset();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The refresh animation ends for any response, before the status is checked.
                    refreshLayout.finishRefresh();
                    // Any other HTTP status only closes the response; no error view or toast is
                    // shown.
                    if (response.code() == 200) {
                        String responseBody = response.body().string();
                        System.out.println("responseBody:" + responseBody);
                        RecommendResponseBodyBean recommendResponseBodyBean = gson.fromJson(responseBody, RecommendResponseBodyBean.class);
                        if (recommendResponseBodyBean.getCode() == 200) {
                            ArrayList<VideoListBean> data = recommendResponseBodyBean.getData();
                            if (data.size() == 0) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UiThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.show(getContext(), "已经没有了");
                                            }
                                        });
                                    }
                                }).start();
                            } else {
                                // The thread hop and runOnUiThread make the append run on the UI
                                // thread, like the other changes to dataList.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UiThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Items are appended, so scrolling to the end keeps
                                                // extending the feed; after a refresh or an error
                                                // retry the list was cleared first, so this batch
                                                // becomes its start.
                                                dataList.addAll(data);
                                                videoDetailsAdapter.notifyDataSetChanged();

                                                if (dataList.size() == 0) {
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            UiThreadUtil.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    mMediaPlayerTool.reset();
                                                                }
                                                            });
                                                        }
                                                    }).start();
                                                } else {
                                                    // The play call is queued behind the notify, so it
                                                    // runs in a later main-thread message.
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            UiThreadUtil.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // After new items arrive, the snapped item is
                                                                    // restarted with a fresh player, while the feed
                                                                    // is the tab on screen (resumed).
                                                                    if (isResumed()) {
                                                                        playVisibleVideo(false);
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }).start();
                                                }
                                            }
                                        });
                                    }
                                }).start();

                            }
                        } else {
                            ToastUtils.show(getContext(), recommendResponseBodyBean.getMessage());
                        }
                    } else {
                        response.close();
                    }
                }
            });
        }
    }

    //网络请求方法
    public void networkRequest(HashMap<String, String> dataMap, String interfaceUrl, VideoDetailsAdapter.NetworkRequestOnResponse networkRequestOnResponse) {
        String time = String.valueOf(new Date().getTime() / 1000); //10位时间戳
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                .build();
        String nonce = RequestEncryptionTool.getRandomString(10);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FormBody.Builder builder = new FormBody.Builder();
            // Each map entry becomes a form field, and the same map feeds the signature, so the
            // signed and sent values match.
            for (String key : dataMap.keySet()) {
                builder.add(key, dataMap.get(key));
            }
            builder.add("timestamp", time);
            builder.add("mock", "0");
            builder.add("appid", "YOUR_APP_ID");
            builder.add("nonce", nonce);
            builder.add("sign", RequestEncryptionTool.EncryptionParameters(dataMap, time, "0", "YOUR_APP_ID", "YOUR_APP_ID", nonce));
            FormBody requestBody = builder
                    .build();
            Request request = new Request.Builder()
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("authentication", "USERID " + RequestEncryptionTool.GetAuthentication("YOUR_APP_ID", SPUtils.getValue(getContext(), "access_token", "").toString(), SPUtils.getValue(getContext(), "member_id", "").toString()))
                    .url("https://api.mall.example/" + interfaceUrl)
                    .post(requestBody)
                    .build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    com.tencent.mm.opensdk.utils.Log.d("VideoHomeresponse", String.valueOf(e));
                    // A network failure ends in a toast only, and the caller's callback is not
                    // called.
                    ToastUtils.show(getContext(), "网络请求失败");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.code() == 200) {
                        String responseBody = response.body().string();
                        // The body is parsed once here only to read code and message. The caller
                        // parses it again with its own data type, on the UI thread.
                        HttpResponse httpResponse = gson.fromJson(responseBody, HttpResponse.class);
                        if (httpResponse.getCode() == 200) {
                            UiThreadUtil.runOnUiThread(() -> networkRequestOnResponse.onSucceed(responseBody));
                        } else {
                            ToastUtils.show(getContext(), httpResponse.getMessage());
                        }
                    } else {
                        response.close();
                    }
                }
            });
        }
    }
}
