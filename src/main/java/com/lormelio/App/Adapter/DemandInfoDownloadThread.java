/*
 * Runs in the background over aCellEntity rows whose JSON field holds an identifier with an
 * "@chat.example" suffix, and attaches demand details to each row as otherJson. For each row it
 * first checks CacheDb by the current user id and the stripped identifier. On a miss it asks the
 * server for a chat-goods record with the pair in one order, then in the reverse order. On
 * success, SetCacheInfo fetches the full demand, caches it and stores it on the entity.
 * publishProgress redraws the adapter after every row, and errors and completion reach the handler
 * as Bundle messages keyed "state".
 */
package com.lormelio.App.Adapter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;

import com.DataBase.CacheDb;
import com.DataBase.UserInfo;
import com.NetWork.GetString;
import com.NetWork.HttpCon;
import com.lormelio.App.ALHAppliction;
import com.lormelio.App.BaseAct;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求Adapter用多线程下载请求信息
 */
public class DemandInfoDownloadThread extends AsyncTask<String, Integer, String> {

	private BaseAct context = null;
	/**
	 * The caller's list is used directly, and the loop rereads its size on each pass, so rows that
	 * AddItems appends while the task runs are also visited.
	 */
	private ArrayList<aCellEntity> AdapterEntitys = null;
	private BaseAdapter Adapter = null;
	private Handler handler = null;
	/**
	 * Sent back as "state" in the completion message so the caller's handler can tell this task's
	 * finish apart; error messages use 1.
	 */
	private int state = 0;
	
	/**
	 * 请求信息下载多线程
	 * @param context 主方法
	 * @param AdapterEntitys 实体数据
	 * @param Adapter Adapter
	 * @param handler 句柄
	 * @param state 状态
	 */
	public DemandInfoDownloadThread(BaseAct context,ArrayList<aCellEntity> AdapterEntitys,
			                 BaseAdapter Adapter,Handler handler,int state) {
		
		this.context = context;
		this.AdapterEntitys = AdapterEntitys;
		this.Adapter = Adapter;
		this.handler = handler;
		this.state = state;
	}
	
	
	/**
	 * 添加实体
	 * @param Entitys
	 */
	public void AddItems(ArrayList<aCellEntity> Entitys)
	{
		this.AdapterEntitys.addAll(Entitys);
	}
	
	/**
	 * 获取数据
	 */
	@Override
	protected String doInBackground(String... params) {
		
		
		// A null context skips all work and goes straight to completion.
		if(context != null)
		{
        	for (int Index=0; Index <= AdapterEntitys.size()-1 ; Index++) {
			
				try
				{
					//如果结束
					if(isCancelled())  
					{
						// Returning after cancellation means AsyncTask calls onCancelled instead
						// of onPostExecute, so the handler gets no completion message.
						return null;
					}
					
					aCellEntity entity = AdapterEntitys.get(Index);
					
					//从缓存中取得数据
					String otherJson = CacheDb.getInstance().getChatGoods(UserInfo.getInstance().getUserInfoForKey(context, "id"),entity.getJson().replace("@chat.example", ""));					
					// A non-empty cache hit is used as is, without contacting the server.
					if(!otherJson.equals(""))
					{
						entity.setotherJson(otherJson);
					}
					else
					{
						// 从服务器下载
						HttpCon httpCon = new HttpCon();
						byte[] HttpByte = httpCon.GETContent(ALHAppliction.getInstance().HttpHost+GetString.getInstance().getChatGoods(UserInfo.getInstance().getUserInfoForKey(context, "id"),entity.getJson().replace("@chat.example", "")), false,ALHAppliction.getInstance().WebHost,ALHAppliction.getInstance().WebHost, "GET");
		 
						String res = new String (HttpByte);					
						JSONObject json = new JSONObject(res);
						// A response whose success is not true triggers the reversed query; if
						// that also fails, otherJson stays unset for this row.
						if(json.getBoolean("success"))
							SetCacheInfo(json,entity);
						else
						{ 
							// 交换双方顺序再查询一次
							HttpCon httpCon1 = new HttpCon();
							byte[] HttpByte1 = httpCon1.GETContent(ALHAppliction.getInstance().HttpHost+GetString.getInstance().getChatGoods(entity.getJson().replace("@chat.example", ""),UserInfo.getInstance().getUserInfoForKey(context, "id")), false,ALHAppliction.getInstance().WebHost,ALHAppliction.getInstance().WebHost, "GET");
							
							String res1 = new String (HttpByte1);	
							JSONObject json1 = new JSONObject(res1);
							if(json1.getBoolean("success"))
								SetCacheInfo(json1,entity);
						}
					}					
				} catch (Exception ex) {
					// Errors are reported per row and the loop moves on; a null message falls back
					// to the exception's toString.
					showError(ex.getMessage() == null ? ex.toString() : ex.getMessage());
				}
				// Published after every row, whether it succeeded or not, so the list redraws as
				// details arrive.
				publishProgress(Index);
			}
		}
		return null;
	}
	
	/**
	 * 设置缓存信息
	 * @param json
	 */
	private void SetCacheInfo(JSONObject json,aCellEntity entity) throws JSONException
	{
		// The chat-goods "data" object only supplies the demand id; the value stored is the "data"
		// object of a second request made by that id.
		JSONObject data = json.getJSONObject("data");

		// 从服务器下载
		HttpCon httpCon = new HttpCon();
		byte[] HttpByte = httpCon.GETContent(ALHAppliction.getInstance().HttpHost+GetString.getInstance().DemandsId(data.getString("id")), false,ALHAppliction.getInstance().WebHost,ALHAppliction.getInstance().WebHost, "GET");
		String res = new String (HttpByte);	
		data = new JSONObject(res).getJSONObject("data");
		
		// Cached under the same user id and stripped identifier that the loop looks up, so later
		// runs skip the network for this row.
		CacheDb.getInstance().addChatGoods(UserInfo.getInstance().getUserInfoForKey(context, "id"),entity.getJson().replace("@chat.example", ""),data.toString());
		entity.setotherJson(data.toString());				
	}
	   
	/**
	 * 下载显示错误信息
	 * @param res
	 */
	private void showError(String res) {

		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("state", 1);
		b.putString("res", res);
		msg.setData(b);
		handler.sendMessage(msg);
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) 
	{
		// Runs on the UI thread, where the adapter may be notified.
		this.Adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onPostExecute(String result) {
		
		// The completion message carries only the constructor's state, not the task result.
		if(handler != null)
		{
			Message msg = handler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("state",this.state);  		
			msg.setData(b);
			handler.sendMessage(msg);
		}
		
		super.onPostExecute(result);
	}
	
}
