/*
 * Maps path suffixes to parameter maps and returns the one whose key ends the given URL, falling
 * back to RequestParams.getCommonParams() for a null, empty or unmatched URL.
 */
package com.galtanex.app.bridge;

import android.text.TextUtils;

import com.galtanex.app.config.RequestParams;

import java.util.HashMap;
import java.util.Map;

/**
 * @说明 通过地址后缀来动态匹配Map
 */
public class SuffixKeyMap extends HashMap<String, Map<String,String>> {
    /**
     * 根据url后缀动态获取Map参数
     *
     * @param urlSuffix url后缀
     * @return 根据urlSuffix动态匹配的Map
     */
    public  Map<String, String> findByUrlSuffix(String urlSuffix){
        if (!TextUtils.isEmpty(urlSuffix)){
            // HashMap order is unspecified, so when two keys both end the URL, which one wins is
            // arbitrary.
            for (Map.Entry<String,Map<String,String>> entry : this.entrySet()) {
                Object keyPathSuffix = entry.getKey();
                if(urlSuffix.endsWith(keyPathSuffix.toString())){
                    return super.get(keyPathSuffix);
                }
            }
        }
        return RequestParams.getCommonParams();
    }
}
