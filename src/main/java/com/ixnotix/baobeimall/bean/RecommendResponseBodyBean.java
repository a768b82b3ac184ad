package com.ixnotix.baobeimall.bean;

import java.util.ArrayList;

/**
 * 推荐视频流返回，data 为视频数组
 */
public class RecommendResponseBodyBean extends HttpResponse<ArrayList<VideoListBean>> {
}
