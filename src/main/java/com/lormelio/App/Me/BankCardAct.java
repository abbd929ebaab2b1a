/*
 * Binds a bank card in three steps. OnBackList requests the bank list, HttpResultList turns the
 * reply into bankList and a picker dialog, and AlertViewSubmit writes the chosen bank into tvBank.
 * OnSubmit then checks the form and posts it. The int passed to SendHTTPMessage comes back as the
 * state or Tag, which is how each callback tells the bank-list request (0) from the submit request
 * (1).
 */
package com.lormelio.App.Me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.NetWork.GetString;
import com.NetWork.PostString;
import com.lormelio.App.BaseAct;
import com.lormelio.App.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankCardAct extends BaseAct {

	private ArrayList<HashMap<String,Object>> bankList = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bankcard);
		
		((TextView)findViewById(R.id.tv_Title)).setText("设置银行卡");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		bankList = null;
	}
	
	//查询银行列表
	public void OnBackList(View v){
		SendHTTPMessage(true,GetString.getInstance().GetBanklist(),null,0);
	}
	
	@Override
	protected void HttpResultList(JSONArray json, String next_page, int state)
			throws Exception {
		if (state == 0) {
			// Rebuilt on every reply, so dialog row i always maps to bankList.get(i); picking the
			// third title gives Index 2.
			bankList = new ArrayList<HashMap<String,Object>>();
			for (int i = 0; i < json.length(); i++) {
				JSONObject jo = json.getJSONObject(i);
				HashMap<String,Object> Hs = new HashMap<String, Object>();
				Hs.put("id", jo.getInt("id"));
				Hs.put("code", jo.getString("code"));
				Hs.put("title", jo.getString("title"));
				bankList.add(Hs);
			}
			
			// Titles are copied in bankList order so the index the dialog reports selects the
			// matching map.
			String[] Itemes = new String[bankList.size()];
			for (int i = 0; i < Itemes.length; i++) {
				Itemes[i] = bankList.get(i).get("title").toString();
			}
			
			createDialog("选择银行", Itemes, 0);
		}
	}
	
	@Override
	protected void AlertViewSubmit(int Index, int Tag) {
		super.AlertViewSubmit(Index, Tag);
		if (Tag == 0) {
			// The bank's title becomes the visible text and its id goes into the view's tag.
			HashMap<String,Object> Hs = bankList.get(Index);
			
			TextView tvBank = (TextView)findViewById(R.id.tvBank);
			tvBank.setText(Hs.get("title").toString());
			tvBank.setTag(Hs.get("id").toString());
		}
	}
	
	//提交绑定银行卡信息
	public void OnSubmit(View v){
		TextView tvBank = (TextView)findViewById(R.id.tvBank);
		EditText editAccount = (EditText)findViewById(R.id.editAccount);
		EditText editAccountName = (EditText)findViewById(R.id.editAccountName);
		
		// Checks run in order and only the first failure is shown. The card number needs at least
		// 10 characters, so 9 digits are rejected. The bank is posted by tvBank's displayed text.
		if (tvBank.getText().toString().equals("")) {
			ShowToast("请选择银行！");
		}else if (editAccount.getText().toString().length()<10) {
			ShowToast("请填写正确的银行卡号！");
		}else if (editAccountName.getText().toString().length()<1) {
			ShowToast("请填写开户人姓名！");
		}else {
			SendHTTPMessage(true,
					GetString.getInstance().SetBankcard(),
					PostString.getInstance().SetBankcard(
							tvBank.getText().toString(), 
							editAccount.getText().toString(), 
							editAccountName.getText().toString()), 
					1);
		}
	}
	
	@Override
	protected void HttpResultContent(String data, int state) throws Exception {
		// Shows the server's message, then closes the screen.
		if (state == 1) {
			ShowToast(data);
			CloseView();
		}
	}
}
