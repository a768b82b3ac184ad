/*
 * Lists recommended members with an avatar, a nickname and a follow button, and toggles following
 * over the network when the button is tapped. Binding draws each row from the member's is_focus
 * flag. A tap reads that flag to choose follow or unfollow and posts a signed form request. On
 * success it flips the flag in the list and redraws the same holder's button. Network callbacks
 * arrive off the main thread, so each toast and view change is posted back through UiThreadUtil.
 * The activity passed in must be a VideoHomePageActivity, because the constructor casts it.
 */
package com.ixnotix.baobeimall.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnotix.baobeimall.Network.RequestEncryptionTool;
import com.ixnotix.baobeimall.R;
import com.ixnotix.baobeimall.activity.VideoHomePageActivity;
import com.ixnotix.baobeimall.bean.FocusMember;
import com.ixnotix.baobeimall.bean.ResponeseFocusMemberAction;
import com.ixnotix.baobeimall.utils.SPUtils;
import com.ixnotix.baobeimall.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.react.bridge.UiThreadUtil;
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

public class RecommendMemberListAdapter extends RecyclerView.Adapter {
    private Context mContext;

    /**
     * Created once in the constructor and reused to parse every follow response.
     */
    private Gson gson ;
    /**
     * Used as the context for the network-failure toast.
     */
    private FragmentActivity activity;

    private ArrayList<FocusMember> focusMemberList;
    public RecommendMemberListAdapter(Activity activity,Context mContext, ArrayList<FocusMember> focusMemberList) {
        this.mContext = mContext;
        this.activity=(VideoHomePageActivity)activity;
        this.focusMemberList = focusMemberList;
        this.gson = new Gson();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecommendMemberListAdapterViewHolder(View.inflate(mContext, R.layout.item_focus, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final RecommendMemberListAdapterViewHolder vh = (RecommendMemberListAdapterViewHolder) holder;
        FocusMember member = focusMemberList.get(position);
        // A null avatar URL loads the grey colour resource instead of a circle-cropped image.
        if (member.getHeadimg()!=null){
            Glide.with(mContext).load(member.getHeadimg()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(vh.iv_avatar);
        }else{
            Glide.with(mContext).load(R.color.color_9b9b9c).into(vh.iv_avatar);
        }
        vh.tv_name.setText(member.getNickname());
        // An is_focus value of 1 means followed; any other value is shown as not followed.
        // The colours are those a tap sets, so a recycled row shows its own member's state.
        if (member.getIs_focus() ==1){
            Glide.with(mContext).load(R.drawable.focus_btn_select).into(vh.iv_btn);
            vh.tv_btn.setText("+取消关注");
            vh.tv_btn.setTextColor(Color.parseColor("#999999"));
        }else{
            Glide.with(mContext).load(R.drawable.focus_btn_unselect).into(vh.iv_btn);
            vh.tv_btn.setText("+关注");
            vh.tv_btn.setTextColor(Color.parseColor("#ff1ca0f0"));
        }
        // The click passes the position and holder from this bind, so both the request and the
        // later redraw target the row as it was bound.
        vh.btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                focusMemberAction(vh,position);
            }
        });

    }

