// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which is not served here:
// the result handed to XGPushBaseReceiver.onNotifactionClickedResult (the app reads nothing from it).
package com.tencent.android.tpush;

/**
 * This class is empty here. The SDK's clicked result carries the message's title, content and
 * custom content.
 */
public class XGPushClickedResult {
}
