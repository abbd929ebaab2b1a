/*
 * Displays a user's nickname, signature, content and gender from a JSON string that UserHomeAct
 * passes in the intent. Parsing happens in InitView. A missing key or bad JSON shows the exception
 * message as a toast, and any fields not yet set stay unset.
 */
package com.lormelio.App.Community;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.lormelio.App.BaseAct;
import com.lormelio.App.R;

import org.json.JSONObject;

public class UserInfoAct extends BaseAct {

	private String UserInfo = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_userinfo);
		((TextView)findViewById(R.id.tv_Title)).setText("用户信息");
		this.CreateSubmitRightImageButton(R.drawable.select_btn_top_set);
		
		UserInfo = getIntent().getStringExtra("UserInfo");
	}
	protected void onDestroy() {
		super.onDestroy();
		UserInfo = null;
	}
	@Override
	protected void InitView() {
		super.InitView();

		try {
			JSONObject json = new JSONObject(UserInfo);
			((TextView)findViewById(R.id.tvNickName)).setText(json.getString("nickname"));
			((TextView)findViewById(R.id.tvSignatrue)).setText(json.getString("signature"));
			((TextView)findViewById(R.id.tvContent)).setText(Html.fromHtml(json.getString("content")).toString());
			((TextView)findViewById(R.id.tvSex)).setText(json.getString("gender").equals("1") ? "男" : "女");
		}
		catch (Exception ex) {
			ShowToast(ex.getMessage());
		}
	}
}
