/*
 * Shows a pull-to-refresh list of users, either fans or followed users depending on the "ListType"
 * intent extra, fetched page by page over HTTP. InitView sends the first request, and each
 * response arrives in HttpResultFirstOne, which wraps every JSON item in an aCellEntity and hands
 * the batch to BindAdapter. Adapter and next_page are the shared state: a null Adapter makes the
 * next batch replace the list, a non-null one makes it append, and next_page decides whether
 * loading more is offered. Tapping a row opens UserHomeAct for that user.
 */
package com.lormelio.App.Community;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.NetWork.GetString;
import com.Tools.Trans;
import com.lormelio.App.Adapter.ImageDownloadThread;
import com.lormelio.App.Adapter.UserAdapter;
import com.lormelio.App.Adapter.aCellEntity;
import com.lormelio.App.BaseAct;
import com.lormelio.App.Control.XListView;
import com.lormelio.App.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserListAct extends BaseAct implements  XListView.IXListViewListener {
	/**
	 * 0 selects fans and 1 followed users; any other value leaves the title unchanged and makes
	 * getList send nothing.
	 */
	private int ListType=0;
	private XListView listView=null;
	private String next_page=null;
	private BaseAdapter Adapter=null;
	
	private AdapterView.OnItemClickListener OnUser=new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			try
			{
				// Each row's entity holds the raw JSON of one list item, and any failure to read
				// it is shown as a toast rather than opening a screen.
				aCellEntity Entity=(aCellEntity)((Adapter)parent.getAdapter()).getItem(position);
				JSONObject json=new JSONObject(Entity.getJson());
				Intent intent=new Intent(UserListAct.this,UserHomeAct.class);
				// The target is from_member_id when to_member_id is null or absent, otherwise
				// to_member_id.
				if(json.isNull("to_member_id"))
				{
					intent.putExtra("userid", json.getString("from_member_id"));
				}else
				{
					intent.putExtra("userid", json.getString("to_member_id"));
				}
				intent.putExtra("Type", 1);
				ShowActivity(intent);
			}catch(Exception ex)
			{
				ShowToast(ex.getMessage());
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_userlist);
		ListType=getIntent().getIntExtra("ListType", 0);
		if(ListType==0)
		{
			((TextView)findViewById(R.id.tv_Title)).setText("我的粉丝");
		}else if(ListType==1)
		{
			((TextView)findViewById(R.id.tv_Title)).setText("我的关注");
		}
		listView=(XListView)findViewById(R.id.lvList);
		// Loading more stays off until a response shows that a further page exists.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(OnUser);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		listView=null;
		next_page=null;
		Adapter=null;
	}

	@Override
	protected void InitView() {
		super.InitView();
		getList(true);
	}

	private void getList(boolean isShowDialog)
	{
		if(ListType==0)//粉丝
		{
			SendHTTPMessage(isShowDialog,GetString.getInstance().MyFans(),null,0);
		}else if(ListType==1)//关注
		{
			SendHTTPMessage(isShowDialog,GetString.getInstance().MyFollow(),null,0);
		}
	}
	
	@Override
	public void onRefresh() {
		// Clearing the adapter makes BindAdapter build a new UserAdapter for the first page
		// instead of appending that page to the old rows.
		Adapter=null;
		getList(false);
	}

	@Override
	public void onLoadMore() {
		// next_page is the request target given by the previous response; when it is null there is
		// nothing more to fetch and the pull is ignored.
		if(next_page!=null)
		{
			SendHTTPMessage(false,next_page,null,0);
		}
	}

	@Override
	protected void HttpResultFirstOne(JSONObject json, int state) throws Exception {
		// Only state 0 is handled, which is the value every request in this class passes last.
		if(state==0)
		{
			if(json.get("list")!=JSONObject.NULL)
			{
				JSONArray jarray=json.getJSONArray("list");
				setList(jarray);
				if(json.get("next_page")!=JSONObject.NULL)
				{
					next_page=json.getString("next_page");
				}else
				{
					next_page=null;
				}
				// Example: a page of 20 items with next_page set enables pull-to-load, while an
				// empty page or a null next_page disables it.
				if(next_page!=null&&jarray.length()>0)
				{
					listView.setPullLoadEnable(true);
				}else
				{
					listView.setPullLoadEnable(false);
				}
			}else
			{
				// A null "list" empties the rows and drops the adapter, so the next response
				// starts a fresh list.
				Adapter=null;
				listView.setPullLoadEnable(false);
				listView.setAdapter(null);
				listView.stopLoadMore();
				listView.stopRefresh();
			}
		}
	}
	
	private void setList(JSONArray json) throws JSONException
	{
		// Both indicators are stopped because the same path serves a refresh and a load-more.
		listView.stopLoadMore();
		listView.stopRefresh();
		listView.setRefreshTime(Trans.currTime());
		ArrayList<aCellEntity>  list=new ArrayList<aCellEntity>();
		for(int i=0;i<json.length();i++)
		{
			aCellEntity ac=new aCellEntity();
			ac.setJson(json.getJSONObject(i).toString());
			list.add(ac);
		}
		BindAdapter(list);
	}
	
	private void BindAdapter(ArrayList<aCellEntity> Entitys)
	{
		if(Adapter==null)
		{
			Adapter=new UserAdapter(this,Entitys);
			listView.setAdapter(Adapter);
		}else
		{
			((UserAdapter)Adapter).AddItems(Entitys);
		}
		DownLoadImage(Entitys);
	}
	
	private void DownLoadImage(ArrayList<aCellEntity> Entitys)
	{
		// ImageDownload is created once, with the adapter current at that moment and this first
		// batch, and later batches, appended or refreshed, are handed to that same object.
		if(ImageDownload==null)
		{
			ImageDownload=new ImageDownloadThread(this,Entitys,Adapter,threadHandler,0,null,"avatar");
			ImageDownload.execute();
		}else
		{
			ImageDownload.AddItems(Entitys);
		}
	}
}
