/*
 * Creates the SQLite schema of "tremolo.db": five tables for members, history entries, synced and
 * local temperature readings, and favourite songs, which DatabaseDao reads and writes.
 */
package solrorix.fsrk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The Class DatabaseDBOpenHelper.
 */
public class DatabaseDBOpenHelper extends SQLiteOpenHelper {

	/**
	 * Instantiates a new database dB open helper.
	 * 
	 * @param context
	 *            the context
	 */
	public DatabaseDBOpenHelper(Context context) {
		// Version 1 is compared with the stored version to choose between onCreate and onUpgrade,
		// so a schema change only reaches existing installs if this number rises.
		super(context, "tremolo.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// DatabaseDao reads this table by column index (name 2 through memberid 6), so inserting a
		// column shifts every read.
		db.execSQL("create table memberTable (_id integer primary key autoincrement,"
				+ "accountid varchar(10), name varchar(50),gender varchar(10),"
				+ "birthday varchar(50),avatar mediumtext,memberid varchar(10))");
		db.execSQL("create table historylist (history_id integer primary key autoincrement,"
				+ "history_month varchar(50),history_day varchar(50),history_time varchar(50)"
				+ ",history_record varchar(20))");
		// DatabaseDao reads datetime at index 1, temperature at 4 (parsed as float) and tempid at
		// 5.
		db.execSQL("create table netdataTable (_id integer primary key autoincrement,"
				+ "datetime varchar(50),accountid varchar(50),memberid varchar(50),"
				+ "temperature varchar(20),tempid varchar(10))");
		// Same layout as netdataTable without tempid; findlocalData relies on datetime at index 1
		// and temperature at 4.
		db.execSQL("create table localdataTable (_id integer primary key autoincrement,"
				+ "datetime varchar(50),accountid varchar(50),memberid varchar(50),"
				+ "temperature varchar(20))");
		db.execSQL("create table mylove_list (_id integer primary key autoincrement,music_id varchar(50),"
				+ "music_name varchar(50),music_displayName varchar(50),music_album varchar(50),music_albumId varchar(50),"
				+ "music_singer varchar(50),music_duration varchar(50),music_size varchar(50),music_url varchar(50))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
