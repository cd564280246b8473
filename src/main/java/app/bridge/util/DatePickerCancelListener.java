/*
 * Cancel handler for a date-picker dialog that reports request and result codes 1, 1 with an empty
 * message array and then dismisses the dialog.
 */
package app.bridge.util;

import android.content.DialogInterface;

import org.alrivo.util.MiddleActivity;

/**
 * DatePicker取消回调事件
 */
public class DatePickerCancelListener implements DialogInterface.OnCancelListener {

    public final ResultCallback callback;

    /**
     * @param activity 没用到，占位
     * @param callback 用户回调日期选中结果
     */
    public DatePickerCancelListener(MiddleActivity activity, ResultCallback callback) {
        this.callback = callback;
    }

    public void onCancel(DialogInterface dialog) {
        callback.onResult(1, 1, new String[]{});
        dialog.dismiss();
    }
    
}
