/*
 * Plain java.io file helpers for reading text, deleting recursively, making parent directories,
 * writing text, and creating files or folders. Failures are printed and turned into an empty
 * result, false or null. writeFile calls createParentDirs first, and createFile calls createFolder
 * for the parent under the same object lock, which the nested call reenters.
 */
package app.util

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.Charset

object FileUtils {
    /**
     * 文本文件读取内并存储到 [StringBuilder]
     *
     * @param filePath 文件路径
     * @param charsetName 字符编码
     */
    fun readFile(filePath: String, charsetName: String = Charset.defaultCharset().name()): StringBuilder {
        val fileContent = StringBuilder("")
        val file = File(filePath)
        // A missing path or a directory yields an empty builder, not an error.
        if (!file.isFile) return fileContent
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(InputStreamReader(FileInputStream(file), charsetName))
            while (true) {
                val line = reader.readLine() ?: break
                // Every line, including the last, ends with "\r\n" whatever line endings the file
                // had; on an IOException the lines read so far are returned.
                fileContent.append(line).append("\r\n")
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                reader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return fileContent
    }

    /**
     * 删除文件或文件夹
     *
     * @param path 文件或文件夹路径
     */
    @JvmStatic
    fun deleteRecursively(path: String): Boolean {
        // An empty or already absent path counts as deleted.
        if (path.isEmpty()) return true

        val f = File(path)
        if (!f.exists()) return true

        if (f.isFile) return f.delete()

        val files = f.listFiles()
        if (files != null)
            for (c: File in files) {
                // Child results are ignored; if any child survives, the final delete of the
                // non-empty directory fails and false is returned.
                if (c.isFile) c.delete()
                else deleteRecursively(c.absolutePath)
            }

        return f.delete()
    }

    /**
     * 根据文件路径创建目录结构
     *
     * @param filePath 文件路径
     */
    fun createParentDirs(filePath: String): Boolean {
        var filePath = filePath
        if (filePath.isNotEmpty()) {
            // Drops the last path segment: "a/b/c.txt" gives "a/b"; a path with no separator
            // leaves nothing and returns false.
            val index = filePath.lastIndexOf(File.separator)
            filePath = if (index == -1) "" else filePath.substring(0, index)
        }
        if (filePath.isEmpty()) return false

        val file = File(filePath)
        if (file.exists() && file.isDirectory) return true

        if (file.mkdirs()) return true

        return false
    }

    /**
     * 写入内容到指定的文件中
     *
     * @param filePath 文件路径
     * @param content 写入内容
     * @return true写入成功
     */
    fun writeFile(filePath: String, content: String, append: Boolean): Boolean {
        // Empty content returns false before any file or directory is created.
        if (content.isEmpty()) return false
        var writer: FileWriter? = null
        try {
            // Its result is ignored; if the directories cannot be made, FileWriter throws and
            // false is returned.
            createParentDirs(filePath)
            writer = FileWriter(filePath, append)
            writer.write(content)
            return true
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        } finally {
            try {
                writer?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * 新建文件，如果文件已存在，则直接返回
     *
     * @param path 文件路径
     * @return 新建后的文件对象
     */
    @JvmStatic
    @Synchronized
    fun createFile(path: String): File? {
        if (path.isEmpty()) return null

        val targetFile = File(path)
        if (targetFile.isFile) return targetFile
        createFolder(targetFile.parentFile)

        var isCreated = false
        try {
            isCreated = targetFile.createNewFile()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // createNewFile returns false when something such as a directory already holds the path,
        // so null is returned then.
        return if (isCreated) targetFile else null
    }

    /**
     * 新建目录，如果目录已存在，则直接返回
     *
     * @param folder 目录
     * @return 新建后的目录对象
     */
    @Synchronized
    fun createFolder(folder: File): File {
        if (!folder.isDirectory) {
            // 删除挡住目录路径的最近一级普通文件
            var tmp: File? = folder
            // Walks up to the nearest ancestor that is a regular file: for "a/b/c" where "a/b" is
            // a file, "a/b" is deleted before mkdirs; if no ancestor is a file, nothing is
            // deleted.
            while (tmp != null && !tmp.isFile) tmp = tmp.parentFile
            tmp?.delete()
            folder.mkdirs()
        }
        return folder
    }
}
