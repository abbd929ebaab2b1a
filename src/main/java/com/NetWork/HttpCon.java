/*
 * Performs the app's HTTP requests over HttpURLConnection. Each method opens its own connection,
 * writes the caller's UTF-8 body where there is one, and reads the reply to its end. SETCookiet is
 * the only method that stores cookies: it copies its response's Set-Cookie headers into
 * JSESSIONID. POSTContent, PUTContent and GETContent send JSESSIONID as a Cookie header when their
 * isCookiet flag is true, so SETCookiet must run first; until then JSESSIONID is null and those
 * methods send no Cookie. A thrown Exception never reaches the caller, because each method's catch
 * hands it to failure().
 */
package com.NetWork;

import com.lormelio.App.ALHAppliction;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpURLConnection client. Every request sends ALHAppliction's Token as X-Auth-Token, and the
 * whole response body comes back as bytes; a request that fails answers as the backend answers a
 * failure, {"success":false,"message":...}.
 */
public class HttpCon  {
	/**
	 * Null until a SETCookiet call gets past connect. After that it holds the joined Set-Cookie
	 * values of the latest such response, or an empty string if that response set none. An empty
	 * value is not null, so the other methods still send a Cookie header, with nothing in it.
	 */
	public String JSESSIONID;
	//获取cookiet
	public byte[] SETCookiet(String url) {
		try {
			// No method is set, so this sends the HttpURLConnection default, GET, with 60-second
			// timeouts. It sends the cookie stored so far before replacing it with the new one.
			URL realUrl = new URL(url);
			// 打开和URL之间的连接
			HttpURLConnection conn = (HttpURLConnection) realUrl
					.openConnection();
			// 设置通用的请求属性
			conn.setConnectTimeout(60000);
			conn.setReadTimeout(60000);
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("Content-Type","text/plain; charset=UTF-8");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			conn.setRequestProperty("X-Auth-Token", ALHAppliction.getInstance().Token);
			
			// With redirects off, the headers read below come from the first response, so cookies
			// set on a redirect response are kept.
			conn.setInstanceFollowRedirects(false);
			
			 if(JSESSIONID != null){
				conn.setRequestProperty("Cookie", JSESSIONID);
			 }
			

			conn.setUseCaches(false);
			// 建立实际的连接
			conn.connect();
			// The cookie is cleared only after connect succeeds, so a failed connection keeps the
			// previous value. A successful one drops all earlier cookies before collecting the new
			// ones.
			JSESSIONID = "";
			// Starts at 1 because index 0 is the status line; its key is null and would end the
			// loop at once.
			int i = 1;
			String key = "";

			while ((key = conn.getHeaderFieldKey(i)) != null) {
				if (key.equalsIgnoreCase("set-cookie")) {
					String cookieVal = conn.getHeaderField(i);
					JSESSIONID += cookieVal + ", ";
				}
				i++;
			}
			// Trims the trailing separator. For Set-Cookie values "a=1; Path=/" and "b=2", the
			// text "a=1; Path=/, b=2, " becomes "a=1; Path=/, b=2". With no cookies the length is
			// 0 and nothing is trimmed.
			if (JSESSIONID.length() > 3) {
				JSESSIONID = JSESSIONID.substring(0, JSESSIONID.length() - 2);
			}
			DataInputStream in = new DataInputStream(new BufferedInputStream(
					conn.getInputStream()));

			ByteArrayOutputStream aos = new ByteArrayOutputStream();
			// Reads in 5 KB chunks until the stream ends and keeps the whole body in memory.
			byte[] abyte = new byte[1024 * 5];
			int len = 0;
			while ((len = in.read(abyte)) != -1) {
				aos.write(abyte, 0, len);
			}
			byte[] returnData = aos.toByteArray();
			in.close();

			return returnData;
		} catch (Exception e) {
			// This includes HTTP error statuses, because getInputStream throws for them.
			return failure(e);
		}
	}
	
	
	
	public byte[] POSTContent(String urlString,String content,boolean isCookiet,String Host,String Referer)
	{
		try {
			// The body is the exact UTF-8 bytes of content. No Content-Type header is set here,
			// unlike in SETCookiet and GETContent.
			byte[] postData = content.getBytes("utf-8");
			
			
			URL realUrl = new URL(urlString);
			// 打开和URL之间的连接
			HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
			// 设置通用的请求属性
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(30000);
			
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("X-Auth-Token", ALHAppliction.getInstance().Token);
			
			// The cookie goes out only when the caller asks for it and SETCookiet has already
			// stored a value.
			if (isCookiet && JSESSIONID != null) {
				conn.setRequestProperty("Cookie", JSESSIONID);
			}

			conn.setUseCaches(false);
			
			// Redirects are not followed, so a 3xx reply's own body is what gets returned.
			conn.setInstanceFollowRedirects(false);
			// 建立实际的连接
			conn.connect();
			
			// 获取URLConnection对象对应的输出流
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// 发送请求参数
			out.write(postData);
			// flush输出流的缓冲
			out.flush();
			// 关闭输出流
			out.close();

			// The response is read only after the body is fully written and the output stream
			// closed. As in SETCookiet, an error status throws here and ends in failure().
			DataInputStream in = new DataInputStream(
					new BufferedInputStream(conn.getInputStream()));
			ByteArrayOutputStream aos = new ByteArrayOutputStream();
			byte[] abyte = new byte[1024 * 5];
			int len = 0;
			// The test 0 <= len is the same end-of-stream check as != -1 in the other methods.
			while (0 <= (len = in.read(abyte))) {
				aos.write(abyte, 0, len);
			}
			byte[] returnData = aos.toByteArray();
			in.close();
			return returnData;

		} catch (Exception e) {
			return failure(e);
		}
	}
	
	
	
