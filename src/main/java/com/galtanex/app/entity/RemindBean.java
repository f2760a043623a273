/*
 * Parses the price-drop reminder answer: the BaseBean envelope plus a list of cars. Each car has
 * the same display fields as a recommended car, with car_id to identify it, and also carries a
 * selection flag that exists only in memory.
 */
package com.galtanex.app.entity;

import java.util.List;

/**
 * 降价提醒
 *  的实体类
 */
public class RemindBean extends BaseBean {

    /**
     * Null when the answer has no remind_list key, so readers must check before iterating.
     */
    private List<RemindListBean> remind_list;

    public List<RemindListBean> getRemind_list() {
        return remind_list;
    }

    public static class RemindListBean {

        /**
         * Untyped, so any JSON shape sent for it is kept as is.
         */
        private Object action;
        private String car_id;
        private String pic_path;
        private String title;
        private String license_str;
        private String owner_price_str;
        private String new_car_str;
        private String new_car_price_str;
        /**
         * May be null for an entry without labels.
         */
        private List<LabelListBean> label_list;
        /**
         * Local selection state, not part of the response.
         */
        private boolean isChecked = false;

        public Object getAction() {
            return action;
        }

        public String getCar_id() {
            return car_id;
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

        public boolean isChecked() {
            return isChecked;
        }

        /**
         * Only changes this object. A freshly parsed list starts with every entry unchecked again.
         */
        public void setChecked(boolean checked) {
            isChecked = checked;
        }
    }
}
