/*
 * Paged messages tab. onCreate wires the XListView to this class as its listener, and InitView
 * sends the first-page request. Every answer, first page or later, lands in HttpResultFirstOne.
 * That method records next_page and turns each "list" row into an aCellEntity. It then creates the
 * adapter or appends to it. onRefresh and HttpResultError both go through stopPull, so the list's
 * spinners end whichever gesture started the request.
 */
package com.lormelio.App.Main;

import android.os.Bundle;

import com.NetWork.GetString;
import com.Tools.Trans;
import com.lormelio.App.Adapter.MessageAdapter;
import com.lormelio.App.Adapter.aCellEntity;
import com.lormelio.App.BaseAct;
import com.lormelio.App.Control.XListView;
import com.lormelio.App.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The messages tab hosted inside MainAct: the member's messages of every type ("0"), paged by the
 * next_page each answer gives; pull down reloads the first page.
 */
public class MainTab4Act extends BaseAct implements XListView.IXListViewListener {
	private XListView listView = null;
	private String next_page = null;
	private MessageAdapter Adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main_tab_4);
		listView = (XListView) findViewById(R.id.lvList);
		// Load-more stays off until an answer reports a next_page, so the footer never asks for a
		// page that is not known yet.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
	}

	@Override
	protected void InitView() {
		super.InitView();
		SendHTTPMessage(true, GetString.getInstance().MessageList("0", "1"), null, 0);
	}

	@Override
	public void onRefresh() {
		// Dropping the adapter as well as detaching it makes the next answer build a fresh
		// adapter. Otherwise page one would be appended after the rows already shown.
		listView.setAdapter(null);
		Adapter = null;
		SendHTTPMessage(false, GetString.getInstance().MessageList("0", "1"), null, 0);
	}

	@Override
	public void onLoadMore() {
		// A null next_page means the last answer had no further page, so the gesture sends
		// nothing.
		if (next_page != null)
			SendHTTPMessage(false, next_page, null, 0);
	}

	@Override
	protected void HttpResultFirstOne(JSONObject json, int state) throws Exception {
		// isNull is true both for a JSON null and for an absent key, so either one ends paging.
		next_page = json.isNull("next_page") ? null : json.getString("next_page");
		listView.setPullLoadEnable(next_page != null);
		stopPull();
		JSONArray rows = json.optJSONArray("list");
		ArrayList<aCellEntity> list = new ArrayList<aCellEntity>();
		// A missing "list" array gives an empty page; the adapter is still created, so the list
		// shows as empty rather than unset.
		for (int i = 0; rows != null && i < rows.length(); i++) {
			aCellEntity ac = new aCellEntity();
			ac.setJson(rows.getJSONObject(i).toString());
			list.add(ac);
		}
		// Adapter is null on the first answer and after onRefresh, and only then is a new one set
		// on the list.
		if (Adapter == null) {
			Adapter = new MessageAdapter(this, list);
			listView.setAdapter(Adapter);
		} else {
			Adapter.AddItems(list);
		}
	}

	@Override
	protected void HttpResultError(JSONObject json, int state) throws JSONException {
		super.HttpResultError(json, state);
		// Ends the pull animations on failure too, so a failed refresh or load-more does not leave
		// a spinner running.
		stopPull();
	}

	/**
	 * Stops both gestures at once since either may be the one in flight, and stamps the refresh
	 * time shown in the header.
	 */
	private void stopPull() {
		listView.stopLoadMore();
		listView.stopRefresh();
		listView.setRefreshTime(Trans.currTime());
	}
}
