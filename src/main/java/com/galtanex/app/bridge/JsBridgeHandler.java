package com.galtanex.app.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.galtanex.app.activity.LoadingActivity;
import com.galtanex.app.activity.WebActivity;
import com.galtanex.app.config.RequestParams;
import com.galtanex.app.entity.Constants;
import com.galtanex.app.util.JsonUtil;
import com.galtanex.app.util.LoginHelper;
import com.galtanex.app.util.ShareHelper;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsBridgeHandler {
    /**
     * 根据json数组获得通过映射传递的参数来封装规定的url的后缀
     *
     * @param jsonParam 格式
     *                  {"/car-price-valuation.html":[{"key":"tire","value":"5"},
     *                  {"key":"license_time","value":"2181894400"},
     *                  {"key":"length","value":"543234"},
     *                  {"key":"classify","value":"18"},
     *                  {"key":"classify_name","value":"中型车"}],
     *                  "/car-hot.html":[{"key":"page_size","value":"10"}]}
     */
    public static SuffixKeyMap parseParamMap(JSONObject jsonParam, SuffixKeyMap suffixMap) {
        // Each top-level key is a path suffix whose value must be an array of {"key","value"}
        // objects; a non-array value throws and that key is skipped. Pairs go into the map
        // returned by RequestParams.getCommonParams(), so a pair naming a common parameter
        // replaces it. Trace: {"/car-hot.html":[{"key":"page_size","value":"10"}]} stores the
        // common params plus page_size=10 under "/car-hot.html".
        Iterator<?> keys = jsonParam.keys();
        // A null suffixMap gets a new map; a given one is filled in place, and any entry for the
        // same path is replaced.
        if (suffixMap == null) {
            suffixMap = new SuffixKeyMap();
        }
        while (keys.hasNext()) {
            String key = keys.next().toString();
            try {
                JSONArray paramItems = jsonParam.getJSONArray(key);
                Map<String, String> paramItemMap = RequestParams.getCommonParams();
                for (int i = 0; i < paramItems.length(); i++) {
                    Log.w("json1", i + "");
                    try {
                        // An item that is not an object or lacks "key" or "value" is logged by
                        // index and skipped; later items in the array still go in.
                        paramItemMap.put(paramItems.getJSONObject(i).getString("key"), paramItems.getJSONObject(i).getString("value"));
                    } catch (Exception e) {
                        Log.w("json", i + "");
                    }
                }
                suffixMap.put(key, paramItemMap);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return suffixMap;
    }

    private void logout() {
        LoginHelper.logout();
    }

    private void openWebPage(Context ctx, JSONObject originParam) throws JSONException {
        Intent intent = new Intent(ctx, WebActivity.class);
        // A missing "url" throws out to dispatch, which then skips the returnHTML step; "close"
        // defaults to true when absent.
        intent.putExtra("url", originParam.getString("url"));
        intent.putExtra("close", originParam.has("close") ? originParam.getBoolean("close") : true);
        if (originParam.has("shareUrl")) {
            intent.putExtra("shareUrl", originParam.getString("shareUrl"));
        }
        ctx.startActivity(intent);
    }

    /**
     * Loads "androidClassName" as a simple name under com.galtanex.app.activity, so "X" means
     * com.galtanex.app.activity.X; an absent or empty name does nothing, and an unknown class is
     * only logged.
     */
    private void openActivityByName(Context ctx, JSONObject originParam,
                                    Object handlerData) throws JSONException {
        JSONObject reqParam = null;
        if (originParam.has("reqParam")) {
            reqParam = originParam.getJSONObject("reqParam");
        } else {
            reqParam = new JSONObject();
        }
        JSONObject nativeExtras = null;
        if (originParam.has("androidNativeParam")) {
            //额外的参数
            nativeExtras = originParam.getJSONObject("androidNativeParam");
        } else {
            nativeExtras = new JSONObject();
        }
        String activityName = "";
        if (originParam.has("androidClassName")) {
            activityName = originParam.getString("androidClassName");
        }
        if (!TextUtils.isEmpty(activityName)) {
            try {
                Class<?> cls = Class.forName("com.galtanex.app.activity." + activityName);
                Intent intent = new Intent(ctx, cls);
                // An empty or absent reqParam adds no "reqData" extra; otherwise the whole object
                // travels as one JSON string.
                if (reqParam != null && reqParam.length() > 0) {
                    intent.putExtra("reqData", reqParam.toString());
                }
                putJsonExtras(intent, nativeExtras);
                // The string "loginHandler" starts for a result with
                // Constants.REQUEST_NATIVE_LOGIN, an Integer is used as the request code itself,
                // and anything else starts normally; both result paths need ctx to be an Activity.
                if (handlerData != null) {
                    if (handlerData instanceof String && handlerData.equals("loginHandler")) {
                        ((Activity) ctx).startActivityForResult(intent, Constants.REQUEST_NATIVE_LOGIN);
                    } else if (handlerData instanceof Integer) {
                        ((Activity) ctx).startActivityForResult(intent,
                                ((Integer) handlerData).intValue());
                    } else {
                        ctx.startActivity(intent);
                    }
                } else {
                    ctx.startActivity(intent);
                }
            } catch (ClassNotFoundException e) {
                Log.e("erro", e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies values whose type has a matching putExtra: Integer, Double, String and Boolean keep
     * their type, and a nested JSONObject becomes its JSON text; other values, such as a Long or
     * an array, are dropped. Trace: {"id":5,"opts":{"a":1}} gives int extra id=5 and String extra
     * opts="{\"a\":1}".
     */
    private void putJsonExtras(Intent intent, JSONObject jsonExtras) {
        if (jsonExtras != null && jsonExtras.length() > 0) {
            Iterator<String> keys = jsonExtras.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    Object obj = jsonExtras.get(key);
                    if (obj instanceof Integer) {
                        intent.putExtra(key, ((Integer) obj).intValue());
                    } else if (obj instanceof Double) {
                        intent.putExtra(key, ((Double) obj).doubleValue());
                    } else if (obj instanceof String) {
                        intent.putExtra(key, (String) obj);
                    } else if (obj instanceof Boolean) {
                        intent.putExtra(key, ((Boolean) obj).booleanValue());
                    } else if (obj instanceof JSONObject) {
                        intent.putExtra(key, obj.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Case-sensitive prefix test; on a match the full URL goes to LoadingActivity as ACTION_VIEW
     * data and true tells the caller it is handled, otherwise nothing starts and false is
     * returned. url must not be null.
     */
    public static boolean handleAppScheme(Context ctx, String url) {
        if (url.startsWith("haocheji://")) {
            Intent target = new Intent(ctx, LoadingActivity.class);
            target.setAction(Intent.ACTION_VIEW);
            target.setData(Uri.parse(url));

            ctx.startActivity(target);
            return true;
        }
        return false;
    }

    private void shareContent(final Context ctx, JSONObject param) {
        // All four share keys are required; if any is missing the exception is caught and nothing
        // is shared.
        try {
            String shareTitle = param.getString("share_title");
            String shareDesc = param.getString("share_description");
            String shareUrl = param.getString("share_url");
            String shareLogo = param.getString("share_logo");
            new ShareHelper(ctx).share(shareTitle, shareDesc, shareUrl, shareLogo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 动态路由布署
     *
     * @param object Context 或 Dialog
     */
    public void dispatch(Object object, Object jsonData, Object handlerData) {
        Context ctx;
        // Any object that is neither a Context nor a Dialog makes the call return with no action.
        if (object instanceof Context) {
            ctx = (Context) object;
        } else if (object instanceof Dialog) {
            ctx = ((Dialog) object).getContext();
            // Unwraps a ContextWrapper so the Activity casts in openActivityByName can succeed
            // when its base is an Activity.
            if (ctx instanceof ContextWrapper) {
                ctx = ((ContextWrapper) ctx).getBaseContext();
            }
        } else {
            return;
        }
        try {
            // jsonData is serialized by JsonUtil and reparsed; a missing "type" or "param" is
            // logged and nothing runs.
            JSONObject data = new JSONObject(JsonUtil.toJsonString(jsonData));
            Log.i("data", data.toString());
            String action = data.getString("type");
            JSONObject param = data.getJSONObject("param");
            // Defaults to "1", which leaves the caller open; only "0" closes it, and a Context
            // that is not an Activity is never closed.
            String returnHtml = param.has("returnHTML") ? param.getString("returnHTML") : "1";
            switch (action) {
                case "h5":
                    openWebPage(ctx, param);
                    break;
                case "logout":
                    logout();
                    break;
                case "view":
                    openActivityByName(ctx, param, handlerData);
                    break;
                case "share":
                    shareContent(ctx, param);
                    break;
                // "party" and unknown types do nothing but still reach the returnHTML check.
                case "party":
                default:
                    break;
            }
            if (returnHtml.equals("0")) {
                if (object instanceof Activity) {
                    ((Activity) object).finish();
                } else if (object instanceof Dialog) {
                    ((Dialog) object).dismiss();
                }
            }
        } catch (JSONException e) {
            Log.v("tag", e.getMessage());
            e.printStackTrace();
        }
    }
}
