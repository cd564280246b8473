// Stand-in for the ad service's bridge module: registered as "Ad", answers no command.
package app.bridge;

import org.cocos2dx.javascript.CocosActivity;

public class AdBridge extends BridgeModule {

    public AdBridge(CocosActivity activity) {
        super(activity);
    }
}
