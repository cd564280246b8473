/*
 * Cancel handler for an input dialog that dismisses the dialog and then reports status "0" with
 * args element 2, which is passed back unchanged.
 */
package app.bridge;

import android.app.Dialog;
import android.view.View;

import java.util.List;

public class InputCancelListener implements View.OnClickListener {

    public final Dialog dialog;
    public final BridgeModule.Callback callback;
    public final List args;

    public InputCancelListener(BridgeHost host, Dialog dialog, BridgeModule.Callback callback, List args) {
        this.dialog = dialog;
        this.callback = callback;
        this.args = args;
    }

    public void onClick(View view) {
        this.dialog.dismiss();
        // Requires at least three args with a String at index 2.
        this.callback.onResult("0", (String)this.args.get(2));
    }

}
