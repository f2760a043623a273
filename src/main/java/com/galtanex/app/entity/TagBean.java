package com.galtanex.app.entity;

import java.io.Serializable;

/**
 * One filter option or chip: tag is the request parameter name, tagValue the value sent, tagName
 * the label shown and select the selection state. Serializable because it travels in Intents.
 * The strings default to "", so an empty TagBean means "not set" and its value can be sent as is.
 */
public class TagBean implements Serializable {

    private String tag = "";
    private String tagName = "";
    private String tagValue = "";
    /**
     * False until setSelect(true).
     */
    private boolean select;

    public String getTag() {
        return tag;
    }

    public String getTagName() {
        return tagName;
    }

    public String getTagValue() {
        return tagValue;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * A null passed to any setter replaces the "" default, so the value is no longer safe to send
     * as is.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setTagValue(String tagValue) {
        this.tagValue = tagValue;
    }
}
