/*
 * Server result of preparing an order for payment: an internal tag, a success address, the order
 * id and the price kept as a string.
 */
package com.seldatra.android.pay.repository.remote.result;

import com.google.gson.annotations.SerializedName;
import com.seldatra.android.network.result.BaseResult;

public class OrderPrePayingResult extends BaseResult {

    @SerializedName("_inner_order_tag")
    public String orderTag;

    @SerializedName("order_pay_success_url")
    public String paySuccessUrl;

    @SerializedName("order_id")
    public String orderId;

    @SerializedName("order_price")
    public String orderAmount;
}
