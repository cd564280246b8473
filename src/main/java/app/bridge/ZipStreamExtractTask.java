/*
 * Extracts a zip InputStream into the directory named by args[1]. It reports "1" once the stream
 * is exhausted and "0" on any exception or on any entry that resolves outside that directory.
 * Entries are handled in stream order, and each file entry is read fully into memory before it is
 * written. Files that already exist are skipped, not overwritten.
 */
package app.bridge;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压缩zip文件输入流到指定目录
 */
public class ZipStreamExtractTask implements Runnable {

    public final InputStream stream;
    public final List args;
    public final BridgeModule.Callback callback;

    public ZipStreamExtractTask(BridgeHost host, InputStream stream, List args, BridgeModule.Callback callback) {
        this.stream = stream;
        this.args = args;
        this.callback = callback;
    }

    public void run() {
        String targetPath = (String)this.args.get(1);

        try {
            ZipInputStream zipis = new ZipInputStream(stream);
            ZipEntry entry;

            while ((entry = zipis.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    File file = new File(targetPath + File.separator + entry.getName());
                    if (!isInside(targetPath + File.separator, file)) {
                        callback.onResult("0");
                        return;
                    }
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } else {
                    // Reading from zipis yields only the current entry's bytes, because
                    // ZipInputStream ends each read at the entry boundary.
                    byte[] bytes = AppUtils.readAllBytes(zipis);
                    ByteArrayInputStream is = new ByteArrayInputStream(bytes);
                    String fileFullPath = entry.getName();
                    // Entry names use '/' separators; the name is split on '/' and the parts are
                    // handed to joinWithSeparator with File.separator.
                    String[] paths = fileFullPath.split("/");
                    String basePath = targetPath + File.separator;
                    String targetFile = basePath + AppUtils.joinWithSeparator(paths, File.separator);
                    File file = new File(targetFile);
                    if (!isInside(basePath, file)) {
                        callback.onResult("0");
                        return;
                    }
                    if (!file.exists()) {
                        // Parent directories are created first, since directory entries may be
                        // absent or may come later in the stream.
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                        AppUtils.writeStreamToFile(is, file);
                    }
                }
            }
            callback.onResult("1");

        } catch (Exception e) {
             callback.onResult("0");
        }
    }

    /**
     * Resolves both paths canonically and accepts the file only when it lies under base or equals
     * it; for example, "../../x" resolves above base and is rejected.
     */
    private static boolean isInside(String basePath, File file) {
        try {
            String base = new File(basePath).getCanonicalPath();
            String path = file.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return path.startsWith(base) || (path + File.separator).equals(base);
        } catch (IOException e) {
            return false;
        }
    }

}
