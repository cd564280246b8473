/*
 * Toggles the video activity's media controller on each touch event, hiding it when shown and
 * showing it otherwise.
 */
package app.screen;

import android.view.MotionEvent;
import android.view.View;

import com.veltelix.video.MediaController;
import com.veltelix.video.PlayVideoViewActivity;

public class TouchListener implements View.OnTouchListener {
	
	public final PlayVideoViewActivity activity;
	
	public TouchListener(PlayVideoViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		MediaController controller = activity.mediaController;
		
		//如果controller在屏幕上显示出来了，
		if (controller.shown) {
			//隐藏
			controller.hide();
		} else {
			//显示
			controller.show();
		}
		// False leaves the event unconsumed, so every MotionEvent of a gesture, down, move or up,
		// reaches this toggle.
		return false;
	}

}
