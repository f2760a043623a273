package com.galtanex.app.web.jsbridge;

/**
 * 处理页面发来的JS桥消息; function answers the page
 */
public interface BridgeHandler {
    /**
     * data is the page's first send argument, passed on unchanged.
     */
    void handler(String data, CallBackFunction function);
}
