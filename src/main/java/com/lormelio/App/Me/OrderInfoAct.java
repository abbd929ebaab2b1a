/*
 * Shows one order's details. The order id from the starting intent is sent as a request when the
 * view is initialised, and the reply fills the header text views and up to three lists: status
 * history, products and comments. Each list is built the same way. Every JSON array entry becomes
 * a two-line row keyed Title and Remark, the rows are bound through a SimpleAdapter, and the list
 * is then handed to setListViewLayout.
 */
package com.lormelio.App.Me;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.NetWork.GetString;
import com.lormelio.App.BaseAct;
import com.lormelio.App.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderInfoAct extends BaseAct {

	/**
	 * Order id read from the intent's "id" extra in onCreate. It stays null when the extra is
	 * absent, and InitView uses it to build the request address.
	 */
	private String id = null;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_orderinfo);
		
		((TextView)findViewById(R.id.tv_Title)).setText("订单详情");
		
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		id = null;
	}
	
	@Override
	protected void InitView() 
	{
		super.InitView();
		
		// This request is sent with tag 0, and state 0 is the only state HttpResultFirstOne
		// handles.
		SendHTTPMessage(true, GetString.getInstance().OrderID(id), null, 0);
	}

	@Override
	protected void HttpResultFirstOne(JSONObject json, int state) throws Exception 
	{
		if (state == 0)
		{
			((TextView)findViewById(R.id.tvOrderNum)).setText("订单号:" + json.getString("order_number"));
			((TextView)findViewById(R.id.tvOrderTotal)).setText("订单金额:" + json.getString("total"));
			((TextView)findViewById(R.id.tvName)).setText("收件人:" + json.getString("name"));
			((TextView)findViewById(R.id.tvPhone)).setText("手机:" + json.getString("phone"));
			((TextView)findViewById(R.id.tvAddress)).setText("详细地址:" + json.getString("address"));
			((TextView)findViewById(R.id.tvAddTime)).setText("下单时间:" + json.getString("add_time"));
			((TextView)findViewById(R.id.tvPayTime)).setText("支付时间:" + json.getString("pay_time"));
			
			// A JSON null for history skips that list and leaves it without an adapter. A key
			// absent from the reply makes get throw instead.
			if (json.get("history") != JSONObject.NULL)
			{
				setHistory(json.getJSONArray("history"));
			}
			
			if (json.get("products") != JSONObject.NULL)
			{
				setProducts(json.getJSONArray("products"));
			}
			// Comments are handled last, so returning early here only skips the comment list; the
			// header and the other two lists are already filled.
			if (json.get("order_comments") == null || json.get("order_comments") == JSONObject.NULL)
			{
				return;
			}
			else
			{
				setComments(json.getJSONArray("order_comments"));
			}
			
		}
	}

	/**
	 * 订单状态记录
	 */
	private void setHistory(JSONArray history) throws JSONException 
	{
		// Each row maps Title to the entry's text and Remark to its time, matching the from and to
		// arrays given to the adapter below.
		ArrayList<HashMap<String, Object>> List = new ArrayList<HashMap<String, Object>>();
		
		for (int i = 0; i < history.length(); i++)
		{
			JSONObject json = history.getJSONObject(i);
			
			HashMap<String, Object> Hs = new HashMap<String, Object>();
			
			Hs.put("Title", json.getString("content"));
			Hs.put("Remark", json.getString("add_time"));
			
			List.add(Hs);
		}
		
		SimpleAdapter historyAdapter = new SimpleAdapter(
				this, 
				List, 
				R.layout.cell_towline, 
				new String[] {"Title","Remark"}, 
				new int[] {R.id.tvTitle,R.id.tvRemark});
		
		ListView lv = (ListView)findViewById(R.id.lvHistory);
		
		lv.setAdapter(historyAdapter);
		
		// setListViewLayout is given the list only once its adapter holds the rows built above.
		setListViewLayout(lv);
	}
	
	/**
	 * 订单商品
	 */
	private void setProducts(JSONArray product)  throws JSONException 
	{
		ArrayList<HashMap<String, Object>> List = new ArrayList<HashMap<String, Object>>();
		
		for (int i = 0; i < product.length(); i++)
		{
			JSONObject json = product.getJSONObject(i);
			
			HashMap<String, Object> Hs = new HashMap<String, Object>();
			
			Hs.put("Title", json.getString("title"));
			// Remark joins quantity and price into one line; for example, quantity "2" and price
			// "9.90" give "数量：2   金额：¥9.90".
			Hs.put("Remark", "数量：" + json.getString("quantity") + "   金额：¥" + json.getString("price"));
			List.add(Hs);
		}
		
		SimpleAdapter productsAdapter = new SimpleAdapter(
				this, 
				List, 
				R.layout.cell_towline, 
				new String[] {"Title","Remark"}, 
				new int[] {R.id.tvTitle,R.id.tvRemark});
		
		ListView lv = (ListView)findViewById(R.id.lvProducts);
		
		lv.setAdapter(productsAdapter);
		
		setListViewLayout(lv);
	}
	
	/**
	 * 订单评论
	 */
	private void setComments(JSONArray comment) throws JSONException 
	{
		ArrayList<HashMap<String, Object>> List = new ArrayList<HashMap<String, Object>>();
		
		for (int i = 0; i < comment.length(); i++)
		{
			JSONObject json = comment.getJSONObject(i);
			
			HashMap<String, Object> Hs = new HashMap<String, Object>();
			
			// Comment rows use the same content and add_time keys as the history rows.
			Hs.put("Title", json.getString("content"));
			Hs.put("Remark", json.getString("add_time"));
			List.add(Hs);
		}
		
		SimpleAdapter commentsAdapter = new SimpleAdapter(
				this, 
				List, 
				R.layout.cell_towline, 
				new String[] {"Title","Remark"}, 
				new int[] {R.id.tvTitle,R.id.tvRemark});
		
		ListView lv = (ListView)findViewById(R.id.lvComments);
		
		lv.setAdapter(commentsAdapter);
		
		setListViewLayout(lv);
	}
}
