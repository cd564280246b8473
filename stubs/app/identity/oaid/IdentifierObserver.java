// Stand-in for the vendor OAID change observer (app.identity.oaid): queries the id again on a change.
package app.identity.oaid;

import android.database.ContentObserver;

public class IdentifierObserver extends ContentObserver {

    private final IdentifierClient client;
    private final int type;
    private final String appId;

    public IdentifierObserver(IdentifierClient client, int type, String appId) {
        super(null);
        this.client = client;
        this.type = type;
        this.appId = appId;
    }

    @Override
    public void onChange(boolean selfChange) {
        client.queryId(type, appId);
    }
}
