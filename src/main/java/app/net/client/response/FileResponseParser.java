package app.net.client.response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

import app.executor.AppExecutors;
import app.util.FileUtils;
import app.network.http.HttpLog;
import app.common.core.http.callback.FileCallback;

/**
 * Streams a response body into the file named by the FileCallback, replacing anything at that
 * path, and reports start and per-chunk progress to the callback. It returns the written file, or
 * null when there is no body.
 */
public class FileResponseParser implements ResponseParser<File> {
    public String targetPath;
    public FileCallback listener;

    public FileResponseParser(FileCallback listener) {
        // The path is read from the callback once, at construction.
        this.targetPath = listener.getFileName();
        this.listener = listener;
    }

    @Override
    public File parse(Response response) throws IOException {
        File target = null;
        InputStream responseStream = null;
        FileOutputStream outputStream = null;
        byte[] buf = new byte[2048];

        try {
            ResponseBody body = response.body();
            if (body != null) {
                // OkHttp reports -1 when the length is unknown, and that value is passed to
                // onProgress as the total.
                long totalLength = response.body().contentLength();
                long sumLength = 0L;
                responseStream = response.body().byteStream();
                target = new File(this.targetPath);
                // Whatever exists at the path is removed before a fresh file is created.
                FileUtils.deleteRecursively(target.getPath());
                FileUtils.createFile(target.getPath());
                outputStream = new FileOutputStream(target);
                listener.onStart();

                int i;
                while ((i = responseStream.read(buf)) != -1) {
                    sumLength += i;
                    outputStream.write(buf, 0, i);

                    // Each chunk of up to 2048 bytes queues one task holding the running total at
                    // that moment; the callback runs on the worker thread, not the reading thread.
                    AppExecutors.workerThread.execute(new ProgressNotifier(listener, sumLength, totalLength));
                }

                outputStream.flush();
            }
        } finally {
            // Errors while closing are only logged, so the file is still returned; an error from
            // the copy itself still propagates after this cleanup.
            try {
                response.close();
                if (responseStream != null) {
                    responseStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                HttpLog.log(e.toString());
            }
        }

        return target;
    }
}
