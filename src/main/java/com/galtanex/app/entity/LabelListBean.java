/*
 * Pairs a label name with its color, both kept as the strings the JSON gives. Nothing here
 * validates the color format.
 */
package com.galtanex.app.entity;

public class LabelListBean {

    private String label_name;
    private String label_color;

    public String getLabel_color() {
        return label_color;
    }

    public String getLabel_name() {
        return label_name;
    }

    public void setLabel_color(String label_color) {
        this.label_color = label_color;
    }

    public void setLabel_name(String label_name) {
        this.label_name = label_name;
    }
}
