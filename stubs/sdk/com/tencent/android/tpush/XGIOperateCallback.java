// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which is not served here:
// the callback of XGPushManager.registerPush.
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    /** data is the device token on registration; flag is 0. */
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
