/*
 * One payment method from the server, with its type and name read from payWay_type and
 * payWay_name.
 */
package com.seldatra.android.pay.repository.remote;

import com.google.gson.annotations.SerializedName;
import com.seldatra.android.network.result.BaseResult;

public class PayMethodResult extends BaseResult {

    @SerializedName("payWay_type")
    public String type;

    @SerializedName("payWay_name")
    public String name;
}
