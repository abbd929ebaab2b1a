/*
 * Shows three on/off switches for new-message alerts and keeps each one in UserInfo's custom
 * settings under "showAlert", "alertSound" and "alertVIBRATOR". onCreate binds the buttons, and
 * InitView turns on every switch whose stored value is "2". The three click handlers all go
 * through setInfo, which flips the switch and saves it. Each button's tag carries the state that
 * both the display and the stored value follow.
 */
package com.lormelio.App.Me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.DataBase.UserInfo;
import com.lormelio.App.BaseAct;
import com.lormelio.App.R;

public class AlertSetAct extends BaseAct {

	private Button btnStatus = null;
	private Button btnSound = null;
	private Button btnVibrator = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_alertset);
		
		((TextView)findViewById(R.id.tv_Title)).setText("新消息通知");
	
		btnStatus = (Button)findViewById(R.id.btnStatus);
		btnSound = (Button)findViewById(R.id.btnSound);
		btnVibrator = (Button)findViewById(R.id.btnVibrator);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		btnStatus = null;
		btnSound = null;
		btnVibrator = null;
	}
	
	@Override
	protected void InitView(){
		super.InitView();
		// Only "2" counts as on; any other stored value leaves the button's background and tag as
		// the layout set them.
		if(UserInfo.getInstance().getCustomSet(this, "showAlert").equals("2")){
			btnStatus.setBackgroundResource(R.drawable.switchon);
			btnStatus.setTag("2");
		}
		if(UserInfo.getInstance().getCustomSet(this, "alertSound").equals("2")){
			btnSound.setBackgroundResource(R.drawable.switchon);
			btnSound.setTag("2");
		}
		if(UserInfo.getInstance().getCustomSet(this, "alertVIBRATOR").equals("2")){
			btnVibrator.setBackgroundResource(R.drawable.switchon);
			btnVibrator.setTag("2");
		}
	}
	
	
	
	public void OnStatusSwitch(View v){
		setInfo(btnStatus,"showAlert");
	}
	
	public void OnSoundSwitch(View v){
		setInfo(btnSound,"alertSound");
	}
	
	public void OnVibratorSwitch(View v){
		setInfo(btnVibrator,"alertVIBRATOR");
	}
	
	private void setInfo(Button btn,String key){
		// Tag "1" becomes on ("2"); any other tag becomes off ("1"), so a second tap undoes the
		// first. For example, tag "1" switches to switchon, the tag becomes "2", and "2" is saved
		// under the key.
		if(btn.getTag().toString().equals("1")){
			btn.setBackgroundResource(R.drawable.switchon);
			btn.setTag("2");
		}else{
			btn.setBackgroundResource(R.drawable.switchoff);
			btn.setTag("1");
		}
		
		// Saved after the tag changes, so the stored value always matches what the switch now
		// shows.
		UserInfo.getInstance().setCustomSet(this, key, btn.getTag().toString());
	}
	
}
