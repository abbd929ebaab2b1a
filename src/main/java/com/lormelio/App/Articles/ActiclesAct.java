/*
 * Lists the articles of one type, with the title and type taken from intent extras, and supports
 * pull to refresh and paging. Each state-0 reply stores next_page and appends its "list" through
 * ArticlesAdapter. The same entities then go to an image download task that fetches each "cover".
 * Refresh drops the adapter so that the next reply rebuilds the list, and load more requests the
 * stored next_page URL. Tapping a row opens ActicleAct with that row's id.
 */
package com.lormelio.App.Articles;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.NetWork.GetString;
import com.Tools.Trans;
import com.lormelio.App.Adapter.ArticlesAdapter;
import com.lormelio.App.Adapter.ImageDownloadThread;
import com.lormelio.App.Adapter.aCellEntity;
import com.lormelio.App.BaseAct;
import com.lormelio.App.Control.XListView;
import com.lormelio.App.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiclesAct extends BaseAct implements XListView.IXListViewListener {

	private XListView listView = null;
	private String aritclesType = null;
	/**
	 * URL of the following page from the last reply; an empty value, or one containing "null",
	 * means there is no further page.
	 */
	private String next_page = null;
	private BaseAdapter Adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_acticles);
		TextView tv = (TextView) findViewById(R.id.tv_Title);
		tv.setText(getIntent().getStringExtra("aritclesTitle"));
		aritclesType = getIntent().getStringExtra("aritclesType");
		listView = (XListView) findViewById(R.id.lvList);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(OnItemClick);
	}

	@Override
	protected void InitView() {
		super.InitView();
		SendHTTPMessage(true, GetString.getInstance().ArticlesType(aritclesType), null, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		listView = null;
		aritclesType = null;
		next_page = null;
		Adapter = null;
	}

	@Override
	public void onRefresh() {
		// Dropping the adapter makes BindAdapter build a new one, so the refreshed first page
		// replaces the list instead of extending it.
		listView.setAdapter(null);
		Adapter = null;
		SendHTTPMessage(false, GetString.getInstance().ArticlesType(aritclesType), null, 0);
	}

	@Override
	public void onLoadMore() {
		// A request goes out only when a usable next page URL exists; otherwise the footer pull
		// does nothing.
		if (next_page != null && !next_page.equals("")&&next_page.indexOf("/null")<0) {
			SendHTTPMessage(false, next_page, null, 0);
		}
	}

	@Override
	protected void HttpResultFirstOne(JSONObject json, int state)
			throws Exception {
		if (state == 0) {
			// getString throws when "next_page" is absent, and then the list is not set from that
			// reply.
			next_page = json.getString("next_page");
			setList(json.getJSONArray("list"));
		}
	}

	private void setList(JSONArray json) throws JSONException {
		// Load more is switched off when next_page is empty or contains "null", for example a URL
		// ending in "/page/null".
		if (next_page != null && !next_page.equals("")&&next_page.indexOf("null")<0) {
			listView.setPullLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
		}
		listView.stopLoadMore();
		listView.stopRefresh();
		listView.setRefreshTime(Trans.currTime());
		ArrayList<aCellEntity> list = new ArrayList<aCellEntity>();
		for (int i = 0; i < json.length(); i++) {
			aCellEntity ac = new aCellEntity();
			ac.setJson(json.getJSONObject(i).toString());
			list.add(ac);
		}
		BindAdapter(list);
	}

	private void BindAdapter(ArrayList<aCellEntity> Entitys) {
		// The first batch after creation or refresh creates the adapter; later pages are appended.
		if (Adapter == null) {
			Adapter = new ArticlesAdapter(this, Entitys);
			listView.setAdapter(Adapter);
		} else {
			((ArticlesAdapter) Adapter).AddItems(Entitys);
		}
		DownLoadImage(Entitys);
	}

	private void DownLoadImage(ArrayList<aCellEntity> Entitys) {
		// The first batch starts an ImageDownloadThread over the "cover" images; later batches are
		// added to the existing task.
		if (ImageDownload == null) {
			ImageDownload = new ImageDownloadThread(this, Entitys, Adapter,
					threadHandler, 0, null, "cover");
			ImageDownload.execute();
		} else {
			ImageDownload.AddItems(Entitys);
		}
	}

	@Override
	protected void HttpResultError(JSONObject json, int state)
			throws JSONException {
		super.HttpResultError(json, state);
		// The pull indicators are stopped on an error reply too, so the list does not stay in a
		// loading state.
		listView.stopLoadMore();
		listView.stopRefresh();
		listView.setRefreshTime(Trans.currTime());
	}

	private AdapterView.OnItemClickListener OnItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row entity stores its JSON as a string, which is parsed again here; a parse
			// error or a missing id ends in a toast.
			aCellEntity cell = (aCellEntity) ((Adapter) parent.getAdapter())
					.getItem(position);
			try {
				JSONObject json = new JSONObject(cell.getJson());
				CellClick(json);
			} catch (Exception ex) {
				ShowToast(ex.getMessage());
			}
		}
	};

	/**
	 * Opens the detail screen with the row's "id", which ActicleAct reads as its id extra.
	 */
	protected void CellClick(JSONObject json) throws JSONException {
		Intent intent = new Intent(this, ActicleAct.class);
		intent.putExtra("id", json.getString("id"));
		ShowActivity(intent);
	}

	public void OnGotoTop(View v) {
		listView.smoothScrollToPosition(0);
	}
}
