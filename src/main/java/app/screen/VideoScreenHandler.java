/*
 * Wraps a video activity as a ScreenCallback so ScreenListener can start and pause it.
 */
package app.screen;

import com.veltelix.video.PlayVideoViewActivity;

public class VideoScreenHandler implements ScreenListener.ScreenCallback {
	
	public final PlayVideoViewActivity activity;

	public VideoScreenHandler(PlayVideoViewActivity activity) {
		this.activity = activity;
	}

}
