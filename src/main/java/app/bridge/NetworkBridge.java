/*
 * Serves network calls from the script layer: connection status, host reachability, JSON API
 * requests, multipart uploads and file downloads. Connection status and upload or download start
 * are answered at once as the return value. Reachability, request, upload and download results
 * come through the callback. doHttpRequest also sets shared state: it stores the request token in
 * UserModel and derives isProductionEnv from the server URL. The TokenProvider built in the
 * constructor reads both values, so they are set before HttpManager runs the request.
 */
package app.bridge;

import android.content.Intent;
import android.util.Log;

import auth.jwt.TokenProvider;

import app.network.http.HttpManager;
import app.network.http.HttpRequest;

import app.bridge.util.NetworkStatus;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cocos2dx.javascript.CocosActivity;
import org.alrivo.PaopaoApplication;
import org.alrivo.model.UserModel;

public class NetworkBridge extends BridgeModule {
    /**
     * Static, so every bridge instance shares it; each httpRequest overwrites it, and the secret
     * returned depends on the most recent call.
     */
    public static boolean isProductionEnv = true;
    public CocosActivity activity;
    public TokenProvider requestConfig;

    public NetworkBridge(CocosActivity activity) {
        super(activity);
        this.activity = activity;
        // The provider is attached to each request as its extension, so the HTTP layer can fetch
        // the secret and the user token when it needs them.
        this.requestConfig = new TokenProvider() {

            @Override
            public String getSecret() {
                // Chooses the secret by the current isProductionEnv, which doHttpRequest resets
                // from each server URL.
                if (isProductionEnv) {
                    return PaopaoApplication.appSecret;
                }
                return "YOUR_DEV_APP_SECRET_AT_LEAST_32_BYTES";
            }

            @Override
            public String getUserToken() {
                return UserModel.instance.token;
            }

            @Override
            public String getAltUserToken() {
                return null;
            }
        };
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * 主动掉用接口
     *
     * @param tag      接口名
     * @param args     参数
     * @param callback 接口回调
     * @return 返回结果
     */
    @Override
    public String handleCall(String tag, final List<String> args, String msg, final Callback callback) {
        switch (tag) {
            case "getInternetConnectionStatus":
                return getNetworkStatus();
            // Answers through the callback: "0" at once when offline, otherwise "1" or "0" from a
            // probe of args[0]. The probe runs on the calling thread.
            case "isHostNameReachable":
                if (NetworkStatus.getInstance(this.activity).isNetworkConnected()) {
                    NetworkStatus.getInstance(this.activity);
                    String ret = isHostReachable(args.get(0)) ? "1" : "0";
                    callback.onResult(ret);
                } else {
                    callback.onResult("0");
                }
                break;
            // The request is started on the UI thread and its outcome comes back through
            // GetRequestCallback or PostRequestCallback; handleCall itself returns null.
            case "httpRequest": {
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doHttpRequest(args, callback);
                    }
                });
            }
            break;
            case "httpPostFile":
                return postFile(args, callback);
            case "httpDownload":
                return download(args, callback);
            default:
                break;
        }

        return null;
    }

    /**
     * args is positional: 0 server URL, 1 HTTP version, 2 timeout, 3 method, 4 user token, 5
     * route, 6 JSON params. A leading slash is stripped from the route, so "/user/info" and
     * "user/info" build the same request.
     */
    protected void doHttpRequest(List<String> args, final Callback callback) {
        String serverUrl = args.get(0);
        String route = args.get(5);
        if (route.startsWith("/")) {
            route = route.substring(1);
        }
        String httpVer = args.get(1);
        int timeout = 0;
        try {
            timeout = Integer.parseInt(args.get(2));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String httpMethod = args.get(3);
        String serverUserToken = args.get(4);
        String jsonParams = args.get(6);
        Log.i("Network", "api:" + serverUrl + route);
        // Only whether a token exists is logged, shown as ***, so the token itself never reaches
        // the log.
        Log.i("Network", "token:" + (serverUserToken != null && !serverUserToken.isEmpty() ? "***" : ""));
        UserModel.instance.token = serverUserToken;
        // A URL containing "://dev-" or "://at2-" counts as non-production, so getSecret switches
        // secrets for the request built next.
        isProductionEnv = !serverUrl.contains("://dev-") && !serverUrl.contains("://at2-");
        HttpRequest request = new HttpRequest(serverUrl, route);

        request.extension = requestConfig;

        Map<String, Object> params = AppUtils.jsonToMap(jsonParams);
        if (params.size() > 0) {
            Set<Map.Entry<String, Object>> set = params.entrySet();
            for (Map.Entry<String, Object> entry : set) {
                // Each value is sent as its toString() text, so a number such as 3 goes out as
                // "3".
                request.addParam(entry.getKey(), entry.getValue().toString());
                Log.d("Network", "[" + entry.getKey() + ":" + entry.getValue() + "]");
            }
        }
        // A method other than get or post, in any letter case, sends nothing and never calls back.
        if ("get".equalsIgnoreCase(httpMethod)) {
            HttpManager.execute(request, new GetRequestCallback(this, callback));
        } else if ("post".equalsIgnoreCase(httpMethod)) {
            HttpManager.executePost(request, new PostRequestCallback(this, callback));
        }
    }

    /**
     * Returns "1" once the upload thread has started, or "0" when offline, in which case no
     * callback follows. The upload's own progress and result arrive later from FileUploadTask.
     */
    protected String postFile(List<String> args, Callback callback) {
        boolean success = true;

        if (NetworkStatus.getInstance(this.activity).isNetworkConnected()) {
            new Thread(new FileUploadTask(this, args, callback)).start();
        } else {
            success = false;
        }
        if (success) {
            return "1";
        }
        return "0";
    }

    /**
     * Works the same way as postFile: the return value only says whether FileDownloadTask was
     * started.
     */
    protected String download(List<String> args, Callback callback) {
        boolean success = true;

        if (NetworkStatus.getInstance(this.activity).isNetworkConnected()) {
            new Thread(new FileDownloadTask(this, args, callback)).start();
        } else {
            success = false;
        }
        if (success) {
            return "1";
        }
        return "0";
    }

    /**
     * Counts the host as reachable only on status 200; any other status or an IOException gives
     * false. getResponseCode is the call that actually sends the request.
     */
    protected boolean isHostReachable(String urlStr) {
        URL url;
        boolean ret = false;
        try {
            url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            //Getting the response code
            int responseCode = conn.getResponseCode();
            ret = responseCode == 200;
        } catch (IOException e) {
            // unreachable host counts as not connected
        }
        return ret;
    }

    /**
     * Maps connectivity to a code: "0" when offline or the reported type is empty, "1" for WIFI in
     * any letter case, "2" for any other type.
     */
    public String getNetworkStatus() {
        String networkType = "";
        Log.i("isAvailable", "isConnected==" + NetworkStatus.getInstance(this.activity).isNetworkConnected());
        if (NetworkStatus.getInstance(this.activity).isNetworkConnected()) {
            networkType = NetworkStatus.getInstance(this.activity).getNetworkType();
        }
        if ("".equals(networkType)) {
            return "0";
        }

        if ("WIFI".equalsIgnoreCase(networkType)) {
            return "1";
        }

        return "2";
    }
}
