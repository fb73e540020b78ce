/*
 * Keeps chat messages in a local SQLite table. DatabaseHelper creates the table the first time the
 * database file is opened, and open() gets a writable handle for the insert and query methods.
 * open() must run before either of them, because db is null until then.
 */
package com.evvelor.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBFactory {
	public SQLiteDatabase db;
	final static public String DATABASE_NAME = "MessageDatabase";
	final static public int DB_BASE = 100;
	final static public int DATABASE_VERSION = 1;
	final static String MESSAGE_TABLE = "MessageTable";
	
	/**
	 * Message_ID is an integer primary key, so SQLite assigns it when an insert leaves it out;
	 * Message_Date and Message_Time default to the current UTC date and timestamp.
	 */
	final public static String CREATE_MESSAGE_TABLE = "create table if not exists "
			+ MESSAGE_TABLE
			+ "("
			+ "\tMessage_ID\tinteger primary key,"
			+ "\tUser_ID\tint(11)\tnot null,"
			+ "\tMessage_Date\tdate \tnot null default current_date,"
			+ "\tMessage_Time\ttimestamp\tnot null default current_timestamp,"
			+ "\tMessage_Type \ttext\tnot null,"
			+ "\tMessage_Content\ttext\tnot null,"
			+ "\tIs_Sender\ttext \tnot null)";
	/**
	 * Returns the newest rows first by Message_Time, which has one-second resolution, so rows
	 * stored within the same second come back in no set order.
	 */
	final public static String GET_LAST_FIVE_MESSAGES = "select Message_Content, Is_Sender "
			+ " from " + MESSAGE_TABLE +" where User_ID = ? order " 
			+ " by Message_Time DESC Limit 5";
	
	public DatabaseHelper dbHelper;

	public DBFactory(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	/**
	 * Keeps the existing handle while it is open; otherwise it asks the helper again, which
	 * creates the table on first use.
	 */
	public void open() throws SQLException {
		if (db == null)
			db = dbHelper.getWritableDatabase();
		else if (!db.isOpen())
			db = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}
	
	public void insertMessageRecord(String user_id, String message_type, String message_content,
									String is_sender) {
		ContentValues args = new ContentValues();
		args.put("User_ID", user_id);
		args.put("Message_Type", message_type);
		args.put("Message_Content", message_content);
		args.put("Is_Sender", is_sender);
		db.insert(MESSAGE_TABLE, null, args);
		Log.v("log_info", "Message data inserted successfully");
	}
	
	/**
	 * Binds the id as text and returns up to five rows of Message_Content and Is_Sender; the
	 * caller must close the cursor.
	 */
	public Cursor getLastFiveMessages(int from_user_id_call) {
		return db.rawQuery(GET_LAST_FIVE_MESSAGES, new String[] {""+from_user_id_call});
	}
	
	public static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_MESSAGE_TABLE);
		}

		/**
		 * Runs only when DATABASE_VERSION rises above the stored version, and it leaves the
		 * existing table as it is.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}

		@Override
		public void onOpen(SQLiteDatabase db) {
			super.onOpen(db);
			if (!db.isReadOnly()) {
				// Enable foreign key constraints
				db.execSQL("PRAGMA foreign_keys=ON;");
			}
		}
	}
}
