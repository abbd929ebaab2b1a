/*
 * Lists the user's services (role "2") or demands (role "1") from the "role" intent extra,
 * filtered by five tabs whose view tag gives the type. LoadList stores the type and requests
 * Demands(type, role). HttpResultFirstOne either binds the rows and sets up paging, or clears the
 * list when "list" is JSON null. Adapter is nulled before every fresh load (tab switch, refresh,
 * return from a detail screen) so BindAdapter replaces rows, while paged loads append.
 * HttpResultNull states 1 and 2 rewrite the status of the adapter's currEntity, and item clicks
 * open detail screens whose return triggers a reload.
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
import com.lormelio.App.Adapter.ServiceAdapter;
import com.lormelio.App.Adapter.aCellEntity;
import com.lormelio.App.BaseAct;
import com.lormelio.App.Community.DemandAct;
import com.lormelio.App.Community.OpenClassAct;
import com.lormelio.App.Community.PublicServiceAct;
import com.lormelio.App.Control.XListView;
import com.lormelio.App.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyServiceAct extends BaseAct implements XListView.IXListViewListener {
    private XListView listView = null;
    private String role = null;
	private String type = null;
	private String next_page = null;
	/**
	 * BtnIds, tvIds, drawables and drawableons are parallel arrays indexed by tab position and
	 * must stay the same length.
	 */
	private int[]			BtnIds			= {R.id.btnMenu1, R.id.btnMenu2, R.id.btnMenu3, R.id.btnMenu4, R.id.btnMenu5};
	private int[]			tvIds			= {R.id.tvMenu1, R.id.tvMenu2, R.id.tvMenu3, R.id.tvMenu4, R.id.tvMenu5};
	private int[]			drawables		= {R.drawable.servicetab1, R.drawable.servicetab2, R.drawable.servicetab3, R.drawable.servicetab4, R.drawable.servicetab5};
	private int[]			drawableons		= {R.drawable.servicetab1on, R.drawable.servicetab2on, R.drawable.servicetab3on, R.drawable.servicetab4on, R.drawable.servicetab5on};
	private BaseAdapter Adapter = null;
	///////////////////////////////////////////////////////////////////////////////////////////////////
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                        
        this.setContentView(R.layout.act_myservice);

        role = this.getIntent().getStringExtra("role");
        // The intent must carry "role": without it getStringExtra gives null and this equals call
        // throws. Roles other than "1" and "2" get no title or button.
        if (role.equals("2")) {
            ((TextView)this.findViewById(R.id.tv_Title)).setText("我的服务");
            CreateSubmitRightImageButton(R.drawable.select_btn_top_service);
        } else if (role.equals("1")) {
            ((TextView)this.findViewById(R.id.tv_Title)).setText("我的需求");
            CreateSubmitRightImageButton(R.drawable.select_btn_top_demand);
        }
        
        listView = (XListView)this.findViewById(R.id.lvList);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(OnService);
    }

	@Override
	protected void InitView() {
		super.InitView();
		// The list starts with type "1" before any tab is clicked.
		this.LoadList("1");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		listView = null;
		role = null;
		type = null;
		BtnIds = null;
		tvIds = null;
		drawables = null;
		drawableons = null;
		next_page = null;
		Adapter = null;
		OnService = null;
	}

	@Override
	public void onRefresh() {
		// Nulled so the refreshed first page replaces the rows instead of being appended.
		Adapter = null;
		this.LoadList(type);
	}
	
	@Override
	public void onLoadMore() {
		if (next_page != null) {
        	this.SendHTTPMessage(false, next_page, null, 0);
        }
	}
	
	private void LoadList(String type) {
		this.type = type;
		this.SendHTTPMessage(true, GetString.getInstance().Demands(type, role), null, 0);
	}
	 
	protected void HttpResultFirstOne(JSONObject json, int state) throws Exception {
		if (state == 0) {
			// A JSON-null list means there are no rows. The else branch empties the view and stops
			// both indicators, which setList would otherwise do.
			if (json.get("list") != JSONObject.NULL) {
				JSONArray jarray = json.getJSONArray("list");
				this.setList(jarray);
	            
	            if (json.get("next_page") != JSONObject.NULL) {
	            	next_page = json.getString("next_page");
	            } else {
	            	next_page = null;
	            }

	            // Pull-up is enabled only when there is a next page and this page had rows. For
	            // example, a next_page with an empty list keeps it off.
	            if (next_page != null && jarray.length() > 0) {
	            	listView.setPullLoadEnable(true);
	            } else {
	            	listView.setPullLoadEnable(false);
	            }			
			} else {
				// Cleared so that the next non-empty response builds a fresh adapter instead of
				// appending to nothing.
				Adapter = null;
				listView.setPullLoadEnable(false);
				listView.setAdapter(null);
				listView.stopLoadMore();
				listView.stopRefresh();
			}
		}
	}
	
	protected void HttpResultNull(String res, int state) {
		// State 1 marks the adapter's current row as status "1" and state 2 marks it "0". Only the
		// local copy changes, and no reload happens.
		if (state == 1) {
			this.ShowToast("上架成功");
			this.updateStatus("1");
		} else if (state == 2) {
			this.ShowToast("下架成功");
			this.updateStatus("0");
		}
	}
	
	private void updateStatus(String Status) {
		try {
			// The row's stored JSON is rebuilt with the new status and written back, then the
			// adapter redraws. Any failure, such as no current entity, is swallowed and leaves the
			// list unchanged.
			JSONObject json = new JSONObject(((ServiceAdapter)Adapter).currEntity.getJson());
            json.remove("status");
            json.put("status", Status);
            
            ((ServiceAdapter)Adapter).currEntity.setJson(json.toString());
			Adapter.notifyDataSetChanged();
		} catch (Exception e) {
			
		}
	}
	
	public void OnTabSwitch(View v) {
		for (int i=0; i<BtnIds.length; i++) {
			Button btn = (Button)this.findViewById(BtnIds[i]);
			TextView tv = (TextView)this.findViewById(tvIds[i]);
			btn.setBackgroundResource(drawables[i]);
			tv.setTextColor(Color.BLACK);
			// All tabs are reset in the loop and only the one matching the clicked id gets the
			// highlighted look.
			if (v.getId() == BtnIds[i]) {
				btn.setBackgroundResource(drawableons[i]);
				tv.setTextColor(0xFF23B492);
			}
		}
		Adapter = null;
		// The clicked button's tag string becomes the type sent to Demands.
		this.LoadList(v.getTag().toString());
	}
	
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
		if (Adapter == null) {
			Adapter = new ServiceAdapter(this, Entitys);
			listView.setAdapter(Adapter);
		} else {
			((ServiceAdapter)Adapter).AddItems(Entitys);
		}
		// Images are downloaded for every bound batch, first page or appended page alike.
		this.DownLoadImage(Entitys);
	}

	private void DownLoadImage(ArrayList<aCellEntity> Entitys) {
		// One download task is kept for the activity. It is created with the adapter current at
		// its first bind, and later batches are added to it rather than starting another task.
		if (ImageDownload == null) {
			ImageDownload = new ImageDownloadThread(this, Entitys, Adapter, threadHandler, 0, null, "avator");
			ImageDownload.execute();
		} else {
			ImageDownload.AddItems(Entitys);
		}
	}
	
	private AdapterView.OnItemClickListener OnService = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			aCellEntity Entity = (aCellEntity)((Adapter)parent.getAdapter()).getItem(position);

			try {
				JSONObject json = new JSONObject(Entity.getJson());
				// demand_type 1 to 3 open DemandAct and 4 opens OpenClassAct, and other values do
				// nothing. Request code 0 makes ActivityRequst reload on return, and parse errors
				// are swallowed.
				if (json.getString("demand_type").equals("1") || json.getString("demand_type").equals("2") || json.getString("demand_type").equals("3")) {
					Intent intent = new Intent(MyServiceAct.this, DemandAct.class);
					intent.putExtra("Entity", Entity);
					MyServiceAct.this.ShowActivity(intent, 0);
				} else if (json.getString("demand_type").equals("4")) {
					Intent intent = new Intent(MyServiceAct.this, OpenClassAct.class);
					intent.putExtra("Entity", Entity);
					MyServiceAct.this.ShowActivity(intent, 0);
				}
			} catch (Exception e) {}
		}
	};
	
	protected void HttpResultError(JSONObject json, int state) throws JSONException {
		super.HttpResultError(json, state);
		// After a failed load, both indicators are stopped so the list does not keep spinning.
		if (state == 0) {
			listView.stopLoadMore();
			listView.stopRefresh();
			listView.setRefreshTime(Trans.currTime());
		}
	}
	
	@Override
	protected void ActivityRequst(int requestCode, Intent data) {
		// Only returns from the detail screens (code 0) reload the current type. Code 4 from the
		// publish screen is not handled here.
		if (requestCode == 0) {
			Adapter = null;
			this.LoadList(type);
		}
	}
	
	@Override
	public void topRightOnClick(View v) {
		// Only the services role has a top-right action.
		if (role.equals("2")) {
			ShowActivity(new Intent(this, PublicServiceAct.class).putExtra("roleType", 1), 4);
		}
	}
}
