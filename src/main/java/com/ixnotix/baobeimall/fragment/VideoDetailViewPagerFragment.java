/*
 * Shows a vertical, page-snapping feed of videos in a RecyclerView and plays whichever item is
 * snapped into view through the MediaPlayerTool instance. The starting list (as JSON), start
 * position, page, page size and type arrive as fragment arguments; onCreateView reads them, builds
 * the views in initView, then scrolls to the start position and begins playback. When a scroll
 * settles on a new item, playVisibleVideo runs; reaching the last item, pulling to refresh or
 * tapping the error view calls getData, which posts a signed form request, appends the results to
 * dataList and replays the snapped item. The adapter asks for fresh per-video stats through
 * networkRequest, whose success callback runs on the UI thread and patches the matching list
 * entry.
 */
package com.ixnotix.baobeimall.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnotix.baobeimall.MainActivity;
import com.ixnotix.baobeimall.Network.RequestEncryptionTool;
import com.ixnotix.baobeimall.R;
import com.ixnotix.baobeimall.activity.VideoHomePageActivity;
import com.ixnotix.baobeimall.adapter.VideoDetailsAdapter;
import com.ixnotix.baobeimall.bean.HttpResponse;
import com.ixnotix.baobeimall.bean.ListDataBean;
import com.ixnotix.baobeimall.bean.ResponseBodyBean;
import com.ixnotix.baobeimall.bean.VideoInfoBean;
import com.ixnotix.baobeimall.bean.VideoListBean;
import com.ixnotix.baobeimall.utils.MediaPlayerTool;
import com.ixnotix.baobeimall.utils.NativeSetEventToRNUtils;
import com.ixnotix.baobeimall.utils.SPUtils;
import com.ixnotix.baobeimall.utils.StatusBarUtil;
import com.ixnotix.baobeimall.utils.ToastUtils;
import com.ixnotix.baobeimall.utils.Util;
import com.ixnotix.baobeimall.view.VideoTouchView;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.xtoast.XToast;
import com.hjq.xtoast.draggable.SpringDraggable;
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

public class VideoDetailViewPagerFragment extends Fragment {
    /**
     * Used with pagerSnapHelper to find the snapped child view and turn it into an adapter
     * position.
     */
    public LinearLayoutManager linearLayoutManager;
    /**
     * Obtained from MediaPlayerTool.getInstance() in onCreate. Every playback call in this class
     * goes through it, so a reset, prepare or listener change affects whichever view holder it is
     * currently bound to.
     */
    public MediaPlayerTool mMediaPlayerTool;
    public RecyclerView mRecyclerView;
    public PagerSnapHelper pagerSnapHelper;
    /**
     * Backing list handed directly to the adapter in initView, so clear, addAll and the per-item
     * setters here show up after notifyDataSetChanged. It is only assigned when arguments are
     * present.
     */
    private ArrayList<VideoListBean> dataList;
    private View fragment;
    private VideoDetailsAdapter videoDetailsAdapter;
    /**
     * Snapped item view the player was last bound to. The scroll listener compares the new snap
     * view with it to avoid restarting the same item, and onStop sets it back to null.
     */
    View playView;
    private Gson gson = new Gson();
    private SmartRefreshLayout refreshLayout;
    /**
     * Adapter position from the "position" argument. It is the first scroll target and, in onPause
     * with dontPause set, the position whose playback is allowed to continue.
     */
    private int playPosition = 0;
    /**
     * Next page number to request. Refresh and retry reset it to 1, and it only goes up after a
     * non-empty page has been appended.
     */
    private int page = 1;
    /**
     * Page size sent as "limit"; onCreateView replaces this default with the argument value.
     */
    private int limit = 100;
    /**
     * Sent as "type" in the list request; replaced by the "type" argument.
     */
    private int type = 2;
    /**
     * Flipped to false on the first window focus change and not changed again.
     */
    private boolean isFirst = true;
    private LinearLayout llNetError;
    /**
     * Set when the "param" argument equals "isVideoDetail"; initView then shows the detail header.
     */
    private boolean isVideoDetail = false;
    private VideoHomePageActivity activity;
    /**
     * When true, onPause keeps a playing video going unless the snapped item has moved away from
     * playPosition.
     */
    private boolean dontPause;


