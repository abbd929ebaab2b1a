/*
 * Sleeps on a background thread, then posts one message to the handler. The message has "state"
 * set to Return (33 unless given), "res" set to "sleep" and "res2" set to the given extra string.
 */
package com.Tools;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public class ThreadSleep extends Thread {
	private Handler handler;
	int Sleep;
	int Return = 33;
	String res2 = "";

	public ThreadSleep(Handler inHandler, int inSleep) {
		this.handler = inHandler;
		this.Sleep = inSleep;
	}

	public ThreadSleep(Handler inHandler, int inSleep, int inReturn) {
		this.handler = inHandler;
		this.Sleep = inSleep;
		this.Return = inReturn;
	}

	public ThreadSleep(Handler inHandler, int inSleep, int inReturn,
			String inres2) {
		this.handler = inHandler;
		this.Sleep = inSleep;
		this.Return = inReturn;
		this.res2 = inres2;
	}

	@Override
	public void run() {
		// Sleep is in milliseconds; SystemClock.sleep ignores interrupts, so the delay always runs
		// to the end.
		SystemClock.sleep(Sleep);
		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("state", Return);
		b.putString("res", "sleep");
		b.putString("res2", res2);
		msg.setData(b);
		handler.sendMessage(msg);
	}
}
