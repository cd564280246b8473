/*
 * Reacts to screen on, screen off and user-present broadcasts by driving a video activity: screen
 * on calls start and screen off calls pause. The callback field must hold a VideoScreenHandler,
 * which the receiver casts to reach its activity. The constructor also looks up
 * PowerManager.isScreenOn reflectively and keeps it in a static field.
 */
package app.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import java.lang.reflect.Method;

public class ScreenListener {
	
	/**
	 * Shared by all instances and overwritten by each constructor; stays null if the lookup fails.
	 */
	public static Method isScreenOnMethod;//API7 起提供
	public Context context;
	public ScreenStateReceiver receiver;
	/**
	 * Must be set before a broadcast arrives, since each handled action casts it to
	 * VideoScreenHandler.
	 */
	public ScreenCallback callback;

	public ScreenListener(Context context) {
		this.context = context;
		this.receiver = new ScreenStateReceiver();
		try {
			isScreenOnMethod = PowerManager.class.getMethod("isScreenOn");
		} catch (NoSuchMethodException e) {
			Log.d("ScreenListener", "API < 7," + e);
		}
	}
	
	public class ScreenStateReceiver extends BroadcastReceiver {	
		
		public String action = null;
		public void onReceive(Context context, Intent intent) {
			this.action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				// Any other ScreenCallback type fails here with ClassCastException, and null
				// throws NullPointerException below.
				VideoScreenHandler handler = (VideoScreenHandler) callback;
				if (handler == null) {
					throw new NullPointerException();
				}
				Log.i("HttpJavaClient", "onScreenOn");
				handler.activity.start();
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				//锁屏
				VideoScreenHandler handler = (VideoScreenHandler) callback;
				if (handler == null) {
					throw new NullPointerException();
				}
				Log.i("HttpJavaClient", "onScreenOff");
				handler.activity.pause();
			} else if (Intent.ACTION_USER_PRESENT.equals(action)) {
				//解锁
				VideoScreenHandler handler = (VideoScreenHandler) callback;
				if (handler == null) {
					throw new NullPointerException();
				}
				// User-present is only logged; the activity is not touched.
				Log.i("HttpJavaClient", "onUserPresent");
			}
		}
		
	}
	
	public interface ScreenCallback {
	}

}
