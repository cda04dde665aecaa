/*
 * Builds the app's SQLite schema from the tableColumns map, in which each table name lists its
 * columns. sqlCreate turns every entry into one CREATE TABLE statement, onCreate runs them all,
 * and onUpgrade runs onCreate again, so an upgrade only adds missing tables while existing ones
 * keep their columns.
 */
package com.lanvaVia.aRacerMobile.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	public final static HashMap tableColumns = new HashMap<String, ArrayList>(){{
		put("gauge", new ArrayList<String>(){{
			add("gn");
			add("para");
			add("px");
			add("py");
			add("ps");
			add("lx");
			add("ly");
			add("ls");
		}});
		put("monitor", new ArrayList<String>(){{
			add("para");
			add("val");
			add("switch");
			add("type");
		}});
		put("setting", new ArrayList<String>(){{
			add("name");
			add("val");
		}});
	}};
	
	/**
	 * Key order comes from HashMap iteration, not from the order the tables were put in, so
	 * statements are not created in a fixed order.
	 */
	public static String[] tableNames = (String[]) tableColumns.keySet().toArray(
			new String[tableColumns.keySet().size()]);

	public DatabaseHelper(Context context) {
		super(context, "data.db", null, 2);
	}

	private String[] sqlCreate(){
		String[] result = new String[tableNames.length];
		StringBuffer sb = new StringBuffer();
		int i=0;
		for(String tn:tableNames){
			// For "setting" this yields CREATE TABLE IF NOT EXISTS setting(_id INTEGER PRIMARY KEY
			// AUTOINCREMENT, name TEXT, val TEXT); and every listed column is stored as TEXT.
			sb.append("CREATE TABLE IF NOT EXISTS " + tn + "(");
			sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT");
			for(String cn:(ArrayList<String>) tableColumns.get(tn)){
				 sb.append(", " + cn + " TEXT");
			}
			sb.append(");");
			result[i++] = sb.toString();
			// Clearing the buffer keeps each array slot to a single table's statement.
			sb.setLength(0);
		}
		return result;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for(String sql:sqlCreate())
			db.execSQL(sql); 
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Because of IF NOT EXISTS, rerunning the create statements leaves existing tables and
		// their rows untouched.
		onCreate(db);
	}
}
