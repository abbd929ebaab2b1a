/*
 * Lets the user pick one of two roles with a pair of checkboxes that behave like radio buttons,
 * then posts the choice. InitView checks the second box when the stored user info has wap_role
 * "2". OnIdentity keeps exactly one box checked, and OnSelect sends role "1" or "2" with state 0.
 * HttpResultNull then saves the role locally, returns RESULT_OK and closes.
 */
package com.lormelio.App.Me;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.DataBase.UserInfo;
import com.NetWork.GetString;
import com.NetWork.PostString;
import com.lormelio.App.BaseAct;
import com.lormelio.App.R;

import org.json.JSONObject;

public class IdentitySelectAct extends BaseAct {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_identityselect);
		
		((TextView)findViewById(R.id.tv_Title)).setText("选择身份");
	}
	
	@Override
	protected void InitView() {
		super.InitView();
		
		// Stored info is read only when a token exists. A missing or non-string wap_role is
		// swallowed, which leaves the layout's default boxes.
		if (!UserInfo.getInstance().getToken(this).equals("")) {
			JSONObject json = UserInfo.getInstance().getUserInfo(this);
			
			if (json.length() != 0) {
				try {
					if (json.getString("wap_role").equals("2")) {
						((CheckBox)findViewById(R.id.cbIdentity1)).setChecked(false);
						((CheckBox)findViewById(R.id.cbIdentity2)).setChecked(true);
					}
				} catch (Exception e) {}
			}
		}
	}
	
	public void OnIdentity(View v){
		CheckBox cbIdentity1 = (CheckBox)findViewById(R.id.cbIdentity1);
		CheckBox cbIdentity2 = (CheckBox)findViewById(R.id.cbIdentity2);
		
		// Tapping the box that is already checked clears it, so it is set back on. For example,
		// with box 1 checked, tapping box 1 leaves it unchecked and this branch re-checks it, so
		// one box always stays selected.
		if (v.getId() == R.id.cbIdentity1) {
			if (cbIdentity1.isChecked()) {
				cbIdentity2.setChecked(false);
			}else {
				cbIdentity1.setChecked(true);
			}
		}
		
		if (v.getId() == R.id.cbIdentity2) {
			if (cbIdentity2.isChecked()) {
				cbIdentity1.setChecked(false);
			}else {
				cbIdentity2.setChecked(true);
			}
		}
	}
	
	public void OnSelect(View v){
		CheckBox cbIdentity2 = (CheckBox)findViewById(R.id.cbIdentity2);
		String role = "1";
		if (cbIdentity2.isChecked()) {
			role = "2";
		}
		
		SendHTTPMessage(true, 
				GetString.getInstance().SwitchRole(),
				PostString.getInstance().SwitchRole(role), 
				0);
	}
	
	@Override
	protected void HttpResultNull(String res, int state) {
		if (state == 0) {
			ShowToast("身份设置成功");
			
			CheckBox cbIdentity1 = (CheckBox)findViewById(R.id.cbIdentity1);
			// This reads box 1 while OnSelect reads box 2. Because OnIdentity keeps exactly one
			// box checked, both give the same role.
			String s = "2";
			if (cbIdentity1.isChecked()) {
				s = "1";
			}
			UserInfo.getInstance().setRole(this,s);
			
			setResult(RESULT_OK);
			CloseView();
		}
	}
}
