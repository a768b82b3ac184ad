/*
 * Short-video home screen with three ViewPager pages: the recommend feed, a focus page and an
 * optimization page. start stores the token and member id in SPUtils before the activity opens.
 * Tapping a tab label moves the pager. Each page change restyles the labels and, when the
 * recommend page is left, resets the shared MediaPlayerTool and caps the recommend fragment at
 * STARTED.
 */
package com.ixnotix.baobeimall.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.ixnotix.baobeimall.R;
import com.ixnotix.baobeimall.adapter.FragmentViewPagerAdapter;
import com.ixnotix.baobeimall.bean.FormRnData;
import com.ixnotix.baobeimall.fragment.FocusVideoViewPagerFragment;
import com.ixnotix.baobeimall.fragment.OptimizationVideoViewPagerFragment;
import com.ixnotix.baobeimall.fragment.RecommendVideoViewPagerFragment;
import com.ixnotix.baobeimall.utils.MediaPlayerTool;
import com.ixnotix.baobeimall.utils.SPUtils;

import java.util.ArrayList;

/**
 * 短视频首页：推荐 / 关注 / 精选 三个标签页。列表点开的视频详情页放在 fra_video_detail 中，
 * 加入了返回栈，所以返回键先回到列表。
 */
public class VideoHomePageActivity extends FragmentActivity {

    private ViewPager viewPager;
    private TextView[] tabs;
    /**
     * Kept as a field so its lifecycle can be capped whenever another tab is shown.
     */
    private RecommendVideoViewPagerFragment recommendFragment;

    /**
     * Saves the login data the video requests sign with, then opens the page.
     */
    public static void start(Activity activity, FormRnData data) {
        // These keys are the ones the video requests read when they sign.
        SPUtils.putValue(activity, "access_token", data.getAccess_token());
        SPUtils.putValue(activity, "member_id", data.getMember_id());
        activity.startActivity(new Intent(activity, VideoHomePageActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_home_page);
        // This instance is page 0. The meaning of its arguments is defined by
        // RecommendVideoViewPagerFragment.newInstance.
        recommendFragment = RecommendVideoViewPagerFragment.newInstance("isVideoHome", "[]", 0, 1, 100, 1);
        ArrayList<Object> fragments = new ArrayList<>();
        fragments.add(recommendFragment);
        fragments.add(new FocusVideoViewPagerFragment());
        fragments.add(new OptimizationVideoViewPagerFragment());
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments));
        // The label order must match the fragment order, because label i selects page i.
        tabs = new TextView[]{findViewById(R.id.tv_recommend), findViewById(R.id.tv_focus), findViewById(R.id.tv_optimization)};
        for (int i = 0; i < tabs.length; i++) {
            // Copied into a final local so that each listener captures its own index.
            final int position = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                // The grids play nothing: the recommend feed's video stops when it is left and
                // starts again (its onResume) when it comes back. The pager keeps every tab
                // resumed, so the hidden feed is held at STARTED: returning to the screen on
                // another tab does not play it.
                if (position != 0) {
                    MediaPlayerTool.getInstance().reset();
                }
                // setMaxLifecycle needs a fragment that is already added to this FragmentManager,
                // and the pager may not have attached it yet.
                if (recommendFragment.isAdded()) {
                    // commitNowAllowingStateLoss applies the cap at once and does not throw if the
                    // page changes after the state has been saved.
                    getSupportFragmentManager().beginTransaction().setMaxLifecycle(recommendFragment,
                            position == 0 ? Lifecycle.State.RESUMED : Lifecycle.State.STARTED).commitNowAllowingStateLoss();
                }
            }
        });
        // The pager does not call onPageSelected for its initial page, so the first tab is styled
        // here.
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            boolean selected = i == position;
            // The selected label is white and bold; the others use color_9b9b9c at normal weight.
            tabs[i].setTextColor(ContextCompat.getColor(this, selected ? R.color.white : R.color.color_9b9b9c));
            tabs[i].setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
