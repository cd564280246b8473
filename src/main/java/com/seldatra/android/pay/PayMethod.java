/*
 * Serializable payment option made of a type key, a display name and an icon resource id that
 * starts at zero.
 */
package com.seldatra.android.pay;

import androidx.annotation.Keep;

import java.io.Serializable;

public class PayMethod implements Serializable {

    @Keep
    public String type;

    @Keep
    public String name;

    @Keep
    public int iconResId;

    public PayMethod(String type, String name) {
        this.type = type;
        this.name = name;
    }
}
