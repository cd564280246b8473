/*
 * Confirm handler for a date-picker dialog that writes the chosen date into the activity's shared
 * calendar, formats it and reports codes 1, 1 with {"1", date}.
 */
package app.bridge.util;

import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Date;

import org.alrivo.util.MiddleActivity;

/**
 * DatePicker确认选中日期回调事件
 */
public class DatePickerConfirmListener implements DialogInterface.OnClickListener {

    public final MiddleActivity activity;
    public final DatePicker picker;
    public final ResultCallback callback;

    /**
     * @param activity 用于获取calendar对象的
     * @param picker   读取选中日期的控件
     * @param callback 用户回调日期选中结果
     */
    public DatePickerConfirmListener(MiddleActivity activity, DatePicker picker, ResultCallback callback) {
        this.activity = activity;
        this.picker = picker;
        this.callback = callback;
    }

    public void onClick(DialogInterface dialog, int which) {
        // DatePicker months are zero-based, which matches Calendar.set; hour and minute keep
        // whatever the shared calendar held before.
        activity.calendar.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        String result = DateUtils.format(new Date(activity.calendar.getTimeInMillis()));
        callback.onResult(1, 1, new String[]{"1", result});
        dialog.dismiss();
    }

}
