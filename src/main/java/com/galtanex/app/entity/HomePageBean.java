/*
 * Holds the home-page response parsed by Gson. recommend_list and slide_list are lists of
 * same-package types, and each is null when its key is missing. Both are handed out by reference.
 */
package com.galtanex.app.entity;

import java.util.List;

/**
 * 首页数据的 实体类
 */

public class HomePageBean extends BaseBean{

    private List<RecommendListBean> recommend_list;
    private List<SlideListBean> slide_list;

    public List<RecommendListBean> getRecommend_list() {
        return recommend_list;
    }

    public List<SlideListBean> getSlide_list() {
        return slide_list;
    }

    public void setRecommend_list(List<RecommendListBean> recommend_list) {
        this.recommend_list = recommend_list;
    }

    public void setSlide_list(List<SlideListBean> slide_list) {
        this.slide_list = slide_list;
    }



}
