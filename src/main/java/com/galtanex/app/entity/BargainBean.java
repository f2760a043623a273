/*
 * Holds one page of bargain_list entries read from JSON along with its page_info, and defines the
 * nested PageInfoBean and LabelListBean types used there. Each BargainListBean is a flat record of
 * text fields: car details, several offer and price values, city data, a consult phone, shelf
 * times, and picture and label lists. Gson fills fields by their exact names, with one renamed
 * key. Nothing is derived here, and isChecked is the only field meant to change after reading.
 */
package com.galtanex.app.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Both fields stay null when their keys are absent; check bargain_list before looping over it.
 */
public class BargainBean extends BaseBean {

    private PageInfoBean page_info;
    private List<BargainListBean> bargain_list;

    public List<BargainListBean> getBargain_list() {
        return bargain_list;
    }

    public PageInfoBean getPage_info() {
        return page_info;
    }

    public void setBargain_list(List<BargainListBean> bargain_list) {
        this.bargain_list = bargain_list;
    }

    public void setPage_info(PageInfoBean page_info) {
        this.page_info = page_info;
    }

    /**
     * Static nested, so Gson can create it with no enclosing BargainBean; its LabelListBean sits
     * one level deeper and is named from outside as BargainBean.BargainListBean.LabelListBean.
     */
    public static class BargainListBean {

        /**
         * Every scalar is a String, prices and times included; a JSON number for any of these keys
         * arrives as its text, and a missing key leaves null.
         */
        private String car_id;
        private String id;
        private String license_time;
        private String practice;
        private String title;
        /**
         * pic_path is a single path kept apart from pic_path_list; neither is filled from the
         * other.
         */
        private String pic_path;
        /**
         * max_offer, my_offer and offer are separate texts; compared as strings "900" sorts after
         * "1000", so parse them before any numeric comparison.
         */
        private String max_offer;
        private String my_offer;
        private String offer;
        /**
         * offer_num_str is text as well; a count taken from it must be parsed.
         */
        private String offer_num_str;
        private String new_car_price;
        private String owner_offer_str;
        /**
         * The _str fields sit beside raw fields such as new_car_price and owner_price with no link
         * in code; setting one never updates the other.
         */
        private String new_car_price_str;
        private String owner_price;
        private String owner_price_str;
        private String worth;
        private String sell;
        private String nice;
        private String new_car_str;
        private String travel_mileage;
        private String license_str;
        /**
         * shelves_time_str and shelves_time are likewise independent; neither setter touches the
         * other.
         */
        private String shelves_time_str;
        /**
         * Typed Object, so its runtime type follows the JSON: a map for an object, a list for an
         * array, a Double for a number; test before casting.
         */
        private Object action;
        private String transfer;
        /**
         * city_id and city_name are separate fields; nothing here keeps them consistent.
         */
        private String city_id;
        /**
         * consult_telephone is only stored; no dialing or formatting happens in this class.
         */
        private String consult_telephone;
        private String shelves_time;
        private String city_name;
        private String down_payment_str;
        /**
         * sold is a String, not a boolean, so tests on it are text comparisons; null when absent.
         */
        private String sold;
        /**
         * Maps the JSON key "new", a reserved word in Java, onto newX.
         */
        @SerializedName("new")
        private String newX;
        private String full_payment_str;
        /**
         * Null, not empty, when the key is missing.
         */
        private List<String> pic_path_list;
        private List<LabelListBean> label_list;
        /**
         * Has no SerializedName; unless the JSON carries an "isChecked" key it starts false and
         * changes only via setChecked.
         */
        private boolean isChecked;

