/*
 * Holds one page of collection results parsed by Gson. page_info carries the paging counters as
 * strings, and collection_list holds the entries, each a CollectionListBean with labels and a
 * picture list. The nested types match BrowseBean's field for field, yet they are distinct
 * classes, so an entry from one list cannot be stored in the other without copying. Getters return
 * the stored references, so changes to a returned list show up in the bean.
 */
package com.galtanex.app.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CollectionBean extends BaseBean {

    /**
     * Inside this class this means CollectionBean.PageInfoBean, which hides the top-level
     * PageInfoBean. The two types are not interchangeable.
     */
    private PageInfoBean page_info;
    /**
     * This is null when the JSON has no collection_list key or gives null. An empty array yields
     * an empty list.
     */
    private List<CollectionListBean> collection_list;

    public List<CollectionListBean> getCollection_list() {
        return collection_list;
    }

    public PageInfoBean getPage_info() {
        return page_info;
    }

    public void setCollection_list(List<CollectionListBean> collection_list) {
        this.collection_list = collection_list;
    }

    public void setPage_info(PageInfoBean page_info) {
        this.page_info = page_info;
    }

    /**
     * The counters stay strings. Page "3" and page_total "3" compare as equal numbers only after
     * both are parsed, and parsing throws NumberFormatException on null or non-numeric text.
     */
    public static class PageInfoBean {

        private String page;
        private String page_size;
        private String page_total;
        private String record_count;

        public String getPage() {
            return page;
        }

        public String getPage_size() {
            return page_size;
        }

        public String getPage_total() {
            return page_total;
        }

        public String getRecord_count() {
            return record_count;
        }

        public void setPage(String page) {
            this.page = page;
        }

        public void setPage_size(String page_size) {
            this.page_size = page_size;
        }

        public void setPage_total(String page_total) {
            this.page_total = page_total;
        }

        public void setRecord_count(String record_count) {
            this.record_count = record_count;
        }
    }

    /**
     * This declares the same fields as BrowseBean.BrowseListBean in a different order. The order
     * has no effect on Gson parsing, which matches by key name.
     */
    public static class CollectionListBean {

        private String pic_path;
        private String car_id;
        private String title;
        private String worth;
        private String license_str;
        private String new_car_str;
        /**
         * Both a raw value and a _str form are parsed, here and for owner_price. Nothing derives
         * one from the other, so the pair can disagree.
         */
        private String new_car_price;
        private String new_car_price_str;
        private String transfer;
        private String travel_mileage;
        private String practice;
        private String sold;
        private String sell;
        private String id;
        private String down_payment_str;
        private String full_payment_str;
        private String nice;
        private String owner_price;
        private String owner_price_str;
        private String license_time;
        /**
         * The elements are the top-level LabelListBean. The list is null when the key is missing.
         */
        private List<LabelListBean> label_list;
        private List<String> pic_path_list;
        /**
         * This is typed as Object, so Gson stores generic maps, lists, strings or numbers here.
         * Check the runtime type before casting.
         */
        private Object action;
        /**
         * The JSON key "new" is a reserved word in Java, so the annotation maps it onto newX.
         * Without it, Gson would look for a key named newX.
         */
        @SerializedName("new")
        private String newX;

        /**
         * This starts false on each new entry and changes only through setChecked, unless the
         * payload has a key matching this field name.
         */
        private boolean isChecked = false;

        public Object getAction() {
            return action;
        }

        public String getCar_id() {
            return car_id;
        }

        public String getDown_payment_str() {
            return down_payment_str;
        }

        public String getFull_payment_str() {
            return full_payment_str;
        }

        public String getId() {
            return id;
        }

        public List<LabelListBean> getLabel_list() {
            return label_list;
        }

        public String getLicense_str() {
            return license_str;
        }

        public String getLicense_time() {
            return license_time;
        }

        public String getNewX() {
            return newX;
        }

        public String getNew_car_price() {
            return new_car_price;
        }

        public String getNew_car_price_str() {
            return new_car_price_str;
        }

        public String getNew_car_str() {
            return new_car_str;
        }

        public String getNice() {
            return nice;
        }

        public String getOwner_price() {
            return owner_price;
        }

        public String getOwner_price_str() {
            return owner_price_str;
        }

        public String getPic_path() {
            return pic_path;
        }

        public List<String> getPic_path_list() {
            return pic_path_list;
        }

        public String getPractice() {
            return practice;
        }

        public String getSell() {
            return sell;
        }

        public String getSold() {
            return sold;
        }

        public String getTitle() {
            return title;
        }

        public String getTransfer() {
            return transfer;
        }

        public String getTravel_mileage() {
            return travel_mileage;
        }

        public String getWorth() {
            return worth;
        }

        /**
         * The boolean getter form makes the accessor pair isChecked and setChecked.
         */
        public boolean isChecked() {
            return isChecked;
        }

        public void setAction(Object action) {
            this.action = action;
        }

        public void setCar_id(String car_id) {
            this.car_id = car_id;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public void setDown_payment_str(String down_payment_str) {
            this.down_payment_str = down_payment_str;
        }

        public void setFull_payment_str(String full_payment_str) {
            this.full_payment_str = full_payment_str;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLabel_list(List<LabelListBean> label_list) {
            this.label_list = label_list;
        }

        public void setLicense_str(String license_str) {
            this.license_str = license_str;
        }

        public void setLicense_time(String license_time) {
            this.license_time = license_time;
        }

        public void setNewX(String newX) {
            this.newX = newX;
        }

        public void setNew_car_price(String new_car_price) {
            this.new_car_price = new_car_price;
        }

        public void setNew_car_price_str(String new_car_price_str) {
            this.new_car_price_str = new_car_price_str;
        }

        public void setNew_car_str(String new_car_str) {
            this.new_car_str = new_car_str;
        }

        public void setNice(String nice) {
            this.nice = nice;
        }

        public void setOwner_price(String owner_price) {
            this.owner_price = owner_price;
        }

        public void setOwner_price_str(String owner_price_str) {
            this.owner_price_str = owner_price_str;
        }

        public void setPic_path(String pic_path) {
            this.pic_path = pic_path;
        }

        public void setPic_path_list(List<String> pic_path_list) {
            this.pic_path_list = pic_path_list;
        }

        public void setPractice(String practice) {
            this.practice = practice;
        }

        public void setSell(String sell) {
            this.sell = sell;
        }

        public void setSold(String sold) {
            this.sold = sold;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTransfer(String transfer) {
            this.transfer = transfer;
        }

        public void setTravel_mileage(String travel_mileage) {
            this.travel_mileage = travel_mileage;
        }

        public void setWorth(String worth) {
            this.worth = worth;
        }
    }
}
