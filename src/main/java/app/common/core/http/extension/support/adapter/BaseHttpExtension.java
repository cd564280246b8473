package app.common.core.http.extension.support.adapter;

import app.network.http.HttpExtension;

/**
 * 扩展抽象类
 */
public abstract class BaseHttpExtension implements HttpExtension {
}
