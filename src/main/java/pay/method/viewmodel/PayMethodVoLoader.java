/*
 * Parameterizes the generic app.repository.PayMethodListLoader with Resource<List<PayMethodVO>>
 * and keeps the owning PayMethodViewModel. The view model returns this loader's resultLiveData
 * when preset methods exist.
 */
package pay.method.viewmodel;

import com.seldatra.android.framework.repository.Resource;
import com.seldatra.android.pay.ui.vo.PayMethodVO;

import app.executor.AppExecutors;
import app.repository.PayMethodListLoader;

import java.util.List;

public class PayMethodVoLoader extends PayMethodListLoader<Resource<List<PayMethodVO>>> {

    public final PayMethodViewModel viewModel;

    public PayMethodVoLoader(PayMethodViewModel viewModel, AppExecutors appExecutors) {
        super(appExecutors);
        this.viewModel = viewModel;
    }


}
