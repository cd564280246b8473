/*
 * Activity-bound helper reached through a static singleton. The constructor stores both the
 * activity and itself in static fields, so getInstance() returns null until one is built and a
 * later construction replaces both. It reads data from assets, raw resources, files and zip
 * entries, writes QR codes as JPEG images, and posts toasts and third-party app launches to the UI
 * thread. It also inspects APK files so that upgradeAPK can compare version codes before handing a
 * newer package to the system installer.
 */
package org.cocos2dx.javascript;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import app.common.text.concat.StringUtils;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CocosActivityUtils {
	public static CocosActivity mCocosActivity = null;
	public static CocosActivityUtils mInstance = null;

	public static CocosActivityUtils getInstance() {
		return mInstance;
	}
	
	public CocosActivityUtils(CocosActivity activity) {
		mCocosActivity = activity;
		mInstance = this;
	}

	public void copyAssetsToExternalStorage(String srcPath, String destExternalStoragePath) throws IOException
    {
        // Copies in chunks of up to 1024 bytes; the loop stops as soon as read returns -1 at end
        // of stream, or 0.
        OutputStream myOutput = new FileOutputStream(destExternalStoragePath);
        InputStream myInput = mCocosActivity.getAssets().open(srcPath);

        // transfer bytes from the inputfile to the outputfile
        byte[] buffer = new byte[1024];
        int length = myInput.read(buffer);
        while (length > 0)
        {
            myOutput.write(buffer, 0, length);
            length = myInput.read(buffer);
        }

        // Close the streams
        myOutput.flush();
        myInput.close();
        myOutput.close();
    }
	
	/**
	 * Returns false for a null or empty url, and false after printing the stack trace on any
	 * exception. Otherwise it returns whatever JPEG compression at quality 80 reports. Error
	 * correction level H is the highest QR level.
	 */
	public boolean createQRImage(String url, final int width, final int height, String filePath) 
	{
    	
    	    boolean result=false;
            try {
                    if (url == null || "".equals(url) ) 
                    {
                            return false;
                    }
                    // 配置参数    
                    Hashtable hints = new Hashtable();
                    hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                    hints.put(EncodeHintType.ERROR_CORRECTION,  ErrorCorrectionLevel.H);
                     // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败    
                     BitMatrix matrix = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, width, height, hints);
                     // 生成二维码    
                     int w = width;
                     int h = height;
                     int data[]= new int[w*h];
                      for (int y = 0; y < h; y++) 
                      {
                          for (int x = 0; x < w; x++) 
                          {
                                if (matrix.get(x, y)) 
                                {
                                   // Pixels are stored row-major: with w = 200, the cell (3, 2)
                                   // lands at index 2*200+3 = 403.
                                   data[y * w + x]=Color.BLACK;
                                }
                                else
                                {
                                   data[y * w + x] =Color.WHITE;
                                }
                           }
                       } 
                      Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                      bmp.setPixels(data, 0, w, 0, 0, w, h);
                      //保存图片
                      try (FileOutputStream out = new FileOutputStream(filePath)) {
                          result = bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
                      }
            } catch (Exception e) {
                    e.printStackTrace();
            }
            return result;
    }
	
	public PackageInfo getAPKFilePackageInfo(String file)
	{
		PackageManager pm = mCocosActivity.getPackageManager();
		// Returns null when the file cannot be parsed as an APK; upgradeAPK checks for this.
		PackageInfo info = pm.getPackageArchiveInfo(file, PackageManager.GET_ACTIVITIES);
		return info;
	}

	public int getFileSize(String file)
	{
		// -1 marks a missing path or one that isn't a regular file; the long length is narrowed to
		// int.
		int length = -1;
		File f = new File(file);
		if (f.exists() && f.isFile()) {
			length = (int) f.length();
		}
		return length;
	}


	public String getMetaValue(String key) 
	{
		Context context = mCocosActivity;
	    if (context == null || key == null) {
	        return null;
	    }
	    try {
	        // Any meta-data type is converted with toString, so an integer entry comes back as its
	        // decimal text. Null is returned when there is no activity, the key is null, or the
	        // key is absent.
	        ApplicationInfo ai =  context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        if (null != ai) {
	            Bundle bundle = ai.metaData;
	            if (null != bundle&&null!=bundle.get(key)) {
	                return bundle.get(key).toString();
	            }
	        }
	    }catch (PackageManager.NameNotFoundException e) {
	    }
	    return null;
	}
	
	public PackageInfo getRunningAppPackageInfo()
	{
		try {
			PackageManager pm = mCocosActivity.getPackageManager();
			// Returns null after printing the stack trace on any failure.
			PackageInfo info = pm.getPackageInfo(mCocosActivity.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			return info;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void installAPK(String file) {
	    File f = new File(file);
	    Uri uri = Uri.fromFile(f);
	    Intent intent = new Intent();
	    intent.setAction("android.intent.action.VIEW");
	    intent.addCategory("android.intent.category.DEFAULT");
	    intent.setType("application/vnd.android.package-archive");
	    intent.setData(uri);
	    // Intent.setType and setData each clear the other field, so this call is what leaves both
	    // the file Uri and the package MIME type set.
	    intent.setDataAndType(uri, "application/vnd.android.package-archive");
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    mCocosActivity.startActivity(intent);
	}

	public byte[] readFileFromAssets(String file) throws IOException {
		InputStream is = mCocosActivity.getResources().getAssets().open(file);

		int length = is.available();
		byte[] text = new byte[length];
		is.read(text);
		is.close();
		return text;
	}
	
	public byte[] readFileFromRes(String name) {
        
        try {
  	      // The raw resource is looked up by name at runtime through getIdentifier; an IOException
  	      // while reading yields null.
  	      InputStream is = mCocosActivity.getResources().openRawResource(mCocosActivity.getResources().getIdentifier(name, "raw", mCocosActivity.getPackageName()));  
  	      if(is!=null) {
  	        byte[] buffer = new byte[is.available()];  
  	        is.read(buffer);          		                       
  	        is.close();
  	        return buffer;
  	      }
        } catch (IOException e) {  
        } 
        return null;
    }
	
	public String readTextFileFromPath(String path)
	{
		try {
			// For a missing path or a directory, the FileInputStream constructor throws
			// FileNotFoundException, so null is returned before the -1 size is ever used. The
			// bytes are decoded with the platform default charset.
			int len = getFileSize(path);
			FileInputStream is = new FileInputStream(path);
			byte[] text = new byte[len];
			is.read(text, 0, len);
			is.close();
			return new String(text);
		} catch (IOException e) {}
		return null;
	}

	public String readTextFileFromZip(String zipfile, String filename) {
		ZipFile zf = null;
		try {
			zf = new ZipFile(zipfile);
			ZipEntry ze = zf.getEntry(filename);
			if (null != ze) {
				// The buffer is sized from the entry's uncompressed byte count, but decoding can
				// produce fewer chars. A 6-byte UTF-8 "héllo" yields 5 chars, so only the first
				// index chars are returned. Null means the zip could not be opened or the entry is
				// missing; the ZipFile is closed in every case.
				char[] text = new char[(int) ze.getSize()];
				BufferedReader input = new BufferedReader(
						new InputStreamReader(zf.getInputStream(ze)));
				int index = 0;
				int n;
				while (index < text.length && (n = input.read(text, index, text.length - index)) > 0)
					index += n;
				input.close();
				return String.valueOf(text, 0, index);
			}
		} catch (IOException e) {
		} finally {
			try {
				if (zf != null) zf.close();
			} catch (IOException e) {
			}
		}
		return null;
	}

	public void showToast(final String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}
	
	public void showToast(final String text, final int duration) {
		// Posting to the UI thread lets GL-thread or background callers show toasts.
		mCocosActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mCocosActivity, text, duration).show();
			}
		});

	}
	
	public void start3thActivity(final String packageName, final String activityName)
	{
		// Launches the given package's activity as a launcher entry on the UI thread. Any failure
		// to start it is reported as a toast naming the package.
		mCocosActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				try {
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					ComponentName cn = new ComponentName(packageName, activityName);
					intent.setComponent(cn);
					mCocosActivity.startActivity(intent);
				} catch (Exception e) {
					showToast(StringUtils.newBuilder("启动外部程序失败:").append(packageName).toString());
				}
			}
		});
	}

	/**
	 * Returns true only when the file exists, both package infos are readable, the package names
	 * match, and the APK's versionCode is strictly higher. For example, running 12 with a file at
	 * 13 posts the toast "v12 -> v13" and starts the installer, while an equal or lower version
	 * returns false. The true result is returned before the posted installer runs.
	 */
	public boolean upgradeAPK(final String file) {
		File f = new File(file);
		if (f.exists()) {
			
			final PackageInfo runningInfo = getRunningAppPackageInfo();
			final PackageInfo apkInfo = getAPKFilePackageInfo(file);
			if (runningInfo != null && apkInfo != null
					&& runningInfo.packageName.equals(apkInfo.packageName)
					&& runningInfo.versionCode < apkInfo.versionCode) {
				final String s = StringUtils.newBuilder("版本升级:v").append(runningInfo.versionCode).append(" -> v").append(apkInfo.versionCode).toString();
				mCocosActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast(s);
						installAPK(file);
					}
				});
				return true;
			}
		}
		return false;
	}
}
