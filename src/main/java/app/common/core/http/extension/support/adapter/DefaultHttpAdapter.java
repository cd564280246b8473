package app.common.core.http.extension.support.adapter;

import e.f.a.w;

/**
 * 默认适配器
 */
public class DefaultHttpAdapter implements w {

}
