/*
 * Shows a vertically paged video feed, either a member's own videos or their liked ones, and plays
 * whichever item snaps into view through one MediaPlayerTool. initData reads the saved index,
 * member ids, token and source type from SPUtils, turns the index into a page and an offset, and
 * calls getData. getData posts a signed form request, then appends or prepends the returned list
 * on the UI thread before calling playVisibleVideo. Settling on the last item loads the next page,
 * pull-to-refresh loads the earlier one, and the adapter's onNeedUpdateData callback uses
 * networkRequest to refresh one item's counts. page, firstPage and playPosition are shared by
 * these paths and must stay in step with dataList.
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
import android.widget.ImageView;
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
import com.ixnotix.baobeimall.activity.VideoDetailPageAct;
import com.ixnotix.baobeimall.activity.VideoHomePageActivity;
import com.ixnotix.baobeimall.adapter.VideoDetailsAdapter;
import com.ixnotix.baobeimall.bean.HttpResponse;
import com.ixnotix.baobeimall.bean.ResponseBodyBean;
import com.ixnotix.baobeimall.bean.VideoInfoBean;
import com.ixnotix.baobeimall.bean.VideoListBean;
import com.ixnotix.baobeimall.utils.MediaPlayerTool;
import com.ixnotix.baobeimall.utils.NativeSetEventToRNUtils;
import com.ixnotix.baobeimall.utils.NetWorkUtils;
import com.ixnotix.baobeimall.utils.SPUtils;
import com.ixnotix.baobeimall.utils.StatusBarUtil;
import com.ixnotix.baobeimall.utils.ToastUtils;
import com.ixnotix.baobeimall.utils.Util;
import com.ixnotix.baobeimall.view.CustomizeDialog;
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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Lifecycle hooks keep the player in step with visibility: onCreateView schedules the first play,
 * onResume restarts a stopped video and onPause resets the player.
 */
public class VideoDetailFragment extends Fragment {
    public RecyclerView mRecyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * The same list object is given to VideoDetailsAdapter at construction and is only changed in
     * place (cleared, appended, prepended, items edited), never reassigned; the changes are
     * followed by notifyDataSetChanged.
     */
    private ArrayList<VideoListBean> dataList = new ArrayList<>();
    private VideoDetailsAdapter videoDetailsAdapter;
    public LinearLayoutManager linearLayoutManager;
    public PagerSnapHelper pagerSnapHelper;
    public MediaPlayerTool mMediaPlayerTool;
    private Gson gson = new Gson();
    /**
     * Offset of the video to open within dataList. initData sets it from the saved index, and a
     * prepended page shifts it by that page's size so it still points at the same video.
     */
    private int playPosition = 0;
    /**
     * Last page requested for appending; getData(true) increments it before each request.
     */
    private int page = 1;
    // The first page in dataList (page is the last): pull-to-refresh loads the page before it.
    private int firstPage = 1;
    /**
     * Page size sent to the API and used to split the saved index; a response shorter than this
     * marks the end of the list.
     */
    private int limit = 100;
    private int type = 1;
    private String memberId;
    private boolean isFirst = true;
    private LinearLayout llNetError;
    private View fragment;
    private boolean isVideoDetail = false;
    /**
     * When true, onPause keeps playing while the snapped item is still at playPosition instead of
     * resetting the player.
     */
    private boolean dontPause;

