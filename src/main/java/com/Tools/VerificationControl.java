/*
 * Drives a 60-second resend countdown on a verification-code button. Start(button, phone, type)
 * disables the button and sends the request through BaseAct with state 0. Start() then begins the
 * ticks. Each tick arrives from a ThreadSleep, lowers the count, updates the text and schedules
 * the next tick, until zero re-enables the button.
 */
package com.Tools;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;

import com.NetWork.GetString;
import com.NetWork.PostString;
import com.lormelio.App.BaseAct;

public class VerificationControl {
	private BaseAct context;
	private int OnVerificationTime = 60;
	private Button btnVerification = null;
	private boolean isStart = false;

	/**
	 * Bound to the main looper, so the button is updated on the UI thread even though ThreadSleep
	 * posts from a background thread.
	 */
	private Handler sleepHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			int state = b.getInt("state");
			if (state == 0) {
				// Clearing the button (Stop) or isStart (ReSet) makes the next pending tick do
				// nothing and ends the chain.
				if(btnVerification!=null && isStart){
					OnVerificationTime--;
					if (OnVerificationTime == 0) {
						btnVerification.setEnabled(true);
						btnVerification.setText("点击获取");
					} else {
						new ThreadSleep(sleepHandler, 1000, 0).start();
						btnVerification.setText("重新获取("
								+ OnVerificationTime + ")");
					}
				}
			}
		}
	};

	public VerificationControl(BaseAct context) {
		this.context = context;
	}

	public void Start(Button btnVerification, String Phone, String Type) {
		OnVerificationTime = 60;
		this.btnVerification = btnVerification;
		this.btnVerification.setEnabled(false);
		context.SendHTTPMessage(true, GetString.getInstance().Verify(),
				PostString.getInstance().Verify(Phone, Type), 0);
	}

	/**
	 * Expects the button-setting Start to have run first, because ticks only act when
	 * btnVerification is set.
	 */
	public void Start() {
		this.isStart = true;
		new ThreadSleep(sleepHandler, 1000, 0).start();
	}

	public void Stop() {
		context = null;
		btnVerification = null;
	}

	public void ReSet() {
		this.isStart = false;
		// Requires a button that is not null, so it must not follow Stop.
		btnVerification.setEnabled(true);
		btnVerification.setText("点击获取");
	}
}
