/*
 * Receives result callbacks from the Tencent XG push SDK and reports each one in the log under the
 * tag "TPushReceiver". Results for unregistering, setting and deleting tags, and incoming
 * pass-through messages are also shown to the user as short toasts. A successful registration
 * saves the device token in App.pushToken and shows no toast. The two notification shown and
 * clicked callbacks are empty.
 */
package com.galtanex.app.receiver;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.galtanex.app.activity.App;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
    // 通知展示
    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt) {
    }

    // 通知点击回调
    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
    }

    // 反注册
    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        // Return early on a null context, since a toast cannot be made without one.
        if (context == null) {
            return;
        }
        String text = "";
        // An error code of 0 means success. Any other code is added to the failure text.
        if (errorCode == 0) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.d("TPushReceiver", text);
        showToast(context, text);
    }

    // 设置标签
    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            // The tag name is wrapped in quotes in the message, so an empty tag name still shows
            // up as a visible pair of quotes.
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Log.d("TPushReceiver", text);
        showToast(context, text);
    }

    // 删除标签
    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Log.d("TPushReceiver", text);
        showToast(context, text);
    }


    // 注册信息回调
    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {

        // The token comes from message, so a null message is dropped along with a null context.
        if (context == null || message == null) {
            return;
        }
        String text = "";
        if (errorCode == 0) {
            text = message + "注册成功";
            // The token is stored only on success, so after a failure App.pushToken keeps whatever
            // value it held before.
            App.pushToken = message.getToken();
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        Log.d("TPushReceiver", text);
    }

    // 消息透传
    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        String text = "收到消息:" + message.toString();
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        // Custom content is parsed only when it is present and not empty. Only its "key" field is
        // read, and only for the log.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d("TPushReceiver", "get custom value:" + value);
                }
            } catch (JSONException e) {
                // A parse error is printed and stops nothing, so the message toast below is still
                // shown.
                e.printStackTrace();
            }
        }
        Log.d("TPushReceiver", text);
        showToast(context, text);
    }

    /**
     * Each result is shown as a short toast.
     */
    private void showToast(final Context context, final String text) {

        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();

    }

}
