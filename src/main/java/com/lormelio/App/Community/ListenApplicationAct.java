/*
 * Collects a trial-lesson request for the item whose Id arrives in the intent. It gathers a
 * reservation time picked through DateTimeView, a content text and one contact method among YY, QQ
 * and Skype. The top-right submit validates these and posts them with state 0; the success
 * response shows a toast and closes the screen.
 */
package com.lormelio.App.Community;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.NetWork.GetString;
import com.NetWork.PostString;
import com.Tools.Trans;
import com.lormelio.App.BaseAct;
import com.lormelio.App.Control.DateTimeView;
import com.lormelio.App.R;

import org.json.JSONObject;

//添加申请试听
public class ListenApplicationAct extends BaseAct {
	
	private TextView tvReservationTime = null;
	private String Id = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_listenapplication);
		CreateSubmitRightButton("提交");
		((TextView)findViewById(R.id.tv_Title)).setText("申请试听");
		Id = this.getIntent().getStringExtra("Id");
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		tvReservationTime = null;
	}
	
	@Override
	protected void InitView() {
		super.InitView();
		tvReservationTime = (TextView)findViewById(R.id.tvReservationTime);
		// Starts at the current time, so a reservation time is always filled in.
		tvReservationTime.setText(Trans.currTime());
	}

	public void OnReservationTime(View v){
		DateTimeView vDate = new DateTimeView();
		// The picker opens at the displayed time, and v is handed back in OnReceiveDate.
		vDate.CurrDatePicker = vDate.initDateView(this,tvReservationTime.getText().toString(),v);
		vDate.setOnDateTimeViewListening(OnDateTimeView);
		vDate.showDateTimeView();
	}
	
	private DateTimeView.OnDateTimeViewListening OnDateTimeView = new DateTimeView.OnDateTimeViewListening(){
		@Override
		public void OnReceiveDate(String SelectDate,View v){
			// The text only updates when the returned view is the reservation row, so this handler
			// must be wired to llReservationTime.
			if(v.getId() == R.id.llReservationTime){
				tvReservationTime.setText(SelectDate);
			}
		}
	};
	

	@Override
	public void topRightOnClick(View v){
		EditText editContent = (EditText)findViewById(R.id.editContent);
		RadioButton rbYY = (RadioButton)findViewById(R.id.rbYY);
		RadioButton rbQQ = (RadioButton)findViewById(R.id.rbQQ);
		RadioButton rbSkype = (RadioButton)findViewById(R.id.rbSkype);
		EditText editYY = (EditText)findViewById(R.id.editYY);
		EditText editQQ = (EditText)findViewById(R.id.editQQ);
		EditText editSkype = (EditText)findViewById(R.id.editSkype);
		// Checks run in order and stop at the first missing field; only the checked contact's box
		// is required.
		if( editContent.getText().toString().equals("") ) ShowToast("请填写试听内容！");
		else if(rbYY.isChecked() && editYY.getText().toString().equals("") ) ShowToast("请填写您的YY"); 
		else if(rbQQ.isChecked() && editQQ.getText().toString().equals("") ) ShowToast("请填写您的QQ");  
		else if( rbSkype.isChecked() && editSkype.getText().toString().equals("") ) ShowToast("请填写您的Skype");  
		else{
				// Defaults to YY with type "1"; QQ gives "2" and Skype "3". For example, QQ
				// checked with 12345 sends type "2" and number 12345.
				String Number = editYY.getText().toString();
				String type = "1";
				if(rbQQ.isChecked()){
					Number = editQQ.getText().toString();
					type = "2";
				}
				else if( rbSkype.isChecked()){
					Number = editSkype.getText().toString();
					type = "3";
				}	
				SendHTTPMessage(true,GetString.getInstance().CreateTestListen(),
								PostString.getInstance().CreateTestListen(Id, tvReservationTime.getText().toString()
										, editContent.getText().toString(),type,Number),0);
		}
	}
	
	@Override
	protected void HttpResultFirstOne(JSONObject json,int state) throws Exception{
		if( state == 0){
			ShowToast("试听申请提交成功");	
			CloseView();
		}
	}
	
}
