/*
 * Serializable payment request passed to the paying screen. It carries an order JSON string or
 * third-party params, the chosen method and the candidate methods.
 */
package com.seldatra.android.pay;

import android.text.TextUtils;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class PayParams implements Serializable {

    @Keep
    public String order;

    @Keep
    public String payMethod;

    @Keep
    public String _3rdParams;

    @Keep
    public List<PayMethod> payMethods;

    public JSONObject getOrder() {
        try {
            // A null order or one that is not valid JSON gives an empty object, so this never
            // returns null.
            return new JSONObject(order);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public boolean hasPayMethodSelected() {
        // A dash counts as no selection, just as null or empty does.
        return !TextUtils.isEmpty(payMethod) && !"-".equals(payMethod);
    }
}
