package com.galtanex.app.entity;

/**
 * A car-type option, with its icon.
 */
public class TagCarBean extends TagBean {

    /**
     * A drawable resource id. 0 means none has been set.
     */
    private int imageResId;

    public int getImageResId() {
        return imageResId;
    }

    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }
}
