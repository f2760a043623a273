/*
 * Receives the answer text to one bridge message, from either side.
 */
package com.galtanex.app.web.jsbridge;

/**
 * 接收JS桥消息的应答
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
