/*
 * Shows the user's gold coin balance and a paged coin history. InitView sends the first request,
 * and HttpResultFirstOne puts the balance on the top-right button, stores next_page, enables
 * pull-up only when a next page exists, and hands the rows to setList. BindAdapter creates the
 * adapter when it is null and otherwise appends. onRefresh nulls the adapter so the next response
 * replaces the list, while onLoadMore requests the stored next_page. OnSpread shows the user's
 * rec_code in an input popup whose submit does nothing.
 */
package com.lormelio.App.Me;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.DataBase.UserInfo;
import com.NetWork.GetString;
import com.Tools.Trans;
import com.lormelio.App.Adapter.GoldHistoryAdapter;
import com.lormelio.App.Adapter.aCellEntity;
import com.lormelio.App.BaseAct;
import com.lormelio.App.Control.XListView;
import com.lormelio.App.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyGoldAct extends BaseAct implements XListView.IXListViewListener {
	private XListView				listView		= null;
	/**
	 * Next page to fetch, taken from the last response. A null value means no further pages and
	 * keeps pull-up loading disabled.
	 */
	private String					next_page		= null;
	private BaseAdapter				Adapter			= null;

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_mygold);
		((TextView)this.findViewById(R.id.tv_Title)).setText("我的金币");
		listView = (XListView)this.findViewById(R.id.lvList);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		listView = null;
		next_page = null;
		Adapter = null;
	}

	@Override
	protected void InitView() {
		super.InitView();
		this.SendHTTPMessage(true, GetString.getInstance().AccountCoin("100", "y", "1"), null, 0);
	}
	
	public void OnSpread(View v) {
		this.showMessagePopup(R.layout.pop_inputmessagebox, "推广APP", "确定", null , UserInfo.getInstance().getUserInfoForKey(this, "rec_code"), false, 0);
	}
	
	@Override
	protected void MessagePopupSubmit(String InputText, int Tag) {}

	/****************下拉刷新*********************/
	@Override
	public void onRefresh() {
		// Clearing the adapter first makes BindAdapter build a new one, so the refreshed first
		// page replaces the old rows instead of being appended.
		Adapter = null;
		this.SendHTTPMessage(true, GetString.getInstance().AccountCoin("100", "y", "1"), null, 0);
	}
	
	/*********************上拉加载更多**********************/
	public void onLoadMore() {
        if (next_page != null) {
        	// The stored next_page string is passed as the request target as it stands.
        	this.SendHTTPMessage(false, next_page, null, 0);
        }
	}

	protected void HttpResultFirstOne(JSONObject json, int state) throws Exception {
		if (state == 0) {
			this.CreateSubmitRightBigButton("金币"+json.getString("now_coin"));
			// isNull is checked first so that a JSON null becomes Java null, which disables
			// loading more.
			next_page = json.isNull("next_page") ? null : json.getString("next_page");
			listView.setPullLoadEnable(next_page != null);
			this.setList(json.getJSONArray("list"));
		}
	}

	/***************************初始化列表*****************************/
	private void setList(JSONArray json) throws JSONException {
		listView.stopLoadMore();
		listView.stopRefresh();
		listView.setRefreshTime(Trans.currTime());
		ArrayList<aCellEntity> list = new ArrayList<aCellEntity>();
		for (int i = 0; i < json.length(); i++) {
			aCellEntity ac = new aCellEntity();
			ac.setJson(json.getJSONObject(i).toString());
			list.add(ac);
		}
		this.BindAdapter(list);
	}

	private void BindAdapter(ArrayList<aCellEntity> Entitys) {
		// The first response creates the adapter, and each later page is appended through
		// AddItems, which keeps earlier rows in place.
		if (Adapter == null) {
			Adapter = new GoldHistoryAdapter(this, Entitys);
			listView.setAdapter(Adapter);
		} else {
			((GoldHistoryAdapter)Adapter).AddItems(Entitys);
		}
	}
}
