/*
 * Keeps the logged-in user's state in the SETTING_Infos preferences file: login name and password,
 * auto-login flag, token, a JSON user record, profile texts and notification settings. setUserInfo
 * writes the record. getUserInfo and getUserInfoForKey read it back through its member object, and
 * setRole, setNickName and setGender rewrite it in place. ExitLogin clears the session parts.
 * Every method opens the preferences from the given Context and commits each write at once.
 */
package com.DataBase;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormelio.App.BaseAct;

import java.util.HashMap;

import org.json.JSONObject;

public class UserInfo {

	//单例模式
	private static UserInfo instance;
	
	public static UserInfo getInstance()
    {
        if (instance == null) {
        	instance = new UserInfo();
        }
        return instance;
    }
    
    public UserInfo()
    {
    	
    }
    
    /**
     * userInfo is stored as raw text; getUserInfo later expects it to be JSON holding a member
     * object.
     */
    public void setUserInfo(Context context,String loginName, String loginPassword,String userInfo,boolean autoLogin,String Token)
    {
    	SharedPreferences settings = context.getSharedPreferences("SETTING_Infos",Context.MODE_PRIVATE);
    	settings.edit().putString("loginName", loginName).commit();
    	settings.edit().putString("loginPassword", loginPassword).commit();
    	settings.edit().putBoolean("autoLogin", autoLogin).commit();
    	// The token is kept only when autoLogin is true and a token is given; otherwise an empty
    	// string is stored, so getToken then returns an empty string.
    	if((Token==null)||(!autoLogin))
    	{
    		settings.edit().putString("Token", "").commit();
        }else
        {
        	settings.edit().putString("Token", Token).commit();
        }
    	settings.edit().putString("userInfo",userInfo).commit();
    }
    
   public HashMap<String,Object> getUserLoginInfo(Context context)
   {
	   // Only the name and password are returned, each defaulting to an empty string.
	   HashMap<String,Object> Hs=new HashMap<String,Object>();
	   SharedPreferences settings = context.getSharedPreferences("SETTING_Infos",Context.MODE_PRIVATE);
	   Hs.put("loginName", settings.getString("loginName",""));
	   Hs.put("loginPassword", settings.getString("loginPassword",""));
	   return Hs;
   }
   /**
    * Empty when no token was stored, when auto-login was off, or after ExitLogin.
    */
   public String getToken(Context context)
   {
	   SharedPreferences settings = context.getSharedPreferences("SETTING_Infos",Context.MODE_PRIVATE);
	   return settings.getString("Token","");
   }
   /**
    * Never returns null: an empty record, unparsable text or a missing member object all give an
    * empty JSONObject.
    */
   public JSONObject getUserInfo(Context context)
   {
	   SharedPreferences settings = context.getSharedPreferences("SETTING_Infos",Context.MODE_PRIVATE);
	   String UserInfoString=settings.getString("userInfo","");
	   JSONObject UserInfo=null;
	   if(UserInfoString.equals(""))
	   {
		   UserInfo=new JSONObject();
	   }else
	   {
		   try
		   {
			   UserInfo=new JSONObject(UserInfoString).getJSONObject("member");
		   }catch(Exception ex)
		   {
			   UserInfo=new JSONObject();
		   }
	   }
	    return UserInfo;
   }
   
   /**
    * A missing key makes getString throw; the exception is caught, so the result is an empty
    * string.
    */
   public String getUserInfoForKey(Context context,String Key)
   {
	   String Value="";
	   try
	   {
	     JSONObject json=getUserInfo(context);
	     Value=json.getString(Key);
	    }catch(Exception ex)
	    {
	    	
	    }
	   return Value;
   }
   
   /**
    * Parses the stored record, replaces wap_role in member and writes the whole record back. With
    * no stored record or no member object the JSON parse fails, and a toast shows the error
    * instead.
    */
   public void setRole(BaseAct context ,String wap_role)
   {
	    	SharedPreferences settings = context.getSharedPreferences("SETTING_Infos",Context.MODE_PRIVATE);
            String userInfo=settings.getString("userInfo","");
            try
            {
            	    JSONObject json = new JSONObject(userInfo);
			    	JSONObject member=json.getJSONObject("member");
			    	member.remove("wap_role");
			    	member.put("wap_role", wap_role);
			    	json.remove("member");
			    	json.putOpt("member",member);
			    	settings.edit().putString("userInfo",json.toString()).commit();
            } catch (Exception ex) {
            	context.ShowToast("设置Role错误："+ex.getMessage().toString());
			}
            
		}
	
   
   
