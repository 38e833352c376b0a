/*
 * Stores DBModule records in one SQLite table, with one column per field, through Android's
 * SQLiteOpenHelper. SQLiteOpenHelper calls onCreate to build the table the first time the database
 * is opened. contentValuesFromModule turns a record into column values for insert and update, and
 * dbModuleFromCursor rebuilds a record from a result row for both lookups. The add, update, delete
 * and ID lookup methods each open their own database handle and close it before returning, so
 * callers hold no connection between calls.
 */
package com.cysanix.iobluetoothle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {

	// Database Version
	private static final int DATABASE_VERSION = 1;
	
	// Database Name
	private static final String DATABASE_NAME = "module list";
	
	// table name
	private static final String DATABASE_MODULE = "module";
	
	// Table Columns names
	private static final String KEY_ID = "id";
	private static final String KEY_MAC = "mac";
	private static final String KEY_PASS = "password";
	private static final String KEY_D1_NAME = "d1_name";
	private static final String KEY_D2_NAME = "d2_name";
	private static final String KEY_D3_NAME = "d3_name";
	private static final String KEY_D4_NAME = "d4_name";
	private static final String KEY_D1_PUSLE = "d1_pulse";
	private static final String KEY_D2_PUSLE = "d2_pulse";
	private static final String KEY_D3_PUSLE = "d3_pulse";
	private static final String KEY_D4_PUSLE = "d4_pulse";
	
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// id is INTEGER PRIMARY KEY, so SQLite treats it as the rowid and assigns a fresh value on
		// any insert that omits it.
		String CREATE_TABLE = "CREATE TABLE " + DATABASE_MODULE + "("
										+ KEY_ID + " INTEGER PRIMARY KEY, "
										+ KEY_MAC + " TEXT, "
										+ KEY_PASS + " TEXT, "
										+ KEY_D1_NAME + " TEXT, "
										+ KEY_D1_PUSLE + " TEXT, "
										+ KEY_D2_NAME + " TEXT, "
										+ KEY_D2_PUSLE + " TEXT, "
										+ KEY_D3_NAME + " TEXT, "
										+ KEY_D3_PUSLE + " TEXT, "
										+ KEY_D4_NAME + " TEXT, "
										+ KEY_D4_PUSLE + " TEXT"			
										+ ")";
		db.execSQL(CREATE_TABLE);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	/**
	 * All CRUD (Create, Read, Update, Delete) Operations
	 */
	
	// Adding new module
	public int addModule(DBModule mod)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		
		ContentValues values = contentValuesFromModule(mod);
		
		// insert returns the new row's id, or -1 if the insert fails; the caller gets either value
		// after the cast to int.
		long id = db.insert(DATABASE_MODULE, null, values);
		db.close();
		return (int) id;
	}
	
	// Update
	public int updateModule(DBModule module) 
	{
	    SQLiteDatabase db = this.getWritableDatabase();		 
	    ContentValues values = contentValuesFromModule(module);
	    // Rows are matched on the record's id, so a DBModule whose id was never set or loaded
	    // changes no row. The return value is the number of rows changed, 0 or 1 because id is
	    // unique.
	    int ret = db.update(DATABASE_MODULE, values, KEY_ID + " = ?",
	    		new String[] { String.valueOf(module.get_id()) });
    
	    db.close();
	    return ret; 
	}
	
	// Deleting module
	public void deleteModule(DBModule module) {
	    SQLiteDatabase db = this.getWritableDatabase();
	    db.delete(DATABASE_MODULE, KEY_ID + " = ?",
	            new String[] { String.valueOf(module.get_id()) });
	    
	    // VACUUM rebuilds the database file to give back the space freed by the delete, so it has
	    // to run before the handle is closed.
	    db.execSQL("VACUUM");
	    db.close();
	}
	
	/**
	 * The id column is left out, so insert lets SQLite choose the key and update never rewrites an
	 * existing row's key.
	 */
	private ContentValues contentValuesFromModule(DBModule mod) 
	{
	    ContentValues values = new ContentValues();	    
	    values.put(KEY_MAC, mod.get_mac());	 
	    values.put(KEY_PASS, mod.get_password()); 
	    
	    values.put(KEY_D1_NAME, mod.get_name(1));	 
	    values.put(KEY_D2_NAME, mod.get_name(2));	 
	    values.put(KEY_D3_NAME, mod.get_name(3));	 
	    values.put(KEY_D4_NAME, mod.get_name(4));	 
	    
	    values.put(KEY_D1_PUSLE, mod.get_pulse(1));	 
	    values.put(KEY_D2_PUSLE, mod.get_pulse(2));	 
	    values.put(KEY_D3_PUSLE, mod.get_pulse(3));	 
	    values.put(KEY_D4_PUSLE, mod.get_pulse(4));	 
	    
	    return values;
	}	
		
	DBModule findModuleByMAC(String mac)
	{
		DBModule mod = null;		
		SQLiteDatabase db = this.getReadableDatabase();
		// LIKE with % on both sides of the MAC matches any stored MAC containing the given text;
		// for example, "AB:CD" matches "12:AB:CD:34". Only the first matching row is returned, or
		// null when no row matches.
		String query = "SELECT * FROM " + DATABASE_MODULE + " where " + KEY_MAC + " LIKE ?";
		
		Cursor cursor = db.rawQuery(query, new String[] { "%" + mac + "%" });		
		if (cursor != null)
		{
			if (cursor.moveToFirst()) {
				mod = dbModuleFromCursor(cursor);
			}
			cursor.close();
			db.close();
		}
		
		return mod;
	}
	
	public DBModule findModuleByID(int id)
	{
		SQLiteDatabase db = this.getReadableDatabase();
		 
		// Every column is listed here, and dbModuleFromCursor finds each one by name, so the order
		// of this list does not matter.
		Cursor cursor = db.query(DATABASE_MODULE, new String[] { KEY_ID, KEY_MAC, KEY_PASS, KEY_D1_NAME, KEY_D1_PUSLE, KEY_D2_NAME, KEY_D2_PUSLE,KEY_D3_NAME, KEY_D3_PUSLE, KEY_D4_NAME, KEY_D4_PUSLE }, 
				KEY_ID + "=?", new String[] { String.valueOf(id) }, null, null, null, null);
		
		DBModule mod = null;
		// mod stays null when no row has this id.
		if (cursor.moveToFirst())
			mod = dbModuleFromCursor(cursor);
		 
		cursor.close();
		db.close(); 

		return mod;
	}
	
	/**
	 * Columns are looked up by name with getColumnIndex, so the cursor must include all eleven
	 * columns, as both lookups do. The id is read with getInt to suit the int constructor.
	 */
	DBModule dbModuleFromCursor(Cursor cur) {
		DBModule mod = new DBModule(cur.getInt(cur.getColumnIndex(KEY_ID)));				
		mod.set_mac(cur.getString(cur.getColumnIndex(KEY_MAC)));
		mod.set_password(cur.getString(cur.getColumnIndex(KEY_PASS)));
		
		mod.set_name( cur.getString(cur.getColumnIndex(KEY_D1_NAME)), 1 );
		mod.set_name( cur.getString(cur.getColumnIndex(KEY_D2_NAME)), 2 );
		mod.set_name( cur.getString(cur.getColumnIndex(KEY_D3_NAME)), 3 );
		mod.set_name( cur.getString(cur.getColumnIndex(KEY_D4_NAME)), 4 );
		
		mod.set_pulse( cur.getString(cur.getColumnIndex(KEY_D1_PUSLE)), 1 );
		mod.set_pulse( cur.getString(cur.getColumnIndex(KEY_D2_PUSLE)), 2 );
		mod.set_pulse( cur.getString(cur.getColumnIndex(KEY_D3_PUSLE)), 3 );
		mod.set_pulse( cur.getString(cur.getColumnIndex(KEY_D4_PUSLE)), 4 );
		
		return mod;
	}
	
}
