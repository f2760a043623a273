package com.galtanex.app.entity;

/**
 * A colour option, with its colour icon.
 */
public class TagColorBean extends TagBean {

    /**
     * A colour resource id. 0 means none has been set.
     */
    private int colorResId;

    public int getColorResId() {
        return colorResId;
    }

    public void setColorResId(int colorResId) {
        this.colorResId = colorResId;
    }
}
