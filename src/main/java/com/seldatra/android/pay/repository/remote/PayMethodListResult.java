/*
 * Response body that holds the available payment methods under the JSON key payway_list.
 */
package com.seldatra.android.pay.repository.remote;

import com.google.gson.annotations.SerializedName;
import com.seldatra.android.network.result.BaseResult;

import java.util.List;

public class PayMethodListResult extends BaseResult {

    @SerializedName("payway_list")
    public List<PayMethodResult> list;
}
