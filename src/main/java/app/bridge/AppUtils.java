/*
 * Static helpers for the app's bridge layer: JSON-to-map conversion, string checks, device
 * identifiers (OAID and a MAC address), zip extraction from a file or a stream, file copy, move
 * and delete, applying an add/change/remove package update to an asset directory, fetching a
 * package URL over HTTP, and a storage and network precondition check. Both zip extractors pass
 * every entry path through isWithinDir before writing. unzipStream buffers each entry with
 * readAllBytes and writes it with writeStreamToFile. applyPackageChanges copies with copyFile and
 * finishes with deleteRecursively. fetchPackageUrl reads the body with readToString and reports
 * each failure through TaskStatusReporter.
 */
package app.bridge;

import android.content.Context;
import android.net.Uri;
import android.os.StatFs;
import android.util.Log;

import com.veltelix.db.TaskBean;

import app.bridge.util.NetworkStatus;
import app.bridge.util.StorageDirs;
import app.common.text.concat.StringUtils;
import app.db.DatabaseHelper;
import app.identity.oaid.IdentifierClient;
import app.identity.oaid.IdentifierObserver;
import app.log.LogReporter;
import app.report.TaskStatusReporter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.cocos2dx.javascript.CocosActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
  public static boolean debugMode = false;
  public static boolean enabled;
  /**
   * Builds a shallow map of the top-level keys. Values keep the types JSONObject.get returns, so
   * nested objects stay JSONObject or JSONArray and a JSON null stays JSONObject.NULL. Null, empty
   * or literal "null" input gives an empty map. Malformed JSON fails in the constructor, so the
   * stack trace is printed and the empty map is returned.
   */
  public static Map<String, Object> jsonToMap(String jsonString) {
    Map<String, Object> map = new HashMap<String, Object>();

    try {
      if (isUsable(jsonString)) {
        JSONObject json = new JSONObject(jsonString);
        Iterator <?> keys = json.keys();
        String key;

        while (keys.hasNext()) {
          // JSONObject keys are always strings, so this cast cannot fail.
          key = (String) keys.next();
          map.put(key, json.get(key));
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return map;
  }

  /**
   * Works like jsonToMap, but each value is stringified. A nested object becomes its JSON text,
   * the number 3 becomes "3", and a JSON null becomes "null" through JSONObject.NULL's toString.
   */
  public static HashMap<String, String> jsonToStringMap(String jsonString) {
    HashMap<String, String> map = new HashMap<String, String>();

    try {
      if (isUsable(jsonString)) {
        JSONObject json = new JSONObject(jsonString);
        Iterator <?> keys = json.keys();
        String key;

        while (keys.hasNext()) {
          key = (String) keys.next();
          map.put(key, json.get(key).toString());
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return map;
  }

  public static boolean isEmpty(String str) {
    // True for null or a zero-length string. Whitespace such as " " counts as non-empty.
    return str == null || str.equals("") || str.length() == 0;
  }

  public static boolean isUsable(String str) {
    // Stricter than !isEmpty: the four-character text "null" is also rejected. That is the text a
    // JSON null becomes once stringified, as in jsonToStringMap.
    return str != null && str.length() > 0 && !str.equals("null");
  }

  /**
   * Returns null when IdentifierClient reports no support. Otherwise it returns the cached static
   * OAID. If nothing is cached yet, it calls queryId and rereads the same static field, so the
   * result is whatever that call left there and may still be null.
   */
  public static String getOaid(Context context){
    IdentifierClient client = IdentifierClient.getInstance(context);
    String oaid = null;
    if (IdentifierClient.supported) {
      oaid = IdentifierClient.oaid;
      if (oaid == null) {
        client.queryId(0, null);
        // 查询后注册OAID变化的监听
        if (IdentifierClient.oaidObserver == null) {
          Context appContext = IdentifierClient.appContext;
          IdentifierClient.oaidObserver = new IdentifierObserver(IdentifierClient.instance, 0, null);
          // notifyForDescendants is true, so changes to URIs below this one also reach the
          // observer.
          appContext.getContentResolver()
              .registerContentObserver(Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID"),
                  true, IdentifierClient.oaidObserver);
        }
        oaid = IdentifierClient.oaid;
      }
    }
    return oaid;
  }

  /**
   * 解压zip文件
   * @param zipPath      zip文件路径
   * @param targetDest   解压路径
   */
  public static boolean unzipFile(String zipPath, String targetDest) {
    // The target directory is created first. The method returns false for an unreadable zip, for
    // any entry that resolves outside the target, or on an I/O error. Entries already extracted
    // stay on disk in every case.
    File file = new File(targetDest);
    if (!file.exists()) {
      file.mkdirs();
    }
    ZipFile zipFile = null;
    try {
      zipFile = new ZipFile(zipPath);
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
    Enumeration<?> emu = zipFile.entries();
    while (emu.hasMoreElements()) {
      ZipEntry entry = (ZipEntry) emu.nextElement();
      // 会把目录作为一个file读出一次，所以只建立目录就可以，之下的文件还会被迭代到。
      if (entry.isDirectory()) {
        String name = entry.getName();
        // Directory entry names end with "/", so the last character is dropped. For example,
        // "assets/img/" becomes "assets/img" and resolves to targetDest/assets/img.
        String substring = name.substring(0,name.length() - 1);
        File entryDir = new File(StringUtils.appendTwo(new StringBuilder(file.getPath()), File.separator ,substring));
        // isWithinDir compares canonical paths. An entry such as "../x/" that climbs above
        // targetDest stops the whole extraction with false.
        if (!isWithinDir(file, entryDir)) {
          return false;
        }
        entryDir.mkdirs();
        continue;
      }
      String fileSavePath =  file.getPath() +File.separator+ entry.getName();
      File myFile = new File(fileSavePath);
      // File entries get the same check before any directory or file is created for them.
      if (!isWithinDir(file, myFile)) {
        return false;
      }
      // 保证这个文件的父文件夹必须要存在
      if (!myFile.exists()) {
        // Rebuilds the parent path from every name segment except the last. For example,
        // "a/b/c.txt" gives "a/b/", and targetDest/a/b/ is created. A name without "/" gives an
        // empty string, so the target root is used.
        String[] s = entry.getName().split("/");
        String filePath = "";
        for (int i = 0; i < s.length - 1; i++) {
          filePath = StringUtils.newBuilder(filePath).append(s[i]).append(File.separator).toString();
        }
        String parentDir = StringUtils.appendTwo(new StringBuilder(file.getPath()), File.separator, filePath);
        new File(parentDir).mkdirs();
      }
      InputStream in = null;
      FileOutputStream out = null;
      try {
        // createNewFile just returns false for an existing file. The FileOutputStream then
        // truncates it, so existing files are overwritten. unzipStream skips them instead.
        myFile.createNewFile();
        in = zipFile.getInputStream(entry);
        out = new FileOutputStream(myFile);
        byte[] buffer = new byte[4096];
        int bytes_read = 0;
        while ((bytes_read = in.read(buffer)) != -1) {
          out.write(buffer, 0, bytes_read);
        }
      } catch (IOException e) {
        e.printStackTrace();
        return false;
      }finally {
        // Runs on the early return from the catch as well. A failure while closing is only printed
        // and does not change the result.
        try {
          if (out != null) {
            out.close();
          }
          if (in != null) {
            in.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return true;
  }

  /**
   * Finds a raw resource id by reflection. It loads the generated R class, picks the nested class
   * whose name after "$" is "raw", and reads the static int field called fileName. It returns 0 if
   * the class, the nested class or the field is missing, or on any other exception.
   */
  public static int getRawResourceId(Context context, String fileName) {
    try {
      int r_id = 0;
      Class<?> m_Rclass = Class.forName("com.veltelix.Avideo3in1.R");
      Class<?>[] m_Rclass_array = m_Rclass.getClasses();
      //search the nested classes of R for the raw class
      Class<?> rawClassObject = null;
      for (int i = 0; i < m_Rclass_array.length; i++)
      {
        // Nested class binary names have the form "pkg.R$raw", so splitting on "$" leaves "raw" at
        // index 1.
        String dir = m_Rclass_array[i].getName().split("\\$")[1];

        if(dir.equals("raw")) {
          rawClassObject = m_Rclass_array[i];
          break;
        }
      }
      if(rawClassObject != null) {
        // For a static field, getInt ignores its object argument.
        r_id = rawClassObject.getField(fileName).getInt(rawClassObject);
      }
      return r_id;
    } catch (Exception ex) {
      return 0;
    }
  }

  /**
   * Picks the first non-loopback address without ":" (an IPv4 address) across all interfaces. It
   * then reads the hardware address of the interface that owns it and formats it as uppercase
   * colon-separated hex, e.g. bytes 0x0a,0x1b give "0A:1B". If no address is found,
   * getByInetAddress(null) throws. A null hardware address fails at b.length. Both land in the
   * outer catch, so the method returns null.
   */
  public static String getMacAddress(){
    String strMacAddr = null;
    try
    {
      InetAddress ip = null;
      Enumeration en;
      try
      {
        en = NetworkInterface.getNetworkInterfaces();
        for(; en.hasMoreElements();)
        {
          NetworkInterface intf = (NetworkInterface)en.nextElement();
          Enumeration enumIpAddr = intf.getInetAddresses();
          while(enumIpAddr.hasMoreElements())
          {
            InetAddress inetAddress = (InetAddress)enumIpAddr.nextElement();
            if(!inetAddress.isLoopbackAddress() && inetAddress.getHostAddress().indexOf(":") == -1)
            {
              ip = inetAddress;
              break;
            }
            // Cleared after each skipped address. An interface with no usable address therefore
            // leaves ip null, and the outer loop moves on to the next interface.
            ip = null;
          }
          if(ip != null)
            break;
        }


      }
      catch (SocketException e1)
      {
        e1.printStackTrace();
      }

      byte b[] = NetworkInterface.getByInetAddress(ip).getHardwareAddress();

      StringBuffer macStringBuffer = new StringBuffer();
      for (int i = 0; i < b.length; i++)
      {
        if (i != 0)
        {
          macStringBuffer.append(':');
        }
        String str = Integer.toHexString(b[i] & 0xFF);
        // 0 + str is int-plus-String concatenation, so a single hex digit is left-padded. For
        // example, 0x0a gives "a" and then "0a".
        macStringBuffer.append(str.length() == 1 ? 0 + str : str);
      }
      strMacAddr = macStringBuffer.toString().toUpperCase();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return strMacAddr;
  }

  /**
   * Returns true at the first of these that holds, in order: StatFs fails, or free external
   * storage is not above 200 bytes; no network is available; the network type is "0"; checkNetType
   * is 0; checkNetType 1 meets type "2"; checkNetType 2 meets type "1". Otherwise it returns
   * false.
   */
  public static boolean checkDiskSpace(CocosActivity ctx, int checkNetType) {
    StatFs mStatFs = null;
    boolean diskAvailable = false;
    try {
      mStatFs = new StatFs(StorageDirs.getExternalStorageBase().getPath());
    } catch (Exception ignored) {
    }

    if (mStatFs != null) {
      long blockSize = mStatFs.getBlockSize();
      long blockCount = mStatFs.getBlockCount();
      // Free bytes are available blocks times block size. For example, 10 blocks of 4096 bytes
      // give 40960, which is above 200.
      if (mStatFs.getAvailableBlocks() * blockSize > 200) {
        diskAvailable = true;
      }
    } else {
      diskAvailable = false;
    }
    // 设备空间不足
    if (!diskAvailable) {
      return true;
    }

    NetworkStatus networkStatus = NetworkStatus.Holder.instance;
    // The singleton is shared, so the context set here stays until the next caller replaces it.
    networkStatus.context = ctx;
    if (!networkStatus.isNetworkAvailable()) {
      return true;
    } else {
      String netType = new NetworkBridge(ctx).getNetworkStatus();

      // Comparing against the literal keeps this test from throwing when netType is null.
      if ("0".equals(netType) || checkNetType == 0) {
        return true;
      }

      if (checkNetType == 1 && netType.equals("2")) {
        return true;
      }

      if (checkNetType == 2 && netType.equals("1")) {
        return true;
      }
    }


    return false;
  }
  /**
   * Canonical paths resolve ".." and symbolic links, so "base/../etc" ends up outside base. The
   * trailing separator on the prefix stops a sibling such as "/data/out2" from matching base
   * "/data/out". An IOException counts as outside.
   */
  private static boolean isWithinDir(File baseDir, File target) {
    try {
      String base = baseDir.getCanonicalPath();
      String path = target.getCanonicalPath();
      String prefix = base.endsWith(File.separator) ? base : base + File.separator;
      return path.equals(base) || path.startsWith(prefix);
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * Lets a checked Throwable escape a method that declares none. The cast to T is erased, and
   * callers that give no constraint get T inferred as RuntimeException. The RuntimeException
   * return type allows the form "throw rethrow(t)", which copyInternalFileToAlbum uses.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    throw (T) throwable;
  }


  /**
   * Null elements print as "null", and the separator goes only between elements. For example,
   * {"a","b","c"} with "/" gives "a/b/c", and an empty array gives "".
   */
  public static String joinWithSeparator(Object[] objectArray, String separator) {
    StringBuffer returnValue = new StringBuffer();
    int len = objectArray.length;
    for (int i = 0; i < len; i++) {
      returnValue.append(String.valueOf(objectArray[i]));
      if (i < len - 1) {
        returnValue.append(separator);
      }
    }
    return returnValue.toString();
  }

  /**
   * Each file entry is read fully into memory, then written. Files that already exist are left as
   * they are. An entry outside the target, or any exception, returns false, and earlier entries
   * stay written.
   */
  public static boolean unzipStream(InputStream inputStream, String targetDest){
    ZipInputStream inZip = null;
    try {
      inZip = new ZipInputStream(inputStream);
      File baseDir = new File(targetDest);
      ZipEntry zipEntry = null;
      while((zipEntry = inZip.getNextEntry()) != null){
        if(zipEntry.isDirectory()){
          File dir = new File(targetDest+File.separator+zipEntry.getName());
          if(!isWithinDir(baseDir, dir))
            return false;
          if(!dir.exists())
            dir.mkdirs();
        }else{
          // ZipInputStream.read returns -1 at the end of the current entry, so only this entry is
          // buffered. If readAllBytes returns null after an I/O error, the ByteArrayInputStream
          // constructor throws and the outer catch returns false.
          byte[] buffer = readAllBytes(inZip);
          InputStream buffInput = new ByteArrayInputStream(buffer);

          final String[] s = zipEntry.getName().split("/");
          // Splitting on "/" and joining with File.separator turns the zip's forward slashes into
          // the platform separator.
          final String path = targetDest + File.separator + joinWithSeparator(s, File.separator);
          File myFile = new File(path);
          if (!isWithinDir(baseDir, myFile)){
            return false;
          }
          if (!myFile.exists()){
            myFile.getParentFile().mkdirs();
            myFile.createNewFile();
            writeStreamToFile(buffInput,myFile);
          }

        }
      }
      return true;
    }
    catch(Exception e) {
      return false;
    }

  }

  /**
   * Sends a GET to the bean's path with a 3-second connect timeout. Only a 200 response whose JSON
   * has "result" equal to 1 returns its "packageUrl". Every other outcome returns "" after
   * reporting an error code. A null bean or an empty path is reported with task id 0 or the bean's
   * id, without calling the listener.
   */
  public static String fetchPackageUrl(Context ctx, TaskBean bean, TaskEvents.Listener listen, DatabaseHelper dbHelper){
    if(bean != null && !isEmpty(bean.getPath())){
      String path = bean.getPath();
      URL url = null;
      try {
        url = new URL(path);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(3000);
        connection.setDoInput(true);
        connection.setRequestMethod("GET");

        int code = connection.getResponseCode();
        if(code == 200){
          InputStream inputStream = connection.getInputStream();
          if(inputStream != null){
            String resultString = readToString(inputStream, "utf-8");
            JSONObject object = null;
            try {
              object = new JSONObject(resultString);
              int result = object.getInt("result");
              if(result == 1){
                String packageUrl  = object.getString("packageUrl");
                return  packageUrl;
              }
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
          // Reached when the body is missing or is not JSON, when a field is absent, or when
          // result is not 1.
          listen.onTaskEvent(bean.getTask_id(), "error-denied");
          TaskStatusReporter.report(bean.getTask_id(), "error-denied", 0, "", "", "",dbHelper);
          return "";
        } else {
          TaskStatusReporter.report(bean.getTask_id(), "error-server", 0, "", "", "",dbHelper);
          // A non-200 response falls through to the final return "".
          listen.onTaskEvent(bean.getTask_id(), "error-server");
        }
      } catch (MalformedURLException e) {
        listen.onTaskEvent(bean.getTask_id(), "error-net");
        TaskStatusReporter.report(bean.getTask_id(), "error-net", 0, "", "", "",dbHelper);
        e.printStackTrace();
      } catch (ProtocolException e) {
        listen.onTaskEvent(bean.getTask_id(), "error-net");
        TaskStatusReporter.report(bean.getTask_id(), "error-net", 0, "", "", "",dbHelper);
        e.printStackTrace();
      } catch (IOException e) {
        listen.onTaskEvent(bean.getTask_id(), "error-io");
        TaskStatusReporter.report(bean.getTask_id(), "error-io", 0, "", "", "",dbHelper);
        e.printStackTrace();
      }

      return "";
    }else{
      TaskStatusReporter.report(bean != null ? bean.getTask_id() : 0, "error-net", 0, "", "", "",dbHelper);
      return "";
    }
  }

  /**
   * Reads to the end of the stream and decodes everything at once. A multi-byte character split
   * across two 1024-byte chunks therefore still decodes correctly. A null stream, an I/O error or
   * an unknown charset (an IOException subclass) gives "". The stream is not closed here.
   */
  public static String readToString(InputStream inputStream, String charsetName){
    ByteArrayOutputStream baos=new ByteArrayOutputStream();
    byte[] b=new byte[1024];
    int len=0;
    String resultString="";
    try {
      if(inputStream!=null) {
        while ((len = inputStream.read(b)) != -1) {
          baos.write(b, 0, len);
        }
        resultString = new String(baos.toByteArray(), charsetName);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return resultString;
  }

  /**
   * The folder is dest up to and including the last separator, e.g. "/a/b/c.png" gives "/a/b/".
   * mkdir creates only the last missing level. Returns false if source is not an existing regular
   * file; otherwise returns renameTo's result.
   */
  public static boolean moveFile(String source,String dest) {
    String destFolderString = null;
    int index = dest.lastIndexOf(File.separator);
    Log.i("copyPictureToAlbum", "---temp===" + source);
    Log.i("copyPictureToAlbum", "---dest===" +dest);
    if(index != -1){
      destFolderString = dest.substring(0,index + 1);
    }
    Log.i("copyPictureToAlbum", "---1");
    File file = new File(source);
    if (file.exists() && file.isFile()) {
      File folder = new File(destFolderString);
      Log.i("copyPictureToAlbum", "---2");
      if (!folder.exists()) {
        Log.i("copyPictureToAlbum", "---3");
        folder.mkdir();
      }
      Log.i("copyPictureToAlbum", "---4");
      File dstFile = new File(dest);
       return file.renameTo(dstFile);
    }
    Log.i("copyPictureToAlbum", "---5");
    return false;
  }

  /**
   * file only decides whether the copy runs. The bytes come from the app's private storage through
   * openFileInput(fileName) and go to fileName inside dest's folder, so dest's own file name is
   * ignored. Any Throwable, checked ones included, is rethrown unchanged through rethrow.
   */
  public static void copyInternalFileToAlbum(Context context,File file,String dest,String fileName) {

    String destFolderString = null;
    int index = dest.lastIndexOf(File.separator);
    Log.i("copyPictureToAlbum", "---dest===" +dest);
    if(index != -1){
      destFolderString = dest.substring(0,index + 1);
    }
    Log.i("copyPictureToAlbum", "---1");
    if (file.exists() && file.isFile()) {
      File folder = new File(destFolderString);
      Log.i("copyPictureToAlbum", "---2");
      if (!folder.exists()) {
        Log.i("copyPictureToAlbum", "---3");
        folder.mkdir();
      }
      Log.i("copyPictureToAlbum", "---4");
      try
      {
        int len=0;
        byte [] bytes=null;
        FileInputStream fin = context.openFileInput(fileName);
        if(fin!=null){
          // The buffer size comes from available() and is filled by a single read.
          len=fin.available();
          Log.i("copyPictureToAlbum", "---len=="+len);
          bytes=new byte[len];
          fin.read(bytes);
          File file1=new File(folder,fileName);
          if(!file1.exists()||file1.isDirectory()){
            file1.createNewFile();
          }
          Log.i("copyPictureToAlbum", "---写==");
          FileOutputStream fos=new FileOutputStream(file1);
          fos.write(bytes);
          fos.flush();
          fos.close();
          fin.close();
        }
      }
      catch (Throwable thr)
      {
        throw rethrow(thr);
      }
    }
    Log.i("copyPictureToAlbum", "---5");
  }

  /**
   * Writes a readable form of a value for log messages. Primitive arrays render as "[1, 2, 3]",
   * and object arrays recurse. seenSet holds the arrays on the current recursion path. For
   * example, Object[] x with x[0] = x gives "[[...]]": the inner call finds x already present.
   */
  public static void appendValueString(StringBuilder sbuf, Object value, Map<Object[], Object> seenSet)
  {
    if(value == null) {
      sbuf.append("null");
    } else if(!value.getClass().isArray()) {

        try
        {
          sbuf.append(value.toString());
        } catch(Throwable e) {
          // Reports the failure with the class name, so the output still names the type.
          LogReporter.report("SLF4J: Failed toString() invocation on an object of type [" + value.getClass().getName() + "]", e);
          sbuf.append("[FAILED toString()]");
        }

    } else if(value instanceof boolean[]) {
      boolean[] array = (boolean[]) value;
      sbuf.append('[');
      int length = array.length;

      for(int iLen = 0; iLen < length; ++iLen) {
        sbuf.append(array[iLen]);
        if(iLen != length - 1) {
          sbuf.append(", ");
        }
      }

      sbuf.append(']');
    } else if(value instanceof byte[]) {
      byte[] array = (byte[]) value;
      sbuf.append('[');
      int length = array.length;

      for(int iLen = 0; iLen < length; ++iLen) {
        sbuf.append(array[iLen]);
        if(iLen != length - 1) {
          sbuf.append(", ");
        }
      }

      sbuf.append(']');
    } else if(value instanceof char[]) {
      char[] array = (char[]) value;
      sbuf.append('[');
      int length = array.length;

      for(int iLen = 0; iLen < length; ++iLen) {
        sbuf.append(array[iLen]);
        if(iLen != length - 1) {
          sbuf.append(", ");
        }
      }

      sbuf.append(']');
    } else if(value instanceof short[]) {
      short[] array = (short[]) value;
      sbuf.append('[');
      int length = array.length;

      for(int iLen = 0; iLen < length; ++iLen) {
        sbuf.append(array[iLen]);
        if(iLen != length - 1) {
          sbuf.append(", ");
        }
      }

      sbuf.append(']');
    } else if(value instanceof int[]) {
      int[] array = (int[]) value;
      sbuf.append('[');
      int length = array.length;

      for(int iLen = 0; iLen < length; ++iLen) {
        sbuf.append(array[iLen]);
        if(iLen != length - 1) {
          sbuf.append(", ");
        }
      }

      sbuf.append(']');
    } else if(value instanceof long[]) {
      long[] array = (long[]) value;
      sbuf.append('[');
      int length = array.length;

      for(int iLen = 0; iLen < length; ++iLen) {
        sbuf.append(array[iLen]);
        if(iLen != length - 1) {
          sbuf.append(", ");
        }
      }

      sbuf.append(']');
    } else if(value instanceof float[]) {
      float[] array = (float[]) value;
      sbuf.append('[');
      int length = array.length;

      for(int iLen = 0; iLen < length; ++iLen) {
        sbuf.append(array[iLen]);
        if(iLen != length - 1) {
          sbuf.append(", ");
        }
      }

      sbuf.append(']');
    } else if(value instanceof double[]) {
      double[] array = (double[]) value;
      sbuf.append('[');
      int length = array.length;

      for(int iLen = 0; iLen < length; ++iLen) {
        sbuf.append(array[iLen]);
        if(iLen != length - 1) {
          sbuf.append(", ");
        }
      }

      sbuf.append(']');
    } else {
      Object[] objArray = (Object[]) value;
      sbuf.append('[');
      // Arrays do not override equals, so keys match by identity. Only the same array instance is
      // caught, not one with equal content.
      if(!seenSet.containsKey(objArray)) {
        seenSet.put(objArray, null);
        int objLen = objArray.length;

        for(int i = 0; i < objLen; ++i) {
          appendValueString(sbuf, objArray[i], seenSet);
          if(i != objLen - 1) {
            sbuf.append(", ");
          }
        }

        // Removed on the way out, so the same array can appear twice side by side, e.g. {a, a}
        // prints a in full both times. Only real cycles are cut.
        seenSet.remove(objArray);
      } else {
        sbuf.append("...");
      }

      sbuf.append(']');
    }

  }

  /**
   * 复制单个文件
   * @param oldFile File 原文件
   * @param newFile File 复制后的文件
   * @return boolean
   */
  public static boolean copyFile(File oldFile, File newFile) {
    // Copies in 102400-byte (1024*100) chunks, creating or truncating newFile. newFile's parent
    // directory has to exist already. Returns true once the loop ends; any exception is printed
    // and gives false. A close failure in finally is only printed and does not change the result.
    InputStream inStream = null;
    OutputStream outStream = null;
    try {
      int byteread = 0;
      inStream = new FileInputStream(oldFile); //读入原文件
      outStream = new FileOutputStream(newFile);
      byte[] buffer = new byte[1024*100];
      while ( (byteread = inStream.read(buffer)) > 0) {
        outStream.write(buffer, 0, byteread);
      }
      return true;
    }
    catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        if (inStream != null) {
          inStream.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
      try {
        if (outStream != null) {
          outStream.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return false;
  }

  /**
   * Takes the "add", "change" and "remove" lists of relative paths, in that order. Files are
   * copied from packageFile into assetDirFile, and removals apply to assetDirFile. Missing source
   * files are logged and skipped, and copy results are only logged. Only "add" creates parent
   * directories. "remove" deletes regular files only.
   */
  public static void applyPackageChanges(File packageFile, File assetDirFile, Map<String, List<String>> changes){
    //添加
    List<String> addList =  changes.get("add");
    Log.i("packageFile", "[add]");
    if(addList != null && addList.size() > 0){
      for (String add: addList){
        File file = new File(packageFile,add);
        if(file.exists() && file.isFile()) {
          File newFile = new File(assetDirFile, add);
          if(!newFile.getParentFile().exists()){
            newFile.getParentFile().mkdirs();
          }
          boolean flag = copyFile(file, newFile);
          Log.i("packageFile", add + "-----" + flag);
        }else{
          Log.i("packageFile", file.getAbsolutePath() + "-----文件不存在");
        }
      }
    }
    //修改
    List<String> changeList =  changes.get("change");
    Log.i("packageFile", "[change]");
    if(changeList != null && changeList.size() > 0){
      for (String change: changeList){
        File file = new File(packageFile,change);
        if(file.exists() && file.isFile()){
          File newFile = new File(assetDirFile, change);
          boolean flag = copyFile(file, newFile);
          Log.i("packageFile", change + "-----" + flag);
        }else{
          Log.i("packageFile", file.getAbsolutePath() + "-----文件不存在");
        }
      }
    }
    //删除
    List<String> removeList =  changes.get("remove");
    Log.i("packageFile", "[remove]");
    if(removeList != null && removeList.size() > 0){
      for (String remove: removeList){
        File newFile = new File(assetDirFile, remove);
        if(newFile.exists() && newFile.isFile()){
          boolean flag = newFile.delete();
          Log.i("packageFile", remove + "-----" + flag);
        }else{
          Log.i("packageFile", newFile.getAbsolutePath() + "-----文件不存在");
        }
      }
    }

    // Runs whatever happened to the copies, so items that failed cannot be taken again from this
    // package.
    deleteRecursively(packageFile);
    Log.i("packageFile", "更新完成");
  }


  /**
   * Deletes children first, because File.delete fails on a directory that is not empty. The first
   * failing child stops the walk with false and leaves the rest in place. A path that does not
   * exist returns false from delete.
   */
  public static boolean deleteRecursively(File directoryOrFile) {
    if (directoryOrFile.isDirectory()) {
      String[] children = directoryOrFile.list();
      for (int i = 0; i < children.length; i++) {
        boolean success = deleteRecursively(new File(directoryOrFile, children[i]));
        if (!success) {
          return false;
        }
      }
    }
    return directoryOrFile.delete();
  }

  /**
   * Copies in 8192-byte chunks, creating or truncating myFile. Both streams are closed in finally,
   * so the caller's stream is used up and closed even on failure.
   */
  public static void writeStreamToFile(InputStream inputStream, File myFile) throws IOException {
    OutputStream outputStream = new FileOutputStream(myFile);
    try {
      byte[] buffer = new byte[8192];
      int length;

      while ((length = inputStream.read(buffer, 0, 8192)) != -1)
        outputStream.write(buffer, 0, length);
    } finally {
      outputStream.close();
      inputStream.close();
    }
  }

  /**
   * Reads until read returns -1; on a ZipInputStream that is the end of the current entry. Returns
   * null if an I/O error occurs, because bytes is still unset at that point.
   */
  public static byte[] readAllBytes(InflaterInputStream inZip) {
    ByteArrayOutputStream out = null;
    byte[] bytes = null;
    try {
      out = new ByteArrayOutputStream();
      byte[] buffer = new byte[1024];
      int bytes_read = 0;
      while ((bytes_read = inZip.read(buffer, 0, 1024)) != -1) {
        out.write(buffer, 0, bytes_read);
      }
      bytes = out.toByteArray();
      out.close();
      return bytes;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return bytes;
  }
}
