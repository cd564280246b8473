/*
 * Supplies a request code and permission names, and receives success or failure.
 */
package app.permission;

/**
 * 权限请求回调
 */
public interface PermissionCallback {

	/**
	 * 权限请求code
	 */
	int getPermissionsRequestCode();
	
	String[] getPermissions();
	/**
	 * 权限请求成功
	 */
	void requestPermissionsSuccess();

	/**
	 * 权限请求失败
	 */
	void requestPermissionsFail();

}
