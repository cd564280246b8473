package com.veltelix.video;

import android.content.Context;

/**
 * Remembers whether the controller is on screen, so a touch can toggle it.
 */
public class MediaController extends android.widget.MediaController {

    /**
     * Follows show and hide calls on this controller; starts false.
     */
    public boolean shown;

    public MediaController(Context context) {
        super(context);
    }

    @Override
    public void show(int timeout) {
        super.show(timeout);
        shown = true;
    }

    @Override
    public void hide() {
        super.hide();
        shown = false;
    }
}
