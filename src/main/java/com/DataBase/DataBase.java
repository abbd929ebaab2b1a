/*
 * Base class for the app's SQLite tables, all kept in one lormelio.db file. openDB runs the
 * initDatabase hook, opens the file and calls the subclass's CreateTable. CheckDB reopens the
 * handle before every query or statement, so work continues after CloseDB. Query results come back
 * as strings of column-name tags.
 */
package com.DataBase;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class DataBase {
	SQLiteDatabase sqliteDatabase = null;
	protected String databaseFilename ;
	
	
	/**
	 * Creates an empty file at the fixed path if it is missing; an IOException is only printed and
	 * construction goes on.
	 */
	public DataBase() {
		
		// 数据库文件存放路径和文件名
		this.databaseFilename="/data/data/com.lormelio.App/"+"lormelio.db";
		// 如果数据库文件不存在，则创建一个空文件
		if (!(new File(this.databaseFilename).exists())) {
			try {
				new File(this.databaseFilename).createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
	
		}
	}
    protected void initDatabase() {
	
	}
	protected void openDB() {
		initDatabase();
		sqliteDatabase = SQLiteDatabase.openOrCreateDatabase(
				databaseFilename, null);
		CreateTable();
	}
	
	/**
	 * Close errors are ignored and the handle is set to null, so the next CheckDB reopens it and
	 * runs CreateTable again.
	 */
	public void CloseDB() {
		try {
			sqliteDatabase.close();
		} catch (Exception e) {
		}
		sqliteDatabase = null;
	}
	
	public void CreateTable()
	{
	}
	

	public void CheckDB()
	{
		if (sqliteDatabase==null)
		{
			openDB();
		}
		else if (!sqliteDatabase.isOpen())
		{
			openDB();
		}
	}
	
	/**
	 * Each row becomes one string of <column>value</column> pairs in column order, so a row with
	 * id 3 and key_name a gives <id>3</id><key_name>a</key_name>... for the remaining columns.
	 */
	public ArrayList<String> selectCMD(String sql) {
		CheckDB();
		ArrayList<String> ReturnListString = new ArrayList<String>();
		if (sqliteDatabase != null) {
			Cursor c = sqliteDatabase.rawQuery(sql, null);
			while (c.moveToNext()) {
				String RecordString="";
				for (int i = 0; i < c.getColumnCount(); i++) {
					RecordString=RecordString+"<"+c.getColumnName(i)+">"+c.getString(i)+"</"+c.getColumnName(i)+">";
				}
				ReturnListString.add(RecordString);
			}
			c.close();
		}
		return ReturnListString;
	}
		
	public String SelectCMDOne(String sql)
	{
	  String ReturnString="";
	  ArrayList<String> Al=selectCMD(sql);
	    if (Al.size()>0)
	    {
	    	ReturnString=Al.get(0);
	    }
	  return ReturnString;
	}
	
	/**
	 * Collects only the first requested column of each row, so colum must hold at least one column
	 * name.
	 */
	public ArrayList<String> select(String table,String colum[], String whereClause,String whereArgs[]) {
		CheckDB();
		
		ArrayList<String> ReturnListString = new ArrayList<String>();
		if (sqliteDatabase != null) {
			Cursor c = sqliteDatabase.query(table, colum, whereClause, whereArgs, null, null, null);
			    while (c.moveToNext()) {
			    	ReturnListString.add(c.getString(c.getColumnIndex(colum[0])));
			    }
			    c.close();
			 }
			return ReturnListString;
	}
	
    //执行SQL并且无返回值	 
	public void execSql(String sql)
	{
		CheckDB();
		
		try
		{
              // Any exception from execSQL is caught and dropped, so callers cannot tell whether
              // the statement ran.
              sqliteDatabase.execSQL(sql);
		}
		catch(Exception ex)
		{
			
		}
		
	}
	
	//转义SQL字符串字面量中的单引号
	protected static String escapeSql(String value)
	{
		// Doubles single quotes so a value fits inside a quoted literal: O'Neil becomes O''Neil,
		// and null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}
	
	 protected Bitmap getBitmapWithBase64(String BitmapBase64String )
	 {
		byte[] temp = Base64.decode(BitmapBase64String,Base64.DEFAULT);
		InputStream Is = new ByteArrayInputStream(temp);
		return BitmapFactory.decodeStream(Is);
	 }
	
}
