/*
 * Shows an account screen with three tabs, where tab 2 holds an order list filtered by status.
 * OnTabSwitch resets all tabs, highlights the clicked one and shows its panel, and the top-right
 * filter button is visible only on tab 2. LoadList remembers the chosen status id and requests
 * orders. HttpResultList passes the rows through setList to BindAdapter, which always builds a
 * fresh adapter and starts an image download for it. The filter menu is built from status, and
 * TopMenuOnClick maps the picked index through statusid to reload the list. The remaining button
 * handlers only open other screens.
 */
package com.lormelio.App.Me;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.NetWork.GetString;
import com.Tools.Trans;
import com.lormelio.App.Adapter.ImageDownloadThread;
import com.lormelio.App.Adapter.OrdersAdapter;
import com.lormelio.App.Adapter.aCellEntity;
import com.lormelio.App.BaseAct;
import com.lormelio.App.Control.MenuPop;
import com.lormelio.App.Control.XListView;
import com.lormelio.App.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountAct extends BaseAct implements XListView.IXListViewListener {
	private XListView				listView					= null;
	/**
	 * Guards the first tab-2 load in OnTabSwitch; the list is requested on switch only while this
	 * is false.
	 */
	private boolean					Tab2Init					= false;
	/**
	 * Last status id requested. onRefresh repeats it, so a pull-to-refresh keeps the current
	 * filter.
	 */
	private String					currType					= null;
	private BaseAdapter				Adapter						= null;

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_myaccount);
		((TextView) this.findViewById(R.id.tv_Title)).setText("我的账户");
		// The filter button is created here but hidden at once, and only selecting tab 2 shows it.
		this.CreateSubmitRightButton("筛选");
		this.findViewById(R.id.btn_TopRight).setVisibility(View.GONE);
		
		listView = (XListView) this.findViewById(R.id.lvList);
		// Only pull-to-refresh is enabled. The list has no paging, which is why onLoadMore is
		// empty and HttpResultList ignores next_page.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(OnCellClick);
	}

	protected void onDestroy() {
		super.onDestroy();
		listView = null;
		currType = null;
		Adapter = null;
		status = null;
		OnCellClick = null;
	}

	public void OnTabSwitch(View v) {
		Button btnMenu1 = (Button) this.findViewById(R.id.btnMenu1);
		TextView tvMenu1 = (TextView) this.findViewById(R.id.tvMenu1);
		Button btnMenu2 = (Button) this.findViewById(R.id.btnMenu2);
		TextView tvMenu2 = (TextView) this.findViewById(R.id.tvMenu2);
		Button btnMenu3 = (Button) this.findViewById(R.id.btnMenu3);
		TextView tvMenu3 = (TextView) this.findViewById(R.id.tvMenu3);

		// Every tab is put back to its unselected look and hidden before the clicked one is
		// highlighted, so exactly one tab shows as active.
		btnMenu1.setBackgroundResource(R.drawable.account1);
		btnMenu2.setBackgroundResource(R.drawable.account2);
		btnMenu3.setBackgroundResource(R.drawable.account3);

		tvMenu1.setTextColor(Color.BLACK);
		tvMenu2.setTextColor(Color.BLACK);
		tvMenu3.setTextColor(Color.BLACK);

		this.findViewById(R.id.llTabMenu1).setVisibility(View.GONE);
		this.findViewById(R.id.llTabMenu2).setVisibility(View.GONE);
		this.findViewById(R.id.llTabMenu3).setVisibility(View.GONE);

		// Hidden on every switch and shown again only in the tab-2 branch.
		this.findViewById(R.id.btn_TopRight).setVisibility(View.GONE);

		if (v.getId() == R.id.btnMenu1) {
			btnMenu1.setBackgroundResource(R.drawable.account1on);
			tvMenu1.setTextColor(0xFF23B492);
			this.findViewById(R.id.llTabMenu1).setVisibility(View.VISIBLE);
		} else if (v.getId() == R.id.btnMenu2) {
			btnMenu2.setBackgroundResource(R.drawable.account2on);
			tvMenu2.setTextColor(0xFF23B492);
			this.findViewById(R.id.llTabMenu2).setVisibility(View.VISIBLE);

			this.findViewById(R.id.btn_TopRight).setVisibility(View.VISIBLE);

			if (!this.Tab2Init) {
				// "99" is statusid[0], the id paired with "全部", so the first load shows all
				// orders.
				this.LoadList("99");
			}
		} else if (v.getId() == R.id.btnMenu3) {
			btnMenu3.setBackgroundResource(R.drawable.account3on);
			tvMenu3.setTextColor(0xFF23B492);
			this.findViewById(R.id.llTabMenu3).setVisibility(View.VISIBLE);
		}
	}
	
	public void OnBankCard(View v) {
		this.ShowActivity(BankCardAct.class);
	}
	
	public void OnPayPassword(View v) {
		Intent intent = new Intent(this, ModifyPwdAct.class);
		// PwdType 1 switches ModifyPwdAct into its set-pay-password mode.
		intent.putExtra("PwdType", 1);
		this.ShowActivity(intent);
	}
	
	public void OnRecharge(View v) {
		this.ShowActivity(AccountRechargeAct.class);
	}

	public void OnOrderList(View v) {
		this.ShowActivity(AccountsListAct.class);
	}

	public void OnBail(View v) {
		Intent intent = new Intent(this, AccountRechargeAct.class);
		// Opens the same recharge screen as OnRecharge, but with a Type extra of 1.
		intent.putExtra("Type", 1);
		this.ShowActivity(intent);
	}

	public void OnWithdrawals(View v) {
		this.ShowActivity(WithdrawalsAct.class);
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/******************************* Tab2列表*********************************/
	private void LoadList(String Type) {
		// Stored before the request so that onRefresh and later filters know the current status.
		currType = Type;
		this.SendHTTPMessage(true, GetString.getInstance().Orders(Type), null, 0);
	}

	/*************************下拉刷新*****************************/
	public void onRefresh() {
		this.LoadList(currType);
	}

	@Override
	public void onLoadMore() {}
	
	protected void HttpResultList(JSONArray json, String next_page, int state) throws Exception {
		if (state == 0) {
			this.setList(json);
		}
	}

	/********************************通用适配器组件***********************************/
	// 设置适配器
	private void setList(JSONArray json) throws JSONException {
		// Both indicators are stopped before rebuilding, so the header or footer stops spinning
		// whichever gesture started the load.
		listView.stopLoadMore();
		listView.stopRefresh();
		listView.setRefreshTime(Trans.currTime());
		// Each order is kept as its JSON text in an aCellEntity. OnCellClick parses it back to
		// read the id.
		ArrayList<aCellEntity> list = new ArrayList<aCellEntity>();
		for (int i = 0; i < json.length(); i++) {
			aCellEntity ac = new aCellEntity();
			ac.setJson(json.getJSONObject(i).toString());
			list.add(ac);
		}
		BindAdapter(list);
	}

	private void BindAdapter(ArrayList<aCellEntity> Entitys) {
		// A new adapter on every response means each load replaces the rows instead of appending
		// to them.
		Adapter = new OrdersAdapter(this, Entitys);
		listView.setAdapter(Adapter);
		this.DownLoadImage(Entitys);
	}
	
	private void DownLoadImage(ArrayList<aCellEntity> Entitys) {
		// A new download task is started for each bind and is tied to the adapter just created.
		ImageDownload = new ImageDownloadThread(this, Entitys, Adapter, threadHandler, 0);
		ImageDownload.execute();
	}

	private AdapterView.OnItemClickListener OnCellClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// Any failure here, such as unparsable JSON or a missing "id" key, is caught and
				// shown as a toast, and no screen opens.
				aCellEntity entity = (aCellEntity) ((Adapter) parent.getAdapter()).getItem(position);
				JSONObject json = new JSONObject(entity.getJson());

				Intent intent = new Intent(MyAccountAct.this, OrderInfoAct.class);
				intent.putExtra("id", json.getString("id"));
				MyAccountAct.this.ShowActivity(intent);
			} catch (Exception ex) {
				MyAccountAct.this.ShowToast(ex.getMessage());
			}
		}
	};

	/**
	 * status holds the menu labels and statusid the request ids, paired by index. For example,
	 * picking "已发货" at index 3 loads with "2".
	 */
	private String[]	status		= { "全部", "未付款", "已付款", "已发货", "已收货", "已评价" };
	private String[]	statusid	= { "99", "0", "1", "2", "3", "4" };

	//打开菜单
	@Override
	public void topRightOnClick(View v) {
		// The popup is shown below the top bar before MenuPop fills it, because CreateMenu needs
		// popupView.
		this.showPopupAtDown(R.layout.pop_menu, this.findViewById(R.id.ll_TopBar), 0, 0);
		MenuPop Mp = new MenuPop(this);
		for (String i : status) {
			Mp.AddMenu(i, -1);
		}
		Mp.CreateMenu(popupView, MenuOnClick);
	}

	@Override
	protected void TopMenuOnClick(int Index) {
		// The menu is built in status order, so Index selects the matching statusid entry.
		this.LoadList(statusid[Index]);
	}
}
