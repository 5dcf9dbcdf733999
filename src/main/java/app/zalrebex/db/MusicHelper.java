/*
 * Manages the SQLite file music.db holding one Music table, created on first open, with a name,
 * singer and save path per row. insert, query and update fetch a writable database per call, while
 * delecte keeps one in the db field, which close shuts before the helper itself closes.
 */
package app.zalrebex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MusicHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 2;
	private static final String DB_NAME = "music.db";
	private static final String DB_TABLE = "Music";
	/**
	 * music_name must be set in every inserted row; the other text columns may be left null.
	 */
	private static final String DATABASE_CREATE = "create table "+DB_TABLE+"(_id integer primary key autoincrement,"
			+ "music_name text not null, music_singer text,savePath text )";

	private SQLiteDatabase db;

	public MusicHelper(Context mcontext) {
		super(mcontext, DB_NAME, null, DATABASE_VERSION);
	}


	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		db.execSQL(DATABASE_CREATE);
	}

	public void insert(ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert(DB_TABLE, null, values);
	}

	/**
	 * Returns all Music rows with all columns; the caller closes the Cursor.
	 */
	public Cursor query(){
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.query(DB_TABLE, null, null, null, null, null, null);
			return c;
	}
	/**
	 * Reuses the stored connection while it is open, otherwise opens and keeps a writable one.
	 */
	public void delecte(int id) {
		if (db == null || !db.isOpen()) {
			db = getWritableDatabase();
		}
		db.delete(DB_TABLE, "_id=?", new String[] { String.valueOf(id) });
	}
	/**
	 * Returns how many rows changed, 0 for an unknown _id.
	 */
	public int update(ContentValues values, int id) {
		SQLiteDatabase db = getWritableDatabase();
		return db.update(DB_TABLE, values, "_id=?",
				new String[] { String.valueOf(id) });
	}
	@Override
	public void close() {
		if (db != null) {
			db.close();
		}
		super.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
