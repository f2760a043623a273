/*
 * Holds the city-list response as parsed by Gson. location_info carries a single city with a name,
 * a first_tab heading and an id. city_list groups TabListBean city entries under first_tab
 * headings, and each entry adds a showInitial flag.
 */
package com.galtanex.app.entity;

import java.util.List;

/**
 * 城市列表
 * 的实体类
 */

public class CityBean extends BaseBean {

    private LocationInfoBean location_info;
    private List<CityListBean> city_list;

    public List<CityListBean> getCity_list() {
        return city_list;
    }

    public LocationInfoBean getLocation_info() {
        return location_info;
    }

    public void setCity_list(List<CityListBean> city_list) {
        this.city_list = city_list;
    }

    public void setLocation_info(LocationInfoBean location_info) {
        this.location_info = location_info;
    }

    public static class LocationInfoBean {

        /**
         * These three fields have no access modifier, unlike the private fields elsewhere. Any
         * class in this package can read and write them directly, bypassing the setters.
         */
        String city_name;
        String first_tab;
        String id;

        public String getCity_name() {
            return city_name;
        }

        public String getFirst_tab() {
            return first_tab;
        }

        public String getId() {
            return id;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }

        public void setFirst_tab(String first_tab) {
            this.first_tab = first_tab;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * first_tab is stored on the group and again on every entry, and nothing keeps the copies
     * equal.
     */
    public static class CityListBean {

        private String first_tab;
        private List<TabListBean> tab_list;

        public String getFirst_tab() {
            return first_tab;
        }

        public List<TabListBean> getTab_list() {
            return tab_list;
        }

        public void setFirst_tab(String first_tab) {
            this.first_tab = first_tab;
        }

        public void setTab_list(List<TabListBean> tab_list) {
            this.tab_list = tab_list;
        }

        /**
         * This is unrelated to CarBrandBean's TabListBean despite the shared name. It holds only a
         * name, a heading, an id and the showInitial flag.
         */
        public static class TabListBean {

            private String city_name;
            private String first_tab;
            private String id;
            /**
             * This starts false on each new entry and changes only through setShowInitial, unless
             * the payload has a key matching this name.
             */
            private boolean showInitial;

            public String getCity_name() {
                return city_name;
            }

            public String getFirst_tab() {
                return first_tab;
            }

            public String getId() {
                return id;
            }

            public boolean isShowInitial() {
                return showInitial;
            }

            public void setCity_name(String city_name) {
                this.city_name = city_name;
            }

            public void setFirst_tab(String first_tab) {
                this.first_tab = first_tab;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setShowInitial(boolean showInitial) {
                this.showInitial = showInitial;
            }
        }
    }
}
