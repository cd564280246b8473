/*
 * Dialog click handler that does nothing, for buttons that need no reaction.
 */
package app.bridge.util;

import android.content.DialogInterface;

public class DummyClickListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

}
