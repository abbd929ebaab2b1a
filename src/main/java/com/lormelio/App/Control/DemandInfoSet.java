/*
 * Fills a detail screen for one demand or service entry from its JSON and returns the entry's
 * demand_type. Text views receive the title, owner name, price, description, subject line and
 * date. The buttons shown depend on whether the entry belongs to the signed-in user, and then on
 * role_type and demand_type.
 */
package com.lormelio.App.Control;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.DataBase.DemandDataList;
import com.DataBase.UserInfo;
import com.lormelio.App.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DemandInfoSet {
	public String SetInfo(JSONObject infoJson,Activity context) throws JSONException
	{
		// role_type "1" gets the demand-details title suffix; any other value gets the
		// service-details suffix.
		if(infoJson.getString("role_type").equals("1"))
		{
			((TextView)context.findViewById(R.id.tv_Title)).setText(DemandDataList.getType(infoJson.getString("demand_type"))+"需求详情");
		}
		else {
			((TextView)context.findViewById(R.id.tv_Title)).setText(DemandDataList.getType(infoJson.getString("demand_type"))+"服务详情");
		}
		((TextView)context.findViewById(R.id.tvName)).setText(Html.fromHtml("<u>"+infoJson.getString("member_nickname")+"</u>"));
		// An empty cost or the literal text "null" counts as free; otherwise the amount is
		// prefixed with the yen sign.
		if(infoJson.getString("cost").equals("") || infoJson.getString("cost").equals("null"))
		{
			((TextView)context.findViewById(R.id.tvPrice)).setText("免费");
		}else
		{
			((TextView)context.findViewById(R.id.tvPrice)).setText("\u00a5"+infoJson.getString("cost"));
		}
		((TextView)context.findViewById(R.id.tvTitle)).setText(infoJson.isNull("description") ? "" : infoJson.getString("description"));
		// With a university, the college and major are appended as well, and afterwards every
		// "null" text is removed from the remark, so a missing part leaves only its separating
		// spaces.
		if(infoJson.isNull("university_string"))
		{
			((TextView)context.findViewById(R.id.tvRemark)).setText(DemandDataList.getProfes_type(infoJson.getString("profes_type")));
		}else
		{
			((TextView)context.findViewById(R.id.tvRemark)).setText(DemandDataList.getProfes_type(infoJson.getString("profes_type"))
					+" "+infoJson.getString("university_string")+" "+
					infoJson.getString("college_string")+" "+infoJson.getString("major_string"));
		}
		((TextView)context.findViewById(R.id.tvRemark)).setText(((TextView)context.findViewById(R.id.tvRemark)).getText().toString().replace("null",""));
		((TextView)context.findViewById(R.id.tvDate)).setText(infoJson.getString("add_time"));
		((ImageView)context.findViewById(R.id.imgType)).setImageResource(DemandDataList.getTypeImageId(infoJson.getString("demand_type")));
		
		// The entry's member_id is compared with the stored id of the signed-in user: the owner
		// sees llSelf, and anyone else sees private messaging.
		if(infoJson.getString("member_id").equals(UserInfo.getInstance().getUserInfoForKey(context,"id")))
		{
			context.findViewById(R.id.llSelf).setVisibility(View.VISIBLE);
		}else
		{
			context.findViewById(R.id.btnPrivateMessage).setVisibility(View.VISIBLE);
			if(infoJson.getString("role_type").equals("2"))//若是服务信息
			{
				// For services, demand_type "1" shows the buy button, "2" or "3" shows
				// llOperation, and "4" shows llOperation with btnSigned hidden; any other type
				// adds nothing.
				if(infoJson.getString("demand_type").equals("1"))
				{
					context.findViewById(R.id.btnBuy).setVisibility(View.VISIBLE);//显示购买按钮
				}else
				if(infoJson.getString("demand_type").equals("2")||infoJson.getString("demand_type").equals("3"))
				{
					context.findViewById(R.id.llOperation).setVisibility(View.VISIBLE);
				}else
				if(infoJson.getString("demand_type").equals("2")||infoJson.getString("demand_type").equals("4"))
				{
					context.findViewById(R.id.llOperation).setVisibility(View.VISIBLE);
					context.findViewById(R.id.btnSigned).setVisibility(View.GONE);
				}
			}
		}
		// The raw demand_type string is returned unchanged, for example "2", even when no button
		// was made visible.
		return infoJson.getString("demand_type");
	}
}
