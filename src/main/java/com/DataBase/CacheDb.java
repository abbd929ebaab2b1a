/*
 * Keeps a key/value cache in table t_cache_info of the shared SQLite file. getInstance builds and
 * opens one instance, and the CreateTable call inside openDB makes the table before any read or
 * write; all other methods build escaped SQL text and run it through DataBase.
 */
package com.DataBase;

import com.Tools.Tools;

import java.util.ArrayList;

public class CacheDb extends  DataBase {

	private static CacheDb instance;
	
	public static CacheDb getInstance()
    {
        if (instance == null) {
        	instance = new CacheDb();
        	instance.openDB();
        }
        return instance;
    }
    private CacheDb()
    {
    	
    }
	
    @Override
    public void CreateTable()
    {
    	super.CreateTable();
    	execSql("create table if not exists t_cache_info (id INTEGER PRIMARY KEY,key_name varchar(2048),key_value text,key_remark varchar(4000))");
    }
    /**
     * Upsert: an empty string from SelectCMDOne means no row exists, so one is inserted; otherwise
     * every row with that key_name gets the new value and remark.
     */
    public void setInfo(String Name,String Value,String remark)
	{
    	String selectString="select * from t_cache_info where key_name='"+escapeSql(Name)+"'";
		String RecordString=SelectCMDOne(selectString);
		if(RecordString.equals(""))
		{
			execSql("insert into t_cache_info values(null,'"+escapeSql(Name)+"','"+escapeSql(Value)+"','"+escapeSql(remark)+"')");
		}
		else
		{
			execSql("update t_cache_info set key_value='"+escapeSql(Value)+"',key_remark='"+escapeSql(remark)+"' where key_name='"+escapeSql(Name)+"'");
		}
	}
	public String getInfo(String Name)
	{
		String selectString="select * from t_cache_info where key_name='"+escapeSql(Name)+"' limit 1";
		return SelectCMDOne(selectString);
	}
	
	public String getValue(String Name)
	{
		String selectString="select * from t_cache_info where key_name='"+escapeSql(Name)+"'  limit 1";
		return Tools.getMarkString(SelectCMDOne(selectString),"key_value");
	}
	
	public void deleteCache()
	{
		execSql("delete from t_cache_info");
	}
	
	/**
	 * Only more than 2000 rows triggers a full wipe: 2001 rows are all deleted, while 2000 are
	 * kept.
	 */
	public void autoDeleteCache()
	{
		String selectString="select id from t_cache_info";
		ArrayList<String> Al=selectCMD(selectString);
		if(Al.size()>2000)
		{
			deleteCache();
		}
	}
	
	public void addChatGoods(String a_user_id,String b_user_id,String json)
	{
		setInfo("chat_"+a_user_id+"_"+b_user_id, json,"");
	}
	
	/**
	 * Tries chat_A_B first, then chat_B_A on an empty result, so an entry saved by addChatGoods is
	 * found whichever user is passed first.
	 */
	public String getChatGoods(String a_user_id,String b_user_id)
	{
		String JsonString=getValue("chat_"+a_user_id+"_"+b_user_id);
		if(JsonString.equals(""))
		{
			JsonString=getValue("chat_"+b_user_id+"_"+a_user_id);
		}
		return JsonString;
	}
	
}
