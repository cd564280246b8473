/*
 * Specializes SimpleResourceLoader for PayMethodListResult values, passing the given executors to
 * the superclass constructor.
 */
package pay.method.loader;

import com.seldatra.android.pay.repository.remote.PayMethodListResult;

import app.repository.SimpleResourceLoader;
import app.executor.AppExecutors;

public class PayMethodListLoader extends SimpleResourceLoader<PayMethodListResult> {
    public PayMethodListLoader(PayServices repository, AppExecutors appExecutors) {
        super(appExecutors);
    }
}
