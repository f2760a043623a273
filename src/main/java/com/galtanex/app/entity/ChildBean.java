/*
 * Standalone form of a brand-list child node as parsed by Gson. It has the same eleven string
 * fields as the nested CarBrandBean child type, plus a child list whose wildcard element type
 * leaves any deeper entries as generic maps, lists, strings or numbers. It is a separate type from
 * CarBrandBean.ClassifyListBean.TabListBean.ChildBean, so a value of one cannot be assigned to the
 * other.
 */
package com.galtanex.app.entity;

import java.util.List;

public class ChildBean {

    private String android_pic_path;
    private String car_name;
    private String deep_id;
    private String first_tab;
    private String id;
    private String ios_pic_path;
    /**
     * This string is stored independently of child, so a non-empty child list and this value can
     * disagree.
     */
    private String is_has_chd;
    private String is_trash;
    private String parent_id;
    private String queue;
    private String seqorder;
    /**
     * This is null when the key is missing. Check each element's runtime class before use, because
     * nothing here fixes it.
     */
    private List<?> child;

    public String getAndroid_pic_path() {
        return android_pic_path;
    }

    public void setAndroid_pic_path(String android_pic_path) {
        this.android_pic_path = android_pic_path;
    }

    public String getCar_name() {
        return car_name;
    }

    public void setCar_name(String car_name) {
        this.car_name = car_name;
    }

    public String getDeep_id() {
        return deep_id;
    }

    public void setDeep_id(String deep_id) {
        this.deep_id = deep_id;
    }

    public String getFirst_tab() {
        return first_tab;
    }

    public void setFirst_tab(String first_tab) {
        this.first_tab = first_tab;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIos_pic_path() {
        return ios_pic_path;
    }

    public void setIos_pic_path(String ios_pic_path) {
        this.ios_pic_path = ios_pic_path;
    }

    public String getIs_has_chd() {
        return is_has_chd;
    }

    public void setIs_has_chd(String is_has_chd) {
        this.is_has_chd = is_has_chd;
    }

    public String getIs_trash() {
        return is_trash;
    }

    public void setIs_trash(String is_trash) {
        this.is_trash = is_trash;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getQueue() {
        return queue;
    }

    public void setQueue(String queue) {
        this.queue = queue;
    }

    public String getSeqorder() {
        return seqorder;
    }

    public void setSeqorder(String seqorder) {
        this.seqorder = seqorder;
    }

    public List<?> getChild() {
        return child;
    }

    public void setChild(List<?> child) {
        this.child = child;
    }
}
