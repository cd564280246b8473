package app.bridge;

import android.content.DialogInterface;

public class CancelThreeListener implements DialogInterface.OnClickListener {

    public final BridgeModule.Callback callback;

    public CancelThreeListener(BridgeHost host, BridgeModule.Callback callback) {
        this.callback = callback;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.callback.onResult("");
        dialog.cancel();
    }

}
