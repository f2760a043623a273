/*
 * Models the car-brand response as two lists parsed by Gson. classify_list groups entries under a
 * first_tab heading, and each group holds TabListBean entries that can nest ChildBean entries one
 * level down. hot_brand_list is a flat list of HotBrandListBean entries. All three entry types
 * share the same eleven string fields, and TabListBean alone adds a showInitial boolean. Getters
 * hand lists out by reference, so changes to a returned list show up in the bean.
 */
package com.galtanex.app.entity;

import java.util.List;

/***
 * 车辆品牌
 *  JavaBean
 */

public class CarBrandBean extends BaseBean{

    /**
     * Groups keep the order of the JSON array. Nothing here sorts them by first_tab, so any
     * ordering of the headings comes from the response.
     */
    private List<ClassifyListBean> classify_list;
    /**
     * HotBrandListBean has no child field, so Gson ignores any nested array under a hot-brand
     * entry in the payload. Gson skips unknown keys by default.
     */
    private List<HotBrandListBean> hot_brand_list;

    public List<ClassifyListBean> getClassify_list() {
        return classify_list;
    }

    public List<HotBrandListBean> getHot_brand_list() {
        return hot_brand_list;
    }

    public void setClassify_list(List<ClassifyListBean> classify_list) {
        this.classify_list = classify_list;
    }

    public void setHot_brand_list(List<HotBrandListBean> hot_brand_list) {
        this.hot_brand_list = hot_brand_list;
    }

    /**
     * first_tab appears both here and on every TabListBean, and nothing ties the copies together,
     * so they can disagree if they are set separately.
     */
    public static class ClassifyListBean {

        private String first_tab;
        /**
         * This is null when the key is missing. When the array is present, Gson builds an
         * ArrayList for this List-typed field.
         */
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
         * This is distinct from the top-level ChildBean and from
         * CityBean.CityListBean.TabListBean, despite the shared names. Inside this class, the name
         * ChildBean resolves to the nested type declared below, not to the package-level one.
         */
        public static class TabListBean {

            private String android_pic_path;
            private String car_name;
            private String deep_id;
            private String first_tab;
            private String id;
            private String ios_pic_path;
            /**
             * This is kept as a string, so testing it needs a string comparison against whatever
             * the payload sends. Nothing checks it against whether child is actually non-empty.
             */
            private String is_has_chd;
            private String is_trash;
            private String parent_id;
            /**
             * Both queue and seqorder are strings, so a sort on their raw values is lexicographic.
             * For example, "10" sorts before "9". Parse them first for numeric order.
             */
            private String queue;
            private String seqorder;
            /**
             * This is the one field the sibling entry types lack. It starts false and turns true
             * only through setShowInitial, unless the JSON has a key matching this name.
             */
            private boolean showInitial;
            /**
             * These elements are typed as the nested ChildBean, so their fields are parsed into
             * beans. Typed parsing stops one level lower, because ChildBean.child is a wildcard
             * list.
             */
            private List<ChildBean> child;

            public String getAndroid_pic_path() {
                return android_pic_path;
            }

            public String getCar_name() {
                return car_name;
            }

            public List<ChildBean> getChild() {
                return child;
            }

            public String getDeep_id() {
                return deep_id;
            }

            public String getFirst_tab() {
                return first_tab;
            }

            public String getId() {
                return id;
            }

            public String getIos_pic_path() {
                return ios_pic_path;
            }

            public String getIs_has_chd() {
                return is_has_chd;
            }

            public String getIs_trash() {
                return is_trash;
            }

            public String getParent_id() {
                return parent_id;
            }

            public String getQueue() {
                return queue;
            }

            public String getSeqorder() {
                return seqorder;
            }

            public boolean isShowInitial() {
                return showInitial;
            }

            public void setAndroid_pic_path(String android_pic_path) {
                this.android_pic_path = android_pic_path;
            }

            public void setCar_name(String car_name) {
                this.car_name = car_name;
            }

            public void setChild(List<ChildBean> child) {
                this.child = child;
            }

            public void setDeep_id(String deep_id) {
                this.deep_id = deep_id;
            }

