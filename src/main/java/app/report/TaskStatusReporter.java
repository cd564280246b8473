/*
 * Joins the task id, status, code and the three extra strings into one space-separated info line
 * in logcat; null strings print as null.
 */
package app.report;

import android.util.Log;

import app.db.DatabaseHelper;

/**
 * 任务状态上报：记录任务 id 与状态
 */
public class TaskStatusReporter {

    public static void report(int taskId, String status, int code, String a, String b, String c, DatabaseHelper db) {
        Log.i("TaskStatusReporter", "task:" + taskId + " status:" + status + " code:" + code + " " + a + " " + b + " " + c);
    }
}
