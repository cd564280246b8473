/*
 * Full-screen, title-less activity that runs one action chosen by the "tag" string in its "bundle"
 * extra and reports back to the caller with result code 2. start launches it for a result.
 * onCreate dispatches on the tag: share tags run ShareInfoLogger on the UI thread, "getDatePicker"
 * shows a bounded date dialog, and "getLastPayResult" returns the stored payment string at once.
 * onCreate also registers a receiver that finishes the activity with the comma-split "name" extra
 * of a "com.example.result" broadcast, and onDestroy unregisters it.
 */
package org.alrivo.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;

import cn.seldatra.android.ilisten.pinyin.R;

import java.util.Calendar;
import java.util.Date;

import app.bridge.AppUtils;
import app.bridge.util.DateParser;
import app.bridge.util.DatePickerCancelListener;
import app.bridge.util.DatePickerConfirmListener;
import app.bridge.util.FinishWithResult;
import app.bridge.util.ShareInfoLogger;

public class MiddleActivity extends Activity {

    public String tag;
    /**
     * The "bundle" extra passed through start, kept so setBabyBirthday can read "birth", "min" and
     * "max".
     */
    public Bundle extras;
    public Calendar calendar;

    /**
     * Broadcasts with no extras or no "name" string are ignored and leave the activity open.
     */
    public class ResultBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                return;
            }
            String msg = bundle.getString("name");
            if (msg == null) {
                return;
            }
            Log.i("@@@onSendtartReceiver", msg + "");
            Intent resultIntent = new Intent();
            // String.split drops trailing empty parts, so "a,b," becomes {"a","b"} and "a,b,c"
            // becomes {"a","b","c"}.
            resultIntent.putExtra("msg", msg.split(","));
            MiddleActivity.this.setResult(2, resultIntent);
            MiddleActivity.this.finish();
        }

    }

    /**
     * The extras are wrapped under "bundle", which onCreate reads back, so they must contain
     * "tag". requestCode goes only to startActivityForResult, and the caller sees it alongside
     * result code 2.
     */
    public static void start(Activity ctx, Bundle extras, int requestCode) {
        Intent intent = new Intent(ctx, MiddleActivity.class);
        intent.putExtra("bundle", extras);
        ctx.startActivityForResult(intent, requestCode);
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content is added to the window. This activity sets no layout of its
        // own.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        calendar = Calendar.getInstance();
        extras = getIntent().getBundleExtra("bundle");
        tag = extras.getString("tag");
        extras.getInt("requestCode", 0);
        // "rateMe", "promoteApp" and any unmatched tag do nothing here, so the activity stays open
        // until a broadcast finishes it.
        switch (tag) {
            case "rateMe":
                break;
            case "promoteApp":
                break;
            case "shareImage":
            case "shareURL":
                runOnUiThread(new ShareInfoLogger(this));
                break;
            case "getDatePicker":
                setBabyBirthday(0);
                break;
            case "getLastPayResult":
                getLastPayResult();
                break;
        }
        // The receiver is registered after the switch, so it is also registered when
        // getLastPayResult has already called finish. onDestroy removes it either way.
        receiver = new ResultBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.example.result");
        // On API 33 and above the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    /**
     * Reads "pay" from the private "PreferencesTool" preferences and finishes at once. A value
     * AppUtils.isUsable rejects, or one with no comma, yields an empty array. Otherwise the
     * comma-split parts are returned, for example "x,y" gives {"x","y"}.
     */
    private void getLastPayResult() {
        //获取支付回调结果
        SharedPreferences sPreferences = this.getSharedPreferences("PreferencesTool", Context.MODE_PRIVATE);
        String result = sPreferences.getString("pay", null);
        Intent intent = new Intent();
        if (!AppUtils.isUsable(result) || result.indexOf(",") == -1) {
            intent.putExtra("msg", new String[]{});
        } else {
            Log.i("@@@PreferencesTool", result);
            intent.putExtra("msg", result.split(","));
        }
        setResult(2, intent);
        finish();
    }

    /**
     * Builds a DatePicker dialog bounded by the optional "min" and "max" extras in yyyy-MM-dd form
     * and preset from "birth". The confirm and cancel handlers share one FinishWithResult.
     */
    private void setBabyBirthday(int requestCode) {
        String birthday = extras.getString("birth");
        String min = extras.getString("min");
        String max = extras.getString("max");
        FinishWithResult listener = new FinishWithResult(this);
        Log.i("setBabyBirthday", birthday + "--" + max + "----" + min);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View view = View.inflate(this, R.layout.date_time_dialog, null);
        final DatePicker datePicker = view.findViewById(R.id.date_picker);
        // Blocks focus on the picker's inner fields so the date cannot be typed in.
        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        Calendar calendar = Calendar.getInstance();
        Date nowDate = calendar.getTime();
        Date minDate = null;
        Date maxDate = null;
        // If parsing throws, the bound stays null and that limit is not applied.
        if (AppUtils.isUsable(min)) {
            try {
                minDate = DateParser.parse(min, "yyyy-MM-dd");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (AppUtils.isUsable(max)) {
            try {
                maxDate = DateParser.parse(max, "yyyy-MM-dd");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Calendar c = Calendar.getInstance();
        if (AppUtils.isUsable(birthday)) {
            Date birthdayDate = DateParser.parse(birthday, "yyyy-MM-dd");
            // The range check runs only when both bounds parsed. For example, with min 2000-01-01,
            // max 2020-12-31 and birth 2025-05-05, the picker opens on 2020-12-31.
            if (maxDate == null || minDate == null) {
                c.setTime(birthdayDate);
            } else {
                // A birthday outside the allowed range falls back to the maximum date
                if (birthdayDate.getTime() < minDate.getTime() ||
                        birthdayDate.getTime() > maxDate.getTime()) {
                    c.setTime(maxDate);
                } else {
                    c.setTime(birthdayDate);
                }
            }
        } else {
            // With no birthday the picker opens on today.
            c.setTime(nowDate);
        }
        // Calendar.MONTH is zero-based, as init expects. The null listener means changes are not
        // observed while scrolling.
        datePicker.init(c.get(Calendar.YEAR),
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH), null);
        if (maxDate != null) {
            datePicker.setMaxDate(maxDate.getTime());
        }
        if (minDate != null) {
            datePicker.setMinDate(minDate.getTime());
        }
        builder.setView(view);

        builder.setPositiveButton("完成", new DatePickerConfirmListener(this, datePicker, listener));

        builder.setOnCancelListener(new DatePickerCancelListener(this, listener));

        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Set in onCreate and read in onDestroy, so the same instance is unregistered.
     */
    public ResultBroadcastReceiver receiver;
}
