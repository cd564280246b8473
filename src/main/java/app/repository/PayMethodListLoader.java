/*
 * Builds display items for the pay methods and publishes them as a successful Resource. The
 * constructor hops from the main thread to a worker thread. The worker reads the subclass's view
 * model methods and turns each into a PayMethodVO with an icon chosen by type. It then posts the
 * list to resultLiveData.
 */
package app.repository;

import com.seldatra.android.framework.repository.Resource;
import com.seldatra.android.pay.PayMethod;
import com.seldatra.android.pay.R;
import com.seldatra.android.pay.ui.vo.PayMethodVO;

import app.executor.AppExecutors;
import pay.method.viewmodel.PayMethodVoLoader;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

public abstract class PayMethodListLoader<DATA> {
    public final MutableLiveData<DATA> resultLiveData = new MutableLiveData<>();

    public PayMethodListLoader(AppExecutors appExecutors) {
        // Goes through the main thread first, so the subclass constructor has set viewModel before
        // the worker reads it.
        AppExecutors.mainThread.execute(() -> AppExecutors.workerThread.execute(() -> {
            // Only a PayMethodVoLoader subclass passes this cast. Its viewModel and payMethods
            // must be set before the worker runs.
            PayMethodVoLoader loader = (PayMethodVoLoader) this;
            List<PayMethodVO> methods = new ArrayList<>();
            for (PayMethod m : loader.viewModel.payMethods) {
                PayMethodVO vo = new PayMethodVO(m.type, m.name);
                // picks the icon for the pay method type
                switch (vo.type) {
                    case "alipay":
                        vo.iconResId = R.drawable.ic_pay_alipay;
                        break;
                    case "weixin":
                        vo.iconResId = R.drawable.ic_pay_weixin;
                        break;
                    case "otherperson":
                        vo.iconResId = R.drawable.ic_pay_paid_by_other;
                        break;
                    case "google":
                        vo.iconResId = R.drawable.ic_pay_google;
                        break;
                    case "gcsbb":
                        vo.iconResId = R.drawable.ic_pay_daddy_coin;
                        break;
                    // Unlisted types get no icon here, so iconResId keeps whatever PayMethodVO
                    // starts with.
                    default:
                        break;
                }
                methods.add(vo);
            }
            // postValue is needed off the main thread. DATA must accept a Resource of this list.
            // An empty method list still posts success with an empty list.
            resultLiveData.postValue((DATA) Resource.success(methods));
        }));
    }
}
