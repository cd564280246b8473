// Stand-in for the vendor OAID service client (app.identity.oaid): reports no support, so no id is queried.
package app.identity.oaid;

import android.content.Context;
import android.database.ContentObserver;

public class IdentifierClient {

    public static boolean supported = false;
    public static String oaid;
    public static ContentObserver oaidObserver;
    public static Context appContext;
    public static IdentifierClient instance;

    public static IdentifierClient getInstance(Context context) {
        if (instance == null) {
            appContext = context.getApplicationContext();
            instance = new IdentifierClient();
        }
        return instance;
    }

    public void queryId(int type, String appId) {
    }
}
