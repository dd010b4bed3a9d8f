/*
 * Keeps revelations in one SQLite table with a title and a sync state. The single helper is built
 * from the AppSystem context, so that context must be set before the first getInstance.
 * stopAndUpdate moves every row still marked as running to stopped.
 */
package com.jh.news.disclose.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jh.common.app.application.AppSystem;

/**
 * Revelations (news sent in by readers) and how far their sending got.
 */
public class RevelationDBHelper extends SQLiteOpenHelper {
	private static RevelationDBHelper revelationDBHelper;
	/**
	 * Raising this runs onUpgrade, which drops the table and every stored revelation.
	 */
	private static final int VERSION = 1;
	private static final String DatabaseName = "revelationtable.db3";

	/** Sending states: being synchronised, stopped (to be sent again). */
	public static final int SYNC_RUNNING = 1;
	public static final int SYNC_STOPPED = 2;

	public static RevelationDBHelper getInstance() {
		if (revelationDBHelper == null) {
			revelationDBHelper = new RevelationDBHelper(AppSystem.getInstance().getContext());
		}
		return revelationDBHelper;
	}

	private RevelationDBHelper(Context context) {
		super(context, DatabaseName, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		StringBuilder sql = new StringBuilder("CREATE TABLE  IF NOT EXISTS ");
		sql.append("revelationtable").append("(");
		sql.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT").append(",");
		sql.append("title").append(" varchar").append(",");
		// syncstate holds SYNC_RUNNING or SYNC_STOPPED.
		sql.append("syncstate").append("  INTEGER").append(")");
		db.execSQL(sql.toString());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS revelationtable");
		onCreate(db);
	}

	/**
	 * On start no revelation is being sent any more: those still marked as being synchronised are
	 * marked stopped, so they can be sent again.
	 */
	synchronized public void stopAndUpdate() {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("syncstate", SYNC_STOPPED);
		// Only rows in state 1 change, and other states are left as they are. Rows in states 1, 2,
		// 1 end as 2, 2, 2.
		database.update("revelationtable", values, "syncstate=?", new String[]{String.valueOf(SYNC_RUNNING)});
		database.close();
	}
}
