package app.net.client.response;

import app.common.core.http.callback.FileCallback;

/**
 * Runnable that delivers one progress snapshot (bytes done, total) to a FileCallback; its fields
 * are final, so each queued task reports the values it was built with.
 */
public final class ProgressNotifier implements Runnable {
    private final FileCallback listener;
    private final long done;
    private final long total;

    public ProgressNotifier(FileCallback listener, long done, long total) {
        this.listener = listener;
        this.done = done;
        this.total = total;
    }

    @Override
    public final void run() {
        this.listener.onProgress(this.done, this.total);
    }
}