    private String videoMemberId;
    private String accessToken;
    /**
     * Endpoint path chosen in initData from sourceType and appended to the base URL in getData.
     */
    private String api = "";
    private String sourceType;
    private VideoDetailPageAct activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetched before onCreateView because the posted playVisibleVideo call and initView's
        // callbacks all read it.
        mMediaPlayerTool = MediaPlayerTool.getInstance();
    }

    /**
     * Returns a plain fragment; the state it plays from is read later from SPUtils in initData,
     * not from arguments.
     */
    public static VideoDetailFragment newInstance(String sourceType, String videoMemberId, int playPosition, int page, int limit, int type) {
        VideoDetailFragment videoDetailFragment = new VideoDetailFragment();
        return videoDetailFragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated first because initView finds every child view through this root.
        fragment = inflater.inflate(R.layout.frg_view_pager_layout_manager, container, false);
        fragment.getViewTreeObserver().addOnWindowFocusChangeListener(
                new ViewTreeObserver.OnWindowFocusChangeListener() {
                    @Override
                    public void onWindowFocusChanged(boolean hasFocus) {
                        if (isFirst) {
                            isFirst = false;
                        }
                    }
                });
        // initView must run before initWifi: initWifi can reach initData and getData, which use
        // the adapter, refreshLayout and llNetError created here.
        initView();
        initWifi();
        // Two nested posts: the first is queued behind the pending layout and jumps to
        // playPosition, the second waits one more turn so the snapped view exists before
        // playVisibleVideo looks for it. If the first page has not arrived yet, dataList is empty
        // and nothing plays here; getData's success path starts playback instead.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.scrollToPosition(playPosition);
                mRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dataList.size() > 0) {
                            // Passing isPlaying() keeps a video that is already running attached
                            // to the new holder instead of restarting it.
                            playVisibleVideo(mMediaPlayerTool.isPlaying());
                        }
                    }
                });
            }
        });

        return fragment;
    }

    /**
     * Without a connection it only shows the error row, whose click calls initWifi again. With a
     * connection it always loads data; on a non-Wi-Fi connection it also, at most once per
     * calendar day, stores today's date under RemindTime and constructs a CustomizeDialog whose
     * positive button opens network settings.
     */
    private void initWifi() {
        if (!NetWorkUtils.isConnected(getContext())) {
            ToastUtils.show(getContext(), "1111111");
            llNetError.setVisibility(View.VISIBLE);
        } else {
            Calendar c = Calendar.getInstance();
            // Calendar.MONTH counts from zero, hence the +1 when the year, month and day are
            // joined into the date key compared with RemindTime.
            if ((c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DATE) + "日").equals(SPUtils.getValue(getContext(), "RemindTime", ""))) {
                initData();
            } else {
                if (!NetWorkUtils.isWifi(getContext())) {
                    SPUtils.putValue(getContext(), "RemindTime", c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DATE) + "日");
                    new CustomizeDialog(getContext(), new CustomizeDialog.CustomizeDialogListener() {
                        @Override
                        public void onPositiveClick() {
                            NetWorkUtils.openSetting(getActivity());
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    });

                }
                // Data loads whether or not the dialog was constructed; the request does not wait
                // for the user's choice.
                initData();
            }
        }

    }

    private void initData() {
        // The saved index counts across all pages; it is split into page and offset below.
        playPosition = (int) SPUtils.getValue(getContext(), "index", 0);
        memberId = (String) SPUtils.getValue(getContext(), "member_id", "");
        videoMemberId = (String) SPUtils.getValue(getContext(), "video_member_id", "");
        accessToken = (String) SPUtils.getValue(getContext(), "access_token", "");
        sourceType = (String) SPUtils.getValue(getContext(), "source_type", "");
        // Converts the stored absolute index into a page (counted from 1, as the API counts) and an
        // offset within that page, with limit 100. For example, index 250 gives page 3 and
        // playPosition 50, and index 30 gives page 1 and playPosition 30.
        page = playPosition / limit + 1;
        firstPage = page;
        playPosition = playPosition % limit;
        Log.d("debugdebugdebug", memberId + "+" + videoMemberId + "+" + sourceType + "+" + page + "+" + playPosition);
        // Any other sourceType, including the empty default, uses the own-video list.
        if (sourceType.equals("MyLike")) {
            api = "/video/v1/getLikeVideoList";
        } else {
            api = "/video/v1/getOwnVideoList";
        }
        // The page is decremented here because getData(true) increments it before sending. The
        // request therefore asks for the page computed above. An index below limit sends page 1.
        page--;
        getData(true);
    }

    /**
     * 初始化视图控件及适配器
     */
    private void initView() {
        refreshLayout = fragment.findViewById(R.id.smartRefreshLayout);
        mRecyclerView = fragment.findViewById(R.id.recycler);
        llNetError = fragment.findViewById(R.id.ll_net_error);
        ImageView ivBack = fragment.findViewById(R.id.btn_back);
        ConstraintLayout rlTitle = fragment.findViewById(R.id.item_video_detail_header);
        rlTitle.setVisibility(View.VISIBLE);
        // A floating window built on the application rather than the activity, with spring
        // dragging; it is only shown after tvNext opens MainActivity. Its back text opens
        // VideoHomePageActivity and its close icon only dismisses it.
        XToast<?> toast = new XToast<>(getActivity().getApplication())
                .setView(R.layout.item_floating_window)
                .setGravity(Gravity.END | Gravity.BOTTOM)
                .setYOffset(200)
                // 使用弹簧拖动
                .setDraggable(new SpringDraggable())
                // 设置指定 View 被点击后自动关闭吐司
                .setOnClickListener(R.id.tv_back, new XToast.OnClickListener<TextView>() {
                    @Override
                    public void onClick(XToast<?> toast, TextView view) {
                        // The intent is started through the toast, which holds the application
                        // context, and the window is cancelled right after.
                        Intent intent = new Intent();
                        intent.setClass(getActivity().getApplication(), VideoHomePageActivity.class);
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
        TextView tvNext = fragment.findViewById(R.id.tv_right_top);
        // Sends the stored member_id to the React Native side through NativeSetEventToRNUtils,
        // opens MainActivity and then shows the floating window.
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WritableMap prams = Arguments.createMap();
                prams.putString("member_id", (String) SPUtils.getValue(getActivity(), "member_id", ""));
                NativeSetEventToRNUtils.postVideoHomePageEvent(prams);
                Intent intent = new Intent(getActivity(), MainActivity.class);
                startActivity(intent);
                toast.show();
            }
        });
        // The default vertical LinearLayoutManager together with PagerSnapHelper snaps one item
        // per page; findSnapView on this pair is how the code decides which item is the current
        // video.
        linearLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(mRecyclerView);
        videoDetailsAdapter = new VideoDetailsAdapter(getActivity(), getContext(), dataList);
        videoDetailsAdapter.showEmptyView(true);
        mRecyclerView.setAdapter(videoDetailsAdapter);
        videoDetailsAdapter.setOnNeedUpdateData(new VideoDetailsAdapter.onNeedUpdateData() {
            @Override
            public void onNeedUpdateData(int video_id, int position) {
                // Refreshes one item's like, comment, forwarding and focus state from
                // video/v1/videoInfo whenever the adapter asks.
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("video_id", String.valueOf(video_id));
                networkRequest(paramsMap, "video/v1/videoInfo", new VideoDetailsAdapter.NetworkRequestOnResponse() {
                    @Override
                    public void onSucceed(String str) {
                        Type type = new TypeToken<HttpResponse<VideoInfoBean>>() {
                        }.getType();
                        HttpResponse<VideoInfoBean> bean = gson.fromJson(str, type);
                        // position comes from the adapter when the request was made: the item is
                        // updated only while that position still holds the video (dataList may
                        // have been rebuilt meanwhile). This runs on the UI thread.
                        if (bean.getCode() == 200 && position < dataList.size() && dataList.get(position).getVideo_id() == video_id) {
                            // The API's boolean is_like is stored on the list item as 1 or 0.
                            if (bean.getData().getIs_like()) {
                                dataList.get(position).setIs_like(1);
                            } else {
                                dataList.get(position).setIs_like(0);
                            }
                            dataList.get(position).setLike(bean.getData().getLike());
                            dataList.get(position).setComments_num(bean.getData().getComments_num());
                            dataList.get(position).setForwarding_num(bean.getData().getForwarding_num());
                            dataList.get(position).setIs_focus(bean.getData().getIs_focus());

                            // notifyDataSetChanged rebinds holders, so playVisibleVideo runs
                            // afterwards with isPlaying() to reattach the running video to the
                            // rebound holder rather than restart it. The worker threads only post
                            // back to the UI thread, and the second post is queued from inside the
                            // first, so the two steps run in that order.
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
                                                    //UI Thread work here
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
        // On settling, the video is switched only when the snapped view differs from playView;
        // settling back on the same item leaves playback untouched.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (pagerSnapHelper.findSnapView(linearLayoutManager) == playView) {
                    } else {
                        if (dataList.size() > 0) {
                            // false resets the player and starts the newly snapped video from its
                            // own URL.
                            playVisibleVideo(false);
                        }
                    }
                    int position = linearLayoutManager.findLastCompletelyVisibleItemPosition();
                    // A scroll that settles on the last item asks for the next page once.
                    // The empty view's row is no end: the first page is still on its way.
                    if (dataList.size() > 0 && position + 1 == videoDetailsAdapter.getItemCount()) {
                        getData(true);
                    }
                }
            }

        });
        // Pull-to-refresh clears the no-more-data flag so load-more can work again, then loads the
        // earlier page as getData describes.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshLayout.setNoMoreData(false);
                getData(false);
            }
        });

        // Retrying hides the error row and repeats the connectivity check, which rereads the saved
        // index and requests its page again.
        llNetError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llNetError.setVisibility(View.GONE);
                initWifi();
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

    /**
     * Root view of the item the player was last set up on; the scroll listener compares it with
     * the snapped view, and onStop clears it so the next settle starts playback again.
     */
    View playView;

    /**
     * 播放可视区域的视频
     *
     * @param keepPlaying 为 true 时沿用当前播放，不重新设置 dataSource
     */
    @SuppressLint("ClickableViewAccessibility")
    public void playVisibleVideo(boolean keepPlaying) {
        Log.d("11111", "1111");
        // This local shadows the field until it is stored below; both early returns leave the
        // field and the player unchanged.
        View playView = pagerSnapHelper.findSnapView(linearLayoutManager);
        if (playView == null) {
            return;
        }
        // A negative position means the view is no longer bound to an adapter position, so nothing
        // is played.
        int index = linearLayoutManager.getPosition(playView);
        if (index < 0) {
            return;
        }
        // When keepPlaying is false the shared player is reset before a new source is set. When true,
        // the current playback is kept and only re-attached to this holder's TextureView.
        if (!keepPlaying) {
            mMediaPlayerTool.reset();
        }
        this.playView = playView;
        // vh is captured by every listener set below, so those callbacks update the holder that
        // was current when playback was set up here.
        VideoDetailsAdapter.MyViewHolder vh = (VideoDetailsAdapter.MyViewHolder) mRecyclerView.getChildViewHolder(this.playView);
        if (keepPlaying) {
            // The video is already rendering, so the spinner, cover and paused overlay are hidden
            // and the view is sized from the player's current dimensions and rotation.
            vh.pb_video.setVisibility(View.GONE);
            vh.iv_cover.setVisibility(View.GONE);
            vh.v_stop.setVisibility(View.GONE);

            vh.playTextureView.setRotation(mMediaPlayerTool.getRotation());
            vh.playTextureView.setVideoSize(mMediaPlayerTool.getVideoWidth(), mMediaPlayerTool.getVideoHeight());
            setVideoSize(vh, mMediaPlayerTool.getVideoWidth(), mMediaPlayerTool.getVideoHeight());
        } else {
            // Fresh start: the spinner and cover stay visible until onStart reports playback.
            vh.pb_video.setVisibility(View.VISIBLE);
            vh.iv_cover.setVisibility(View.VISIBLE);

            mMediaPlayerTool.initMediaPLayer();
            // The source URL comes from dataList at the snapped position.
            mMediaPlayerTool.setDataSource(dataList.get(index).getVideo_url());
        }
        // Tapping the paused overlay resumes; tapping the video itself (onClick below) pauses and
        // shows the overlay.
        vh.v_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mMediaPlayerTool.start();
                vh.v_stop.setVisibility(View.GONE);
            }
        });

        vh.videoTouchView.setOnTouchSlideListener(new VideoTouchView.OnTouchSlideListener() {
            @Override
            public void onSlide(float percent) {

            }

            @Override
            public void onClick() {
                mMediaPlayerTool.pause();
                vh.v_stop.setVisibility(View.VISIBLE);
            }

            @Override
            public void onUp() {

            }
        });

        TextView tvNext = fragment.findViewById(R.id.tv_right_top);
        // Volume is set to full on every call, so each newly shown video plays with sound.
        mMediaPlayerTool.setVolume(1f);
        mMediaPlayerTool.setVideoListener(new MediaPlayerTool.VideoListener() {
            @Override
            public void onStart() {
                vh.pb_video.setVisibility(View.GONE);
                // The spinner hides at once, while the cover is hidden 200 ms after onStart.
                vh.iv_cover.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        vh.iv_cover.setVisibility(View.GONE);
                    }
                }, 200);

                // 设置视频大小
                vh.playTextureView.setVideoSize(mMediaPlayerTool.getVideoWidth(), mMediaPlayerTool.getVideoHeight());
                setVideoSize(vh, mMediaPlayerTool.getVideoWidth(), mMediaPlayerTool.getVideoHeight());
            }

            @Override
            public void onRotationInfo(int rotation) {
                // Rotation reported by the player is applied to the texture view as it arrives.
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
                // Clearing the field makes the next idle scroll see a different snapped view and
                // start playback again.
                VideoDetailFragment.this.playView = null;
            }

            @Override
            public void onCompletion() {
                // Starting again on completion makes each video loop.
                mMediaPlayerTool.start();
            }

            @Override
            public void onPlayProgress(long currentPosition) {
                // Progress is a 0-100 percentage: 15000 ms of 60000 ms gives 25. With a duration
                // of 0 the float division yields Infinity or NaN, which the int cast turns into
                // Integer.MAX_VALUE or 0.
                int progress = (int) (currentPosition * 1.0f / mMediaPlayerTool.getDuration() * 100);
                vh.pb_play_progress.setProgress(progress);
                vh.v_stop.setVisibility(View.GONE);

                String current = Util.fromMMss(currentPosition);
                String totle = Util.fromMMss(mMediaPlayerTool.getDuration());
                // Shown as current/total, both formatted by Util.fromMMss.
                vh.tv_progress.setText(current + "/" + totle);
            }

            @Override
            public void onBufferProgress(int bufferPercent) {
                vh.pb_play_progress.setSecondaryProgress(bufferPercent);
            }
        });
        // Reattaching hands the player's existing SurfaceTexture to the new TextureView; a fresh
        // start gives the player the view's own SurfaceTexture and then calls prepare.
        if (keepPlaying) {
            vh.playTextureView.resetTextureView(mMediaPlayerTool.getAvailableSurfaceTexture());
            mMediaPlayerTool.setPlayTextureView(vh.playTextureView);
            vh.playTextureView.postInvalidate();
        } else {
            vh.playTextureView.resetTextureView();
            mMediaPlayerTool.setPlayTextureView(vh.playTextureView);
            mMediaPlayerTool.setSurfaceTexture(vh.playTextureView.getSurfaceTexture());
            mMediaPlayerTool.prepare();
            // 设置SurfaceTexture
        }
    }


    /**
     * 按视频宽高比与屏幕宽高比计算出容器大小
     */
    private void setVideoSize(VideoDetailsAdapter.MyViewHolder vh, int width, int height) {
        // Fits the video inside the screen while keeping its aspect ratio. For example 1920x1080
        // on a 1080x2160 window: 1.78 >= 0.5, so width 1080 and height 607. For 540x1280 (0.42 <
        // 0.5) the height is the window height plus the status bar, say 2160 + 80 = 2240, and the
        // width becomes 945. The ratio test uses the window height alone.
        float videoProportion = (float) width / height;
        int videoWidth = Util.getWindowWidth();
        int videoHeight = Util.getWindowHeight() + StatusBarUtil.getStatusHeight(getContext());
        float screenProportion = (float) Util.getWindowWidth() / Util.getWindowHeight();
        ViewGroup.LayoutParams vp = vh.videoTouchView.getLayoutParams();
        if (videoProportion >= screenProportion) {
            vp.width = videoWidth;
            vp.height = (int) (vp.width / videoProportion);
        } else {
            vp.height = videoHeight;
            vp.width = (int) (vp.height * videoProportion);
        }
        vh.videoTouchView.setLayoutParams(vp);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the screen restarts the snapped video from its source only when nothing is
        // playing; a video still running is left alone.
        if (mMediaPlayerTool != null) {
            if (!mMediaPlayerTool.isPlaying() && dataList.size() > 0) {
                playVisibleVideo(false);
            }

        }
        Log.d("onResume", "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen resets the player while it plays. With dontPause set it resets only
        // when a snapped item exists at a position other than playPosition.
        if (mMediaPlayerTool != null) {
            if (mMediaPlayerTool.isPlaying()) {
                if (dontPause) {
                    View playView = pagerSnapHelper.findSnapView(linearLayoutManager);
                    if (playView != null && linearLayoutManager.getPosition(playView) != playPosition) {
                        mMediaPlayerTool.reset();
                    }
                } else {
                    mMediaPlayerTool.reset();
                }
            }
        }
        Log.d("onPause", "onPause");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * isNext true loads the page after the last one and appends it. isNext false is the
     * pull-to-refresh path. When the first page is 1 it clears the list and requests page 1 again;
     * otherwise it requests the page before the first one and prepends the result.
     */
    private void getData(boolean isNext) {
        if (isNext) {
            page++;
        } else {
            // With page 1 already first there is nothing earlier: page goes back to 1 and the list
            // is emptied, so the prepend path below rebuilds the list from the page-1 response.
            // Otherwise, for example with firstPage 3, page 2 is requested and prepended.
            if (firstPage == 1) {
                page = 1;
                dataList.clear();
                videoDetailsAdapter.notifyDataSetChanged();
            } else {
                firstPage--;
            }
        }
        // Example: after initData with index 250, page and firstPage are both 3; a load-more then
        // requests page 4 and a refresh requests page 2.
        int requestPage = isNext ? page : firstPage;
        // The sign is computed by RequestEncryptionTool from this map plus timestamp, mock flag,
        // app id and nonce, not from the form, which is why the form's member_id, page and limit
        // are repeated here.
        HashMap paramsMap = new HashMap<>();
        paramsMap.put("member_id", videoMemberId);
        paramsMap.put("page", requestPage);
        paramsMap.put("limit", limit);
        // The timestamp is in whole seconds; together with the random 10-character nonce it goes
        // into both the form and the signature.
        String timeStamp = String.valueOf(new Date().getTime() / 1000);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC)).build();

        String nonce = RequestEncryptionTool.getRandomString(10);
        // Below API 24 only page, firstPage and the list are updated and no request is sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // The header is 'USERID ' plus the value RequestEncryptionTool derives from the app
            // id, access token and logged-in memberId, not videoMemberId.
            String userId = "USERID " + RequestEncryptionTool.GetAuthentication("YOUR_APP_ID", accessToken, memberId);

            Log.d("member_id", SPUtils.getValue(getContext(), "member_id", "").toString());

            FormBody body = new FormBody.Builder()
                    .add("member_id", videoMemberId)
                    .add("page", String.valueOf(requestPage))
                    .add("limit", String.valueOf(limit))
                    .add("timestamp", timeStamp)
                    .add("mock", "0")
                    .add("appid", "YOUR_APP_ID")
                    .add("nonce", nonce)
                    .add("sign", RequestEncryptionTool.EncryptionParameters(paramsMap, timeStamp, "0", "YOUR_APP_ID", "YOUR_APP_ID", nonce))
                    .build();
            Request request = new Request.Builder()
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("authentication", userId)
                    .url("https://api.shop.example" + api)
                    .post(body)
                    .build();
            //异步请求
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    com.tencent.mm.opensdk.utils.Log.d("VideoDetailResponse", String.valueOf(e));
                    // On network failure the retry row shows, both refresh indicators stop and
                    // playback stops, all on the UI thread.
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            llNetError.setVisibility(View.VISIBLE);
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            mMediaPlayerTool.reset();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                    // A non-200 HTTP status only closes the response; a 200 whose body code is not
                    // 200 shows the server's message.
                    if (response.code() == 200) {
                        String str = response.body().string();
                        Log.d("response.body()", str);
                        ResponseBodyBean bean = gson.fromJson(str, ResponseBodyBean.class);
                        if (bean.getCode() == 200) {
                            ArrayList<VideoListBean> data = bean.getData().getList();
                            // An empty page ends loading in that direction: after load-more it
                            // sets no-more-data, after a refresh it only shows a message. page and
                            // firstPage keep the values already advanced above.
                            if (data.size() == 0) {
                                //主线程执行内容
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //UI Thread work here
                                        UiThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isNext) {
                                                    refreshLayout.setNoMoreData(true);
                                                    ToastUtils.show(getActivity(), "后面已经没有了");
                                                } else {
                                                    ToastUtils.show(getActivity(), "前面已经没有了");
                                                }
                                            }
                                        });
                                    }
                                }).start();
                            } else {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //UI Thread work here
                                        UiThreadUtil.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isNext) {
                                                    // The first page opens at the saved index (the
                                                    // scroll posted in onCreateView met an empty list).
                                                    if (dataList.isEmpty()) {
                                                        mRecyclerView.scrollToPosition(playPosition);
                                                    }
                                                    dataList.addAll(data);
                                                    // A short page, for example 37 items against a limit
                                                    // of 100, means it was the last one.
                                                    if (data.size() < limit) {
                                                        refreshLayout.setNoMoreData(true);
                                                    }

                                                } else {
                                                    // Prepending shifts every existing item down by
                                                    // data.size(), so playPosition moves with them: 100
                                                    // items prepended to an offset of 50 gives 150. The
                                                    // combined order is built in data and copied back so
                                                    // dataList stays the same object.
                                                    playPosition = playPosition + data.size();
                                                    data.addAll(dataList);
                                                    dataList.clear();
                                                    dataList.addAll(data);

                                                }
                                                videoDetailsAdapter.notifyDataSetChanged();
                                                // An empty list stops the player; otherwise the
                                                // snapped item starts from its source.
                                                if (dataList.size() == 0) {
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            //UI Thread work here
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
                                                            //UI Thread work here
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
                            ToastUtils.show(getActivity(), bean.getMessage());
                        }
                    } else {
                        response.close();
                    }
                }
            });
        }
    }

    /**
     * Posts paramsMap as a signed form to the given path and hands the raw body to
     * onResponseListener on the UI thread when both the HTTP status and the body's code are 200.
     * The base URL ends in a slash, so callers pass paths without a leading one, as
     * onNeedUpdateData does. Credentials are read fresh from SPUtils on each call, not from the
     * fields set in initData.
     */
    public void networkRequest(HashMap<String, String> paramsMap, String api, VideoDetailsAdapter.NetworkRequestOnResponse onResponseListener) {


        String timeStamp = String.valueOf(new Date().getTime() / 1000);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC)).build();

        String nonce = RequestEncryptionTool.getRandomString(10);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FormBody.Builder builder = new FormBody.Builder();
            Set<String> keys = paramsMap.keySet();
            // Every caller parameter goes into both the form and the sign input; the timestamp,
            // mock, appid, nonce and sign fields follow and are not part of paramsMap.
            for (String key : keys) {
                builder.add(key, paramsMap.get(key));
            }
            builder.add("timestamp", timeStamp);
            builder.add("mock", "0");
            builder.add("appid", "YOUR_APP_ID");
            builder.add("nonce", nonce);
            builder.add("sign", RequestEncryptionTool.EncryptionParameters(paramsMap, timeStamp, "0", "YOUR_APP_ID", "YOUR_APP_ID", nonce));
            FormBody body = builder.build();
            Request request = new Request.Builder()
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("authentication", "USERID " + RequestEncryptionTool.GetAuthentication("YOUR_APP_ID", SPUtils.getValue(getContext(), "access_token", "").toString(), SPUtils.getValue(getContext(), "member_id", "").toString()))
                    .url("https://api.shop.example/" + api)
                    .post(body)
                    .build();
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failure only shows a toast; the listener is not called, so the adapter
                    // item keeps its old counts.
                    com.tencent.mm.opensdk.utils.Log.d("VideoHomeresponse", String.valueOf(e));
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.code() == 200) {
                        String str = response.body().string();
                        // Parsed with the raw HttpResponse class only to read the code and
                        // message.
                        HttpResponse<String> bean = gson.fromJson(str, HttpResponse.class);
                        if (bean.getCode() == 200) {
                            // The raw body is passed on unchanged, on the UI thread. The listener parses
                            // it into its own typed response; the code check here only reads the envelope.
                            UiThreadUtil.runOnUiThread(() -> onResponseListener.onSucceed(str));
                        } else {
                            ToastUtils.show(getContext(), bean.getMessage());
                        }
                    } else {
                        // A non-200 HTTP status closes the response, and the listener is not
                        // called.
                        response.close();
                    }
                }
            });

        }
    }
}
