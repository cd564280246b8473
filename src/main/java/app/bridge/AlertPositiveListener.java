/*
 * Positive-button handler that works like the other alert listeners: the callback gets an empty
 * string first, and only then is the dialog cancelled.
 */
package app.bridge;

import android.content.DialogInterface;

/**
 * 默认取消按钮的实现
 */
public class AlertPositiveListener implements DialogInterface.OnClickListener {

    public final BridgeModule.Callback callback;

    public AlertPositiveListener(BridgeHost host, BridgeModule.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.callback.onResult("");
        dialog.cancel();
    }

}
