/*
 * Extends SQLiteOpenHelper and passes the caller's database name, cursor factory and version
 * straight to the superclass. The name and version constants are not used by the constructor, and
 * the user table's create statement is assembled as a string constant. The create and upgrade
 * callbacks take no action on the database.
 */
package com.solteren.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PhotosSQLiteOpenHelper extends SQLiteOpenHelper
{
    public static final String DATABASE_NAME = "casamentos.db";
    public static final int DATABASE_VERSION = 1;
    
    public static final String TABLE_USER = "user";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_AVATAR = "avatar";
    public static final int COLUMN_GOOGLE = 0;
    public static final int COLUMN_FACEBOOK = 0;
    
    /**
     * Built once by concatenating the column constants, so it reflects their values exactly as
     * they are declared.
     */
    private static final String SQL_CREATE_TABLE = 
		    "CREATE TABLE IF NOT EXISTS " + TABLE_USER + "(" 
		    + COLUMN_ID + " integer PRIMARY KEY AUTOINCREMENT, " 
		    + COLUMN_NAME + "TEXT NOT NULL, " 
		    + COLUMN_AVATAR + " text, " 
		    + COLUMN_GOOGLE + " integer NOT NULL DEFAULT 0, " 
		    + COLUMN_FACEBOOK + "integer NOT NULL DEFAULT 0" 
    		+ ")";

	public PhotosSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
	{
		// The name, factory and version arrive from the caller unchanged; nothing here substitutes
		// DATABASE_NAME or DATABASE_VERSION.
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}
}
