/*
 * Reuses RegisterAct's phone, verification-code state and signKey to reset a password instead of
 * registering. OnSubmit checks that a code was requested and validates the form. It then posts the
 * reset with state 1. HttpResultFirstOne handles state 1 itself and passes every other state back
 * to RegisterAct.
 */
package com.lormelio.App.Me;

import android.view.View;
import android.widget.EditText;

import com.NetWork.GetString;
import com.NetWork.PostString;
import com.lormelio.App.R;

import org.json.JSONObject;

public class ForgetPwdAct extends RegisterAct {

	public void OnSubmit(View v) {
		// Phone and verficationControl must both be non-null before a reset is sent; otherwise
		// only a toast is shown.
		if (Phone == null || verficationControl == null) {
			ShowToast("请先获取验证码！");
		}else {
			EditText editPhone = (EditText)findViewById(R.id.editPhone);
			EditText editVerification = (EditText)findViewById(R.id.editVerification);
			EditText editPassword = (EditText)findViewById(R.id.editPassword);
			EditText editPasswordConfirm = (EditText)findViewById(R.id.editPasswordConfirm);
			
			// The phone field must still equal the number the code was requested for, so editing
			// it afterwards forces a new code.
			if (!editPhone.getText().toString().equals(Phone)) {
				ShowToast("验证码错误，请重新获取！");
			}else if (editVerification.getText().toString().length()<2) {
				ShowToast("验证码错误！");
			}else if (editPassword.getText().toString().length()<6) {
				ShowToast("密码长度不能小于6位！");
			}else if (!editPassword.getText().toString().equals(editPasswordConfirm.getText().toString())) {
				ShowToast("两次输入的密码不一致！");
			}else {
				verficationControl.ReSet();
				SendHTTPMessage(true, 
					GetString.getInstance().Findpassword(), 
					PostString.getInstance().Findpassword(
							editPassword.getText().toString(), 
							Phone, 
							editVerification.getText().toString(),
							signKey), 
					1);
			}
		}
	}
	
	@Override
	protected void HttpResultFirstOne(JSONObject json, int state)
			throws Exception {
		if (state == 1) {
			ShowToast("密码已重置成功！");
			CloseView();
		}else {
			// Other states, such as replies to the code request, keep RegisterAct's handling.
			super.HttpResultFirstOne(json, state);
		}
	}
}
