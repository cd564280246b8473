/*
 * Result callback that closes the activity and returns msg under the "msg" extra with result code
 * 2; the request and result codes it receives are ignored.
 */
package app.bridge.util;

import android.content.Intent;

import org.alrivo.util.MiddleActivity;

public class FinishWithResult implements ResultCallback {

    public final MiddleActivity activity;

    public FinishWithResult(MiddleActivity activity) {
        this.activity = activity;
    }

    public void onResult(int requestCode, int resultCode, String[] msg) {
        Intent intent = new Intent();
        intent.putExtra("msg", msg);
        this.activity.setResult(2, intent);
        this.activity.finish();
    }

}
