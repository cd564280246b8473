/*
 * Extracts the zip file at args[0] into the directory at args[1]. It reports "1" to the callback
 * after every entry is written and "0" on the first failure. Each entry is mapped under the target
 * and checked by isInside against the target's canonical path. It is then either created as a
 * directory or copied through a 4096-byte buffer. A failure stops the loop at once, so entries
 * already written stay on disk.
 */
package app.bridge;

import android.util.Log;

import app.common.text.concat.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压文件
 */
public class UnzipTask implements Runnable {

    public final List args;
    public final BridgeModule.Callback callback;

    public UnzipTask(BridgeHost host, List args, BridgeModule.Callback callback) {
        this.args = args;
        this.callback = callback;
    }

    public void run() {
        String filePath = (String)args.get(0);
        String targetPath = (String)args.get(1);
        Log.e("", filePath + "\n" + targetPath);//打印压缩包路径和解压目录
        File targetDir = new File(targetPath);
        if (!targetDir.exists()) {
            targetDir.mkdirs(); // 创建解压目录
        }

        ZipFile zipFile = null;
        try {
            // A missing or unreadable archive ends the task with "0" before any entry is touched.
            zipFile = new ZipFile(filePath);
        } catch (IOException e) {
            e.printStackTrace();
            callback.onResult("0");
            return;
        }


        //获取压缩文件中所有的实例对象
        Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
        while (enumeration.hasMoreElements()) {
            ZipEntry entry = enumeration.nextElement();

            if (entry.isDirectory()) {//判断是否为目录→如果是则创建空目录
                String name = entry.getName();
                // Directory entry names end in '/', so the last character is dropped; for example,
                // "img/" becomes "img".
                name = name.substring(0, name.length() - 1);
                File file = new File(StringUtils.appendTwo(new StringBuilder().append(targetDir.getPath()), File.separator, name));
                // Reports "0" and stops if the resolved directory lies outside the target; for
                // example, an entry "../x/" resolves beside the target.
                if (!isInside(targetDir.getPath() + File.separator, file)) {
                    callback.onResult("0");
                    return;
                }
                file.mkdirs();

            } else {//不是目录/文件→创建目录和文件

                String decompressFilePath = targetDir.getPath() + File.separator
                        + entry.getName();
                File file = new File(decompressFilePath);
                if (!isInside(targetDir.getPath() + File.separator, file)) {
                    callback.onResult("0");
                    return;
                }

                //如果文件不存在，先创建其所在目录
                if (!file.exists()) {
                    // Builds the parent directories from the entry name without its last segment:
                    // "a/b/c.txt" gives "a/b/", which is joined under the target so that
                    // target/a/b exists before the file is written.
                    String[] paths = entry.getName().split("/");
                    String temFilePath = "";
                    for (int i = 0; i < paths.length - 1; i++) {
                        String path = paths[i];
                        temFilePath = StringUtils.newBuilder(temFilePath).append(path).append(File.separator).toString();
                    }
                    temFilePath = StringUtils.appendTwo(new StringBuilder().append(targetDir.getPath()), File.separator, temFilePath);
                    File temFile = new File(temFilePath);
                    temFile.mkdirs();

                }


                InputStream in = null;
                FileOutputStream os = null;
                try {
                    // createNewFile only returns false for an existing file, and FileOutputStream
                    // then truncates and rewrites it, so existing files are overwritten.
                    file.createNewFile();
                    in = zipFile.getInputStream(entry);
                    os = new FileOutputStream(file);
                    int len = -1;
                    byte[] buffer = new byte[4096];
                    while ((len = in.read(buffer)) != -1) {
                        os.write(buffer, 0, len);
                    }

                } catch (IOException e) { //文件创建或读取数据失败，停止解压
                    e.printStackTrace();
                    callback.onResult("0");
                    return;

                } finally {
                    // Both streams are closed even after a failed copy; a close error is only
                    // printed and does not change the reported result.
                    try {

                        if (os != null) {
                            os.close();
                        }
                        if (in != null) {
                            in.close();
                        }
                    } catch (IOException e) { //关闭IO流失败
                        e.printStackTrace();
                    }

                }

            }

        }
        Log.e("", "");
        callback.onResult("1"); // 解压成功，执行回调
    }

    /**
     * Canonicalizes both paths so that ".." segments and links are resolved, then requires the
     * file to sit under base. For example, with base /data/out, the file /data/out/a/b passes and
     * /data/other fails. The second test accepts the base directory itself, and any IOException
     * counts as outside.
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
