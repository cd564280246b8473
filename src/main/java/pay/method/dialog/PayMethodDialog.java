/*
 * Shows a bottom dialog that lists payment methods and reports the user's choice through
 * PayMethodListener. show() gets an activity-scoped PayMethodViewModel, seeds it with any preset
 * methods, observes methodsLiveData and fires refreshTrigger. Each Resource update reaches
 * bindResource, which toggles the progress bar, shows errors, or filters the list with isHidden,
 * sets icons and installs a PayMethodAdapter. Choosing a row calls onSelect with the item's type,
 * and cancelling calls onCancel. The progress bar and error view are looked up lazily the first
 * time they are needed.
 */
package pay.method.dialog;

import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.seldatra.android.framework.repository.Resource;
import com.seldatra.android.pay.PayMethod;
import com.seldatra.android.pay.R;
import com.seldatra.android.pay.ui.vo.PayMethodVO;

import pay.method.viewmodel.PayMethodViewModel;

import java.util.ArrayList;
import java.util.List;

public class PayMethodDialog {

    /**
     * Serves as the dialog's context and, in show(), as both lifecycle owner and
     * ViewModelStoreOwner.
     */
    public final FragmentActivity context;
    public final AppCompatDialog dialog;
    public AppCompatTextView cancelButton;
    public ListView listView;
    public AppCompatTextView errorText;
    public ProgressBar progressBar;

    /**
     * Optional preset list copied into the view model by show(); when it is null or empty the view
     * model loads through PayMethodListLoader.
     */
    public List<PayMethod> payMethods;
    public PayMethodViewModel viewModel;


    public PayMethodDialog(FragmentActivity context, List<PayMethod> payMethods) {
        this.context = context;
        this.payMethods = payMethods;

        dialog = new AppCompatDialog(context, R.style.Pay_BottomDialog);
        dialog.setContentView(R.layout.pay_dialog_pay_method_selector);

        // Docks the window at the bottom and stretches it to the display width, for example 1080
        // px on a screen 1080 px wide.
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            Display d = dialogWindow.getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams p = dialogWindow.getAttributes();
            Point size = new Point();
            d.getSize(size);
            p.width = size.x;
            dialogWindow.setAttributes(p);
        }

        cancelButton = dialog.findViewById(R.id.btn_cancel);
        listView = dialog.findViewById(R.id.lv_pay);

        // Fires on back press or outside touch. The listener is read when the event happens, so it
        // may be assigned after construction.
        dialog.setOnCancelListener(dialogInterface -> {
            if (listener != null) {
                listener.onCancel();
            }
        });
        // dismiss() does not fire the cancel listener, so onCancel runs once on this button.
        cancelButton.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        });
        // The clicked adapter item supplies the type passed to onSelect, and dismissing afterwards
        // does not trigger onCancel.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                PayMethodVO vo = (PayMethodVO) listView.getAdapter().getItem(position);
                listener.onSelect(vo.type);
            }
            dialog.dismiss();
        });

    }

    public void show() {
        // ViewModelProvider(context) scopes the view model to the activity, so repeated show()
        // calls in that activity get the same instance and the same payMethods list.
        viewModel = new ViewModelProvider(context).get(PayMethodViewModel.class);
        if (payMethods != null) {
            viewModel.payMethods.addAll(payMethods);
        }
        // Observing with the activity as owner stops updates once it is destroyed. Setting the
        // trigger makes the switchMap build a fresh source for this request.
        viewModel.methodsLiveData.observe(context, this::bindResource);
        viewModel.refreshTrigger.setValue(true);
        dialog.show();
    }

    //
    // data
    //

    public void bindResource(Resource<List<PayMethodVO>> resource) {
        // A null resource is treated as a failure without a message, so the error view appears
        // with empty text.
        if (resource == null) {
            hideProgress();
            showError(null);
            return;
        }

        List<PayMethodVO> payMethods;
        // 按状态处理：成功、失败、加载中
        switch (resource.status) {
            case LOADING:
                // The progress bar is found only here, so hideProgress does nothing until a
                // LOADING update has arrived.
                if (progressBar == null) {
                    progressBar = dialog.findViewById(R.id.progress);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                break;
            case FAILED:
                hideProgress();
                showError(resource.message);
                break;
            case SUCCESS:
                hideProgress();
                payMethods = resource.data != null ? resource.data : new ArrayList<>();
                // Filtering runs only on a non-empty list, and without a listener every item is
                // kept. With items of types X and Y and isHidden(Y) true, only X remains.
                if (payMethods != null && payMethods.size() != 0) {
                    List<PayMethodVO> paymentListResultList = new ArrayList<>();
                    for (PayMethodVO e : payMethods) {
                        if (this.listener == null || !this.listener.isHidden(e.type)) {
                            paymentListResultList.add(e);
                        }
                    }
                    payMethods = paymentListResultList;
                }

                // Null success data counts as an empty list. Unknown types keep their existing icon id.
                for (PayMethod pay : payMethods) {
                    switch (pay.type) {
                        case "google":
                            pay.iconResId = R.drawable.ic_pay_google;
                            break;
                        case "alipay":
                            pay.iconResId = R.drawable.ic_pay_alipay;
                            break;
                        case "weixin":
                            pay.iconResId = R.drawable.ic_pay_weixin;
                            break;
                        case "otherperson":
                            pay.iconResId = R.drawable.ic_pay_paid_by_other;
                            break;
                        case "gcsbb":
                            pay.iconResId = R.drawable.ic_pay_daddy_coin;
                            break;
                    }
                }
                if (listView == null) {
                    listView = this.dialog.findViewById(R.id.lv_pay);
                }
                if (listView != null) {
                    // Every SUCCESS update installs a new adapter, replacing the earlier list.
                    listView.setAdapter(new PayMethodDialog.PayMethodAdapter(payMethods));
                }
                break;
        }
    }

    public final void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Passing null clears the text but still makes the error view visible.
     */
    public final void showError(String message) {
        if (errorText == null) {
            errorText = dialog.findViewById(R.id.tv_error);
        }
        if (errorText != null) {
            errorText.setText(message);
            errorText.setVisibility(View.VISIBLE);
        }
    }

    //
    // adapter
    //
    public static class PayMethodAdapter extends BaseAdapter {

        public List<PayMethodVO> items;

        /**
         * A null list becomes an empty one, so getCount and getItem work on it.
         */
        public PayMethodAdapter(List<PayMethodVO> items) {
            this.items = items;
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they do not follow an item when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A new row is inflated and gets a ViewHolder in its tag. A recycled convertView
            // reuses that holder and skips the view lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pay_item_pay_method, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            PayMethodVO payment = this.items.get(position);
            viewHolder.iconView.setImageResource(payment.iconResId);
            viewHolder.nameText.setText(payment.name);
            return convertView;
        }

        public static class ViewHolder {
            public AppCompatImageView iconView;
            public AppCompatTextView nameText;

            public ViewHolder(View view) {
                nameText = view.findViewById(R.id.tv_pay_name);
                iconView = view.findViewById(R.id.iv_pay_icon);
            }
        }
    }

    //
    // listener
    //
    public PayMethodDialog.PayMethodListener listener;

    /**
     * isHidden filters items on each SUCCESS update, and onSelect receives the chosen item's type.
     * onCancel runs on dialog cancel or the cancel button.
     */
    public interface PayMethodListener {

        boolean isHidden(String method);

        void onSelect(String method);

        void onCancel();
    }
}