	/**
	 * Follows the same steps as POSTContent, except that the verb comes from Method.
	 * setRequestMethod accepts only the standard HTTP verbs; any other name throws, and the caller
	 * gets the failure envelope.
	 */
	public byte[] PUTContent(String urlString,String content,boolean isCookiet,String Host,String Referer,String Method)
	{
		try {
			byte[] postData = content.getBytes("utf-8");
			
			
			URL realUrl = new URL(urlString);
			// 打开和URL之间的连接
			HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
			// 设置通用的请求属性
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(30000);
			
			conn.setRequestMethod(Method);
			conn.setDoOutput(true);
			conn.setRequestProperty("X-Auth-Token", ALHAppliction.getInstance().Token);
			if (isCookiet && JSESSIONID != null) {
				conn.setRequestProperty("Cookie", JSESSIONID);
			}

			conn.setUseCaches(false);
			
			conn.setInstanceFollowRedirects(false);
			// 建立实际的连接
			conn.connect();
			
			// 获取URLConnection对象对应的输出流
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// 发送请求参数
			out.write(postData);
			// flush输出流的缓冲
			out.flush();
			// 关闭输出流
			out.close();

			DataInputStream in = new DataInputStream(
					new BufferedInputStream(conn.getInputStream()));
			ByteArrayOutputStream aos = new ByteArrayOutputStream();
			byte[] abyte = new byte[1024 * 5];
			int len = 0;
			while (0 <= (len = in.read(abyte))) {
				aos.write(abyte, 0, len);
			}
			byte[] returnData = aos.toByteArray();
			in.close();
			return returnData;

		} catch (Exception e) {
			return failure(e);
		}
	}
	
	
	/**
	 * Writes no body and passes Method to setRequestMethod as given. It sends the same headers as
	 * SETCookiet, but only reads JSESSIONID and never updates it.
	 */
	public byte[] GETContent(String urlString,boolean isCookiet,String Host,String Referer,String Method)
	{
		try {
			URL realUrl = new URL(urlString);
			// 打开和URL之间的连接
			HttpURLConnection conn = (HttpURLConnection) realUrl.openConnection();
			// 设置通用的请求属性
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(30000);
			
			conn.setRequestMethod(Method);
			conn.setRequestProperty("accept", "*/*");
			conn.setRequestProperty("Content-Type","text/plain; charset=UTF-8");
			conn.setRequestProperty("connection", "Keep-Alive");
			conn.setRequestProperty("user-agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
			conn.setRequestProperty("X-Auth-Token", ALHAppliction.getInstance().Token);
			
			if (isCookiet && JSESSIONID != null) {
				conn.setRequestProperty("Cookie", JSESSIONID);
			}  
			
			conn.setUseCaches(false);
			
			// Unlike the other methods, this one follows redirects, so the bytes returned belong
			// to the final response.
			conn.setInstanceFollowRedirects(true);
			// 建立实际的连接
			conn.connect();
			
			
			DataInputStream in = new DataInputStream(
					new BufferedInputStream(conn.getInputStream()));
			ByteArrayOutputStream aos = new ByteArrayOutputStream();
			byte[] abyte = new byte[1024 * 5];
			int len = 0;
			while ((len = in.read(abyte)) != -1) {
				aos.write(abyte, 0, len);
			}
			byte[] returnData = aos.toByteArray();
			in.close();

			return returnData;
		} catch (Exception e) {
			return failure(e);
		}
	}
	
	/** The failure envelope for a request that threw, so that callers take their error path. */
	private static byte[] failure(Exception e) {
		// Building the envelope with org.json escapes the message. When getMessage is null,
		// toString is used instead, so "message" is always present. The bytes use the platform
		// default charset, while request bodies use UTF-8.
		JSONObject json = new JSONObject();
		try {
			json.put("success", false);
			json.put("message", e.getMessage() == null ? e.toString() : e.getMessage());
		} catch (JSONException ex) {
		}
		return json.toString().getBytes();
	}
}
