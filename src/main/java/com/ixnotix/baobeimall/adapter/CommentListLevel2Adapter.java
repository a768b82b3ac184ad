/*
 * Shows the replies under one top-level comment in the nested list of CommentListAdapter, one row
 * per reply with avatar, name, text, time and like count. It has no empty placeholder: the item
 * count is simply the list size. Like taps go to clickLike, which posts the same signed request as
 * the top-level adapter and, on a success code, toggles is_like and likes in the shared entry and
 * in the tapped holder. Reply taps go through the listener set with setonClickItemCommentReply,
 * which the parent adapter sets to forward to its own listener.
 */
package com.ixnotix.baobeimall.adapter;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnotix.baobeimall.Network.RequestEncryptionTool;
import com.ixnotix.baobeimall.R;
import com.ixnotix.baobeimall.bean.CommentLevel2Bean;
import com.ixnotix.baobeimall.bean.RecommendResponseBodyBean;
import com.ixnotix.baobeimall.utils.SPUtils;
import com.ixnotix.baobeimall.utils.ToastUtils;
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

public class CommentListLevel2Adapter extends RecyclerView.Adapter {


    private Context mContext;
    private int count;
    /**
     * Video id that is handed back unchanged in reply callbacks.
     */
    private int id;
    private onClickItemLevel2CommentReply onClickItemLevel2CommentReply;
    /**
     * The reply list from the parent comment, held by reference and not copied.
     */
    private ArrayList<CommentLevel2Bean> commentList = new ArrayList<>();
    private Gson gson = new Gson();
    public CommentListLevel2Adapter(int video_id,Context context, ArrayList<CommentLevel2Bean> list){
        this.mContext=context;
        this.count=count;
        this.id=video_id;
        this.commentList=list;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent. The holder sets its own full-width layout params.
        return new MyViewHolder(View.inflate(mContext, R.layout.item_comment, null));
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder vh = (MyViewHolder) holder;
        final CommentLevel2Bean comment = commentList.get(position);
        vh.tvName.setText(comment.getNickname());
        vh.tvContext.setText(comment.getComments());
        vh.tvTime.setText(comment.getCreate_time());
        vh.tvLike.setText(String.valueOf(comment.getLikes()));
        // Only 1 shows the orange icon, and any other value shows grey.
        if (comment.getIs_like()==1){
            Glide.with(mContext).load(R.mipmap.ic_dianzan_orange_22).into(vh.ivLike);
        }else {
            Glide.with(mContext).load(R.mipmap.ic_dianzan_grey_22).into(vh.ivLike);
        }
        // The captured position indexes into the shared reply list when the icon is tapped.
        vh.ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickLike(position,vh);
            }
        });
        // An empty or null avatar URL gets a grey circle so a recycled holder doesn't show the
        // wrong image.
        if (commentList.get(position).getHeadimg()!=null&&!commentList.get(position).getHeadimg().equals("")){
            Glide.with(mContext).load(commentList.get(position).getHeadimg())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(vh.ivCon);
        }else {
            Glide.with(mContext).load(R.color.grayE1)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop())).into(vh.ivCon);
        }

        vh.btnReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener is used without a null check, so the owner must set it before a
                // reply can be tapped.
                onClickItemLevel2CommentReply.onClickItemLevel2CommentReply(id,comment.getVideo_comments_id(),comment.getNickname());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must be non-null. An empty list shows no rows at all.
        return commentList.size();
    }


    public interface onClickItemLevel2CommentReply{
        public void onClickItemLevel2CommentReply(int video_id, int comment_id, String nickname);
    }
    public void setonClickItemCommentReply(onClickItemLevel2CommentReply listener){
        this.onClickItemLevel2CommentReply=listener;
    }

    /**
     * Holds the views of one reply row, looked up once when the holder is created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{

        private ImageView ivCon;
        private TextView tvName;
        private TextView tvTime;
        private TextView tvContext;
        private TextView btnReply;
        private TextView tvLike;
        private ImageView ivLike;
        public MyViewHolder(View view) {
            super(view);
            ivCon = view.findViewById(R.id.imageView);
            ivLike = view.findViewById(R.id.iv_like);
            tvLike = view.findViewById(R.id.tv_like);
            tvName = view.findViewById(R.id.textView1);
            btnReply = view.findViewById(R.id.btn_reply);
            tvContext = view.findViewById(R.id.textView2);
            tvTime = view.findViewById(R.id.textView3);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        }



    }
    /**
     * Works the same way as the top-level version: a currently liked reply sends like_type 2, and
     * any other reply sends 1.
     */
    private void clickLike(int position, CommentListLevel2Adapter.MyViewHolder vh) {
        int type;
        int is_like = commentList.get(position).getIs_like();
        if (is_like==1){
            type=2;
        }else {
            type=1;
        }
        // Only the comment id and like type go into this map, and together with the timestamp,
        // nonce and app id they make up the sign.
        HashMap param = new HashMap<>();
        param.put("video_comments_id",String.valueOf(commentList.get(position).getVideo_comments_id()));
        param.put("like_type",type);
        String timestamp = String.valueOf(new Date().getTime()/1000);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BASIC);
        // 日志中不输出鉴权信息
        loggingInterceptor.redactHeader("authentication");
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .build();
        String nonce = RequestEncryptionTool.getRandomString(10);
        // Requests are built and sent only on API 24 or later, and older devices ignore the tap.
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
                    // Other HTTP statuses close the response quietly and leave the row unchanged.
                    if(response.code()==200){
                        String responseBody = response.body().string();
                        System.out.println("responseBody:" + responseBody);
                        RecommendResponseBodyBean recommendResponseBodyBean = gson.fromJson(responseBody, RecommendResponseBodyBean.class);
                        // A code other than 200 in the JSON body shows the server's message and
                        // does not toggle the row.
                        if (recommendResponseBodyBean.getCode()==200){
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    UiThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Example: likes 3 and is_like 1 become likes 2 and
                                            // is_like 0, with the grey icon. The holder passed in
                                            // is updated directly.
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
