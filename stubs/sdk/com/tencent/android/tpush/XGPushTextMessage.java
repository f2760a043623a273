// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which is not served here:
// a pass-through (text) message handed to XGPushBaseReceiver.onTextMessage.
package com.tencent.android.tpush;

public class XGPushTextMessage {
    private String title;
    private String content;
    private String customContent;

    XGPushTextMessage(String title, String content, String customContent) {
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    /** The message's custom key-value pairs as a JSON object text, or null. */
    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushTextMessage [title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
    }
}