    /**
     * Builds and sends one follow or unfollow request for the member at position. It does not
     * change the flag itself; the flag flips only after the server reports success.
     */
    private void focusMemberAction(final RecommendMemberListAdapterViewHolder vh,final int position) {
        // The action is 1 to follow and 0 to unfollow: a member with is_focus 1 gets 0, and any
        // other value gets 1.
        int action = 1;
        if (focusMemberList.get(position).getIs_focus() ==1){
            action = 0;
        }
        // Holds the same member_id and action as the form body and is passed to
        // EncryptionParameters with the timestamp, mock flag, app id and nonce to produce the sign
        // field.
        HashMap map = new HashMap();
        map.put("member_id", String.valueOf(focusMemberList.get(position).getMember_id()));
        map.put("action", action);
        // Unix time in whole seconds; for example, 5999 ms since the epoch becomes "5".
        String timestamp = String.valueOf(new Date().getTime()/1000);
        // A new client with basic request logging is built for every tap.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC)).build();
        // The same nonce value is sent in the form and fed into the signature.
        String nonce =RequestEncryptionTool.getRandomString(10);
        // The request is built and sent only on Android N or newer; on earlier releases the tap
        // returns with no request and no feedback.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            FormBody formBody = new FormBody.Builder().add("member_id",String.valueOf(focusMemberList.get(position).getMember_id())).add("action", String.valueOf(action)).add("timestamp", timestamp).add("mock","0").add("appid","YOUR_APP_ID").add("nonce",nonce).add("sign",RequestEncryptionTool.EncryptionParameters(map, timestamp,"0", "YOUR_APP_ID","YOUR_APP_ID" , nonce)).build();
            // The authentication header is "USERID " followed by a value built from the app id and
            // the access_token and member_id stored in SPUtils, each read with an empty default.
            Request request = new Request.Builder().addHeader("Content-Type", "application/x-www-form-urlencoded").addHeader("authentication","USERID "+ RequestEncryptionTool.GetAuthentication("YOUR_APP_ID", SPUtils.getValue(mContext,"access_token","").toString(), SPUtils.getValue(mContext,"member_id","").toString())).url("https://api.mall.example/user/v1/setFocusMemberAction").post(formBody).build();
            client.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity,"网络请求失败",Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only HTTP 200 is parsed; any other status closes the response and shows
                    // nothing to the user.
                    if (response.code()==200){
                        String responseBody = response.body().string();
                        System.out.println("responseBody:" + responseBody);
                        final ResponeseFocusMemberAction responseBodyJson = gson.fromJson(responseBody,ResponeseFocusMemberAction.class);
                        // The code field in the JSON decides success separately from the HTTP
                        // status. A code of 200 flips the follow state; any other code shows the
                        // server's message.
                        if (responseBodyJson.getCode() == 200) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    UiThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // The flag is read again when the response arrives,
                                            // and the row switches to the opposite state. A value
                                            // of 1 becomes 0 with the "+关注" text and blue colour;
                                            // any other value becomes 1 with the grey followed
                                            // look.
                                            if (focusMemberList.get(position).getIs_focus()==1){
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        UiThreadUtil.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Updating the bean as well as the views keeps later
                                                                // binds and the next tap's action in step with the
                                                                // server.
                                                                focusMemberList.get(position).setIs_focus(0);
                                                                vh.tv_btn.setText("+关注");
                                                                vh.tv_btn.setTextColor(Color.parseColor("#ff1ca0f0"));
                                                                Glide.with(mContext).load(R.drawable.focus_btn_unselect).into(vh.iv_btn);
                                                            }
                                                        });
                                                    }
                                                }).start();
                                            }else{
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        UiThreadUtil.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                focusMemberList.get(position).setIs_focus(1);
                                                                vh.tv_btn.setText("取消关注");
                                                                vh.tv_btn.setTextColor(Color.parseColor("#999999"));
                                                                Glide.with(mContext).load(R.drawable.focus_btn_select).into(vh.iv_btn);
                                                            }
                                                        });
                                                    }
                                                }).start();
                                            }
                                        }
                                    });
                                }
                            }).start();

                        } else{
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    UiThreadUtil.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Shows the server's message text through ToastUtils
                                            // on the UI thread.
                                            ToastUtils.show(mContext,responseBodyJson.getMessage());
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
        return focusMemberList.size();
    }

    /**
     * Caches the row's views once. btn is the tappable area, and tv_btn and iv_btn show its text
     * and image.
     */
    public class RecommendMemberListAdapterViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_avatar ;
        private TextView tv_label ;
        private TextView tv_name ;
        private TextView tv_btn ;
        private ImageView iv_btn ;
        private RelativeLayout btn ;
        public RecommendMemberListAdapterViewHolder(View view) {
            super(view);
            iv_avatar = view.findViewById(R.id.iv_avatar);
            tv_label  = view.findViewById(R.id.tv_label);
            tv_name  = view.findViewById(R.id.tv_name);
            tv_btn  = view.findViewById(R.id.tv_btn);
            iv_btn  = view.findViewById(R.id.iv_btn);
            btn  = view.findViewById(R.id.btn);
        }
    }
}