    /**
     * Packs every value into the arguments Bundle so it survives fragment recreation. datalist
     * must be a JSON array of VideoListBean, because onCreateView parses it with Gson, and param
     * must be non-null because onCreateView calls equals on it.
     */
    public static VideoDetailViewPagerFragment newInstance(String param, String datalist, int position, int pageNum, int limitNum, int typeNum) {
        VideoDetailViewPagerFragment fragment = new VideoDetailViewPagerFragment();
        Bundle args = new Bundle();
        args.putString("param", param);
        args.putString("dataList", datalist);
        args.putInt("page", pageNum);
        args.putInt("limit", limitNum);
        args.putInt("position", position);
        args.putInt("type", typeNum);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The player is fetched here, before onCreateView, so the runnables posted there and
        // onResume can use it.
        mMediaPlayerTool = MediaPlayerTool.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept in the field so initView can look up its children; it must be
        // set before initView runs.
        fragment = inflater.inflate(R.layout.frg_view_pager_layout_manager, container, false);
        System.out.println("getArguments()" + getArguments());
        if (getArguments() != null) {
            String param = getArguments().getString("param");
            // Bundle.getInt returns 0 when a key is missing, so without a "position" the feed
            // starts at the first item.
            playPosition = getArguments().getInt("position");
            type = getArguments().getInt("type");
            // The TypeToken carries the full generic type List<VideoListBean>, which a plain class
            // literal cannot express.
            dataList = gson.fromJson(getArguments().getString("dataList"), new TypeToken<List<VideoListBean>>() {
            }.getType());

            page = getArguments().getInt("page");
            limit = getArguments().getInt("limit");
            Log.d("args", param);
            Log.d("page", param);
            // Bundle.getString returns null for a missing key, so this line needs "param" to have
            // been supplied.
            if (param.equals("isVideoDetail")) {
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

        // Must run after the arguments are read: the adapter receives dataList and the header's
        // visibility depends on isVideoDetail.
        initView();
        // The outer post waits until the RecyclerView is attached and laid out so scrollToPosition
        // can take effect. The inner post runs after that scroll's layout, so findSnapView inside
        // playVisibleVideo sees the target item. Passing isPlaying() lets the item attach to a
        // player that is already running instead of restarting it.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.scrollToPosition(playPosition);
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dataList.size() > 0) {
                            playVisibleVideo(mMediaPlayerTool.isPlaying());
                        }
                    }
                });
            }
        });
        return fragment;
    }

    /**
     * Looks up the views, wires the layout manager, snap helper and adapter, and installs every
     * listener: stats refresh, the top-right button with its floating window, scrolling,
     * pull-to-refresh and the network error retry.
     */
    private void initView() {
        refreshLayout = fragment.findViewById(R.id.smartRefreshLayout);
        mRecyclerView = fragment.findViewById(R.id.recycler);
        llNetError = fragment.findViewById(R.id.ll_net_error);
        if (isVideoDetail) {
            ConstraintLayout ll_videoDetail_header = fragment.findViewById(R.id.item_video_detail_header);
            ll_videoDetail_header.setVisibility(View.VISIBLE);
        }

        // A default LinearLayoutManager lays items out vertically; with PagerSnapHelper each fling
        // settles on exactly one item, and that snapped item is the one that plays.
        linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);

        pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(mRecyclerView);

        // The adapter receives the same list object, not a copy, so it always reflects dataList.
        videoDetailsAdapter = new VideoDetailsAdapter(getActivity(), getContext(), dataList);
        videoDetailsAdapter.showEmptyView(true);
        mRecyclerView.setAdapter(videoDetailsAdapter);
        // Called by the adapter with a video id and its adapter position. It requests
        // video/v1/videoInfo for that id and, on success, copies the like state, like count,
        // comment count, forwarding count and follow state into the list entry.
        videoDetailsAdapter.setOnNeedUpdateData(new VideoDetailsAdapter.onNeedUpdateData() {
            @Override
            public void onNeedUpdateData(int video_id, int position) {
                HashMap<String, String> parameter = new HashMap<>();
                parameter.put("video_id", String.valueOf(video_id));
                networkRequest(parameter, "video/v1/videoInfo", new VideoDetailsAdapter.NetworkRequestOnResponse() {
                    @Override
                    public void onSucceed(String response) {
                        Type type = new TypeToken<HttpResponse<VideoInfoBean>>() {
                        }.getType();
                        HttpResponse<VideoInfoBean> videoInfoHttpResponse = gson.fromJson(response, type);
                        // Only while the position still holds the video (a refresh may have replaced
                        // the list); this runs on the UI thread.
                        if (videoInfoHttpResponse.getCode() == 200 && position < dataList.size() && dataList.get(position).getVideo_id() == video_id) {
                            // The response holds a boolean, while the list item stores 1 for liked
                            // and 0 for not liked.
                            if (videoInfoHttpResponse.getData().getIs_like()) {
                                dataList.get(position).setIs_like(1);
                            } else {
                                dataList.get(position).setIs_like(0);
                            }
                            dataList.get(position).setLike(videoInfoHttpResponse.getData().getLike());
                            dataList.get(position).setComments_num(videoInfoHttpResponse.getData().getComments_num());
                            dataList.get(position).setForwarding_num(videoInfoHttpResponse.getData().getForwarding_num());
                            dataList.get(position).setIs_focus(videoInfoHttpResponse.getData().getIs_focus());

                            // Each thread only hops back to the UI thread. As a result,
                            // notifyDataSetChanged runs first, and playVisibleVideo runs in a
                            // later UI-thread task. Passing isPlaying() lets the rebound holder
                            // take over the running player's surface instead of restarting the
                            // video.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    UiThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            videoDetailsAdapter.notifyDataSetChanged();
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    UiThreadUtil.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            playVisibleVideo(mMediaPlayerTool.isPlaying());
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

        final TextView textView = fragment.findViewById(R.id.tv_right_top);

        // Floating window built on the Application context. tv_back starts VideoHomePageActivity
        // through the window and then dismisses it; iv_close only dismisses it.
        XToast<?> xToast = new XToast<>(getActivity().getApplication())
                .setView(R.layout.item_floating_window)
                .setGravity(Gravity.BOTTOM | Gravity.END)
                .setYOffset(200)
                .setDraggable(new SpringDraggable())
                .setOnClickListener(R.id.tv_back, new XToast.OnClickListener<TextView>() {

                    @Override
                    public void onClick(XToast<?> toast, TextView view) {

                        Intent intent = new Intent();
                        intent.setClass(fragment.getContext(), VideoHomePageActivity.class);
                        toast.startActivity(intent);
                        toast.cancel();
                    }

                })
                .setOnClickListener(R.id.iv_close, new XToast.OnClickListener<View>() {

                    @Override
                    public void onClick(XToast<?> toast, View view) {
                        toast.cancel();
                    }
                });


        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the stored member_id to the React Native side as an event (an empty string
                // when none is stored), then opens MainActivity and shows the floating window.
                WritableMap map = Arguments.createMap();
                // 通知RN跳转视频主页
                String member_id = (String) SPUtils.getValue(getActivity(), "member_id", "");
                map.putString("member_id", member_id);
                NativeSetEventToRNUtils.postVideoHomePageEvent(map);
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                xToast.show();
            }
        });


        // Two independent checks run on every idle state. The first restarts playback when the
        // scroll settled on a different item than playView. The second loads the next page when
        // the last completely visible position is the adapter's last item. For example, with 10
        // items, a last visible index of 9 gives 9 + 1 == 10, so getData runs.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE && pagerSnapHelper.findSnapView(linearLayoutManager) != playView) {
                    if (dataList.size() > 0) {
                        playVisibleVideo(false);
                    }
                }
                //判断是否滑到最后一条
                if (newState == RecyclerView.SCROLL_STATE_IDLE && linearLayoutManager.findLastCompletelyVisibleItemPosition() + 1 == videoDetailsAdapter.getItemCount()) {
                    getData();
                }
            }
        });

        refreshLayout.setEnableRefresh(true);//启用刷新
        // Starts again from page 1: the list is emptied and the adapter told first, so stale items
        // vanish before getData appends the fresh page and replays the snapped item.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                page = 1;
                dataList.clear();
                videoDetailsAdapter.notifyDataSetChanged();
                getData();
            }
        });

        // Hides the error view and reloads from page 1 the same way a pull-to-refresh does.
        llNetError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐藏网络异常界面并从第一页重新加载
                llNetError.setVisibility(View.GONE);
                page = 1;
                dataList.clear();
                videoDetailsAdapter.notifyDataSetChanged();
                getData();
            }
        });
    }


    /**
     * Binds the player to the snapped item. It returns early when nothing is snapped or the view
     * has no adapter position (RecyclerView.NO_POSITION is -1). With keepPlaying false, the player
     * is reset, re-initialised with the item's video URL, given the holder's fresh SurfaceTexture
     * and prepared; the overlays are hidden later in onStart. With keepPlaying true, nothing is
     * reset: the overlays are hidden at once, rotation and size are copied from the running
     * player, and its existing SurfaceTexture is moved into this holder's texture view.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void playVisibleVideo(boolean keepPlaying) {
        Log.d("11111", "1111");
        View view = pagerSnapHelper.findSnapView(linearLayoutManager);

        if (view == null) {
            return;
        }
        int position = linearLayoutManager.getPosition(view);
        if (position < 0) {
            return;
        }

        if (!keepPlaying) {
            mMediaPlayerTool.reset();
        }
        playView = view;


        // Assumes every snapped child was created by VideoDetailsAdapter as a MyViewHolder.
        final VideoDetailsAdapter.MyViewHolder vh = (VideoDetailsAdapter.MyViewHolder) mRecyclerView.getChildViewHolder(playView);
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
            mMediaPlayerTool.initMediaPLayer();
            mMediaPlayerTool.setDataSource(dataList.get(position).getVideo_url());
        }
        // Together with onClick below, this makes a tap on the video pause it and show the stop
        // overlay, and a tap on that overlay resume it.
        vh.v_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMediaPlayerTool.start();
                vh.v_stop.setVisibility(View.GONE);
            }
        });
        vh.videoTouchView.setOnTouchSlideListener(new VideoTouchView.OnTouchSlideListener() {
            @Override
            public void onSlide(float f) {
            }

            @Override
            public void onUp() {

            }

            @Override
            public void onClick() {
                mMediaPlayerTool.pause();
                vh.v_stop.setVisibility(View.VISIBLE);
            }
        });

        // Set on each call, so a volume change made elsewhere lasts only until the next item is
        // bound.
        mMediaPlayerTool.setVolume(1);
        // Replaces any previous listener. Callbacks therefore update only the holder bound most
        // recently, captured here as vh.
        mMediaPlayerTool.setVideoListener(new MediaPlayerTool.VideoListener() {
            @Override
            public void onStart() {
                //隐藏Progress
                vh.pb_video.setVisibility(View.GONE);
                //隐藏图片
                vh.iv_cover.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        vh.iv_cover.setVisibility(View.GONE);
                    }
                }, 200);
                //设置视频窗口大小
                vh.playTextureView.setVideoSize(mMediaPlayerTool.getVideoWidth(), mMediaPlayerTool.getVideoHeight());
                setVideoSize(vh, mMediaPlayerTool.getVideoWidth(), mMediaPlayerTool.getVideoHeight());

            }

            @Override
            public void onRotationInfo(int rotation) {
                vh.playTextureView.setRotation(rotation);
            }

            @Override
            public void onStop() {
                vh.v_stop.setVisibility(View.GONE);
                vh.pb_video.setVisibility(View.GONE);
                vh.iv_cover.setVisibility(View.VISIBLE);

                vh.pb_play_progress.setSecondaryProgress(0);
                vh.pb_play_progress.setProgress(0);
                vh.tv_progress.setText("");
                // Clearing playView makes the next idle scroll restart playback even when it
                // settles on the same item.
                playView = null;
            }

            @Override
            public void onCompletion() {
                // Starting again on completion makes every video loop.
                mMediaPlayerTool.start();
            }

            @Override
            public void onPlayProgress(long currentPosition) {
                // Percentage of the duration played; for example, 15000 of 60000 gives 0.25 × 100
                // = 25. A duration of 0 makes the float division produce NaN or Infinity, which
                // the int cast turns into 0 or Integer.MAX_VALUE.
                int progress = (int) ((currentPosition * 1.0f / mMediaPlayerTool.getDuration() * 100));
                vh.pb_play_progress.setProgress(progress);
                vh.v_stop.setVisibility(View.GONE);
                String currentTime = Util.fromMMss(currentPosition);//获取当前播放进度
                String totalTime = Util.fromMMss(mMediaPlayerTool.getDuration());//获取视频时长
                vh.tv_progress.setText(currentTime + "/" + totalTime);
            }

            @Override
            public void onBufferProgress(int progress) {
                //设置视频加载进度条
                vh.pb_play_progress.setSecondaryProgress(progress);
            }
        });


        // Must come after the listener is set, so prepare() or the reattached surface reports to
        // this holder.
        if (keepPlaying) {
            vh.playTextureView.resetTextureView(mMediaPlayerTool.getAvailableSurfaceTexture());
            mMediaPlayerTool.setPlayTextureView(vh.playTextureView);
            vh.playTextureView.postInvalidate();
        } else {
            vh.playTextureView.resetTextureView();
            mMediaPlayerTool.setPlayTextureView(vh.playTextureView);
            mMediaPlayerTool.setSurfaceTexture(vh.playTextureView.getSurfaceTexture());
            mMediaPlayerTool.prepare();
        }
    }

    /**
     * Scales videoTouchView to fit the video while keeping its aspect ratio. For example, a
     * 720×1280 video has a proportion of 0.5625; on a 1080×2340 window (about 0.4615) it is
     * relatively wider, so its width becomes 1080 and its height 1080 / 0.5625 = 1920. A narrower
     * video instead takes the full height and a proportional width. A video height of 0 gives an
     * infinite proportion, which takes the width branch with a height of 0.
     */
    private void setVideoSize(VideoDetailsAdapter.MyViewHolder vh, int videoWidth, int videoHeight) {
        float videoProportion = videoWidth * 1.0f / videoHeight;
        int phoneWidth = Util.getWindowWidth();
        // The height used for sizing adds the status bar height, while screenProportion below is
        // computed from the window height alone.
        int phoneHeight = Util.getWindowHeight() + StatusBarUtil.getStatusHeight(getContext());

        float screenProportion = Util.getWindowWidth() * 1.0f / Util.getWindowHeight();
        ViewGroup.LayoutParams layoutParams = vh.videoTouchView.getLayoutParams();
        // Width-limited when the video is at least as wide, relative to its height, as the screen;
        // height-limited otherwise.
        if (videoProportion >= screenProportion) {
            //全屏宽度
            layoutParams.width = phoneWidth;
            //根据视频比例计算高度
            layoutParams.height = (int) (layoutParams.width / videoProportion);
        } else {
            layoutParams.height = phoneHeight;
            //根据视频比例计算宽度
            layoutParams.width = (int) (layoutParams.height * videoProportion);
        }

        vh.videoTouchView.setLayoutParams(layoutParams);
    }

    /**
     * If the player is idle and the list has items, the snapped video starts again from the
     * beginning. Since onPause usually resets the player, returning to the screen normally
     * re-prepares the video.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mMediaPlayerTool != null) {
            if (!mMediaPlayerTool.isPlaying() && dataList.size() > 0) {
                playVisibleVideo(false);
            }
        }
        Log.d("onResume", "onResume");
    }

    /**
     * Stops a playing video unless dontPause is set. With dontPause set, it stops the video only
     * when a snapped item exists and its position differs from playPosition, so it keeps playing
     * when nothing is snapped.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (mMediaPlayerTool != null && mMediaPlayerTool.isPlaying()) {
            if (dontPause) {
                View view = pagerSnapHelper.findSnapView(linearLayoutManager);
                if (view != null && linearLayoutManager.getPosition(view) != playPosition) {
                    mMediaPlayerTool.reset();
                }
            } else {
                mMediaPlayerTool.reset();
            }
        }
        Log.d("onPause", "onPause");
    }

    /**
     * Only delegates to Fragment; it adds no behaviour of its own.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Loads page `page` of the feed for `type` with `limit` items. The raw map of int values is
     * used only to compute the signature; the form sends the same values as strings, plus a
     * timestamp, mock flag, app id, 10-character nonce and the sign. A new OkHttpClient is built
     * on every call, and the request is only sent when SDK_INT is at least 24 (Android N).
     */
    private void getData() {
        HashMap parameter = new HashMap<>();
        parameter.put("type", type);
        parameter.put("page", page);
        parameter.put("limit", limit);
        // Milliseconds divided by 1000, so the timestamp is in whole seconds.
        String timestamp = String.valueOf((new Date().getTime() / 1000));
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);
        // The BASIC logging level prints request and response lines, and redactHeader masks the
        // authentication header whenever headers are logged.
        loggingInterceptor.redactHeader("authentication");
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();

        String nonce = RequestEncryptionTool.getRandomString(10);
        //接口参数
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FormBody formBody = new FormBody.Builder()
                    .add("type", String.valueOf(type))
                    .add("page", String.valueOf(page))
                    .add("limit", String.valueOf(limit))
                    //必传参数
                    .add("timestamp", timestamp)
                    .add("mock", "0")
                    .add("appid", "YOUR_APP_ID")
                    .add("nonce", nonce)
                    .add("sign", RequestEncryptionTool.EncryptionParameters(parameter, timestamp, "0", "YOUR_APP_ID", "YOUR_APP_ID", nonce))
                    .build();
            Request request = new Request.Builder()
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("authentication", "USERID " + RequestEncryptionTool.GetAuthentication("YOUR_APP_ID",
                            SPUtils.getValue(getContext(), "access_token", "").toString(), SPUtils.getValue(getContext(), "member_id", "").toString()))
                    .url("https://app.mall.example/video/v1/getVideoList")
                    .post(formBody)
                    .build();
            // OkHttp runs these callbacks on a background thread, so changes to the list and views
            // are posted to the UI thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    com.tencent.mm.opensdk.utils.Log.d("VideoHomeresponse", String.valueOf(e));
                    // Shows the error view; tapping it reloads from page 1.
                    UiThreadUtil.runOnUiThread(() -> llNetError.setVisibility(View.VISIBLE));
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    //把当前播放进度置空
                    mMediaPlayerTool.reset();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.code() == 200) {
                        // string() reads the whole body and closes it.
                        String responseStr = response.body().string();
                        System.out.println("responseStr" + responseStr);
                        ResponseBodyBean reBean = gson.fromJson(responseStr, ResponseBodyBean.class);
                        // HTTP 200 only means the transfer worked; the JSON code field decides
                        // whether the data is usable.
                        if (reBean.getCode() == 200) {
                            ListDataBean data = reBean.getData();
                            //判断list长度是否为0，等于0，说明内容已经加载完，不在需要分页了！
                            if (data.getList().size() == 0) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UiThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                refreshLayout.finishRefresh();
                                                ToastUtils.show(getContext(), "已经没有了");
                                            }
                                        });
                                    }
                                }).start();

                            } else {
                                // The list is appended and page incremented on the UI thread,
                                // where the adapter also reads the list. Every non-empty load,
                                // including load-more, then restarts the snapped video through
                                // playVisibleVideo(false).
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        UiThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dataList.addAll(data.getList());
                                                page++;
                                                refreshLayout.finishRefresh();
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
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            UiThreadUtil.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    playVisibleVideo(false);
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
                            //把当前播放进度置空
                            mMediaPlayerTool.reset();
                            ToastUtils.show(getContext(), reBean.getMessage());
                        }
                    } else {
                        //把当前播放进度置空
                        mMediaPlayerTool.reset();
                        ToastUtils.show(getContext(), "网络请求失败，请稍后重试");
                        response.close();
                    }
                }
            });
        }
    }

    /**
     * Generic signed POST to the base host plus the relative url. Every caller key is copied into
     * the form, followed by the same timestamp, mock, app id, nonce and sign fields that getData
     * uses, with the sign computed over the caller's map. The callback fires on the UI thread only
     * when both the HTTP status and the JSON code are 200, and it receives the raw body so the
     * caller can parse it into its own type.
     */
    public void networkRequest(HashMap<String, String> parameter, String url, VideoDetailsAdapter.NetworkRequestOnResponse networkRequestOnResponse) {
        String timestamp = String.valueOf((new Date().getTime() / 1000));
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);
        loggingInterceptor.redactHeader("authentication");
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();

        String nonce = RequestEncryptionTool.getRandomString(10);
        //接口参数
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FormBody.Builder builder = new FormBody.Builder();
            // HashMap iteration order is unspecified, so form field order can vary; the signature
            // is computed from the map itself.
            for (String key : parameter.keySet()) {
                builder.add(key, parameter.get(key));
            }
            builder.add("timestamp", timestamp);
            builder.add("mock", "0");
            builder.add("appid", "YOUR_APP_ID");
            builder.add("nonce", nonce);
            builder.add("sign", RequestEncryptionTool.EncryptionParameters(parameter, timestamp, "0", "YOUR_APP_ID", "YOUR_APP_ID", nonce));
            FormBody formBody = builder.build();
            Request request = new Request.Builder()
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("authentication", "USERID " + RequestEncryptionTool.GetAuthentication("YOUR_APP_ID",
                            SPUtils.getValue(getContext(), "access_token", "").toString(), SPUtils.getValue(getContext(), "member_id", "").toString()))
                    .url("https://app.mall.example/" + url)
                    .post(formBody)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    com.tencent.mm.opensdk.utils.Log.d("VideoHomeresponse", String.valueOf(e));
                    ToastUtils.show(getContext(), "网络请求失败");

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.code() == 200) {
                        String responseStr = response.body().string();
                        // Parsed without a type argument because only the code and message are
                        // needed here.
                        HttpResponse httpResponse = gson.fromJson(responseStr, HttpResponse.class);

                        if (httpResponse.getCode() == 200) {
                            UiThreadUtil.runOnUiThread(() -> networkRequestOnResponse.onSucceed(responseStr));
                        } else {
                            // On a JSON error code, only the server message is shown and the
                            // callback is not called.
                            ToastUtils.show(getContext(), httpResponse.getMessage());
                        }
                    } else {
                        // For non-200 HTTP codes the response is closed with no toast and no
                        // callback.
                        response.close();
                    }
                }
            });
        }
    }
}
