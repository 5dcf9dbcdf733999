/*
 * Manages the SQLite file track.db with one Track table created on first open, offering insert,
 * full query, delete by _id, delete all and update by _id. Most methods fetch a writable database
 * per call; delecte instead reuses the db field set by open or onCreate while it is still open.
 */
package app.zalrebex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 6;
	private static final String DB_NAME = "track.db";
	private static final String DB_TABLE = "Track";
	/**
	 * productId is the only not-null column besides _id; a ContentValues without it fails the
	 * insert and no row is added.
	 */
	private static final String DATABASE_CREATE = "create table "+DB_TABLE+"(_id integer primary key autoincrement,"
			+ "productId text not null, proName text,sdUnifiedPrice text,getScore text,nuitName text,saveDir text )";

	private SQLiteDatabase db;

	public DBHelper(Context mcontext) {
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
	 * Returns every row and column of Track; the caller owns the Cursor and closes it.
	 */
	public Cursor query(){
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = db.query(DB_TABLE, null, null, null, null, null, null);
			return c;
	}
	public void delecte(int id) {
		if (db == null || !db.isOpen()) {
			db = getWritableDatabase();
		}
		db.delete(DB_TABLE, "_id=?", new String[] { String.valueOf(id) });
	}
	/**
	 * 删除所有数据
	 *
	 */
	public void delAll() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(DB_TABLE, null, null);

	}
	/**
	 * Returns the count of rows changed, 0 when no row has that _id.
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
	public void open() {
		db = getWritableDatabase();
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
