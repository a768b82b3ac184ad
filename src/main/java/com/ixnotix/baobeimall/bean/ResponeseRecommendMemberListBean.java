package com.ixnotix.baobeimall.bean;

import java.util.ArrayList;

/**
 * 推荐成员返回，data 为成员数组
 */
public class ResponeseRecommendMemberListBean extends HttpResponse<ArrayList<FocusMember>> {
}
