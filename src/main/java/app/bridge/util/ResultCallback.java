/*
 * Callback that receives a request code, a result code and a string message array.
 */
package app.bridge.util;

public interface ResultCallback {

    void onResult(int requestCode, int resultCode, String[] msg);

}
