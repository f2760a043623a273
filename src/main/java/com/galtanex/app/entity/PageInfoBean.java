/*
 * Holds paging counters as strings. BrowseBean and CollectionBean each declare their own nested
 * class with the same shape, and inside those classes the nested versions are used, not this one.
 */
package com.galtanex.app.entity;

public class PageInfoBean {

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
