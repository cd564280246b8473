/*
 * Supplies the dialog's payment-method list as LiveData of Resource. methodsLiveData is a
 * switchMap over refreshTrigger, so each trigger value builds a new source. When payMethods is
 * empty, that source is a PayMethodListLoader result mapped into PayMethodVO items. When the
 * dialog has preset methods, it is a PayMethodVoLoader's resultLiveData. Callers fill payMethods
 * before firing the trigger.
 */
package pay.method.viewmodel;

import android.app.Application;

import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.seldatra.android.framework.repository.Resource;
import com.seldatra.android.pay.PayMethod;
import com.seldatra.android.pay.repository.remote.PayMethodListResult;
import com.seldatra.android.pay.repository.remote.PayMethodResult;
import com.seldatra.android.pay.ui.vo.PayMethodVO;

import app.executor.AppExecutors;

import pay.method.loader.PayMethodListLoader;
import pay.method.loader.PayServices;

import java.util.ArrayList;
import java.util.List;

public class PayMethodViewModel extends AndroidViewModel {

    public List<PayMethod> payMethods = new ArrayList<>();
    public final PayServices repository;
    public MutableLiveData<Boolean> refreshTrigger = new MutableLiveData<>();
    /**
     * Placeholder replaced at the end of the constructor; observers that attach afterwards see the
     * switchMap result.
     */
    public LiveData<Resource<List<PayMethodVO>>> methodsLiveData = new MutableLiveData<>();

    public PayMethodViewModel(Application application) {
        super(application);
        repository = new PayServices();

        Function<Boolean, LiveData<Resource<List<PayMethodVO>>>> switchFunction = trigger -> {
            // Checked at each trigger, so methods added before the trigger fires select the preset
            // path.
            if (this.payMethods.isEmpty()) { // 直接从服务端获取
                PayMethodListLoader loader = new PayMethodListLoader(repository, repository.environment);
                MediatorLiveData<Resource<PayMethodListResult>> resourceLivedata = loader.result;
                // Missing data or a null list gives an empty item list. FAILED keeps the converted
                // items and message with code -1. Any other status becomes FAILED with null data
                // and an empty message.
                Function<Resource<PayMethodListResult>, Resource<List<PayMethodVO>>> function = input -> {
                    List<PayMethodVO> temp = new ArrayList<>();
                    if (input.data != null) {
                        List<PayMethodResult> results = input.data.list;
                        if (results != null) {
                            for (PayMethodResult result : results) {
                                temp.add(new PayMethodVO(result.type, result.name));
                            }
                        }
                    }

                    // 按状态转换：成功、失败、加载中
                    switch (input.status) {
                        case SUCCESS:
                            return Resource.success(temp);

                        case FAILED:
                            return new Resource<>(Resource.Status.FAILED, temp, -1, input.message);

                        case LOADING:
                            return Resource.loading(temp);

                        default:
                            return new Resource<>(Resource.Status.FAILED, null, -1, "");
                    }
                };
                return Transformations.map(resourceLivedata, function);
            } else { // 根据列表数据加载
                PayMethodVoLoader loader = new PayMethodVoLoader(this, AppExecutors.INSTANCE);
                return loader.resultLiveData;
            }
        };

        // switchMap drops the previous source when the trigger fires again, so only the newest
        // loader's results reach observers.
        this.methodsLiveData = Transformations.switchMap(this.refreshTrigger, switchFunction);
    }
}
