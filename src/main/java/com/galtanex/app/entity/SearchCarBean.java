/*
 * Parses a search answer: the BaseBean envelope, a page_info block and the cars of one page. Each
 * car has the fields of a recommended car, plus down and full payment strings and a list of
 * picture paths beside its single cover picture.
 */
package com.galtanex.app.entity;

import java.util.List;

/**
 * 搜索车辆
 *  的实体类 (the search and the sold-car list)
 */
public class SearchCarBean extends BaseBean {

    /**
     * record_count is the number of matches, shown on the filter screen.
     */
    private PageInfoBean page_info;
    /**
     * Holds only the cars of this answer. It is null when the answer lacks the key, so callers
     * must check for that.
     */
    private List<CarListBean> car_list;

    public List<CarListBean> getCar_list() {
        return car_list;
    }

    public PageInfoBean getPage_info() {
        return page_info;
    }

    /**
     * Static, so the parser can create entries without a surrounding SearchCarBean instance.
     */
    public static class CarListBean {

        /**
         * Untyped, so any JSON shape sent for it is kept as is.
         */
        private Object action;
        /**
         * The single cover picture. The list below holds the pictures for modes that show several.
         */
        private String pic_path;
        /**
         * The grid mode shows these as a slide show.
         */
        private List<String> pic_path_list;
        private String title;
        private String license_str;
        private String owner_price_str;
        private String new_car_str;
        private String new_car_price_str;
        /**
         * Both payment values are kept as text and never parsed as numbers here, so any formatting
         * sent by the server is kept.
         */
        private String down_payment_str;
        private String full_payment_str;
        /**
         * May be null for a car without labels.
         */
        private List<LabelListBean> label_list;

        public Object getAction() {
            return action;
        }

        public String getDown_payment_str() {
            return down_payment_str;
        }

        public String getFull_payment_str() {
            return full_payment_str;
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

        public List<String> getPic_path_list() {
            return pic_path_list;
        }

        public String getTitle() {
            return title;
        }
    }
}
