package com.galtanex.app.entity;

/**
 * One banner slide of the home page (slide_list); the grid rows also build them from their
 * pictures.
 */
public class SlideListBean {

    /**
     * Dispatched as a whole on a tap, so it carries type and param.
     */
    private Object action;
    private String pic_path;
    private String title;

    public Object getAction() {
        return action;
    }

    public String getPic_path() {
        return pic_path;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Lets grid rows build slides from plain picture paths. Their action and title stay null.
     */
    public void setPic_path(String pic_path) {
        this.pic_path = pic_path;
    }
}
