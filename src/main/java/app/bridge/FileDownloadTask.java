/*
 * Downloads a URL into a temporary file on a worker thread, then moves it to its final path,
 * reporting through the callback. args holds, in order, the source URL, the temp path and the
 * final path. Progress arrives as ("0", bytesSoFar, totalBytes) at most once per read. The final
 * code is "200" when the move succeeds, "-2" when the move or the transfer fails, and "-1" for a
 * bad URL or request method. A response code other than 200 produces no final callback.
 */
package app.bridge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;

public class FileDownloadTask implements Runnable {
    public final List args;
    public final BridgeModule.Callback callback;

    /**
     * The NetworkBridge argument is not kept; only args and callback are stored for run.
     */
    public FileDownloadTask(NetworkBridge networkBridge, List args, BridgeModule.Callback callback) {
        this.args = args;
        this.callback = callback;
    }

    @Override
    public void run() {
        String fileUrl = (String) this.args.get(0);
        String tempFileName = (String)this.args.get(1);
        String fileName = (String) this.args.get(2);
        File tempFile = new File(tempFileName);
        if (tempFile.exists()) {
            tempFile.deleteOnExit();
        }

        InputStream is = null;
        FileOutputStream fos = null;

        try {
            URL url = new URL(fileUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept-Encoding", "UTF-8");
            conn.connect();
            if (conn.getResponseCode() == 200) {
                int length = conn.getContentLength();
                is = conn.getInputStream();

                fos = new FileOutputStream(tempFile);
                int readLen = 0;
                int totalLen = 0;
                int curPercent = 0;
                byte[] buf = new byte[1024 * 100];
                while ((readLen = is.read(buf)) != -1) {
                    fos.write(buf, 0, readLen);
                    totalLen += readLen;
                    // Long arithmetic keeps totalLen * 100 from overflowing int. For example,
                    // 51200 of 204800 bytes gives 25. An update fires only when this passes the
                    // last reported value, so one 100 KB read that crosses several percent sends a
                    // single update.
                    int percent = (int) ((totalLen * 100L) / length);
                    if (percent > curPercent) {
                        callback.onResult("0", "" + totalLen, "" + length);
                        curPercent = percent;
                    }
                }
                // Reached only after read returns -1, so the final path gets the whole file in one
                // step instead of growing in place.
                if(AppUtils.moveFile(tempFileName,fileName)){
                    callback.onResult("200");
                } else {
                    callback.onResult("-2");
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            callback.onResult("-1");
        } catch (ProtocolException e) {
            e.printStackTrace();
            callback.onResult("-1");
        } catch (IOException e) {
            e.printStackTrace();
            callback.onResult("-2");
        } finally {
            try {
                is.close();
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
