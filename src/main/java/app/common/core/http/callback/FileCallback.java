/*
 * Base response callback for File results, with empty start and progress hooks and a null default
 * file name that subclasses may override.
 */
package app.common.core.http.callback;

import app.network.http.ResponseCallback;

import java.io.File;

/**
 * 文件回调接口
 */
public abstract class FileCallback extends ResponseCallback<File> {
    public void onStart() {}

    public void onProgress(long done, long total) {}

    public String getFileName() {
        return null;
    }
}
