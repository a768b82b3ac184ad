/*
 * Shows top-level video comments in a RecyclerView, one row per comment with avatar, name, text,
 * time and like count, or a single placeholder row when the list is empty and the empty view is
 * switched on. A comment that has replies gets a nested CommentListLevel2Adapter, collapsed behind
 * a "more" button that expands it and a "no more" button that collapses it again. Like taps go to
 * clickLike, which posts a signed form request and, on success, flips the comment's like state in
 * the shared list and in the tapped holder. Reply taps from both levels are forwarded to the one
 * listener set with setonClickItemCommentReply.
 */
package com.ixnotix.baobeimall.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnotix.baobeimall.Network.RequestEncryptionTool;
import com.ixnotix.baobeimall.R;
import com.ixnotix.baobeimall.bean.CommentBean;
import com.ixnotix.baobeimall.bean.RecommendResponseBodyBean;
import com.ixnotix.baobeimall.utils.SPUtils;
import com.ixnotix.baobeimall.utils.ToastUtils;
import com.ixnotix.baobeimall.view.RecycleViewDivider;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.react.bridge.UiThreadUtil;
import com.google.gson.Gson;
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
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class CommentListAdapter extends RecyclerView.Adapter {


    /**
     * Used by Glide, inflation, resources, toasts and SPUtils lookups.
     */
    private Context mContext;
    private int count;
    /**
     * Video id passed to reply callbacks and to each nested adapter.
     */
    private int id;
    /**
     * Only affects rows when the list is empty; see getItemCount and isEmptyPosition.
     */
    private boolean showEmptyView = false;
    /**
     * Called without a null check on every reply tap, so it must be set before the user can reply.
     */
    private onClickItemCommentReply onClickItemCommentReply;
    /**
     * Holds the caller's list itself, so later changes to either side are seen by both.
     */
    private ArrayList<CommentBean> commentList = new ArrayList<>();
    private Gson gson = new Gson();
    private EditText editText;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_EMPTY = 2;//如果数据是空的 则显示一个缺省页 所以在这里定义一个type
    /**
     * The list must be non-null, because the loop below reads its size.
     */
    public CommentListAdapter(Context context,int commentCount, int video_id, ArrayList<CommentBean> list, EditText editText){
        this.mContext=context;
        this.count=commentCount;
        this.id=video_id;
        this.commentList=list;
        this.editText=editText;
        // Runs over the stored list, which is the same object as the argument, and marks each
        // entry open.
        for (int i = 0; i < list.size(); i++) {
            commentList.get(i).setOpen(true);
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // TYPE_EMPTY only comes from getItemViewType for position 0 of an empty list with the
        // empty view on.
        if(viewType == TYPE_EMPTY){
            return  new MyViewHolder(getEmptyView(parent));
        }
        // View.inflate is given no parent here, so the holder sets the row's layout params itself.
        return  new MyViewHolder(View.inflate(mContext, R.layout.item_comment_have_level2, null));
    }
    private View getEmptyView(ViewGroup parent){
        return LayoutInflater.from(mContext).inflate(R.layout.adapter_empty_comment_view,parent,false);
    }
    /**
     * Refreshes only when the flag really changes; calling it twice with the same value does
     * nothing.
     */
    public void showEmptyView(boolean show){
        if(show!=showEmptyView){
            showEmptyView = show;
            // 缺省页是作为一个ItemView来显示的 状态变化时需要刷新
            notifyDataSetChanged();
        }
    }
    public boolean isShowEmptyView(){
        return showEmptyView;
    }
    @Override
    public int getItemViewType(int position) {
        if(isEmptyPosition(position)){
            return TYPE_EMPTY;
        }
        return TYPE_ITEM;
    }

    /**
     * Example: an empty list with showEmptyView true gives true for position 0. When the list has
     * items, every position gives false, whatever the flag says.
     */
    public boolean isEmptyPosition(int position){
        int size = commentList!=null?commentList.size():0;
        return position==0&&showEmptyView&&size==0;
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The placeholder row needs no binding; everything below applies only to real comment
        // rows.
        if (!isEmptyPosition(position)){
            MyViewHolder vh = (MyViewHolder) holder;
            final CommentBean comment = commentList.get(position);
            vh.tvName.setText(comment.getNickname());
            vh.tvContext.setText(comment.getComments());
            vh.tvTime.setText(comment.getCreate_time());
            vh.tvLike.setText(String.valueOf(comment.getLikes()));
            // Only 1 counts as liked, and any other value shows the grey icon.
            if (comment.getIs_like()==1){
                Glide.with(mContext).load(R.mipmap.ic_dianzan_orange_22).into(vh.ivLike);
            }else {
                Glide.with(mContext).load(R.mipmap.ic_dianzan_grey_22).into(vh.ivLike);
            }
            // The listener captures the position from this bind, and clickLike reads the list
            // entry at that index when tapped.
            vh.ivLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickLike(position,vh);
                }
            });
            // A null or empty avatar URL falls back to a grey circle, so a recycled holder never
            // keeps the previous row's face.
            if (commentList.get(position).getHeadimg()!=null&&!commentList.get(position).getHeadimg().equals("")){
                Glide.with(mContext).load(commentList.get(position).getHeadimg())
                        .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(vh.ivCon);
            }else {
                Glide.with(mContext).load(R.color.grayE1)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(vh.ivCon);
            }
            // getSon() and its list must be non-null for every comment, since both are
            // dereferenced here.
            if (comment.getSon().getList().size()>0){
                // Each bind builds a new layout manager and a new nested adapter over this
                // comment's reply list.
                LinearLayoutManager manager = new LinearLayoutManager(mContext);
                manager.setOrientation(RecyclerView.VERTICAL);
                vh.recyclerView.setLayoutManager(manager);
                // A recycled holder keeps the divider it got on its first bind.
                if (vh.recyclerView.getItemDecorationCount() == 0) {
                    vh.recyclerView.addItemDecoration(new RecycleViewDivider(mContext, LinearLayout.HORIZONTAL, 1, mContext.getResources().getColor(R.color.grayE1)));
                }
                CommentListLevel2Adapter adapter = new CommentListLevel2Adapter(id,mContext, comment.getSon().getList());
                vh.recyclerView.setAdapter(adapter);
                // Replies start collapsed on every bind, even if this holder was expanded for
                // another comment earlier.
                vh.btn_more.setVisibility(View.VISIBLE);
                vh.recyclerView.setVisibility(View.GONE);
                vh.btn_no_more.setVisibility(View.GONE);
                vh.btn_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vh.btn_more.setVisibility(View.GONE);
                        vh.recyclerView.setVisibility(View.VISIBLE);
                        vh.btn_no_more.setVisibility(View.VISIBLE);
                    }
                });
                vh.btn_no_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        vh.btn_more.setVisibility(View.VISIBLE);
                        vh.recyclerView.setVisibility(View.GONE);
                        vh.btn_no_more.setVisibility(View.GONE);
                    }
                });
                // Replies to a reply are sent to the same outer listener, so the host handles both
                // levels in one place.
                adapter.setonClickItemCommentReply(new CommentListLevel2Adapter.onClickItemLevel2CommentReply() {
                    @Override
                    public void onClickItemLevel2CommentReply(int video_id, int comment_id, String nickname) {
                        onClickItemCommentReply.onClickItemCommentReply(video_id,comment_id,nickname);
                    }
                });
            }else {
                // With no replies, none of the replies' views shows, whatever a recycled holder
                // showed before.
                vh.btn_more.setVisibility(View.GONE);
                vh.recyclerView.setVisibility(View.GONE);
                vh.btn_no_more.setVisibility(View.GONE);
            }


            vh.btnReply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the adapter's video id and this comment's id, so the host can target
                    // the reply at this comment.
                    onClickItemCommentReply.onClickItemCommentReply(id,comment.getVideo_comments_id(),comment.getNickname());
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        int size = commentList!=null?commentList.size():0;
        if(size>0){
            return size;
        }else if(showEmptyView){//数据为空时只显示一个缺省页
            return 1;
        }
        return 0;
    }

    public interface onClickItemCommentReply{
        public void onClickItemCommentReply(int video_id,int comment_id,String nickname);
    }
    public void setonClickItemCommentReply(onClickItemCommentReply listener){
        this.onClickItemCommentReply=listener;
    }

    /**
     * Holds the views of one top-level comment row; none of them are looked up again when the row
     * is bound.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{

        private ImageView ivCon;
        private TextView tvName;
        private TextView tvTime;
        private TextView tvContext;
        private TextView btnReply;
        private LinearLayout btn_more;
        private LinearLayout btn_no_more;
        private RecyclerView recyclerView;
        private TextView tvLike;
        private ImageView ivLike;
        public MyViewHolder(View view) {
            super(view);
            ivCon = view.findViewById(R.id.imageView);
            ivLike = view.findViewById(R.id.iv_like);
            btn_more = view.findViewById(R.id.btn_more);
            btn_no_more = view.findViewById(R.id.btn_no_more);
            recyclerView = view.findViewById(R.id.comment_level2);
            tvLike = view.findViewById(R.id.tv_like);
            tvName = view.findViewById(R.id.textView1);
            tvContext = view.findViewById(R.id.textView2);
            tvTime = view.findViewById(R.id.textView3);
            btnReply = view.findViewById(R.id.btn_reply);
            // Makes the row fill the RecyclerView's width with content height, since it was
            // inflated without a parent to take params from.
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        }



    }
    /**
     * Sends a like or unlike for the comment at position and, on success, updates the list entry
     * and the given holder's views.
     */
    private void clickLike(int position, CommentListAdapter.MyViewHolder vh) {
        int type;
        int is_like = commentList.get(position).getIs_like();
        // like_type 2 means unlike and 1 means like. For example, is_like 1 sends 2 and is_like 0
        // sends 1.
        if (is_like==1){
            type=2;
        }else {
            type=1;
        }
        // These two values are the ones signed below, alongside timestamp, mock flag, app id and
        // nonce.
        HashMap param = new HashMap<>();
        param.put("video_comments_id",String.valueOf(commentList.get(position).getVideo_comments_id()));
        param.put("like_type",type);
        // Unix time in seconds, sent both in the body and into the sign.
        String timestamp = String.valueOf(new Date().getTime()/1000);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BASIC);
        // 日志中不输出鉴权信息
        loggingInterceptor.redactHeader("authentication");
        // Builds a new client on each tap, with basic request logging.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();
        String nonce = RequestEncryptionTool.getRandomString(10);
        // Below API 24 nothing is sent and the tap has no effect.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            FormBody body = new FormBody.Builder()
                    .add("video_comments_id",String.valueOf(commentList.get(position).getVideo_comments_id()))
                    .add("like_type",String.valueOf(type))
                    .add("timestamp",timestamp)
                    .add("mock","0")
                    .add("appid","YOUR_APP_ID")
                    .add("nonce",nonce)
                    .add("sign",RequestEncryptionTool.EncryptionParameters(param,timestamp,"0","YOUR_APP_ID","YOUR_APP_ID",nonce))
                    .build();
            // The authentication header is built from the access_token and member_id stored
            // through SPUtils, or from empty strings when they are missing.
            Request request = new Request.Builder()
                    .addHeader("Content-Type","application/x-www-form-urlencoded")
                    .addHeader("authentication","USERID "+ RequestEncryptionTool.GetAuthentication("YOUR_APP_ID", SPUtils.getValue(mContext, "access_token", "").toString(),
                            SPUtils.getValue(mContext, "member_id", "").toString()))
                    .url("https://app.mall-api.example/video/v1/likeVideoComments")
                    .post(body)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d("VideoHomeresponse",String.valueOf(e));
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext,"网络请求失败",Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Any HTTP status other than 200 just closes the response, without a toast or
                    // a change to the row.
                    if(response.code()==200){
                        String responseBody = response.body().string();
                        System.out.println("responseBody:" + responseBody);
                        RecommendResponseBodyBean recommendResponseBodyBean = gson.fromJson(responseBody, RecommendResponseBodyBean.class);
                        // The server's own code field decides success. Any other value shows the
                        // server's message.
                        if (recommendResponseBodyBean.getCode()==200){
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    UiThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Toggles from the entry's current state, not from the
                                            // type that was sent. Example: likes 5 and is_like 0
                                            // become likes 6 and is_like 1, with the orange icon.
                                            if (commentList.get(position).getIs_like()==1){
                                                commentList.get(position).setIs_like(0);
                                                commentList.get(position).setLikes(commentList.get(position).getLikes()-1);
                                                vh.tvLike.setText(String.valueOf(commentList.get(position).getLikes()));
                                                Glide.with(mContext).load(R.mipmap.ic_dianzan_grey_22).into(vh.ivLike);
                                            }else {
                                                commentList.get(position).setIs_like(1);
                                                commentList.get(position).setLikes(commentList.get(position).getLikes()+1);
                                                vh.tvLike.setText(String.valueOf(commentList.get(position).getLikes()));
                                                Glide.with(mContext).load(R.mipmap.ic_dianzan_orange_22).into(vh.ivLike);
                                            }
                                        }

                                    });
                                }
                            }).start();
                        }else {
                            ToastUtils.show(mContext,recommendResponseBodyBean.getMessage());
                        }
                    } else {
                        response.close();
                    }
                }
            });
        }
    }

}
