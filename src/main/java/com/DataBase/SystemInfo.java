/*
 * Keeps the help version string in the SETTING_Infos preferences file that UserInfo also uses;
 * getInstance lazily creates the single object.
 */
package com.DataBase;

import android.content.Context;
import android.content.SharedPreferences;

public class SystemInfo {

	//单例模式
	private static SystemInfo instance;
	
	public static SystemInfo getInstance()
    {
        if (instance == null) {
        	instance = new SystemInfo();
        }
        return instance;
    }
    
    
    public void SetHelpVersion(Context context,String Version)
    {
    	SharedPreferences settings = context.getSharedPreferences("SETTING_Infos",Context.MODE_PRIVATE);
    	// commit writes the value before returning.
    	settings.edit().putString("HelpVersion", Version).commit();
    }

	public String GetHelpVersion(Context context)
	{
		SharedPreferences settings = context.getSharedPreferences("SETTING_Infos",Context.MODE_PRIVATE);
    	// An empty string means no version has been stored yet.
    	return settings.getString("HelpVersion","");
	}
	
    
    
}
