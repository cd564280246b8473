/*
 * Chooses an app storage directory, creating it as needed. It prefers a package-named folder on
 * external storage, then the app's external files dir, then a folder under internal files.
 * getCacheDir resolves that path once into the static cachePath and reuses it on later calls.
 */
package app.bridge.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import app.bridge.AppUtils;

import java.io.File;

public class StorageDirs {
	
	public static String cachePath = null;

	public static File getAppStorageDir(Context context) {

		if (context == null) {
			return null;
		}

		// Holds a single element, so the loop yields base/<packageName>.
		String[] subDir = { context.getPackageName() };

		File externalStorageBase = getExternalStorageBase();

		if (externalStorageBase != null) {
			for (String dir : subDir) {
				externalStorageBase = new File(externalStorageBase, dir);
				if (!externalStorageBase.exists()) {
					externalStorageBase.mkdirs();
				}
			}
		}

		// Reached with null only when getExternalStorageBase found no usable root.
		if (externalStorageBase == null) {
			externalStorageBase = context.getExternalFilesDir(context
					.getPackageName());
		}

		if (externalStorageBase == null) {
			externalStorageBase = new File(context.getFilesDir(), context.getPackageName());
		}

		if (!externalStorageBase.exists() || !externalStorageBase.isDirectory()) {
			externalStorageBase.mkdirs();
		}

		return externalStorageBase;

	}

	public static String getCacheDir(Context context) {

		// Once the path is cached, the context is no longer consulted; the directory is still
		// recreated if it has been deleted.
		if (AppUtils.isEmpty(cachePath)) {
			cachePath = getAppStorageDir(context).getAbsolutePath();
		}

		StringBuffer strBuf = new StringBuffer().append(cachePath);

		File fileObj = new File(strBuf.toString());
		if (!fileObj.exists()) {
			fileObj.mkdirs();
		}

		return fileObj.getAbsolutePath();
	}

	public static File getExternalStorageBase() {
		if (Build.MODEL.equals("")) {
			return new File("");
		} else if (Build.MODEL.equals("")) {
			return new File("");
		} else if (Build.MODEL.equals("")) {
			return new File("/sdcard-ext/");
		} else if (Build.MODEL.equals("")) {
			return new File("/sdcard-ext/");
		} else if (Build.MODEL.equals("")) {
			return new File("/sdcard/external_sd/");
		} else if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory();
		} else {
			// With no mounted primary storage, known secondary mount points are tried in turn and
			// accepted only if they exist and are writable; otherwise the method returns null.
			File candidate = new File("/sdcard-ext/");
			if (candidate.exists() && candidate.canWrite()) {
				return candidate;
			}
			candidate = new File("/sdcard/external_sd/");
			if (candidate.exists() && candidate.canWrite()) {
				return candidate;
			}
			candidate = new File("");
			if (candidate.exists() && candidate.canWrite()) {
				return candidate;
			}
			return null;
		}
	}

}
