package com.NetWork;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lormelio.App.ALHAppliction;

public class ProgressHTTP extends Thread {
	private String urlString = "";
	private Handler handler;
	private int state;
	private String Content;

	public ProgressHTTP(Handler handler, String UrlString, String Content,
			int state) {
		this.handler = handler;
		this.urlString = UrlString;
		if(urlString.indexOf("http://")<0 && urlString.indexOf("https://")<0){
			urlString = ALHAppliction.getInstance().HttpHost + UrlString;
		}
		this.state = state;
		this.Content = Content;
	}

	@Override
	public void run() {

		byte[] returnByte;
		if (Content == null) {
			// a "delete-" marker in the URL selects the DELETE method
			if(urlString.indexOf("delete-")>-1){
				// The marker is removed from the request URL. The unchanged string, marker
				// included, is still passed as the fourth argument.
				returnByte = new HttpCon().GETContent(urlString.replace("delete-", ""), false,
						ALHAppliction.getInstance().HttpHost, urlString,"DELETE");
			}else{
				returnByte = new HttpCon().GETContent(urlString, false,
						ALHAppliction.getInstance().HttpHost, urlString,"GET");
			}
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
		
		String res = "";

		if (returnByte != null) {
			// Decoded with the platform default charset.
			res = new String(returnByte);
		}

		// A null or empty response sends no message. A failed request arrives as HttpCon's failure
		// envelope.
		if (!res.equals("")) {
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state", state);
			// A quoted "null" is turned into an empty string, e.g. "name":"null" becomes
			// "name":"".
			b.putString("res", res.replaceAll("\"null\"", "\"\""));
			msg.setData(b);
			handler.sendMessage(msg);
		}
	}
}
