/*
 * Converts objects by serializing them to a JSON string and parsing it back. The results are
 * therefore new objects, and fields excluded from serialization, such as cascades on BaseBean, are
 * lost along the way.
 */
package com.evvavio.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.util.TypeUtils;

public class JsonUtil {

    /**
     * 转 JSON 对象; 值不是 JSON 对象(如列表)时抛出异常
     */
    public static JSONObject toJSON(Object value, SerializerFeature... features) {
        Object json = JSON.parse(JSON.toJSONString(value, features));
        // Values that serialize to arrays or scalars fail here, for example a List; null also
        // fails, since it serializes to null.
        if (!(json instanceof JSONObject)) {
            throw new IllegalArgumentException("不是 JSON 对象: " + json);
        }
        return (JSONObject) json;
    }

    public static JSONArray toJSONArray(Object value, SerializerFeature... features) {
        return JSON.parseArray(JSON.toJSONString(value, features));
    }

    public static <V> V toBean(JSONObject json, TypeReference<V> typeReference) {
        // Casts the parsed object straight to the full generic type of the reference, such as one
        // built by BeanReference.
        return TypeUtils.cast(json, typeReference.getType(), ParserConfig.getGlobalInstance());
    }

    public static <V> V toBean(Object value, Class<V> type) {
        return JSON.parseObject(JSON.toJSONString(value), type);
    }
}
