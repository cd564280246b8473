/*
 * Refreshed user token and its expiry time, read from the JSON key expire_at.
 */
package com.seldatra.android.network.result;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

public class UserNewToken extends BaseResult {

    @Keep
    public String token;

    @Keep
    @SerializedName("expire_at")
    public String expiredAt;
}
