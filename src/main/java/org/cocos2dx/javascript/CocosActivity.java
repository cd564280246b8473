/*
 * Hosts the Cocos2d-x game in a landscape, full-screen activity that keeps the screen on, and
 * connects native bridge modules to script calls made through FunctionFactory. onCreate starts the
 * analytics agent, then builds the helper, the bridge registry and the back-key handler. It then
 * extracts a packed game archive into the cache directory when one is configured, and sends the
 * resulting search paths to the engine. Activity results, new intents, pauses and resumes are
 * forwarded to every registered bridge, and key events go to the back-key handler. Order matters:
 * NativeUtils must exist before onRunFromZip runs, because it sets the shared CocosActivityUtils
 * instance that onRunFromZip reads.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import app.common.text.concat.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.bridge.AdBridge;
import app.bridge.AnalyticsBridge;
import app.bridge.AppUtils;
import app.bridge.BridgeModule;
import app.bridge.DownloaderBridge;
import app.bridge.NetworkBridge;
import app.bridge.PayBridge;
import app.bridge.CocosBridgeModule;
import app.bridge.VideoPlayerBridge;
import app.bridge.WechatLoginBridge;
import app.bridge.util.Prefs;
import app.bridge.util.StorageDirs;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.fun.FunctionFactory;

public class CocosActivity extends Cocos2dxActivity
{
	
	/**
	 * Constructing this sets the static CocosActivityUtils instance and activity, so it must
	 * happen before any getInstance() call.
	 */
	public NativeUtils mNativeUtils = null;
	public NativeKeyEventHandler mKeyEventHandler  = null;
	public NativeAPIProvider mNativeAPIProvider = null;
	
	/**
	 * 前者为method,后者为parameters
	 * 
	 * @param functionNameAndParams
	 * @注意：无返回参数
	 */
	public void callJSFunction(String... functionNameAndParams)
	{
		// Element 0 is the function name and is read unconditionally, so at least one argument is
		// required; with only a name the parameter string stays empty. Each later element is
		// joined onto the running string with a "|" separator through StringUtils.appendTwo.
		String params = "";
		for (int i = 1; i < functionNameAndParams.length; i++)
		{
		   params = StringUtils.appendTwo(StringUtils.newBuilder(params), functionNameAndParams[i],"|");
		}
		// Runs on the caller's thread, unlike callJSFunctionOnGLThread.
		FunctionFactory.callNative(functionNameAndParams[0], params);
	}
	
	/**
	 * 在OpenGL线程中调用Javascript方法
	 * 
	 * @param functionNameAndParams
	 *            调用的方法名字，以及参数
	 */
	public void callJSFunctionOnGLThread(final String... functionNameAndParams)
	{
		// Building the parameters and calling the engine are both deferred to the GL thread; the
		// varargs array is captured and read only when the runnable executes.
		runOnGLThread(new Runnable()
		{
			@Override
			public void run()
			{
				String params = "";
				for (int i = 1; i < functionNameAndParams.length; i++)
					params = StringUtils.appendTwo(StringUtils.newBuilder(params), functionNameAndParams[i],"|");
				FunctionFactory.callNative(functionNameAndParams[0], params);
			}
		});
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The handler only observes the event; the return value still comes from super, so normal
		// back-key handling is unchanged.
		mKeyEventHandler.onDispatchKeyEvent(event);
		return super.dispatchKeyEvent(event);
	}

	
	/**
	 * Finishes the activity and then ends the whole process. It is reached from onDestroy and from
	 * the final quick back press.
	 */
	public void killProcess() {
		this.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("onActivityResult", "onActivityResult"+requestCode);
		// Bridges receive the result only when data is non-null; see
		// NativeAPIProvider.onActivityResult.
		mNativeAPIProvider.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		//横刷
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		
		// 需要屏幕常亮就需要设置这个属性
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		MobclickAgent.setDebugMode(true);
		UMGameAgent.init(this);
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_GAME);
		
		// NativeUtils is created first because onRunFromZip reads getMetaValue through
		// CocosActivityUtils.getInstance(). The NativeAPIProvider constructor registers every
		// bridge with FunctionFactory.
		mNativeUtils = new NativeUtils();
		mNativeAPIProvider = new NativeAPIProvider();
		mKeyEventHandler = new NativeKeyEventHandler();

		try
		{
			// An empty result means no archive is configured, so only the asset directories are
			// used; otherwise the extracted directory is listed ahead of them. Any exception, such
			// as failing to create the work directory, finishes the activity, and its onDestroy
			// then kills the process.
			String searchPaths = onRunFromZip();
			if(searchPaths!=null&&searchPaths.length()>0)
				FunctionFactory.callNative("cocos2d", "setSearchPath "+searchPaths+"|assets/game|assets/game/script");
			else
				FunctionFactory.callNative("cocos2d", "setSearchPath assets/game/|assets/game/script");
		}
		catch(Exception e)
		{
			this.finish();
		}
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView()
	{
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// RGB565，无alpha，16位深度，8位模板
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Destroying the activity always ends the process, so no state survives into a later
		// launch.
		killProcess();
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		mNativeAPIProvider.onNewIntent(intent);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		mNativeAPIProvider.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		mNativeAPIProvider.onResume();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus)
		{
			// The immersive sticky flag needs API 19. The flags are reapplied each time focus
			// returns, which hides the system bars again after dialogs or app switches.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			{
				View decorView = getWindow().getDecorView();
				decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
						View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
						View.SYSTEM_UI_FLAG_FULLSCREEN |
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			}
		}
	}
	
	/**
	 * Reads the RUNZIP meta-data as "directory|archive". For example, "game|assets/game.zip" gives
	 * the work directory <cache>/game and the archive name "assets/game.zip". A missing value, or
	 * one that does not split into exactly two fields (such as "a|b|c"), returns "".
	 */
	public String onRunFromZip() throws Exception {
		String value = CocosActivityUtils.getInstance().getMetaValue("RUNZIP");
		if (value == null || value.length() <= 0)
			return "";
		String[] records = value.split("\\|");
		if (records.length != 2)
			return "";
		String path = StorageDirs.getCacheDir(this) + File.separator + records[0];
		File workdir = new File(path);
		String file_name = records[1];

		// The preference key combines the app versionName with a build stamp, for example
		// "main.unzip.version.1.2b" followed by the stamp. A new version or stamp therefore finds
		// no stored marker and forces extraction again.
		String KEY_UNZIPPED_VERSION_INFO = "main.unzip.version" + ".";
		String version = "";
		try {
			PackageInfo info = this.getPackageManager().getPackageInfo(
					this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "";
		}
		KEY_UNZIPPED_VERSION_INFO += version;
		String BUILDATE = "202108301729";
		KEY_UNZIPPED_VERSION_INFO += "b" + BUILDATE;

		SharedPreferences prefs = this.getSharedPreferences("PreferencesTool",
				Context.MODE_PRIVATE);
		String value_version = prefs.getString(KEY_UNZIPPED_VERSION_INFO, "");
		// Extraction runs when the stored marker does not match the directory name (compared
		// case-insensitively) or the directory is gone. The old directory is deleted first so
		// stale files don't mix with the new ones.
		if (!value_version.equalsIgnoreCase(records[0]) || !workdir.exists()) {
			AppUtils.deleteRecursively(workdir);
				
			workdir.mkdir();
			if (!workdir.exists())
				throw new Exception("Create work dir error!!!");

			// First tries the name as a file path. If that fails, it opens the name as an asset,
			// stripping a leading "assets/" (7 characters) because AssetManager paths are relative
			// to the assets root: "assets/game.zip" becomes "game.zip". If the asset stream fails
			// to unzip or can't be opened, the path is returned early without the marker.
			if (!AppUtils.unzipFile(file_name, path)) {
				AssetManager am = getAssets();
				InputStream stream = null;
				try 
				{
					stream = am.open(file_name.startsWith("assets/")?file_name.substring(7):file_name);
					if(stream!=null && !AppUtils.unzipStream(stream, path))
						return path;
				} 
				catch (IOException e) 
				{
					return path;
				}

			}
			// The marker is written only once the zip is extracted, so a failed extraction is
			// tried again on the next launch.
			Prefs.putPref(this, KEY_UNZIPPED_VERSION_INFO, records[0]);
			
		}

		return path;
	}
	
	/**
	 * Registry of bridge modules keyed by the names scripts use. Iteration over the HashMap has no
	 * fixed order, so modules receive lifecycle callbacks in an unspecified sequence.
	 */
	public class NativeAPIProvider
	{
		public HashMap<String, BridgeModule> apiProviders = new HashMap<>();
		
		public NativeAPIProvider()
		{
			//注册JSPI接口
			addProvider("System", new CocosBridgeModule(CocosActivity.this));
			addProvider("Downloader", new DownloaderBridge(CocosActivity.this));
			addProvider("Media", new VideoPlayerBridge(CocosActivity.this));
			addProvider("Network", new NetworkBridge(CocosActivity.this));
			addProvider("Ad", new AdBridge(CocosActivity.this));
			addProvider("Payment", new PayBridge(CocosActivity.this));
			addProvider("Statistics", new AnalyticsBridge(CocosActivity.this));
			addProvider("User", new WechatLoginBridge(CocosActivity.this));
		}
		
		private void addProvider(String key,BridgeModule provider)
		{
			// A repeated key replaces the earlier module in the map.
			apiProviders.put(key, provider);
			FunctionFactory.registerFunction(key, provider);
		}
		
		public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
		{
			// Results without an Intent never reach any module.
			if(data!=null)
			{
				Iterator<Map.Entry<String, BridgeModule>> iter = apiProviders.entrySet().iterator();
		        while (iter.hasNext()) {
		            Map.Entry<String, BridgeModule> entry = iter.next();
		            BridgeModule val = entry.getValue();
		            val.onActivityResult(requestCode, resultCode, data);
		        }
				
			}
		}
		
		public void onNewIntent(final Intent intent)
		{
			Iterator<Map.Entry<String, BridgeModule>> iter = apiProviders.entrySet().iterator();
	        while (iter.hasNext()) {
	            Map.Entry<String, BridgeModule> entry = iter.next();
	            BridgeModule val = entry.getValue();
	            val.onNewIntent(intent);
	        }
		}
		
		public void onPause()
		{
			Iterator<Map.Entry<String, BridgeModule>> iter = apiProviders.entrySet().iterator();
	        while (iter.hasNext()) {
	            Map.Entry<String, BridgeModule> entry = iter.next();
	            BridgeModule val = entry.getValue();
	            val.onPause();
	        }
		}
		
		public void onResume()
		{
			Iterator<Map.Entry<String, BridgeModule>> iter = apiProviders.entrySet().iterator();
	        while (iter.hasNext()) {
	            Map.Entry<String, BridgeModule> entry = iter.next();
	            BridgeModule val = entry.getValue();
	            val.onResume();
	        }
		}
	}
	
	/**
	 * Counts back-key releases that each arrive within 1000 ms of the previous one. Trace: after a
	 * gap the count resets to 0, the second quick release makes it 1, the third makes it 2 and
	 * shows the toast, and the fourth makes it 3 and exits. Any gap over 1000 ms starts over.
	 */
	public class NativeKeyEventHandler {
		
		public long lastBackTime  = 0;
		public int backKeyCount = 0;
		public void onDispatchKeyEvent(final KeyEvent  event)
		{
			if ((event.getAction() == KeyEvent.ACTION_UP)&&(event.getKeyCode()==KeyEvent.KEYCODE_BACK))
			{
				long thisTime = lastBackTime;
				lastBackTime = System.currentTimeMillis();
				if (lastBackTime - thisTime > 1000) 
				{
					backKeyCount = 0;
				}
				else
				{
					backKeyCount++;
					switch (backKeyCount) {
					case 2:
						Toast.makeText(CocosActivity.this, "再按一次返回键可退出!", Toast.LENGTH_SHORT).show();;
						break;
					case 3:
						// The analytics agent is notified before the process is killed.
						MobclickAgent.onKillProcess(CocosActivity.this);
						killProcess();
						break;
					default:
						break;
					}
				}
			}
		}
		
	}
	
	/**
	 * Exists only to build a CocosActivityUtils bound to this activity; each construction replaces
	 * the static singleton.
	 */
	public class NativeUtils extends CocosActivityUtils
	{
		public NativeUtils()
		{
			super(CocosActivity.this);
		}
	}
	
}
