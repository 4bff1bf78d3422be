/*
 * Opens the local database that KemetDatabasePlugin keeps the page's values in: one table,
 * local_records, with one row per store name and record key, so that an insert with
 * CONFLICT_REPLACE overwrites the earlier row for that key.
 */
package database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE local_records ("
				+ "store_name TEXT NOT NULL, "
				+ "record_key TEXT NOT NULL, "
				+ "value TEXT NOT NULL, "
				+ "updated_at INTEGER NOT NULL, "
				+ "PRIMARY KEY (store_name, record_key))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Version 1 is the only schema so far: there is nothing to migrate.
	}
}
