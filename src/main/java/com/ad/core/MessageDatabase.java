/*
 * Opens a SQLite database by name at schema version 10. On first creation it makes a caller-named
 * table with an integer primary key Id and a non-null text MsgString.
 */
package com.ad.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class MessageDatabase extends SQLiteOpenHelper {
	private String tableName = null;

	public MessageDatabase(final Context context, final String name,
			final String table) {
		super(context, name, null, 10);
		tableName = table;
	}

	/**
	 * The table name is concatenated into the SQL, so it must be a valid identifier; "if not
	 * exists" makes a repeated call harmless.
	 */
	public final void onCreate(final SQLiteDatabase db) {
		String sql = "create table if not exists " + tableName + " ([Id] "
				+ "INTEGER PRIMARY KEY,[MsgString] text not null" + ")";
		if (db != null) {
			db.execSQL(sql);
		}
	}

	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {

	}
}