            public void setFirst_tab(String first_tab) {
                this.first_tab = first_tab;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setIos_pic_path(String ios_pic_path) {
                this.ios_pic_path = ios_pic_path;
            }

            public void setIs_has_chd(String is_has_chd) {
                this.is_has_chd = is_has_chd;
            }

            public void setIs_trash(String is_trash) {
                this.is_trash = is_trash;
            }

            public void setParent_id(String parent_id) {
                this.parent_id = parent_id;
            }

            public void setQueue(String queue) {
                this.queue = queue;
            }

            public void setSeqorder(String seqorder) {
                this.seqorder = seqorder;
            }

            public void setShowInitial(boolean showInitial) {
                this.showInitial = showInitial;
            }

            /**
             * This has the same eleven string fields as TabListBean, without showInitial. It is a
             * separate type from the package-level ChildBean even though the fields match, so
             * values cannot be assigned across the two.
             */
            public static class ChildBean {

                private String android_pic_path;
                private String car_name;
                private String deep_id;
                private String first_tab;
                private String id;
                private String ios_pic_path;
                private String is_has_chd;
                private String is_trash;
                private String parent_id;
                private String queue;
                private String seqorder;
                /**
                 * The element type is a wildcard, so Gson fills this list with generic maps,
                 * lists, strings or numbers. To read an element as a bean, convert it; casting it
                 * would throw ClassCastException.
                 */
                private List<?> child;

                public String getAndroid_pic_path() {
                    return android_pic_path;
                }

                public String getCar_name() {
                    return car_name;
                }

                public List<?> getChild() {
                    return child;
                }

                public String getDeep_id() {
                    return deep_id;
                }

                public String getFirst_tab() {
                    return first_tab;
                }

                public String getId() {
                    return id;
                }

                public String getIos_pic_path() {
                    return ios_pic_path;
                }

                public String getIs_has_chd() {
                    return is_has_chd;
                }

                public String getIs_trash() {
                    return is_trash;
                }

                public String getParent_id() {
                    return parent_id;
                }

                public String getQueue() {
                    return queue;
                }

                public String getSeqorder() {
                    return seqorder;
                }

                public void setAndroid_pic_path(String android_pic_path) {
                    this.android_pic_path = android_pic_path;
                }

                public void setCar_name(String car_name) {
                    this.car_name = car_name;
                }

                public void setChild(List<?> child) {
                    this.child = child;
                }

                public void setDeep_id(String deep_id) {
                    this.deep_id = deep_id;
                }

                public void setFirst_tab(String first_tab) {
                    this.first_tab = first_tab;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public void setIos_pic_path(String ios_pic_path) {
                    this.ios_pic_path = ios_pic_path;
                }

                public void setIs_has_chd(String is_has_chd) {
                    this.is_has_chd = is_has_chd;
                }

                public void setIs_trash(String is_trash) {
                    this.is_trash = is_trash;
                }

                public void setParent_id(String parent_id) {
                    this.parent_id = parent_id;
                }

                public void setQueue(String queue) {
                    this.queue = queue;
                }

                public void setSeqorder(String seqorder) {
                    this.seqorder = seqorder;
                }
            }
        }
    }

    /**
     * This has the same eleven string fields as TabListBean but no child list and no showInitial
     * flag. A hot brand therefore cannot stand in for a TabListBean without copying its fields
     * across.
     */
    public static class HotBrandListBean {

        private String android_pic_path;
        private String car_name;
        private String deep_id;
        private String first_tab;
        private String id;
        private String ios_pic_path;
        private String is_has_chd;
        private String is_trash;
        private String parent_id;
        private String queue;
        private String seqorder;

        public String getAndroid_pic_path() {
            return android_pic_path;
        }

        public String getCar_name() {
            return car_name;
        }

        public String getDeep_id() {
            return deep_id;
        }

        public String getFirst_tab() {
            return first_tab;
        }

        public String getId() {
            return id;
        }

        public String getIos_pic_path() {
            return ios_pic_path;
        }

        public String getIs_has_chd() {
            return is_has_chd;
        }

        public String getIs_trash() {
            return is_trash;
        }

        public String getParent_id() {
            return parent_id;
        }

        public String getQueue() {
            return queue;
        }

        public String getSeqorder() {
            return seqorder;
        }

        public void setAndroid_pic_path(String android_pic_path) {
            this.android_pic_path = android_pic_path;
        }

        public void setCar_name(String car_name) {
            this.car_name = car_name;
        }

        public void setDeep_id(String deep_id) {
            this.deep_id = deep_id;
        }

        public void setFirst_tab(String first_tab) {
            this.first_tab = first_tab;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIos_pic_path(String ios_pic_path) {
            this.ios_pic_path = ios_pic_path;
        }

        public void setIs_has_chd(String is_has_chd) {
            this.is_has_chd = is_has_chd;
        }

        public void setIs_trash(String is_trash) {
            this.is_trash = is_trash;
        }

        public void setParent_id(String parent_id) {
            this.parent_id = parent_id;
        }

        public void setQueue(String queue) {
            this.queue = queue;
        }

        public void setSeqorder(String seqorder) {
            this.seqorder = seqorder;
        }
    }
}
