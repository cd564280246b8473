/*
 * Pairs the activity that requests permissions with the callback describing them.
 */
package app.permission;

import android.app.Activity;

/**
 * 封装申请权限Activity，PermissionCallback
 */
public class PermissionRequest {

	public Activity activity;
	public PermissionCallback callback;

	public PermissionRequest(Activity activity, PermissionCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

}
