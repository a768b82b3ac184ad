/*
 * Backs a RecyclerView of full-height video pages. It binds each VideoListBean to a row with the
 * author, cover, like, comment, share and shop controls, or shows a single placeholder row when
 * the list is empty and the empty view is switched on. Each control either opens a popup or sends
 * a signed form POST to the app server through OkHttp. Follow, share and delete go through
 * networkRequest, while like, comment posting and comment paging build the same kind of request
 * themselves. Successful responses write into the shared bean list and then call the
 * onNeedUpdateData listener. The comment popup keeps its paging, reply target and views in adapter
 * fields, which every newly opened popup takes over.
 */
package com.ixnotix.baobeimall.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnotix.baobeimall.MainActivity;
import com.ixnotix.baobeimall.Network.RequestEncryptionTool;
import com.ixnotix.baobeimall.R;
import com.ixnotix.baobeimall.ReportActivity;
import com.ixnotix.baobeimall.activity.VideoHomePageActivity;
import com.ixnotix.baobeimall.bean.CommentBean;
import com.ixnotix.baobeimall.bean.HttpResponse;
import com.ixnotix.baobeimall.bean.RecommendResponseBodyBean;
import com.ixnotix.baobeimall.bean.ResponseBodyCommentBean;
import com.ixnotix.baobeimall.bean.ResponseBodyNoDataBean;
import com.ixnotix.baobeimall.bean.ShareVideoBean;
import com.ixnotix.baobeimall.bean.VideoListBean;
import com.ixnotix.baobeimall.fragment.RecommendVideoViewPagerFragment;
import com.ixnotix.baobeimall.utils.NativeSetEventToRNUtils;
import com.ixnotix.baobeimall.utils.SPUtils;
import com.ixnotix.baobeimall.utils.ToastUtils;
import com.ixnotix.baobeimall.utils.WeChatShareUtils;
import com.ixnotix.baobeimall.view.PlayTextureView;
import com.ixnotix.baobeimall.view.RecycleViewDivider;
import com.ixnotix.baobeimall.view.SharePopWindow;
import com.ixnotix.baobeimall.view.VideoTouchView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.xtoast.XToast;
import com.hjq.xtoast.draggable.SpringDraggable;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Each position gets its row type from isEmptyPosition. All per-row behaviour is wired in
 * onBindViewHolder, which hands taps to the request helpers further down.
 */
public class VideoDetailsAdapter extends RecyclerView.Adapter {
    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder. Only
     * TYPE_EMPTY is tested there; any other value produces a video row.
     */
    private static final int TYPE_EMPTY = 2;
    private static final int TYPE_ITEM = 1;

    /**
     * Two references are kept. The context inflates views, loads images, reads stored values and
     * starts activities. The activity backs the failure toasts, the popups' layout managers, the
     * floating window and sendComment's credentials.
     */
    private Context mContext;
    private Activity activity;
    /**
     * Adapter of the comment popup opened most recently. The refresh, load-more and post-comment
     * paths notify it after changing commentList.
     */
    private CommentListAdapter commentListAdapter;
    /**
     * The caller's list itself, not a copy. Follow, like and comment-count changes made here are
     * written into its beans, so the caller's list sees them too.
     */
    private ArrayList<VideoListBean> videoListBeanList;
    private RecommendVideoViewPagerFragment fragment;
    /**
     * Placeholder switch. It only has an effect while the list is null or empty, through
     * getItemCount and isEmptyPosition.
     */
    private boolean showEmptyView = false;
    private Gson gson = new Gson();
    /**
     * Comment paging state. page is the next page to request and starts at 1. limit is the page
     * size sent with every request. page advances by one after each non-empty page, so after two
     * loads of 10 it is 3.
     */
    private int page = 1, limit = 10;
    /**
     * Holder of the row whose comment button was tapped last. sendComment writes the new comment
     * count into its tv_comment. This is separate from the local vh each bind captures.
     */
    private VideoDetailsAdapter.MyViewHolder vh;
    /**
     * et_content, refreshLayout, commentCount and tv_finish are rebound to the views of each newly
     * opened comment popup. sendComment and the reply handlers read them later.
     */
    private EditText et_content;
    /**
     * Empty for a top-level comment; otherwise the id of the comment being replied to. sendComment
     * sends it as video_comments_id only when it is non-empty.
     */
    private String video_comments_id = "";
    private SmartRefreshLayout refreshLayout;
    /**
     * One list shared by every comment popup and by each new CommentListAdapter. It is cleared on
     * refresh, on dismiss and after a posted comment, and lookComments appends pages to it.
     */
    private ArrayList<CommentBean> commentList = new ArrayList<>();
    private TextView commentCount;
    private TextView tv_finish;
    private String comments;

    /**
     * Stores the references only. No views are created and no requests are sent until rows are
     * bound.
     */
    public VideoDetailsAdapter(Activity activity, Context mContext, ArrayList<VideoListBean> videoListBeanList) {
        this.mContext = mContext;
        this.activity = activity;
        this.videoListBeanList = videoListBeanList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // The placeholder is inflated against the parent without attaching it, so it gets layout
        // params from the RecyclerView.
        if (viewType == TYPE_EMPTY) {
            //返回空页面
            return new VideoDetailsAdapter.MyViewHolder(getEmptyView(parent));
        }
        return new VideoDetailsAdapter.MyViewHolder(View.inflate(mContext, R.layout.item_video_details, null));
    }


    private View getEmptyView(ViewGroup parent) {
        //获取空页面
        return LayoutInflater.from(mContext).inflate(R.layout.adapter_empty_detail_view, parent, false);
    }

    /**
     * Notifies only on a real change. Calling it with the value it already has leaves the list
     * untouched.
     */
    public void showEmptyView(boolean show) {
        if (show != showEmptyView) {
            showEmptyView = show;
            notifyDataSetChanged();
        }
    }

