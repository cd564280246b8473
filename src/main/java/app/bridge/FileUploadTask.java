/*
 * Uploads one local file to a URL as a multipart/form-data POST on a worker thread. args holds the
 * target URL, then the local path. If the path is not an existing regular file, run returns
 * without any callback. The body is a single part: boundary line, headers, blank line, raw file
 * bytes, line end and closing boundary. Progress is reported as ("0", bytesSent, fileLength) after
 * every chunk. The final callback carries the HTTP status code as a string, or "-1" on any URL or
 * I/O failure.
 */
package app.bridge;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.UUID;

public class FileUploadTask implements Runnable {
    public final List args;
    public final BridgeModule.Callback callback;

    public FileUploadTask(NetworkBridge networkBridge, List args, BridgeModule.Callback callback) {
        this.args = args;
        this.callback = callback;
    }

    @Override
    public void run() {
        String fileUrl = (String)this.args.get(0);
        String fileName = (String)this.args.get(1);

        File file = new File(fileName);
        if (!file.exists() || !file.isFile()) {
            return;
        }

        // A random UUID makes a clash between the boundary and the file's bytes unlikely. The same
        // value must appear in the Content-Type header and in every delimiter line.
        String BOUNDARY = UUID.randomUUID().toString();
        String PREFIX = "--";
        String LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data";
        String CHARSET = "utf-8";
        URL url;
        DataOutputStream dos = null;
        InputStream is = null;

        try {
            url = new URL(fileUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10 * 1000);
            conn.setConnectTimeout(10 * 1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", CHARSET);
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
            dos = new DataOutputStream(conn.getOutputStream());

            StringBuffer sb = new StringBuffer();
            sb.append(PREFIX).append(BOUNDARY).append(LINE_END);

            // The form field name is fixed as img, and file.getName() drops the directory, so only
            // the base name is sent.
            sb.append("Content-Disposition: form-data; name=\"img\"; filename=\"" + file.getName() + "\"" + LINE_END);
            sb.append("Content-Type: application/octet-stream; charset=" + CHARSET + LINE_END);
            sb.append(LINE_END);

            // getBytes() uses the platform default charset; that affects only file names with
            // non-ASCII characters.
            dos.write(sb.toString().getBytes());
            is = new FileInputStream(file);
            byte[] bytes = new byte[1024];
            int len = 0;
            int curlen = 0;
            long total = file.length();

            // With full 1 KB reads, a 2500-byte file gives three progress calls, reporting 1024,
            // 2048 and 2500 bytes sent.
            while ((len = is.read(bytes)) != -1) {
                dos.write(bytes, 0, len);
                curlen += len;
                callback.onResult("0", "" + curlen, "" + total);
            }
            is.close();
            dos.write(LINE_END.getBytes());

            // A boundary with -- on both sides is the closing delimiter; it tells the server that
            // no more parts follow.
            byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END).getBytes();
            dos.write(end_data);
            dos.flush();

            // The request is sent when the response is read; its status code is the answer.
            callback.onResult("" + conn.getResponseCode());

        } catch (MalformedURLException e) {
            e.printStackTrace();
            callback.onResult("-1");
        } catch (IOException e) {
            e.printStackTrace();
            callback.onResult("-1");
        } finally {
            try {
                // is may already have been closed after the loop; closing a FileInputStream a
                // second time has no effect.
                if (is != null) {
                    is.close();
                }
                if (dos != null) {
                    dos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
