/*
 * Opens the video detail screen by writing the launch data into SPUtils and then starting the
 * activity. The activity hosts a VideoDetailFragment in fra_video_detail. The intent carries no
 * extras, so the fragment depends on start having stored the values first.
 */
package com.ixnotix.baobeimall.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.ixnotix.baobeimall.R;
import com.ixnotix.baobeimall.bean.FormRnData;
import com.ixnotix.baobeimall.fragment.VideoDetailFragment;
import com.ixnotix.baobeimall.utils.SPUtils;

/**
 * 视频详情页（我的喜欢 / 我的作品），内容全由 VideoDetailFragment 从 SPUtils 读取。
 */
public class VideoDetailPageAct extends FragmentActivity {

    /**
     * Saves what VideoDetailFragment reads (position, members, token, source list), then opens
     * the page.
     */
    public static void start(Activity activity, FormRnData data) {
        // Each put overwrites the earlier value under that key, so the last page opened wins.
        // member_id and access_token are the same keys the home page and the report request read.
        SPUtils.putValue(activity, "index", data.getIndex());
        SPUtils.putValue(activity, "member_id", data.getMember_id());
        SPUtils.putValue(activity, "video_member_id", data.getVideo_member_id());
        SPUtils.putValue(activity, "access_token", data.getAccess_token());
        SPUtils.putValue(activity, "source_type", data.getSource_type());
        activity.startActivity(new Intent(activity, VideoDetailPageAct.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail_page);
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // fragment itself, and adding another would put a second copy on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fra_video_detail, new VideoDetailFragment())
                    .commit();
        }
    }
}
