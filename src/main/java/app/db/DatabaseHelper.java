/*
 * Opens the app's SQLite database through ORMLite, creating three tables when the database is
 * first made and, on upgrade, dropping and recreating them, which discards their rows. A single
 * shared instance comes from getInstance, and the task DAO is built lazily and cached until close
 * clears it.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.veltelix.db.SystemStatisticBean;
import com.veltelix.db.TaskBean;
import com.veltelix.db.UserStatisticBean;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	
	public static DatabaseHelper instance;
	/**
	 * Null until getTaskDao succeeds, and null again after close.
	 */
	public Dao<TaskBean, Integer> taskDao;

	public DatabaseHelper(Context context) {
		// Schema version 1; raising it makes onUpgrade drop all three tables.
		super(context, "sqlite_veltelix.db", null, 1);
	}

	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			synchronized (DatabaseHelper.class) {
				// Only the first caller's context is used; later contexts are ignored.
				if (instance == null) instance = new DatabaseHelper(context);
			}
		}
		return instance;
	}
	
	@Override
	public void close() {
		super.close();
		// Cleared so the next getTaskDao call asks getDao again.
		taskDao = null;
	}

	@Override
	public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, TaskBean.class);
			TableUtils.createTable(connectionSource, UserStatisticBean.class);
			TableUtils.createTable(connectionSource, SystemStatisticBean.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// Passing true ignores errors such as a missing table, so the rebuild still runs.
			TableUtils.dropTable(connectionSource, TaskBean.class, true);
			TableUtils.dropTable(connectionSource, UserStatisticBean.class, true);
			TableUtils.dropTable(connectionSource, SystemStatisticBean.class, true);
			try {
				TableUtils.createTable(connectionSource, TaskBean.class);
				TableUtils.createTable(connectionSource, UserStatisticBean.class);
				TableUtils.createTable(connectionSource, SystemStatisticBean.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public Dao<TaskBean, Integer> getTaskDao() {
		if (taskDao == null) {
			try {
				// On failure the exception is only printed and null is returned; the next call
				// retries.
				taskDao = getDao(TaskBean.class);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return taskDao;
	}
	
}
