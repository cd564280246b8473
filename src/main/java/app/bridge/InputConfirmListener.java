/*
 * Confirm handler for an input dialog that reads the trimmed text, reports status "1" with it and
 * then dismisses the dialog.
 */
package app.bridge;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

public class InputConfirmListener implements View.OnClickListener {

    public final EditText input;
    public final BridgeModule.Callback callback;
    public final Dialog dialog;

    public InputConfirmListener(BridgeHost host, EditText input, BridgeModule.Callback callback, Dialog dialog) {
        this.input = input;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        String content = input.getText().toString().trim();
        // When isUsable rejects the text, no result is sent at all, but the dialog still closes
        // below.
        if (AppUtils.isUsable(content)) {
            callback.onResult("1", content);
        }
        dialog.dismiss();
    }

}