    public boolean isShowEmptyView() {
        return showEmptyView;
    }

    /**
     * TYPE_EMPTY can only come back for position 0. With an empty list and the switch on, the
     * single row getItemCount reports is therefore the placeholder.
     */
    @Override
    public int getItemViewType(int position) {
        if (isEmptyPosition(position)) {
            return TYPE_EMPTY;
        } else {
            return TYPE_ITEM;
        }
    }


    /**
     * True only when all three hold: position 0, showEmptyView on, and the list null or empty.
     * With three videos it is false at every position, even with the switch on.
     */
    public boolean isEmptyPosition(int position) {
        int size = 0;
        if (videoListBeanList != null) {
            size = videoListBeanList.size();
        }
        return position == 0 && showEmptyView && (size == 0);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The placeholder row needs no binding and keeps its inflated layout as is.
        if (isEmptyPosition(position)) {
            //不处理空布局展示的操作

        } else {
            // The click handlers below act on this row's own holder, not on the row bound last.
            final VideoDetailsAdapter.MyViewHolder vh = (VideoDetailsAdapter.MyViewHolder) holder;
            // The progress drawable is tinted white on every bind, using the context's color
            // resource.
            vh.pb_play_progress.getProgressDrawable().setColorFilter(mContext.getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
            final VideoListBean videoListBean = videoListBeanList.get(position);
            // A recycled holder may still show the previous video's progress. The text and both
            // progress bars are reset to empty and zero before this video's data goes in.
            vh.tv_progress.setText(" ");
            vh.pb_play_progress.setSecondaryProgress(0);
            vh.pb_play_progress.setProgress(0);
            Glide.with(mContext)
                    .load(videoListBean.getMember_info().getHeadimg())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(vh.iv_avatar)
            ;

            // The follow button is hidden when the author is already followed or is the signed-in
            // user. The user is matched by comparing the member id as a string with the stored
            // member_id, which defaults to an empty string when nothing is stored.
            if (videoListBean.getIs_focus() == 1 || String.valueOf(videoListBean.getMember_id()).equals(SPUtils.getValue(mContext, "member_id", "").toString())) {
                vh.iv_focus.setVisibility(View.GONE);
            } else {
                vh.iv_focus.setVisibility(View.VISIBLE);
            }

            // The bean's follow flag is read when the button is tapped, not when the row was
            // bound. A follow recorded by focusUser is therefore seen on the next tap.
            vh.iv_focus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    focusUser(videoListBean.getMember_id(), videoListBean.getIs_focus(), vh.iv_focus, videoListBeanList, position);
                }
            });

