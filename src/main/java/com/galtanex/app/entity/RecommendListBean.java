/*
 * Holds one recommended car from the home page answer, with fields named as the response keys. It
 * has only getters, and nothing in it is changed after parsing.
 */
package com.galtanex.app.entity;

import java.util.List;

/**
 * One recommended car of the home page (recommend_list).
 */
public class RecommendListBean {

    /**
     * Kept as an Object, so whatever shape the server sends for it is held without a dedicated
     * type.
     */
    private Object action;
    private String pic_path;
    private String title;
    private String license_str;
    private String owner_price_str;
    private String new_car_str;
    private String new_car_price_str;
    /**
     * Never assigned in this class, so it stays null when the answer lacks the key; readers must
     * check for that.
     */
    private List<LabelListBean> label_list;

    public Object getAction() {
        return action;
    }

    public List<LabelListBean> getLabel_list() {
        return label_list;
    }

    public String getLicense_str() {
        return license_str;
    }

    public String getNew_car_price_str() {
        return new_car_price_str;
    }

    public String getNew_car_str() {
        return new_car_str;
    }

    public String getOwner_price_str() {
        return owner_price_str;
    }

    public String getPic_path() {
        return pic_path;
    }

    public String getTitle() {
        return title;
    }
}
