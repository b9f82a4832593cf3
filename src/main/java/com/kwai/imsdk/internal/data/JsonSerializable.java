/*
 * Contract for objects that render themselves as an org.json JSONObject.
 */
package com.kwai.imsdk.internal.data;

import org.json.JSONObject;

public interface JsonSerializable {

    /**
     * 将实现该接口的对象转换成json对象
     *
     * @return json对象，永不返回null
     */
    JSONObject toJson();
}
