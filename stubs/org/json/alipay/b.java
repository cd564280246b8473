// Stand-in for the Alipay SDK's internal JSON object (org.json.alipay.b), wrapping org.json.JSONObject.
package org.json.alipay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

public class b {
    final JSONObject object;

    b(JSONObject object) {
        this.object = object;
    }

    public b(String json) {
        try {
            object = new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public b(Map<?, ?> map) {
        object = new JSONObject(map);
    }

    /** Whether the key is present. */
    public boolean b(String key) {
        return object.has(key);
    }

    /** The value of key; nested objects and arrays come back as b and a. */
    public Object a(String key) {
        try {
            return wrap(object.get(key));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** The keys. */
    public Iterator<String> a() {
        return object.keys();
    }

    /** The value as a quoted JSON string. */
    public static String c(String value) {
        return JSONObject.quote(value);
    }

    static Object wrap(Object value) {
        if (value instanceof JSONObject) {
            return new b((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return new a((JSONArray) value);
        }
        return value;
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
