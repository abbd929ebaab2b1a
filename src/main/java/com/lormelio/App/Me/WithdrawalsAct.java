/*
 * Lets the user withdraw part of the account balance to a bank card through three chained server
 * requests told apart by a state number. InitView shows the stored balance and asks for the
 * available cards (state 0); the first card returned supplies the id that OnSubmit needs. OnSubmit
 * checks the form and sends the withdrawal (state 1). On its answer Cash logs in again with the
 * saved credentials (state 2), so the refreshed user record and token are stored before the screen
 * closes.
 */
package com.lormelio.App.Me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.DataBase.UserInfo;
import com.NetWork.GetString;
import com.NetWork.PostString;
import com.lormelio.App.ALHAppliction;
import com.lormelio.App.BaseAct;
import com.lormelio.App.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账户提现界面
 */
public class WithdrawalsAct  extends BaseAct{
	
	/**
	 * Id of the first available bank card; it stays null when the user has none, and OnSubmit
	 * refuses to send until it is set.
	 */
	private String id=null;
	/**
	 * Parsed from the stored balance text; when parsing fails it stays 0, so any positive amount
	 * is then refused as insufficient.
	 */
	private Float Balance=0f;
	/**
	 * The credentials are held between Cash and the state 2 answer, which writes them back
	 * together with the new user record.
	 */
	private String LoginName=null;
	private String LoginPwd=null;
	
	/**
	 * 初始化UI
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_withdrawals);
		
		((TextView) findViewById(R.id.tv_Title)).setText("账户提现");
		CreateSubmitRightButton("提现记录");
	}
	
	/**
	 * 释放资源
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		id=null;
		LoginName=null;
		LoginPwd=null;
	}
	
	/**
	 * 初始化控件
	 */
	@Override
	protected void InitView() {
		super.InitView();
		
		((TextView) findViewById(R.id.tvBalance)).setText("¥"+UserInfo.getInstance().getUserInfoForKey(this, "balance")+"元");
		
		try{
			Balance=Float.parseFloat(UserInfo.getInstance().getUserInfoForKey(this, "balance"));
		}
		catch(Exception ex){}
		
		// Only the first card in the result is used; an empty list leaves id null, and an answer
		// without a result shows the add-card hint in HttpResultNull.
		SendHTTPMessage(true,GetString.getInstance().AvailableBankCards(),null,0);
	}
	
	/**
	 * 请求响应结果
	 * @param json 服务器结果
	 * @param state 识别哪个请求
	 */
	@Override
	protected void HttpResultList(JSONArray json,String next_page,int state) throws Exception {
		if(state==0){
			if(json.length()>0){
				JSONObject jo=json.getJSONObject(0);
				((TextView) findViewById(R.id.tvNum)).setText(jo.getString("card_num"));
				((TextView) findViewById(R.id.tvName)).setText(jo.getString("card_name"));
				id=jo.getString("id");
			}
		}
	}
	
	/**
	 * 请求响应结果
	 * @param json 服务器结果
	 * @param state 识别哪个请求
	 */
	@Override
	protected void HttpResultFirstOne(JSONObject json,int state) throws Exception {
		//提交提现处理
		if(state==1){
			// A withdrawal answer with a body and one without (handled in HttpResultNull) both
			// lead to the same re-login.
			Cash();
		}
		else if(state==2){
			// The login answer carries the new token; it is saved in the application object and,
			// with the whole response as the user record, in UserInfo.
			ALHAppliction.getInstance().Token=json.getString("X-Subject-Token");
			UserInfo.getInstance().setUserInfo(this, LoginName, LoginPwd, json.toString(), true, ALHAppliction.getInstance().Token);
			ShowToast("提现申请提交成功");
			CloseView();
		}
	}
	
	/**
	 * 提现后重新登录，刷新用户信息
	 */
	private void Cash(){
		// Expects the saved login info to hold both keys; their values are sent again as a fresh
		// login.
		HashMap<String, Object> Hs=UserInfo.getInstance().getUserLoginInfo(this);
		LoginName=Hs.get("loginName").toString();
		LoginPwd=Hs.get("loginPassword").toString();
		SendHTTPMessage(false,GetString.getInstance().Login(),PostString.getInstance().Login(LoginName, LoginPwd),2);
	}
	
	/**
	 * 请求响应结果
	 * @param res 服务器结果
	 * @param state 识别哪个请求
	 */
	@Override
	protected void HttpResultNull(String res,int state) {
		//获取可用银行卡处理
		if(state==0){
			ShowToast("请先添加您的银行卡！");
		}
		//提交提现处理
		else if(state==1){
			Cash();
		}
		else
			super.HttpResultNull(res,state);
	}
	
	/**
	 * 提交操作
	 * @param v
	 */
	public void OnSubmit(View v){
		EditText editMoney=(EditText) findViewById(R.id.editMoney);
		EditText editBank=(EditText) findViewById(R.id.editBank);
		
		if(id==null){
			ShowToast("请先添加您的银行卡！");
			return;
		}
		
		if(editMoney.getText().toString().trim().length() < 1){
			ShowToast("请输入需要提现的金额！");
			return;
		}
		
		if(editBank.getText().toString().trim().length() < 1){
			ShowToast("请填写开户行！");
			return;
		}
		
		// The amount is checked against the balance parsed in InitView. For example, with a
		// balance of 100.5, entering 100.6 is refused; a text that is no number, such as ".", is
		// asked for again.
		float Money;
		try{
			Money=Float.valueOf(editMoney.getText().toString());
		}catch(NumberFormatException ex){
			ShowToast("请输入需要提现的金额！");
			return;
		}
		if(Money>Balance){
			ShowToast("余额不足！");
			return;
		}
		
		// The bank name and the amount are sent as typed, not trimmed, together with the card id
		// from the state 0 answer.
		SendHTTPMessage(true,GetString.getInstance().AccountCash(),PostString.getInstance().AccountCash(editBank.getText().toString(), editMoney.getText().toString(), id),1);
	}
}
