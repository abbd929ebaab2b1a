/*
 * Shows one article: on start it requests the article by the "id" extra, adds celltype 0 to the
 * reply and shows it as a single row through ArticleAdapter. The reply is also kept in ResultJson.
 * The share menu, the share-to-friend and share-to-circle texts and the collection prompt all read
 * the title and url from ResultJson. Confirming the prompt posts a collection request under tag 1,
 * whose empty reply shows a success toast. Both pull gestures are off, so onRefresh and onLoadMore
 * stay empty.
 */
package com.lormelio.App.Articles;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.NetWork.GetString;
import com.NetWork.PostString;
import com.Tools.Trans;
import com.lormelio.App.ALHAppliction;
import com.lormelio.App.Adapter.ArticleAdapter;
import com.lormelio.App.Adapter.aCellEntity;
import com.lormelio.App.BaseAct;
import com.lormelio.App.Community.SendTalkAct;
import com.lormelio.App.Control.MenuPop;
import com.lormelio.App.Control.XListView;
import com.lormelio.App.Message.PrivateMessageHomeAct;
import com.lormelio.App.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActicleAct extends BaseAct implements XListView.IXListViewListener {

	/**
	 * Article id from the "id" extra, used both for the detail request and for the collection
	 * post.
	 */
	private String id = null;
	private XListView listView = null;
	/**
	 * Detail JSON from the state-0 reply; it stays null until that reply arrives.
	 */
	private JSONObject ResultJson = null;
	private BaseAdapter Adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_acticle);
		TextView tv = (TextView) findViewById(R.id.tv_Title);
		tv.setText("文章详情");
		CreateSubmitRightButton("分享");
		id = getIntent().getStringExtra("id");
		listView = (XListView) findViewById(R.id.lvList);
		// Only one article row is shown, so neither pull is enabled.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		listView.setXListViewListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		id = null;
		listView = null;
		ResultJson = null;
	}

	@Override
	protected void InitView() {
		super.InitView();
		// Tag 0 marks the detail request, and HttpResultFirstOne acts only on state 0.
		SendHTTPMessage(true, GetString.getInstance().ArticleId(id), null, 0);
	}

	@Override
	protected void HttpResultFirstOne(JSONObject json, int state)
			throws Exception {
		if (state == 0) {
			// celltype 0 is written into the reply before it is kept and wrapped as a one-element
			// array, so the list shows exactly one row built from it.
			json.put("celltype", 0);
			ResultJson = json;
			JSONArray jArray = new JSONArray();
			jArray.put(json);
			setList(jArray);
		}
	}

	@Override
	protected void HttpResultNull(String res, int state) {
		// State 1 is the collection post sent from MessagePopupSubmit, whose reply carries no
		// JSON.
		if (state == 1) {
			ShowToast("收藏成功");
		}
	}

	@Override
	public void topRightOnClick(View v) {
		showPopupAtDown(R.layout.pop_menu, findViewById(R.id.ll_TopBar), 0, 0);
		MenuPop Mp = new MenuPop(this);
		Mp.Share = true;
		try {
			// If the detail has not arrived, reading ResultJson throws and the toast shows the
			// message; the menu is still created below.
			Mp.shareString = ResultJson.getString("title");
			Mp.shareUrl = "http://" + ALHAppliction.getInstance().WebHost + "/"
					+ ResultJson.getString("url");
		} catch (Exception ex) {
			ShowToast(ex.getMessage());
		}
		Mp.CreateMenu(popupView, MenuOnClick);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Stops both loading indicators, then wraps each JSON object as an aCellEntity that holds its
	 * string form.
	 */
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
		BindAdapter(list);
	}

	private void BindAdapter(ArrayList<aCellEntity> Entitys) {
		// The first batch creates the adapter; later batches are appended to it.
		if (Adapter == null) {
			Adapter = new ArticleAdapter(this, Entitys);
			listView.setAdapter(Adapter);
		} else {
			((ArticleAdapter) Adapter).AddItems(Entitys);
		}
	}

	private String getShareString(boolean isHTML) {
		String ShareString = "";
		try {
			ShareString = ResultJson.getString("title");
			if (!isHTML) {
				ShareString += "\n" + "http://"
						+ ALHAppliction.getInstance().WebHost + "/"
						+ ResultJson.getString("url");
			} else {
				ShareString += "<a href='" + "http://"
						+ ALHAppliction.getInstance().WebHost + "/"
						+ ResultJson.getString("url") + "' ></a>";
			}
		} catch (Exception ex) {

		}
		return ShareString;
	}

	public void OnSendFriend(View v) {
		Intent intent = new Intent(this, PrivateMessageHomeAct.class);
		intent.putExtra("OpenType", 1);
		intent.putExtra("Content", getShareString(false));
		ShowActivity(intent);
	}

	/**
	 * Circle posts get the HTML form of the share string, while friends get the plain form.
	 */
	public void OnSendCircle(View v) {
		Intent intent = new Intent(this, SendTalkAct.class);
		intent.putExtra("Content", getShareString(true));
		ShowActivity(intent);
	}

	public void OnCollection(View v) {
		try {
			// The confirm button leads to MessagePopupSubmit, which sends the collection request.
			showMessagePopup(R.layout.pop_inputmessagebox, "收藏", "确定", "取消",
					"收藏\"" + ResultJson.getString("title") + "\"", false, 100);
		} catch (Exception ex) {
			ShowToast(ex.getMessage());
		}
	}

	@Override
	protected void MessagePopupSubmit(String InputText, int Tag) {
		super.MessagePopupSubmit(InputText, Tag);
		// Posts the article id with type "information" under tag 1, so HttpResultNull shows the
		// success toast.
		SendHTTPMessage(true, GetString.getInstance().CollectionAdd(),
				PostString.getInstance().CollectionAdd(id, "information"), 1);
	}
}