   /**
    * Same read, replace and write-back cycle as setRole, applied to nickname.
    */
   public void setNickName(BaseAct context ,String nickname)
   {
	    	SharedPreferences settings = context.getSharedPreferences("SETTING_Infos",Context.MODE_PRIVATE);
         String userInfo=settings.getString("userInfo","");
         try
         {
         	    JSONObject json = new JSONObject(userInfo);
			    	JSONObject member=json.getJSONObject("member");
			    	member.remove("nickname");
			    	member.put("nickname", nickname);
			    	json.remove("member");
			    	json.putOpt("member",member);
			    	settings.edit().putString("userInfo",json.toString()).commit();
         } catch (Exception ex) {
         	context.ShowToast("设置Role错误："+ex.getMessage().toString());
			}
         
		}
	
   
   public void setGender(BaseAct context ,String gender)
   {
	   SharedPreferences settings = context.getSharedPreferences("SETTING_Infos",Context.MODE_PRIVATE);
	   try
	   {
		   JSONObject json = new JSONObject(settings.getString("userInfo",""));
		   // getJSONObject returns the nested object itself, so putting gender into it changes
		   // json directly and the following toString includes it.
		   json.getJSONObject("member").put("gender", gender);
		   settings.edit().putString("userInfo",json.toString()).commit();
	   } catch (Exception ex) {
		   context.ShowToast("设置性别错误："+ex.getMessage());
	   }
   }
   
   /**
    * false until setUserInfo has stored a flag, and again after ExitLogin.
    */
   public boolean getAutoLogin(Context context)
   {
	   SharedPreferences settings = context.getSharedPreferences("SETTING_Infos",Context.MODE_PRIVATE);
	   return settings.getBoolean("autoLogin",false);
   }
   
   //设置用户登录密码
   public void setLoginPassword(Context context,String loginPassword)
   {
	   SharedPreferences settings = context.getSharedPreferences("SETTING_Infos",Context.MODE_PRIVATE);
	   settings.edit().putString("loginPassword", loginPassword).commit();
   }
   
   public String getLoginPassword(Context context)
   {
	   SharedPreferences settings = context.getSharedPreferences("SETTING_Infos",Context.MODE_PRIVATE);
	   return settings.getString("loginPassword","");
   }
   
   /**
    * Clears auto-login, token and the user record but leaves loginName and loginPassword in place,
    * so getUserLoginInfo still returns them afterwards.
    */
   public void ExitLogin(Context context)
   {
	   SharedPreferences settings = context.getSharedPreferences("SETTING_Infos",Context.MODE_PRIVATE);
	   settings.edit().putBoolean("autoLogin", false).commit();
	   settings.edit().putString("Token", "").commit();
	   settings.edit().putString("userInfo","").commit();
   }
   
   //设置用户的头像
   public void setUserFace(Context context,String UserFace)
   {
	   // UserFace, Signature and Content are separate keys that ExitLogin leaves untouched.
	   SharedPreferences settings = context.getSharedPreferences("SETTING_Infos",Context.MODE_PRIVATE);
	   settings.edit().putString("UserFace", UserFace).commit();
   }
   
   public String getUserFace(Context context)
   {
	   SharedPreferences settings = context.getSharedPreferences("SETTING_Infos",Context.MODE_PRIVATE);
	   return settings.getString("UserFace","");
   }
   
   //设置用户签名
   public void setSignature(Context context,String Signature)
   {
	   SharedPreferences settings = context.getSharedPreferences("SETTING_Infos",Context.MODE_PRIVATE);
	   settings.edit().putString("Signature", Signature).commit();
   }
   
   public String getSignature(Context context)
   {
	   SharedPreferences settings = context.getSharedPreferences("SETTING_Infos",Context.MODE_PRIVATE);
	   return settings.getString("Signature","");
   }
   
   
   //设置用户个人内容
   public void setContent(Context context,String Content)
   {
	   SharedPreferences settings = context.getSharedPreferences("SETTING_Infos",Context.MODE_PRIVATE);
	   settings.edit().putString("Content", Content).commit();
   }
   
   public String getContent(Context context)
   {
	   SharedPreferences settings = context.getSharedPreferences("SETTING_Infos",Context.MODE_PRIVATE);
	   return settings.getString("Content","");
   }
  
   //检测初始化系统设置
   public void checkInitCustomSet(Context context)
   {
	   // Defaults are written only while showAlert has no value, so later user choices survive.
	   // Storing an empty string for showAlert would make the next call reset all three keys to
	   // "2".
	   if(getCustomSet(context,KEY_SHOWALERT).equals(""))
	   {
		   setCustomSet(context,KEY_SHOWALERT,"2");
		   setCustomSet(context,KEY_ALERTSOUND,"2");
		   setCustomSet(context,KEY_ALERTVIBRATOR,"2");
	   }
   }
   //获得用户的自定义设置
   public String getCustomSet(Context context,String key)
   {
	   SharedPreferences settings = context.getSharedPreferences("SETTING_Infos",Context.MODE_PRIVATE);
	   // Unset keys come back as an empty string.
	   return settings.getString(key,"");
   }
   
   //设置用户的自定义设置
   public void setCustomSet(Context context,String key,String value)
   {
		SharedPreferences settings = context.getSharedPreferences("SETTING_Infos",Context.MODE_PRIVATE);
		settings.edit().putString(key, value).commit();
   }
   
   /**
    * Key names for the three notification settings; they are instance fields, so callers reach
    * them through an instance.
    */
   public final String KEY_SHOWALERT="showAlert";
   public final String KEY_ALERTSOUND="alertSound";
   public final String KEY_ALERTVIBRATOR="alertVIBRATOR";
}
