/*
 * Shows video posts as rows with the author's avatar and name, a cover image, text and time. When
 * the list is empty and the placeholder is switched on, it shows one placeholder row instead.
 * getItemCount, getItemViewType and onBindViewHolder share isEmptyPosition, so they agree on when
 * the placeholder appears. Tapping a row opens VideoDetailViewPagerFragment in the
 * fra_video_detail container. The fragment gets the whole list as JSON, the tapped position, and
 * the page, limit and type values held here; setPage keeps page current for later taps.
 */
package com.ixnotix.baobeimall.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixnotix.baobeimall.R;
import com.ixnotix.baobeimall.activity.VideoHomePageActivity;
import com.ixnotix.baobeimall.bean.VideoListBean;
import com.ixnotix.baobeimall.fragment.VideoDetailViewPagerFragment;
import com.ixnotix.baobeimall.view.GlideRoundTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_EMPTY = 2;
    private boolean showEmptyView=false;     // 数据为空时是否要显示emptyView

    private FragmentActivity activity;

    private ArrayList<VideoListBean> videoListBeanList;

    /**
     * Passed unchanged to the detail fragment on each tap; only page can change later, through
     * setPage.
     */
    private int page ;
    private int limit ;
    private int type ;
    public VideoListAdapter(Activity activity , Context mContext, ArrayList<VideoListBean> videoListBeanList,int page , int limit ,int type) {
        this.mContext = mContext;
        // The cast requires a VideoHomePageActivity, whose fragment manager hosts the detail
        // screen.
        this.activity=(VideoHomePageActivity)activity;
        this.videoListBeanList = videoListBeanList;
        this.page = page;
        this.type = type;
        this.limit  =limit;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (viewType == TYPE_EMPTY) {
            return new VideoListAdapterViewHolder(getEmptyView(parent));
        } else {
            return new VideoListAdapterViewHolder(View.inflate(mContext, R.layout.item_video_list, null));
        }
    }
    /**
     * 创建空数据视图
     **/
    private View getEmptyView(ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.adapter_empty_view, parent, false);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (isEmptyPosition(position)) {
            return;
        }
        VideoListAdapterViewHolder videoHolder = (VideoListAdapterViewHolder)holder;
        final VideoListBean bean = videoListBeanList.get(position);
        // Every bean must carry member_info, because it is dereferenced here without a check. A
        // null or empty avatar URL falls back to the grey colour, still circle-cropped to match
        // the avatar shape.
        if (bean.getMember_info().getHeadimg()!=null && !bean.getMember_info().getHeadimg().equals("")){
            Glide.with(mContext).load(bean.getMember_info().getHeadimg()).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(videoHolder.iv_avatar);
        }else{
            Glide.with(mContext).load(R.color.color_9b9b9c).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(videoHolder.iv_avatar);
        }
        // A null cover falls back to the grey colour with the same rounded transform.
        if (bean.getVideo_cover() !=null){
            Glide.with(mContext).load(bean.getVideo_cover()).apply(RequestOptions.bitmapTransform(new GlideRoundTransform(mContext,10))).into(videoHolder.iv_video_list_bg);
        }else{
            Glide.with(mContext).load(R.color.color_9b9b9c).apply(RequestOptions.bitmapTransform(new GlideRoundTransform(mContext,10))).into(videoHolder.iv_video_list_bg);
        }
        videoHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Gson gson = new Gson();
                System.out.println("pagepagepage"+page);
                // The fragment receives the entire list as a JSON string plus the tapped position,
                // rather than only the tapped bean.
                VideoDetailViewPagerFragment fragment = VideoDetailViewPagerFragment.newInstance("isVideoDetail",gson.toJson(videoListBeanList),position ,page,limit,type);
                // replace puts the detail fragment into fra_video_detail under the tag
                // "video_detail". addToBackStack(null) lets Back undo the transaction and return
                // to the list.
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fra_video_detail,fragment,"video_detail").addToBackStack(null).commit();
            }
        });
        videoHolder.tv_content.setText(bean.getContents());
        videoHolder.tv_name.setText(bean.getMember_info().getNickname());
        videoHolder.tv_time.setText(bean.getAddtime());
    }

    public void showEmptyView(boolean showEmptyView) {
        // Only a real change of the flag triggers a full refresh.
        if (showEmptyView != this.showEmptyView) {
            this.showEmptyView = showEmptyView;
            notifyDataSetChanged();
        }
    }
    /**
     * 是否需要显示emptyView
     */
    public boolean isShowEmptyView() {
        return showEmptyView;
    }


    @Override
    public int getItemCount() {
        int count = (videoListBeanList != null ? videoListBeanList.size() : 0);
        // Example: with no videos and showEmptyView true, the count is 1 and position 0 binds the
        // placeholder; with 3 videos, the count is 3 whatever the flag.
        if (count > 0) {
            return count;
        } else if (showEmptyView) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {

        if (isEmptyPosition(position)) {
            return TYPE_EMPTY;
        } else {
            return TYPE_ITEM;
        }
    }

    public boolean isEmptyPosition(int position) {
        int count = 0;
        if (videoListBeanList != null) {
            count = videoListBeanList.size();
        }
        return position == 0 && showEmptyView && count == 0;
    }

    public class VideoListAdapterViewHolder extends RecyclerView.ViewHolder{
        private ImageView iv_avatar ;
        private ImageView iv_video_list_bg ;
        private TextView tv_name ;
        private TextView tv_content ;
        private TextView tv_time ;
        public VideoListAdapterViewHolder(View view) {

            super(view);
            iv_avatar = view.findViewById(R.id.iv_avatar);
            iv_video_list_bg  = view.findViewById(R.id.iv_video_list_bg);
            tv_name  = view.findViewById(R.id.tv_name);
            tv_content  = view.findViewById(R.id.tv_content);
            tv_time  = view.findViewById(R.id.tv_time);
        }
    }
    /**
     * Later taps pass the new value; rows already shown are not rebound, because their listeners
     * read this field when clicked.
     */
    public void setPage(int page){
        this.page = page ;
    }
}
