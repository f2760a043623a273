/*
 * Holds one page of appointment_list entries read from JSON along with its page_info block; each
 * AppointmentListBean is a flat set of text fields plus picture and label lists. Field names match
 * the JSON keys, and the Gson SerializedName annotation shows Gson does the mapping, so renaming a
 * field changes which key fills it. Nothing is computed here; callers read values through the
 * getters and may flip each entry's isChecked flag.
 */
package com.galtanex.app.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Both fields stay null when the JSON lacks their keys, so callers must check appointment_list
 * before iterating it.
 */
public class AppointmentBean extends BaseBean {

    /**
     * Read from the "page_info" key; null if that key is absent.
     */
    private PageInfoBean page_info;
    private List<AppointmentListBean> appointment_list;

    public List<AppointmentListBean> getAppointment_list() {
        return appointment_list;
    }

    public PageInfoBean getPage_info() {
        return page_info;
    }

    public void setAppointment_list(List<AppointmentListBean> appointment_list) {
        this.appointment_list = appointment_list;
    }

    public void setPage_info(PageInfoBean page_info) {
        this.page_info = page_info;
    }

    /**
     * Static nested, so it can be instantiated on its own with no enclosing AppointmentBean.
     */
    public static class AppointmentListBean {

        /**
         * Every scalar here is a String, even prices, times and mileage; Gson reads a JSON number
         * into such a field as its text, so 543234 and "543234" both arrive as "543234". Numeric
         * work needs parsing, and an absent key leaves null.
         */
        private String car_id;
        private String id;
        private String license_time;
        private String practice;
        private String title;
        private String pic_path;
        private String worth;
        private String sell;
        private String nice;
        private String new_car_str;
        private String travel_mileage;
        private String license_str;
        /**
         * Typed Object, so Gson picks the runtime type from the JSON: an object arrives as a map,
         * an array as a list, a number as a Double. Callers must test the type before casting.
         */
        private Object action;
        private String transfer;
        private String down_payment_str;
        private String full_payment_str;
        /**
         * new_car_price_str and owner_price_str are kept apart from new_car_price and owner_price
         * below; no setter derives one from the other, so each must be filled or set on its own.
         */
        private String new_car_price_str;
        private String owner_price_str;
        private String telephone;
        private String new_car_price;
        private String owner_price;
        private String sold;
        /**
         * "new" is a Java keyword, so the field is named newX and the annotation maps the JSON key
         * "new" onto it; getNewX and setNewX are its accessors.
         */
        @SerializedName("new")
        private String newX;
        /**
         * Lists stay null rather than empty when their key is missing.
         */
        private List<String> pic_path_list;
        private List<LabelListBean> label_list;
        /**
         * Has no SerializedName, so Gson fills it only from a key spelled "isChecked"; otherwise
         * it starts false and changes only through setChecked.
         */
        private boolean isChecked;

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public boolean isChecked() {
            return isChecked;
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

        public Object getAction() {
            return action;
        }

        public String getTransfer() {
            return transfer;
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

        public void setAction(Object action) {
            this.action = action;
        }

        public void setTransfer(String transfer) {
            this.transfer = transfer;
        }

        public void setPic_path_list(List<String> pic_path_list) {
            this.pic_path_list = pic_path_list;
        }

        public void setLabel_list(List<LabelListBean> label_list) {
            this.label_list = label_list;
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

        public String getNewX() {
            return newX;
        }

        public void setNewX(String newX) {
            this.newX = newX;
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

        public String getNew_car_price() {
            return new_car_price;
        }

        public void setNew_car_price(String new_car_price) {
            this.new_car_price = new_car_price;
        }

        public String getOwner_price() {
            return owner_price;
        }

        public void setOwner_price(String owner_price) {
            this.owner_price = owner_price;
        }

        public String getTelephone() {
            return telephone;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }


    }

}
