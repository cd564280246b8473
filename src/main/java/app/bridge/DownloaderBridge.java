package app.bridge;

import org.cocos2dx.javascript.CocosActivity;

/**
 * The "Downloader" module: registered, answers no command.
 */
public class DownloaderBridge extends BridgeModule {

    /**
     * Adds no behaviour; every hook and handleCall come from BridgeModule.
     */
    public DownloaderBridge(CocosActivity activity) {
        super(activity);
    }
}
