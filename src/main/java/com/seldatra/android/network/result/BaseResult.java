package com.seldatra.android.network.result;

import java.io.Serializable;

/**
 * 网络请求 JSON 返回值数据实体基类
 */
public class BaseResult implements Serializable {
}
