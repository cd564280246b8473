/*
 * Keeps queued trace events in one SQLite table, tb_trace, where each row holds an id, the
 * serialized parameter blob, an attempt counter and a creation time. getInstance hands out one
 * shared helper. The upload side reads pending rows from it, deletes the ones it sent and raises
 * the counter of failed ones through incrementRetry.
 */
package app.trace.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class TraceDatabase private constructor(context: Context) :
    SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    val writableDb: SQLiteDatabase 
        get() {
            return writableDatabase
        }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("create table tb_trace (_id varchar primary key ,data BLOB ,retry_count INT ,timestamp BIGINT);")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Databases created at version 1 lack retry_count; fresh installs get the column from
        // onCreate, so only the older databases are altered.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE tb_trace ADD COLUMN \"retry_count\" INT   DEFAULT 0")
        }
    }

    fun incrementRetry(ids: ArrayList<String>) {
        val stringBuffer = StringBuilder()
        try {
            // 以占位符绑定 id
            repeat(ids.size) {
                stringBuffer.append("?,")
            }
            // Drops the trailing comma, so three ids give "?,?,?".
            val orderBy: String = stringBuffer.substring(0, stringBuffer.length - 1)
            val sql: String =
                "UPDATE tb_trace SET retry_count=retry_count+1 WHERE _id IN (" + orderBy + ")"
            writableDb.execSQL(sql, ids.toTypedArray())
        } catch (e: Exception) {
        }
    }

    companion object {
        private val DATABASE_VERSION = 2
        private val DATABASE_NAME = "trace.db"

        private var instance: TraceDatabase? = null
        fun getInstance(context: Context): TraceDatabase {
            synchronized(this) {
                if (instance == null) {
                    // Built from the application context, so the one shared helper does not hold
                    // on to the caller's context.
                    instance = TraceDatabase(context.applicationContext)
                }
                return instance!!
            }
        }
    }
}
