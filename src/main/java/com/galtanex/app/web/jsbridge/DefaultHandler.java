package com.galtanex.app.web.jsbridge;

/**
 * 默认处理器: answers every page message with a fixed text
 */
public class DefaultHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        // Ignores data and answers at once; the page gets this text as responseData.
        function.onCallBack("DefaultHandler response data");
    }
}
