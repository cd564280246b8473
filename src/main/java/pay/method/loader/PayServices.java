/*
 * Holds the shared AppExecutors instance that loaders built here receive.
 */
package pay.method.loader;

import app.executor.AppExecutors;

public class PayServices {

    public final AppExecutors environment;

    public PayServices() {
        this.environment = AppExecutors.INSTANCE;
    }
}
