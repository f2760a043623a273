/*
 * Holds one car's summary and a list of bargain entries read from JSON: car_info carries brand,
 * id, title, a price range and the owner price, and bargain_info holds a price and a tip per
 * entry. All values are Strings filled by field name; nothing is computed or checked here.
 */
package com.galtanex.app.entity;

import java.util.List;

/**
 * Both fields stay null when their keys are missing.
 */
public class BargainCarInfoBean extends BaseBean {

    private CarInfoBean car_info;
    private List<BargainInfoBean> bargain_info;

    public List<BargainInfoBean> getBargain_info() {
        return bargain_info;
    }

    public CarInfoBean getCar_info() {
        return car_info;
    }

    public void setBargain_info(List<BargainInfoBean> bargain_info) {
        this.bargain_info = bargain_info;
    }

    public void setCar_info(CarInfoBean car_info) {
        this.car_info = car_info;
    }

    public static class CarInfoBean {

        private String brand_str;
        private String id;
        /**
         * min_price and max_price are text, so the range is never checked and any comparison needs
         * parsing first; as text, "95" compares greater than "120".
         */
        private String max_price;
        private String min_price;
        private String title;
        private String owner_price;

        public String getBrand_str() {
            return brand_str;
        }

        public String getId() {
            return id;
        }

        public String getMax_price() {
            return max_price;
        }

        public String getMin_price() {
            return min_price;
        }

        public String getTitle() {
            return title;
        }

        public String getOwner_price() {
            return owner_price;
        }

        public void setBrand_str(String brand_str) {
            this.brand_str = brand_str;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMax_price(String max_price) {
            this.max_price = max_price;
        }

        public void setMin_price(String min_price) {
            this.min_price = min_price;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setOwner_price(String owner_price) {
            this.owner_price = owner_price;
        }
    }

    /**
     * Static nested, so it can be created alone; bargain_price is text like the other prices.
     */
    public static class BargainInfoBean {

        private String bargain_price;
        private String bargain_tips;

        public String getBargain_price() {
            return bargain_price;
        }

        public String getBargain_tips() {
            return bargain_tips;
        }

        public void setBargain_price(String bargain_price) {
            this.bargain_price = bargain_price;
        }

        public void setBargain_tips(String bargain_tips) {
            this.bargain_tips = bargain_tips;
        }
    }

}
