/*
 * Turns numeric code strings into display labels and drawable ids for demand items; each method
 * calls equals on the code, so a null code throws.
 */
package com.DataBase;

import com.lormelio.App.R;

public class DemandDataList {

	public static String getProfes_type(String profes_type)
	{
		//1非统考2统考3公共课	
		if(profes_type.equals("1"))
		{
			return "非统考";
		}else if(profes_type.equals("2"))
		{
			return "统考";
		}else if(profes_type.equals("3"))
		{
			return "公共课";
		}else{
			return "未知类型";
		}
		
	}
	
	/**
	 * Starts from demandtype1, so both "1" and any code outside 2 to 4 give that image.
	 */
	public static int getTypeImageId(String  Type)
	{
		//1:资料 2：答疑 3：个性授课 4：公开课
		int ImageId=R.drawable.demandtype1; 
		if(!Type.equals("1"))
		{
		 if(Type.equals("2"))
		 {
			 ImageId=R.drawable.demandtype2;
		 }else if(Type.equals("3"))
		 {
			 ImageId=R.drawable.demandtype3;
		 }else if(Type.equals("4"))
		 {
			 ImageId=R.drawable.demandtype4;
		 }
		}
		return ImageId; 	
	 }
	
	/**
	 * Any code other than 1 to 4 returns the fallback label rather than throwing.
	 */
	public static String getType(String  Type)
	{
		//1:资料 2：答疑 3：个性授课 4：公开课
		if(Type.equals("1"))
		{
			return "资料";
		}else if(Type.equals("2"))
		{
			return "答疑";
		}else if(Type.equals("3"))
		{
			return "个性授课";
		}else if(Type.equals("4"))
		{
			return "公开课";
		}else
		{
			return "未知";
		}
	}
	
}
