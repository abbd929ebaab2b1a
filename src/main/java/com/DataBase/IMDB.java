/*
 * Stores friend request records in t_friend_request_info of the shared database file, using the
 * same lazy singleton and CreateTable pattern as CacheDb.
 */
package com.DataBase;

public class IMDB extends  DataBase {

	private static IMDB instance;
	
	public static IMDB getInstance()
    {
        if (instance == null) {
        	instance = new IMDB();
        	instance.openDB();
        }
        return instance;
    }
	
    @Override
    public void CreateTable()
    {
    	super.CreateTable();
    	execSql("create table if not exists t_friend_request_info (id INTEGER PRIMARY KEY,firend_id varchar(100),firend_nickname varchar(100),status int,remark text)");
    }
    
    /**
     * Deleting first keeps one row per firend_id, and the new row always starts with status 0.
     */
    public void InsertNewFriend(String friend_id,String friend_nickname,String remark)
    {
    	execSql("delete from t_friend_request_info where firend_id='"+escapeSql(friend_id)+"'");
    	execSql("insert into t_friend_request_info values(null,'"+escapeSql(friend_id)+"','"+escapeSql(friend_nickname)+"',0,'"+escapeSql(remark)+"')");
    }
    public void UpdateFriendStatus(String friend_id,String status)
    {
    	// The status is written as quoted text; SQLite stores integer-looking text in the int
    	// column as an integer.
    	execSql("update t_friend_request_info set status='"+escapeSql(status)+"' where firend_id='"+escapeSql(friend_id)+"'");
    }
    
    public void DeleteFriend(String friend_id)
    {
    	execSql("delete from t_friend_request_info where firend_id='"+escapeSql(friend_id)+"'");
    }
   
    
}
