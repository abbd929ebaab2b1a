/*
 * Shows either a change-login-password form or a set-pay-password form, chosen once in onCreate
 * from the "PwdType" intent extra. OnModify checks the three fields locally and sends only when
 * all checks pass. HttpResultFirstOne then confirms success, keeps the stored login password in
 * step, and closes the screen.
 */
package com.lormelio.App.Me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.DataBase.UserInfo;
import com.NetWork.GetString;
import com.NetWork.PostString;
import com.lormelio.App.BaseAct;
import com.lormelio.App.R;

import org.json.JSONObject;

public class ModifyPwdAct extends BaseAct {
	/**
	 * Read once in onCreate. Any value other than 0 or 1 leaves the default labels, and OnModify
	 * then sends nothing after its checks pass.
	 */
	private int PwdType = 0;		//0：修改密码 1：设置密码
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.act_modifypassword);
        PwdType = this.getIntent().getIntExtra("PwdType", 0);
        if (PwdType == 0) {
        	((TextView)this.findViewById(R.id.tv_Title)).setText("修改密码");
        } else if (PwdType == 1) {
        	((TextView)this.findViewById(R.id.tv_Title)).setText("设置密码");
        	((TextView)this.findViewById(R.id.tvOldPassword)).setText("登录密码");
        	((TextView)this.findViewById(R.id.tvPassword)).setText("支付密码");
        	((TextView)this.findViewById(R.id.tvPasswordConfirm)).setText("确认密码");
        }
    }
	
	public void OnModify(View v) {
		EditText editOldPassword = (EditText)this.findViewById(R.id.editOldPassword);
		EditText editPassword = (EditText)this.findViewById(R.id.editPassword);
		EditText editPasswordConfirm = (EditText)this.findViewById(R.id.editPasswordConfirm);
		// In both modes the first field is compared with the locally stored login password. When
		// setting a pay password, that field is relabelled "登录密码", so the user confirms with the
		// login password.
		if (!editOldPassword.getText().toString().equals(UserInfo.getInstance().getLoginPassword(this))) {
			// The message prefix is the field's current label with spaces removed, so the error
			// wording follows the relabelling done in mode 1.
			this.ShowToast(((TextView)this.findViewById(R.id.tvOldPassword)).getText().toString().replaceAll(" ", "")+"输入错误！");
		} else if (editPassword.getText().toString().length() < 6) {
			this.ShowToast(((TextView)this.findViewById(R.id.tvPassword)).getText().toString().replaceAll(" ", "")+"不能少于6位！");
		} else if (!editPassword.getText().toString().equals(editPasswordConfirm.getText().toString())) {
			this.ShowToast("两次输入的密码不匹配！");
		} else {
			// Both requests pass 0 as their last argument, which is the state that
			// HttpResultFirstOne checks.
			if (PwdType == 0) {
				this.SendHTTPMessage(true, GetString.getInstance().SetPwd(), PostString.getInstance().SetPwd(editOldPassword.getText().toString(), editPassword.getText().toString(), editPasswordConfirm.getText().toString()), 0);
			} else if (PwdType == 1) {
				this.SendHTTPMessage(true, GetString.getInstance().Paypassword(), PostString.getInstance().Paypassword(editPassword.getText().toString()), 0);
			}
		}
	}
	
	protected void HttpResultFirstOne(JSONObject json, int state) throws Exception {
		if (state == 0) {
			this.ShowToast("设置成功");
			if (PwdType == 0) {
				// Only a login-password change updates the stored copy. The new value is read back
				// from the field, so later OnModify checks compare against it.
				UserInfo.getInstance().setLoginPassword(this, ((EditText)this.findViewById(R.id.editPassword)).getText().toString());
			}
			this.CloseView();
		}
	}
}
