// Stand-in for the Alipay SDK's internal JSON array (org.json.alipay.a), wrapping org.json.JSONArray.
package org.json.alipay;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Collection;

public class a {
    final JSONArray array;

    a(JSONArray array) {
        this.array = array;
    }

    public a(String json) {
        try {
            array = new JSONArray(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public a(Collection<?> values) {
        array = new JSONArray(values);
    }

    /** Length. */
    public int a() {
        return array.length();
    }

    /** The element at index; nested objects and arrays come back as b and a. */
    public Object a(int index) {
        try {
            return b.wrap(array.get(index));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    @Override
    public String toString() {
        return array.toString();
    }
}