        public boolean isChecked() {
            return isChecked;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public String getCar_id() {
            return car_id;
        }

        public String getId() {
            return id;
        }

        public String getLicense_time() {
            return license_time;
        }

        public String getPractice() {
            return practice;
        }

        public String getTitle() {
            return title;
        }

        public String getPic_path() {
            return pic_path;
        }

        public String getMax_offer() {
            return max_offer;
        }

        public String getMy_offer() {
            return my_offer;
        }

        public String getOffer() {
            return offer;
        }

        public String getNew_car_price() {
            return new_car_price;
        }

        public String getOwner_price() {
            return owner_price;
        }

        public String getWorth() {
            return worth;
        }

        public String getSell() {
            return sell;
        }

        public String getNice() {
            return nice;
        }

        public String getNew_car_str() {
            return new_car_str;
        }

        public String getTravel_mileage() {
            return travel_mileage;
        }

        public String getLicense_str() {
            return license_str;
        }

        public String getShelves_time_str() {
            return shelves_time_str;
        }

        public Object getAction() {
            return action;
        }

        public String getTransfer() {
            return transfer;
        }

        public String getCity_id() {
            return city_id;
        }

        public String getConsult_telephone() {
            return consult_telephone;
        }

        public String getShelves_time() {
            return shelves_time;
        }

        public String getCity_name() {
            return city_name;
        }

        public List<String> getPic_path_list() {
            return pic_path_list;
        }

        public List<LabelListBean> getLabel_list() {
            return label_list;
        }

        public String getSold() {
            return sold;
        }

        public void setSold(String sold) {
            this.sold = sold;
        }

        public void setCar_id(String car_id) {
            this.car_id = car_id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setLicense_time(String license_time) {
            this.license_time = license_time;
        }

        public void setPractice(String practice) {
            this.practice = practice;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setPic_path(String pic_path) {
            this.pic_path = pic_path;
        }

        public void setMax_offer(String max_offer) {
            this.max_offer = max_offer;
        }

        public void setMy_offer(String my_offer) {
            this.my_offer = my_offer;
        }

        public void setOffer(String offer) {
            this.offer = offer;
        }

        public void setNew_car_price(String new_car_price) {
            this.new_car_price = new_car_price;
        }

        public void setOwner_price(String owner_price) {
            this.owner_price = owner_price;
        }

        public void setWorth(String worth) {
            this.worth = worth;
        }

        public void setSell(String sell) {
            this.sell = sell;
        }

        public void setNice(String nice) {
            this.nice = nice;
        }

        public void setNew_car_str(String new_car_str) {
            this.new_car_str = new_car_str;
        }

        public void setTravel_mileage(String travel_mileage) {
            this.travel_mileage = travel_mileage;
        }


        public void setLicense_str(String license_str) {
            this.license_str = license_str;
        }

        public void setShelves_time_str(String shelves_time_str) {
            this.shelves_time_str = shelves_time_str;
        }

        public void setAction(Object action) {
            this.action = action;
        }

        public void setTransfer(String transfer) {
            this.transfer = transfer;
        }

        public void setCity_id(String city_id) {
            this.city_id = city_id;
        }

        public void setConsult_telephone(String consult_telephone) {
            this.consult_telephone = consult_telephone;
        }

        public void setShelves_time(String shelves_time) {
            this.shelves_time = shelves_time;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }

        public void setPic_path_list(List<String> pic_path_list) {
            this.pic_path_list = pic_path_list;
        }

        public void setLabel_list(List<LabelListBean> label_list) {
            this.label_list = label_list;
        }

        public String getOwner_offer_str() {
            return owner_offer_str;
        }

        public void setOwner_offer_str(String owner_offer_str) {
            this.owner_offer_str = owner_offer_str;
        }

        public String getDown_payment_str() {
            return down_payment_str;
        }

        public void setDown_payment_str(String down_payment_str) {
            this.down_payment_str = down_payment_str;
        }

        public String getFull_payment_str() {
            return full_payment_str;
        }

        public void setFull_payment_str(String full_payment_str) {
            this.full_payment_str = full_payment_str;
        }

        public String getNewX() {
            return newX;
        }

        public void setNewX(String newX) {
            this.newX = newX;
        }

        public String getOffer_num_str() {
            return offer_num_str;
        }

        public void setOffer_num_str(String offer_num_str) {
            this.offer_num_str = offer_num_str;
        }

        public String getNew_car_price_str() {
            return new_car_price_str;
        }

        public void setNew_car_price_str(String new_car_price_str) {
            this.new_car_price_str = new_car_price_str;
        }

        public String getOwner_price_str() {
            return owner_price_str;
        }

        public void setOwner_price_str(String owner_price_str) {
            this.owner_price_str = owner_price_str;
        }

        /**
         * One label with a color and a name, both kept as raw text with no parsing here.
         */
        public static class LabelListBean {
            private String label_color;
            private String label_name;

            public String getLabel_color() {
                return label_color;
            }

            public String getLabel_name() {
                return label_name;
            }

            public void setLabel_color(String label_color) {
                this.label_color = label_color;
            }

            public void setLabel_name(String label_name) {
                this.label_name = label_name;
            }
        }

    }

    /**
     * All four paging values are Strings, so arithmetic and comparison need parsing: as text, page
     * "10" sorts before page_total "9", while parsed 10 is greater than 9. A missing key leaves
     * null, which Integer.parseInt rejects with NumberFormatException.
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

}
