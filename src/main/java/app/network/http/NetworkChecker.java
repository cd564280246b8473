/*
 * Refreshes shared static network state from the system ConnectivityManager: a connected flag and
 * a numeric type code. detectNetworkType reads the active network and maps Wi-Fi to 1 and mobile
 * radios to 2, 3 or 4 through TelephonyManager. It then marks the checker initialized and resets
 * failCount. The code is -1 with no active network. It is 0 when the network is present but not
 * connected, of an unlisted kind, or when an exception occurs.
 */
package app.network.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import app.executor.AppRuntime;

/**
 * 网络检查
 */
public class NetworkChecker {
    /** 网络类型 */
    public static int networkType = -1;
    /** 网络是否就绪 */
    public static boolean connected = false;
    /** 初始化 */
    public static boolean initialized = false;
    /** 失败次数 */
    public static int failCount = 0;

    /**
     * 检测网络类型
     */
    public static void detectNetworkType() {
        // The service result is used without a null check, so it must be available when this runs.
        ConnectivityManager cm = (ConnectivityManager) AppRuntime.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // connected and the type below come from the same NetworkInfo snapshot.
        connected = ((networkInfo != null) && networkInfo.isConnected());
        int type = -1;  //初始值

        //判断类型
        if (networkInfo == null) {
            type = -1;
        } else {
            // Any exception during type lookup is logged and yields 0.
            try {
                if (networkInfo.isConnected()) {
                    int nType = networkInfo.getType();
                    if (nType == ConnectivityManager.TYPE_WIFI) {
                        type = 1;
                    } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                        TelephonyManager tm = (TelephonyManager) AppRuntime.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
                        if (tm != null) {
                            switch (tm.getNetworkType()) {
                                // GPRS, EDGE, CDMA, iDEN and 1xRTT map to 2. The EVDO, HSPA, UMTS
                                // and eHRPD group maps to 3, LTE maps to 4, and any unlisted radio
                                // maps to 0.
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                    type = 2;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                    type = 3;
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                    type = 4;
                                    break;
                                default:
                                    type = 0;
                            }
                        } else {
                            type = 0;
                        }
                    } else {
                        type = 0;
                    }
                } else {
                    type = 0;
                }
            } catch (Exception e) {
                HttpLog.log("checkType, FAILED, ", e);
                type = 0;
            }
        }
        // The guard only skips writing an identical value, so the result equals a plain
        // assignment.
        if (type != networkType) {
            networkType = type;
        }
        // Every completed run, including one that caught an exception, marks initialized and
        // resets failCount to 0.
        initialized = true;
        failCount = 0;
    }


}
