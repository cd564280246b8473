/*
 * Adds nothing to PayMethod; the constructor passes type and name straight through.
 */
package com.seldatra.android.pay.ui.vo;

import com.seldatra.android.pay.PayMethod;

/**
 * 支付方式列表项
 */
public class PayMethodVO extends PayMethod {

    public PayMethodVO(String type, String name) {
        super(type, name);
    }
}
