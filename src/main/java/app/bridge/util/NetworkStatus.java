/*
 * Process-wide network checker. getInstance returns the single holder instance and replaces its
 * context on each call, and isNetworkAvailable refreshes the static activeNetworkInfo that the
 * other methods read.
 */
package app.bridge.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkStatus {

    public static NetworkInfo activeNetworkInfo;

    public Context context = null;

    private NetworkStatus() {

    }

    public static NetworkStatus getInstance(Context context) {
        Holder.instance.context = context;
        return Holder.instance;
    }

    public String getNetworkType() {
        // Reads only the last cached info, so it returns "" until isNetworkAvailable has found an
        // active network.
        return activeNetworkInfo == null ? "" : activeNetworkInfo.getTypeName();
    }

    public boolean isNetworkAvailable() {
        // getInstance must have set the context first; a null context throws here.
        ConnectivityManager mgr = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        Log.i("isAvailable", "isAvailable");
        if (mgr == null) {
            return false;
        } else {
            Log.i("isAvailable", "true");
            activeNetworkInfo = mgr.getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable()) {
                Log.i("isAvailable", "networkInfo==false");
                return false;
            }else {
                Log.i("isAvailable", "networkInfo==true");
                return true;
            }
        }

    }

    //判断wifi，net是否连接成功
    public boolean isNetworkConnected() {
        if (!isNetworkAvailable()) {
            return false;
        } else if (!activeNetworkInfo.isConnected()) {
            return false;
        }
        return true;
    }

    public static class Holder {
        public static NetworkStatus instance = new NetworkStatus();
    }

}
