/*
 * Dialog negative-button handler that first reports an empty string to the bridge callback and
 * then cancels the dialog, so each click gives one result.
 */
package app.bridge;

import android.content.DialogInterface;

public class AlertNegativeListener implements DialogInterface.OnClickListener {

    public final BridgeModule.Callback callback;

    public AlertNegativeListener(BridgeHost host, BridgeModule.Callback callback) {
        this.callback = callback;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.callback.onResult("");
        dialog.cancel();
    }

}
