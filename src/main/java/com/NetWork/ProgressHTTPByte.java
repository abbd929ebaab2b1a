/*
 * Runs one HTTP request on its own thread and posts the raw response bytes to a Handler, tagged
 * with the caller's state code. A null Content means GET; otherwise a "put-" marker in the URL
 * selects PUT (the marker is stripped), else POST. Unlike ProgressHTTP, the URL is used exactly as
 * given, with no host prefix.
 */
package com.NetWork;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lormelio.App.ALHAppliction;

public class ProgressHTTPByte  extends Thread {
	private String urlString = "";
	private Handler handler;
	private int state;
	private String Content;

	public ProgressHTTPByte(Handler handler, String UrlString, String Content,
			int state) {
		this.handler = handler;
		this.urlString = UrlString;
		this.state = state;
		this.Content = Content;
	}

	@Override
	public void run() {

		byte[] returnByte;
		if (Content == null) {
			returnByte = new HttpCon().GETContent(urlString, false,
					ALHAppliction.getInstance().HttpHost, urlString,"GET");
		} else {
			// a "put-" marker in the URL selects the PUT method
			if(urlString.indexOf("put-")>-1){
				returnByte = new HttpCon().PUTContent(
						urlString.replace("put-", ""), Content, false, ALHAppliction
								.getInstance().HttpHost, urlString,"PUT");
			} else{
				returnByte = new HttpCon().POSTContent(
						urlString, Content, false, ALHAppliction
								.getInstance().HttpHost, urlString);
			}
			
		}

		// Only a non-null body is delivered; the bytes go under "res" and the state under "state",
		// so one handler can tell several requests apart.
		if (returnByte != null) {
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", state);
			b.putByteArray("res", returnByte);
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}
}
