/*
 * Neutral-button handler for an alert dialog that sends an empty string to the stored callback
 * before it cancels the dialog.
 */
package app.bridge;

import android.content.DialogInterface;

public class AlertNeutralListener implements DialogInterface.OnClickListener {

    public final BridgeModule.Callback callback;

    public AlertNeutralListener(BridgeHost host, BridgeModule.Callback callback) {
        this.callback = callback;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.callback.onResult("");
        dialog.cancel();
    }

}
