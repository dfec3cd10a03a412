/*
 * Creates and upgrades the SQLite database "ahorro.db" at schema version 1. Creation stores a
 * tracker ID in private preferences, builds the expense, income, routine, account and category
 * tables, and seeds one account plus expense and income categories from resource arrays. Upgrading
 * drops every table and reruns creation, so all stored rows are lost.
 */
package com.calvoto.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calvoto.ahorro.R;

import java.util.Date;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {
  private Context context = null;
  
  public DatabaseHelper(Context context)
  {
    super(context, "ahorro.db", null, 1);
    this.context = context;
  }

  @Override
  public void onCreate(SQLiteDatabase database)
  {
    SharedPreferences pref = context.getSharedPreferences("userInfo.pref", Context.MODE_PRIVATE);
    Date date = new Date();
    Locale locale = Locale.getDefault();
    String millis = String.valueOf(date.getTime());
    // The ID is the locale's country code plus eight digits of the current millis, dropping the
    // last two: "1234567890123" gives substring(3, 11) = "45678901", so "ES45678901".
    pref.edit().putString("TrackerID", locale.getCountry() + millis.substring(millis.length() - 10, millis.length() - 2)).commit();
    
    // Create tables
    database.execSQL("CREATE TABLE expense (_id INTEGER PRIMARY KEY AUTOINCREMENT, amount DOUBLE(16,2), date DATE, descr CHAR DEFAULT '', account_id INTEGER, category_id INTEGER, routine_id INTEGER DEFAULT '0');");
    database.execSQL("CREATE TABLE income (_id INTEGER PRIMARY KEY AUTOINCREMENT, amount DOUBLE(16,2), date DATE, descr CHAR DEFAULT '', account_id INTEGER, category_id INTEGER, routine_id INTEGER DEFAULT '0');");
    database.execSQL("CREATE TABLE routine (_id INTEGER PRIMARY KEY AUTOINCREMENT, amount DOUBLE(16,2), behavior CHAR, descr CHAR DEFAULT '', cycle INTEGER, date DATE, start_date DATE, account_id INTEGER, category_id INTEGER);");
    database.execSQL("CREATE TABLE account (_id INTEGER PRIMARY KEY AUTOINCREMENT, name CHAR);");
    database.execSQL("CREATE TABLE category (_id INTEGER PRIMARY KEY AUTOINCREMENT, name CHAR, icon CHAR, category_order INTEGER, default_name CHAR, behavior CHAR);");
    
    // Create default entries
    database.beginTransaction();
    // One ContentValues is reused for every insert, so each category loop clears it first to drop
    // keys from the previous row.
    ContentValues contentvalues = new ContentValues();
    contentvalues.put("name", context.getResources().getString(R.string.Cash));
    database.insert("account", null, contentvalues);
    String[] expenseIcons = context.getResources().getStringArray(R.array.icon_expense);
    for(int i = 0; i < expenseIcons.length; i++) {
        contentvalues.clear();
        // Expense categories are named type100, type101 and so on, and income categories start at
        // type200, so the two sets never share a name.
        contentvalues.put("name", "type" + (100 + i));
        contentvalues.put("icon", expenseIcons[i]);
        contentvalues.put("category_order", i);
        contentvalues.put("default_name", "type" + (100 + i));
        contentvalues.put("behavior", "expense");
        database.insert("category", null, contentvalues);
    }
    String[] incomeIcons = context.getResources().getStringArray(R.array.icon_income);
    for(int j = 0; j < incomeIcons.length; j++) {
        contentvalues.clear();
        contentvalues.put("name", "type" + (200 + j));
        contentvalues.put("icon", incomeIcons[j]);
        contentvalues.put("category_order", j);
        contentvalues.put("default_name", "type" + (200 + j));
        contentvalues.put("behavior", "income");
        database.insert("category", null, contentvalues);
    }
    // The seed inserts commit only because success is marked before endTransaction; otherwise they
    // are rolled back.
    database.setTransactionSuccessful();
    database.endTransaction();
  }

  @Override
  public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
  {
    database.execSQL("DROP TABLE IF EXISTS expense");
    database.execSQL("DROP TABLE IF EXISTS income");
    database.execSQL("DROP TABLE IF EXISTS routine");
    database.execSQL("DROP TABLE IF EXISTS account");
    database.execSQL("DROP TABLE IF EXISTS category");
    // Rerunning onCreate also overwrites the stored TrackerID with a new value.
    onCreate(database);
  }
}
