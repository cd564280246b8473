/*
 * Base response callback for Bitmap results that takes the screen size in pixels as its target
 * width and height when constructed.
 */
package app.common.core.http.callback;

import android.graphics.Bitmap;

import app.network.http.ResponseCallback;
import app.util.DisplayUtils;

/**
 * Bitmap Callback
 */
public abstract class BitmapCallback extends ResponseCallback<Bitmap> {
    public int width;
    public int height;

    /**
     * The size is read once here, so a later rotation does not change these public fields unless a
     * caller assigns them.
     */
    public BitmapCallback() {
        /** 设置图片宽度和高度 */
        width = DisplayUtils.getScreenSize().x;
        height = DisplayUtils.getScreenSize().y;
    }

    /**
     * 获取Height
     * @return height
     */
    public int getHeight() {
        return height;
    }

    /**
     * 获取Width
     * @return width
     */
    public int getWidth() {
        return width;
    }


}