            // Tapping the avatar does three things. It shows a draggable floating window on the
            // application context, whose back item opens VideoHomePageActivity and cancels the
            // window. It posts the author's member_id to the React Native side. It then starts
            // MainActivity.
            vh.iv_avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new XToast<>(activity.getApplication())
                            .setView(R.layout.item_floating_window)
                            .setGravity(Gravity.END | Gravity.BOTTOM)
                            .setYOffset(200)
                            .setDraggable(new SpringDraggable())
                            .setOnClickListener(R.id.tv_back, new XToast.OnClickListener<TextView>() {
                                @Override
                                public void onClick(XToast<?> toast, TextView view) {
                                    Intent okIntent = new Intent();
                                    okIntent.setClass(activity.getApplication(), VideoHomePageActivity.class);
                                    toast.startActivity(okIntent);
                                    toast.cancel();
                                }
                            })
                            .setOnClickListener(R.id.iv_close, new XToast.OnClickListener<View>() {

                                @Override
                                public void onClick(XToast<?> toast, View view) {
                                    toast.cancel();
                                }
                            })
                            .show();
                    // The author's id travels to React Native as a string inside a WritableMap
                    // built for this event.
                    WritableMap params = Arguments.createMap();
                    params.putString("member_id", String.valueOf(videoListBean.getMember_id()));
                    NativeSetEventToRNUtils.postVideoHomePageEvent(params);
                    Intent moveIntent = new Intent(mContext, MainActivity.class);
                    mContext.startActivity(moveIntent);
                }
            });


            Glide.with(mContext)
                    .load(videoListBean.getVideo_cover())
                    .into(vh.iv_cover);

            // The liked flag picks the icon: is_like 1 loads ic_isdianzan, and any other value
            // loads the yellow icon. Both are loaded through Glide into the same view.
            if (videoListBean.getIs_like() == 1) {
                Glide.with(mContext)
                        .load(R.mipmap.ic_isdianzan)
                        .into(vh.iv_like);
            } else {
                Glide.with(mContext)
                        .load(R.mipmap.ic_dianzan_yellow)
                        .into(vh.iv_like);
            }
            // All three counts come straight from the bean. clickLike and sendComment change the
            // bean, so the next bind of this row shows the updated numbers.
            vh.tv_like.setText(String.valueOf(videoListBean.getLike()));
            vh.tv_share.setText(String.valueOf(videoListBean.getForwarding_num()));
            vh.tv_comment.setText(String.valueOf(videoListBean.getComments_num()));

            // The like button is made visible first, because a recycled holder may have hidden it
            // for an earlier video. Status 1 or status 3 then hides it again; every other status
            // keeps it visible.
            vh.btn_like.setVisibility(View.VISIBLE);
            if (videoListBean.getStatus() == 1) {
                vh.btn_like.setVisibility(View.GONE);
            }

            if (videoListBean.getStatus() == 3) {
                vh.btn_like.setVisibility(View.GONE);
            }

            vh.btn_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //获取菜单布局文件的view

                    // A posted comment updates the count of this row (see sendComment).
                    VideoDetailsAdapter.this.vh = vh;
                    // Each tap builds a fresh popup view and a fresh CommentListAdapter. Both
                    // share commentList, page and video_comments_id with any earlier popup, and
                    // the field assignments below make this popup the one sendComment updates.
                    View comment = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_comment, null);


                    et_content = comment.findViewById(R.id.et_content);
                    ImageView iv_close = comment.findViewById(R.id.iv_close);
                    RecyclerView recyclerView = comment.findViewById(R.id.recycler_view);
                    LinearLayoutManager linearLayout = new LinearLayoutManager(activity);
                    linearLayout.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView.setLayoutManager(linearLayout);
                    refreshLayout = comment.findViewById(R.id.smartRefreshLayout);
                    commentCount = comment.findViewById(R.id.tv_comment);


                    refreshLayout.setEnableRefresh(true);

                    // The new adapter gets this video's comment count and id, the shared
                    // commentList and this popup's input box. It starts with its empty view shown.
                    commentListAdapter = new CommentListAdapter(mContext, videoListBean.getComments_num(), videoListBean.getVideo_id(), commentList, et_content);
                    commentListAdapter.showEmptyView(true);


                    recyclerView.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.HORIZONTAL, 1, mContext.getResources().getColor(R.color.grayE1)));
                    refreshLayout.setOnRefreshListener(new OnRefreshListener() {
                        @Override
                        public void onRefresh(@NonNull RefreshLayout layout) {
                            // Pull-to-refresh restarts at page 1 with an empty list and re-enables
                            // load-more before it fetches. Without the reset, the refreshed page
                            // would be appended after the old comments.
                            page = 1;
                            commentList.clear();
                            commentListAdapter.notifyDataSetChanged();
                            refreshLayout.setNoMoreData(false);
                            lookComments(refreshLayout, position, vh, commentListAdapter, commentCount);

                        }
                    });

                    //加载更多的时候
                    refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore(@NonNull RefreshLayout layout) {
                            // Load-more requests the current value of page. lookComments advances
                            // it only after a non-empty result, so a failed or empty load asks for
                            // the same page next time.
                            lookComments(refreshLayout, position, vh, commentListAdapter, commentCount);
                        }
                    });
                    recyclerView.setAdapter(commentListAdapter);
                    //创建popupWindow
                    final PopupWindow popupWindow = new PopupWindow(comment,

                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

                    // This separately inflated layout is only passed as the anchor argument of
                    // showAtLocation below; none of its views are used.
                    View rootview = LayoutInflater.from(mContext).inflate(R.layout.popupwindow_comment, null);

                    // The first page is requested as soon as the popup is built, before the popup
                    // is shown.
                    lookComments(refreshLayout, position, vh, commentListAdapter, commentCount);

                    //点击空白处时，隐藏掉pop窗口
                    popupWindow.setOutsideTouchable(true);
                    //显示弹出菜单
                    popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);

                    // Closing the popup clears the shared comment state, so the next popup opens
                    // from page 1 with an empty list and out of reply mode.
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // Resets the shared state on close. The adapter and view fields still
                            // point at the closed popup until the next one is opened.
                            page = 1;
                            commentList.clear();
                            video_comments_id = "";
                        }
                    });


                    // The default send path. Empty input only shows a toast. Otherwise the text
                    // goes to sendComment for this row, and it becomes a reply if
                    // video_comments_id is already set.
                    tv_finish = comment.findViewById(R.id.tv_finish);
                    tv_finish.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (et_content.getText().toString().length() > 0) {
                                sendComment(videoListBean.getVideo_id(), et_content.getText().toString(), position);
                            } else {
                                Toast.makeText(mContext, "请输入评论内容", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                    // Tapping a comment's reply control switches the popup into reply mode. The
                    // hint names the author, the send control is swapped for cancel, and the send
                    // and Enter paths post to the given video id with video_comments_id set.
                    commentListAdapter.setonClickItemCommentReply(new CommentListAdapter.onClickItemCommentReply() {
                        @Override
                        public void onClickItemCommentReply(int videoid, int commentid, String comment_name) {
                            TextView tv_cannel = comment.findViewById(R.id.tv_cannel);
                            et_content.setHint("回复@" + comment_name + ":");
                            tv_finish.setVisibility(View.GONE);
                            tv_cannel.setVisibility(View.VISIBLE);

                            tv_cannel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cancel leaves reply mode: it clears the reply id, restores
                                    // the default hint and shows the send control again. The
                                    // listeners installed below for tv_finish and the Enter key
                                    // stay attached after this.
                                    video_comments_id = "";
                                    et_content.setHint("说点什么吧");
                                    tv_finish.setVisibility(View.VISIBLE);
                                    tv_cannel.setVisibility(View.GONE);
                                }
                            });

                            // Stored before any send, so sendComment adds it to both the signed
                            // params and the form.
                            video_comments_id = String.valueOf(commentid);
                            tv_finish.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sendComment(videoid, et_content.getText().toString(), position);
                                }
                            });
                            // An Enter key-down sends the current text. Returning true consumes
                            // the event, so the edit box does not handle that key itself; every
                            // other key is passed on.
                            et_content.setOnKeyListener(new View.OnKeyListener() {
                                @Override
                                public boolean onKey(View v, int keyCode, KeyEvent event) {
                                    if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                                        sendComment(videoid, et_content.getText().toString(), position);
                                        Log.e("MainActivity", "onKey: 按下回车键");
                                        return true;
                                    }
                                    return false;
                                }
                            });
                        }
                    });

                    iv_close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss();
                        }
                    });

                }
            });

            // The shop button only shows when the video has goods. getGoods_arr must be non-null
            // here, because its size is read directly.
            if (videoListBean.getGoods_arr().size() == 0) {
                vh.btn_shop.setVisibility(View.GONE);
            } else {
                vh.btn_shop.setVisibility(View.VISIBLE);
            }


            // clickLike reads the like state from the list at tap time, not from the bean captured
            // at bind time.
            vh.btn_like.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickLike(position, vh);


                }
            });

            // The shop popup lists this video's goods through GoodsListAdapter in a vertical list,
            // anchored at the bottom like the other popups.
            vh.btn_shop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //获取菜单布局文件的view
                    View shop = LayoutInflater.from(mContext).inflate(R.layout.item_popupwindows_recyclerview, null);

                    RecyclerView recyclerView_shop = shop.findViewById(R.id.recycler_shop);
                    LinearLayoutManager linearLayout = new LinearLayoutManager(activity);
                    linearLayout.setOrientation(LinearLayoutManager.VERTICAL);
                    recyclerView_shop.setLayoutManager(linearLayout);

                    GoodsListAdapter goodsListAdapter = new GoodsListAdapter(mContext, videoListBean.getGoods_arr());
                    System.out.println("videoListBean.getGoods_arr()" + videoListBean.getGoods_arr());

                    recyclerView_shop.setAdapter(goodsListAdapter);

                    //创建popupWindow
                    PopupWindow popupWindow = new PopupWindow(shop,
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

                    View rootview = LayoutInflater.from(mContext).inflate(R.layout.item_video_details, null);

                    //点击空白处时，隐藏掉pop窗口
                    popupWindow.setOutsideTouchable(true);
                    //显示弹出菜单
                    popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
                }
            });

            vh.btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //获取菜单布局文件的view
                    View share = LayoutInflater.from(mContext).inflate(R.layout.item_popupwindows_share, null);
                    //创建popupWindow
                    PopupWindow popupWindow = new PopupWindow(share,
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    View rootview = LayoutInflater.from(mContext).inflate(R.layout.item_video_details, null);
                    //点击空白处时，隐藏掉pop窗口
                    popupWindow.setOutsideTouchable(true);
                    //显示弹出菜单
                    popupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
                    // The share menu's items depend on ownership. For the signed-in user's own
                    // video, the status decides which items show. For anyone else's video, the
                    // share items and report show without edit or delete.
                    String member_id = String.valueOf(SPUtils.getValue(mContext, "member_id",""));
                    LinearLayout ll_wx = share.findViewById(R.id.ll_wx);
                    LinearLayout ll_pyq = share.findViewById(R.id.ll_pyq);
                    LinearLayout ll_fzlj = share.findViewById(R.id.ll_fzlj);
                    LinearLayout ll_hb = share.findViewById(R.id.ll_hb);
                    LinearLayout ll_jb = share.findViewById(R.id.ll_jb);
                    LinearLayout ll_edit = share.findViewById(R.id.ll_edit);
                    LinearLayout ll_del = share.findViewById(R.id.ll_del);
                    if (String.valueOf(videoListBean.getMember_id()).equals(member_id)) {
                        // For the user's own video: status 1 shows only delete; status 2 shows the
                        // share items, report and delete; status 3 shows edit and delete. Any
                        // other status keeps the layout's own visibility.
                        if (videoListBean.getStatus() == 1) {
                            ll_wx.setVisibility(View.GONE);
                            ll_pyq.setVisibility(View.GONE);
                            ll_fzlj.setVisibility(View.GONE);
                            ll_hb.setVisibility(View.GONE);
                            ll_jb.setVisibility(View.GONE);
                            ll_edit.setVisibility(View.GONE);
                            ll_del.setVisibility(View.VISIBLE);
                        }

                        if (videoListBean.getStatus() == 2) {
                            ll_wx.setVisibility(View.VISIBLE);
                            ll_pyq.setVisibility(View.VISIBLE);
                            ll_fzlj.setVisibility(View.VISIBLE);
                            ll_hb.setVisibility(View.VISIBLE);
                            ll_jb.setVisibility(View.VISIBLE);
                            ll_edit.setVisibility(View.GONE);
                            ll_del.setVisibility(View.VISIBLE);
                        }

                        if (videoListBean.getStatus() == 3) {
                            ll_wx.setVisibility(View.GONE);
                            ll_pyq.setVisibility(View.GONE);
                            ll_fzlj.setVisibility(View.GONE);
                            ll_hb.setVisibility(View.GONE);
                            ll_jb.setVisibility(View.GONE);
                            ll_edit.setVisibility(View.VISIBLE);
                            ll_del.setVisibility(View.VISIBLE);
                        }
                    } else {
                        ll_wx.setVisibility(View.VISIBLE);
                        ll_pyq.setVisibility(View.VISIBLE);
                        ll_fzlj.setVisibility(View.VISIBLE);
                        ll_hb.setVisibility(View.VISIBLE);
                        ll_jb.setVisibility(View.VISIBLE);
                        ll_edit.setVisibility(View.GONE);
                        ll_del.setVisibility(View.GONE);
                    }
                    share.findViewById(R.id.fl_close).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            popupWindow.dismiss(); // 关闭
                        }
                    });
                    share.findViewById(R.id.ll_wx).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Share data is fetched from the server on every tap. The friend-chat
                            // item and the moments item differ only in the scene passed to
                            // WechatShareUrl.
                            shareVideoAPI(String.valueOf(videoListBean.getVideo_id()), new DataParse<ShareVideoBean>() {
                                @Override
                                public void onDataParse(ShareVideoBean dataBean) {
                                    WeChatShareUtils weChatShareUtils = new WeChatShareUtils(mContext);
                                    Map<String, String> params = new HashMap<>();
                                    params.put("url", dataBean.getShare_url());
                                    params.put("title", dataBean.getShare_title());
                                    params.put("content", dataBean.getShare_desc());
                                    params.put("pic", dataBean.getShare_img());
                                    // The last argument selects the WeChat target: a friend's chat
                                    // here, moments below.
                                    weChatShareUtils.WechatShareUrl(params, SendMessageToWX.Req.WXSceneSession);
                                }
                            });
                        }
                    });

                    share.findViewById(R.id.ll_pyq).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareVideoAPI(String.valueOf(videoListBean.getVideo_id()), new DataParse<ShareVideoBean>() {
                                @Override
                                public void onDataParse(ShareVideoBean dataBean) {
                                    WeChatShareUtils weChatShareUtils = new WeChatShareUtils(mContext);
                                    Map<String, String> params = new HashMap<>();
                                    params.put("url", dataBean.getShare_url());
                                    params.put("title", dataBean.getShare_title());
                                    params.put("content", dataBean.getShare_desc());
                                    params.put("pic", dataBean.getShare_img());
                                    weChatShareUtils.WechatShareUrl(params, SendMessageToWX.Req.WXSceneTimeline);
                                }
                            });
                        }
                    });

                    share.findViewById(R.id.ll_fzlj).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareVideoAPI(String.valueOf(videoListBean.getVideo_id()), new DataParse<ShareVideoBean>() {
                                @Override
                                public void onDataParse(ShareVideoBean dataBean) {
                                    // Copies the share URL as plain text. The clipboard call runs
                                    // on the thread that delivered the share data.
                                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                    ClipData clip = ClipData.newPlainText("simple text", dataBean.getShare_url());
                                    clipboard.setPrimaryClip(clip);
                                    ToastUtils.show(mContext, "文字已经复制到剪贴板");
                                }
                            });
                        }
                    });

                    share.findViewById(R.id.ll_hb).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            shareVideoAPI(String.valueOf(videoListBean.getVideo_id()), new DataParse<ShareVideoBean>() {
                                @Override
                                public void onDataParse(ShareVideoBean dataBean) {
                                    // onDataParse runs on the OkHttp callback thread, so the
                                    // poster popup is built and shown on the UI thread. The share
                                    // menu is dismissed first, and the poster is anchored at the
                                    // bottom.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //更新UI
                                            UiThreadUtil.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    popupWindow.dismiss();
                                                    //显示视频分享弹窗
                                                    SharePopWindow sharePopWindow = new SharePopWindow(mContext, dataBean.getQr_code(), dataBean.getShare_img(), dataBean.getShare_title(), "userName", dataBean.getShare_img());
                                                    sharePopWindow.showAtLocation(rootview, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);

                                                }
                                            });
                                        }
                                    }).start();
                                }
                            });
                        }
                    });

                    share.findViewById(R.id.ll_jb).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The report screen receives the video id as a string extra named
                            // video_id.
                            Intent intent = new Intent(mContext, ReportActivity.class);
                            intent.putExtra("video_id", String.valueOf(videoListBean.getVideo_id()));
                            mContext.startActivity(intent);
                        }
                    });

                    share.findViewById(R.id.ll_edit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Editing is done on the React Native side. The video id is posted as
                            // an event, then MainActivity is opened.
                            WritableMap params = Arguments.createMap();
                            params.putString("video_id", String.valueOf(videoListBean.getVideo_id()));
                            NativeSetEventToRNUtils.postVideoEditEvent(params);
                            Intent intent = new Intent(mContext, MainActivity.class);
                            mContext.startActivity(intent);
                        }
                    });

                    share.findViewById(R.id.ll_del).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // After a successful delete, the fixed success text is toasted and the
                            // video id is posted to React Native. This adapter's own list and rows
                            // are not changed here.
                            delVideoAPI(String.valueOf(videoListBean.getVideo_id()), new DataParse<String>() {
                                @Override
                                public void onDataParse(String dataBean) {
                                    ToastUtils.show(mContext, dataBean);
                                    WritableMap params = Arguments.createMap();
                                    params.putString("video_id", String.valueOf(videoListBean.getVideo_id()));
                                    NativeSetEventToRNUtils.postVideoDeleteEvent(params);
                                }
                            });
                        }
                    });

                }
            });

            // tv_name is filled with the bean's add time.
            vh.tv_content.setText(videoListBean.getContents());
            vh.tv_name.setText(videoListBean.getAddtime());
        }
    }


    /**
     * Flips the follow state: is_focus 0 sends action 1, and any other value sends action 0. On
     * success it hides the button, sets the bean's is_focus to 1 and calls the listener on the UI
     * thread, whichever action was sent.
     */
    private void focusUser(int member_id, int is_focus, ImageView iv_focus, ArrayList<VideoListBean> videoListBeanList, int position) {
        int action = 0;
        if (is_focus == 0) {
            action = 1;
        } else {
            action = 0;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("member_id", String.valueOf(member_id));
        params.put("action", String.valueOf(action));

        networkRequest(params, "user/v1/setFocusMemberAction", new NetworkRequestOnResponse() {
            @Override
            public void onSucceed(String body) {
                // The success callback arrives off the UI thread, so the view and list changes are
                // posted to the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //更新UI
                        UiThreadUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                iv_focus.setVisibility(View.GONE);
                                videoListBeanList.get(position).setIs_focus(1);
                                onNeedUpdateData.onNeedUpdateData(videoListBeanList.get(position).getVideo_id(), position);
                            }
                        });
                    }
                }).start();
            }
        });
    }


    /**
     * TypeToken keeps the full generic type HttpResponse<ShareVideoBean>, which erasure would
     * otherwise drop, so Gson can build the nested data bean. The callback then receives that data
     * on the network thread.
     */
    public void shareVideoAPI(String videoId, DataParse<ShareVideoBean> dataParse) {
        HashMap<String, String> params = new HashMap<>();
        params.put("video_id", videoId);
        networkRequest(params, "video/v1/shareVideo", new NetworkRequestOnResponse() {
            @Override
            public void onSucceed(String body) {
                Type type = new TypeToken<HttpResponse<ShareVideoBean>>() {
                }.getType();
                HttpResponse<ShareVideoBean> shareVideoBeanHttpResponse = gson.fromJson(body, type);
                dataParse.onDataParse(shareVideoBeanHttpResponse.getData());
            }
        });
    }

    /**
     * The body is not parsed here. networkRequest has already checked that the code is 200, and
     * the callback receives a fixed success message instead of server text.
     */
    public void delVideoAPI(String videoId, DataParse<String> dataParse) {
        HashMap<String, String> params = new HashMap<>();
        params.put("video_id", videoId);
        networkRequest(params, "video/v1/delVideo", new NetworkRequestOnResponse() {
            @Override
            public void onSucceed(String body) {
                dataParse.onDataParse("删除成功");
            }
        });
    }

    /**
     * Hands one parsed result to the caller. In this file it is always called from the OkHttp
     * callback thread, so UI work has to be posted.
     */
    public interface DataParse<T> {
        void onDataParse(T dataBean);
    }

    /**
     * Called with the raw body string, and only when both the HTTP status and the body's own code
     * are 200.
     */
    public interface NetworkRequestOnResponse {
        void onSucceed(String body);
    }

    /**
     * Sends a signed form POST to the given path under the app server's base URL. The form holds
     * the caller's params followed by timestamp, mock, appid, nonce and a sign from
     * RequestEncryptionTool. The header carries an authentication value built from the stored
     * access token and member id. A new OkHttpClient with basic logging is built for every call.
     */
    public void networkRequest(HashMap<String, String> params, String url, NetworkRequestOnResponse networkRequestOnResponse) {
        // The timestamp is in whole seconds: 12,345 ms becomes "12".
        String timestamp = String.valueOf(new Date().getTime() / 1000);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                .build();
        String mock = "0";
        String appid = "YOUR_APP_ID";
        String method = "YOUR_APP_ID";
        // A fresh random 10-character nonce is generated for each request and sent alongside the
        // sign.
        String nonce = RequestEncryptionTool.getRandomString(10);
        // The request is only built and sent on API level 24 or later. On older versions the
        // method returns without sending anything or calling back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (String key : params.keySet()) {
                formBuilder.add(key, params.get(key));
            }
            formBuilder.add("timestamp", timestamp);
            formBuilder.add("mock", mock);
            formBuilder.add("appid", appid);
            formBuilder.add("nonce", nonce);
            // The sign is computed from the params map plus the separately passed timestamp, mock,
            // appid, method and nonce, not from the built form.
            formBuilder.add("sign", RequestEncryptionTool.EncryptionParameters(params, timestamp, mock, appid, method, nonce));
            FormBody body = formBuilder.build();
            client.newCall(new Request.Builder()
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("authentication", "USERID " + RequestEncryptionTool.GetAuthentication(
                            "YOUR_APP_ID",
                            SPUtils.getValue(mContext, "access_token", "").toString(),
                            SPUtils.getValue(mContext, "member_id", "").toString()))
                    .url("https://app.mall.example/" + url)
                    .post(body).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    com.tencent.mm.opensdk.utils.Log.d("VideoHomeresponse", String.valueOf(e));
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // There are three outcomes. HTTP 200 with body code 200 calls onSucceed on
                    // this thread. HTTP 200 with another code shows the server message. Any other
                    // HTTP status closes the response without calling back.
                    if (response.code() == 200) {
                        // The body can only be read once. The same string is first parsed here
                        // just for the code and message, then passed whole to onSucceed for full
                        // parsing.
                        String responseBody = response.body().string();
                        System.out.println("responseBody:" + responseBody);
                        HttpResponse httpResponse = gson.fromJson(responseBody, HttpResponse.class);
                        if (httpResponse.getCode() == 200) {
                            networkRequestOnResponse.onSucceed(responseBody);
                        } else {
                            ToastUtils.show(mContext, httpResponse.getMessage());
                        }
                    } else {
                        response.close();
                    }
                }
            });
        }
    }


    /**
     * Posts a comment, or a reply when video_comments_id is set, to the given video. It builds its
     * own signed request in the same shape as networkRequest, with the form fields mirroring the
     * params map used for the sign.
     */
    private void sendComment(final int video_id, String comments, int position) {

        HashMap<String, String> params = new HashMap<>();
        params.put("video_id", String.valueOf(video_id));
        params.put("comments", comments);
        // The reply id goes into the signed params only when it is set. The form adds it under the
        // same test below.
        if (!video_comments_id.equals("")) {
            params.put("video_comments_id", video_comments_id);
        }


        String timestamp = String.valueOf(new Date().getTime() / 1000);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                .build();
        String mock = "0";
        String appid = "YOUR_APP_ID";
        String method = "YOUR_APP_ID";
        String nonce = RequestEncryptionTool.getRandomString(10);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FormBody.Builder formBuilder = new FormBody.Builder()
                    .add("video_id", String.valueOf(video_id))
                    .add("comments", comments)
                    .add("timestamp", timestamp)
                    .add("mock", mock)
                    .add("appid", appid)
                    .add("nonce", nonce)
                    .add("sign", RequestEncryptionTool.EncryptionParameters(params, timestamp, mock, appid, method, nonce));
            if (!video_comments_id.equals("")) {
                formBuilder.add("video_comments_id", video_comments_id);
            }
            FormBody body = formBuilder.build();
            // Here the stored token and member id are read through the activity rather than the
            // context.
            client.newCall(new Request.Builder()
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("authentication", "USERID " + RequestEncryptionTool.GetAuthentication(
                            "YOUR_APP_ID",
                            SPUtils.getValue(activity, "access_token", "").toString(),
                            SPUtils.getValue(activity, "member_id", "").toString()))
                    .url("https://app.mall.example" + "/video/v1/commentVideo")
                    .post(body).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            //更新UI
                            UiThreadUtil.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(activity, "网络请求失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }).start();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.code() == 200) {
                        String responseBody = response.body().string();
                        // A body code of 200 refreshes the popup and the row. Any other code shows
                        // the server message on the UI thread. A non-200 HTTP status only closes
                        // the response.
                        ResponseBodyNoDataBean responseBodyJson = gson.fromJson(responseBody, ResponseBodyNoDataBean.class);
                        if (responseBodyJson.getCode() == 200) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    //更新UI
                                    UiThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.show(mContext, "评论成功");
                                            // The list is cleared and page reset before
                                            // lookComments runs, so the refreshed first page
                                            // replaces the old list rather than being added to it,
                                            // and load-more reaches the later pages again.
                                            page = 1;
                                            commentList.clear();
                                            commentListAdapter.notifyDataSetChanged();
                                            refreshLayout.setNoMoreData(false);
                                            // Example: comments_num 4 becomes 5 in the bean, and
                                            // the row held in the vh field shows 5, before the
                                            // first page is reloaded and the input box is emptied.
                                            videoListBeanList.get(position).setComments_num(videoListBeanList.get(position).getComments_num() + 1);
                                            vh.tv_comment.setText(String.valueOf(videoListBeanList.get(position).getComments_num()));
                                            lookComments(refreshLayout, position, vh, commentListAdapter, commentCount);
                                            et_content.setText("");
                                            //更改评论数量
                                            onNeedUpdateData.onNeedUpdateData(video_id, position);
                                        }
                                    });
                                }
                            }).start();
                        } else {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    //更新UI
                                    UiThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.show(mContext, responseBodyJson.getMessage());
                                        }
                                    });
                                }
                            }).start();
                        }
                    } else {
                        response.close();
                    }
                }
            });
        }
    }

    /**
     * Toggles the like: is_like 1 sends like_type 2, and otherwise like_type 1. On body code 200
     * the bean's count and flag flip, for example like 5 with is_like 1 becomes like 4 with
     * is_like 0, and the listener is called. The row's views are not changed here.
     */
    private void clickLike(int position, MyViewHolder vh) {

        int like_type = 1;
        if (videoListBeanList.get(position).getIs_like() == 1) {
            like_type = 2;
        }

        HashMap params = new HashMap<>();
        params.put("video_id", String.valueOf(videoListBeanList.get(position).getVideo_id()));
        params.put("like_type", like_type);

        String timestamp = String.valueOf(new Date().getTime() / 1000);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                .build();
        String mock = "0";
        String appid = "YOUR_APP_ID";
        String method = "YOUR_APP_ID";
        String nonce = RequestEncryptionTool.getRandomString(10);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FormBody body = new FormBody.Builder()
                    .add("video_id", String.valueOf(videoListBeanList.get(position).getVideo_id()))
                    .add("like_type", String.valueOf(like_type))
                    .add("timestamp", timestamp)
                    .add("mock", mock)
                    .add("appid", appid)
                    .add("nonce", nonce)
                    .add("sign", RequestEncryptionTool.EncryptionParameters(params, timestamp, mock, appid, method, nonce))
                    .build();
            client.newCall(new Request.Builder()
                    .addHeader("Content-Type", "application/x-www-form-urlencoded")
                    .addHeader("authentication", "USERID " + RequestEncryptionTool.GetAuthentication(
                            "YOUR_APP_ID",
                            SPUtils.getValue(mContext, "access_token", "").toString(),
                            SPUtils.getValue(mContext, "member_id", "").toString()))
                    .url("https://app.mall.example/video/v1/likeVideo")
                    .post(body).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    com.tencent.mm.opensdk.utils.Log.d("VideoHomeresponse", String.valueOf(e));
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "网络请求失败", Toast.LENGTH_SHORT).show();
                        }
                    });

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.code() == 200) {
                        String responseBody = response.body().string();
                        System.out.println("responseBody:" + responseBody);
                        RecommendResponseBodyBean responseBodyJson = gson.fromJson(responseBody, RecommendResponseBodyBean.class);
                        if (responseBodyJson.getCode() == 200) {
                            // The flag is read again from the bean when the response arrives.
                            // These bean updates and the listener call run on the OkHttp callback
                            // thread.
                            if (videoListBeanList.get(position).getIs_like() == 1) {
                                videoListBeanList.get(position).setLike(videoListBeanList.get(position).getLike() - 1);
                                videoListBeanList.get(position).setIs_like(0);
                                onNeedUpdateData.onNeedUpdateData(videoListBeanList.get(position).getVideo_id(), position);
                            } else {
                                videoListBeanList.get(position).setLike(videoListBeanList.get(position).getLike() + 1);
                                videoListBeanList.get(position).setIs_like(1);
                                onNeedUpdateData.onNeedUpdateData(videoListBeanList.get(position).getVideo_id(), position);
                            }
                        } else {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    //更新UI
                                    UiThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.show(mContext, responseBodyJson.getMessage());
                                        }
                                    });
                                }
                            }).start();
                        }


                    } else {
                        response.close();
                    }
                }
            });
        }

    }


    /**
     * Fetches comments for the row's video, requesting the current page with limit as the size. A
     * non-empty page is appended to commentList on the UI thread, the count label is set from the
     * response total, and page advances. A failure only finishes both indicators.
     */
    private void lookComments(SmartRefreshLayout refreshLayout, int position, VideoDetailsAdapter.MyViewHolder vh, CommentListAdapter commentListAdapter, TextView commentCount) {

        HashMap<String, String> params = new HashMap<>();
        params.put("video_id", String.valueOf(videoListBeanList.get(position).getVideo_id()));
        params.put("page", String.valueOf(page));
        params.put("limit", String.valueOf(limit));

        String timestamp = String.valueOf(new Date().getTime() / 1000);
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                .build();
        String mock = "0";
        String appid = "YOUR_APP_ID";
        String method = "YOUR_APP_ID";
        String nonce = RequestEncryptionTool.getRandomString(10);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FormBody body = new FormBody.Builder()
                    .add("video_id", String.valueOf(videoListBeanList.get(position).getVideo_id()))
                    .add("page", String.valueOf(page))
                    .add("limit", String.valueOf(limit))
                    .add("timestamp", timestamp)
                    .add("mock", mock)
                    .add("appid", appid)
                    .add("nonce", nonce)
                    .add("sign", RequestEncryptionTool.EncryptionParameters(params, timestamp, mock, appid, method, nonce))
                    .build();
            // This request sends its form body under a different Content-Type header value than
            // the other requests in this adapter.
            client.newCall(new Request.Builder()
                    .addHeader("Content-Type", "application/form-data")
                    .addHeader("authentication", "USERID " + RequestEncryptionTool.GetAuthentication(
                            "YOUR_APP_ID",
                            SPUtils.getValue(mContext, "access_token", "").toString(),
                            SPUtils.getValue(mContext, "member_id", "").toString()))
                    .url("https://app.mall.example/video/v1/videoCommentList")
                    .post(body).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    com.tencent.mm.opensdk.utils.Log.d("VideoHomeresponse", String.valueOf(e));
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.code() == 200) {
                        String responseBody = response.body().string();
                        System.out.println("responseBody:" + responseBody);
                        ResponseBodyCommentBean responseBodyJson = gson.fromJson(responseBody, ResponseBodyCommentBean.class);
                        // The response must carry a non-null data object and list, because the
                        // list's size decides between ending paging and appending.
                        ArrayList<CommentBean> data = responseBodyJson.getData().getList();
                        // An empty page ends paging with setNoMoreData(true). A refresh or a posted
                        // comment clears this before more pages can load.
                        if (data.size() == 0) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    //更新UI
                                    UiThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshLayout.setNoMoreData(true);
                                            refreshLayout.finishRefresh();
                                            refreshLayout.finishLoadMore();

                                        }


                                    });

                                }
                            }).start();
                        } else {

                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    //更新UI
                                    UiThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            commentList.addAll(data);
                                            commentListAdapter.notifyDataSetChanged();
                                            // The count label uses the server's total, not the
                                            // list size. For example, a total of 23 shows as
                                            // "23条评论" even though only one page of 10 is loaded.
                                            commentCount.setText(responseBodyJson.getData().getCount() + "条评论");
                                            page += 1;
                                            refreshLayout.finishRefresh();
                                            refreshLayout.finishLoadMore();
                                        }
                                    });

                                }
                            }).start();
                        }
                    } else {
                        response.close();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, the same way isEmptyPosition treats it.
        int size = 0;
        if (videoListBeanList != null) {
            size = videoListBeanList.size();
        }
        //如果有数据则返回数据数量，否则，根据showEmptyView是否true返回1还是0.
        // 0：不显示空页面  1：显示空页面
        return size > 0 ? size : (showEmptyView ? 1 : 0);
    }

    /**
     * Looks up every view of a video row once per holder. onBindViewHolder and its click handlers
     * reuse these references across rebinds.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_change_progress;
        public PlayTextureView playTextureView;
        public ImageView iv_cover;
        public LinearLayout v_stop;
        public TextView tv_progress;
        public ProgressBar pb_video;
        public ProgressBar pb_play_progress;
        public VideoTouchView videoTouchView;
        private ImageView iv_avatar, iv_like, iv_focus, btn_shop;
        private TextView tv_content, tv_name, tv_share, tv_comment, tv_like;
        private LinearLayout btn_share, btn_comment, btn_like;

        public MyViewHolder(View view) {
            super(view);
            btn_shop = view.findViewById(R.id.btn_shop);
            btn_share = view.findViewById(R.id.btn_share);
            btn_comment = view.findViewById(R.id.btn_comment);
            btn_like = view.findViewById(R.id.btn_like);
            tv_like = view.findViewById(R.id.tv_like);
            tv_name = view.findViewById(R.id.tv_name);
            tv_share = view.findViewById(R.id.tv_share);
            tv_comment = view.findViewById(R.id.tv_comment);

            videoTouchView = view.findViewById(R.id.videoTouchView);
            playTextureView = view.findViewById(R.id.playTextureView);
            iv_cover = view.findViewById(R.id.iv_cover);
            iv_like = view.findViewById(R.id.iv_like);
            v_stop = view.findViewById(R.id.v_stop);
            pb_video = view.findViewById(R.id.pb_video);
            pb_play_progress = view.findViewById(R.id.pb_play_progress);
            tv_progress = view.findViewById(R.id.tv_progress);

            iv_avatar = view.findViewById(R.id.iv_avatar);
            iv_focus = view.findViewById(R.id.iv_focus);
            tv_name = view.findViewById(R.id.tv_name);
            tv_content = view.findViewById(R.id.tv_content);

            // Rows fill the RecyclerView in both directions, so each video takes a full page. The
            // item view is inflated without a parent, so it would otherwise have no layout params.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Called after a follow, like or posted comment succeeds. It receives the video id and row
     * position of the bean that changed.
     */
    public interface onNeedUpdateData {
        void onNeedUpdateData(int video_id, int position);
    }

    /**
     * This must be set before any of those requests can succeed, because the success paths call
     * the listener without checking for null.
     */
    public void setOnNeedUpdateData(VideoDetailsAdapter.onNeedUpdateData onNeedUpdateData) {
        this.onNeedUpdateData = onNeedUpdateData;
    }

    private VideoDetailsAdapter.onNeedUpdateData onNeedUpdateData;


}
