/*
 * Drives a pick-a-community screen built from three stacked lists: provinces (or classifies), then
 * schools (or subjects) and colleges, then majors. Each level is fetched with SendHTTPMessage
 * under a state number from 0 to 3. HttpResultList passes every reply except the join reply (99)
 * to setList. setList records that state in QueryType and places the rows in the list for that
 * level. Tap handlers store the chosen id and name in shared fields and request the next level.
 * Depending on SearchType, the screen either returns the choices as an Intent result or joins the
 * community through OnEnterCircle.
 */
package com.lormelio.App.Community;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.NetWork.GetString;
import com.NetWork.PostString;
import com.lormelio.App.Adapter.ProvincesAdapter;
import com.lormelio.App.Adapter.SchoolsAdapter;
import com.lormelio.App.Adapter.aCellEntity;
import com.lormelio.App.BaseAct;
import com.lormelio.App.Common.WebAct;
import com.lormelio.App.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchCommunityAct extends BaseAct {
	/**
	 * 加入校园圈
	 */

	private ListView listView1 = null;
	/**
	 * listView1 shows provinces (classifies when SearchType is 3). listView2 shows schools or
	 * subjects, and later the colleges of a school. listView3 shows majors.
	 */
	private ListView listView2 = null;
	private ListView listView3 = null;
	
	/**
	 * When SearchType is 3 this holds the chosen classify id, which is returned as major_classify.
	 */
	private String ProvinesId = null;// 选中的省份ID
	private String SchoolsId = null;
	private String ProvinesName = null;// 选中的省份名称
	private String SchoolsName = null;
	
	private int SearchType = 0;// 0 查询圈子 1 查询学校 2 查询专业
	private JSONObject SchoolsJson = null;
	/**
	 * setList overwrites this with the state of every list that arrives (0 to 3). The OnSchools
	 * listener reads it to tell whether listView2 currently holds schools (1) or colleges (2).
	 */
	private int QueryType = 0;// 1 获取省份学校 2 获取学校的学院
	
	private String CollegeId = null;
	private String CollegeName = null;
	
	private BaseAdapter Adapter = null;
	private BaseAdapter Adapter2 = null;
	private BaseAdapter Adapter3 = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_searchcommunity);
		((TextView) this.findViewById(R.id.tv_Title)).setText("搜索圈子");
		// SearchType 0 returns the tapped school at once, 1 shows school details and a join
		// action, 2 continues to majors, and 3 browses classifies and then subjects.
		this.SearchType = this.getIntent().getIntExtra("SearchType", 0);
		if (this.SearchType == 2 || this.SearchType == 3) {
			((TextView) this.findViewById(R.id.tv_Title)).setText("选择专业信息");
		}
		this.listView1 = (ListView) this.findViewById(R.id.lvList1);
		this.listView2 = (ListView) this.findViewById(R.id.lvList2);
		this.listView3 = (ListView) this.findViewById(R.id.lvList3);
		this.listView1.setOnItemClickListener(this.OnProvinces);
		this.listView2.setOnItemClickListener(this.OnSchools);
		this.listView3.setOnItemClickListener(this.OnMajorClick);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		this.listView2 = null;
		this.Adapter = null;
		this.OnProvinces = null;
		this.ProvinesId = null;
		this.Adapter2 = null;
		this.SchoolsId = null;
		this.OnSchools = null;
		this.ProvinesName = null;
		this.SchoolsJson = null;
		this.listView3 = null;
		this.CollegeId = null;
		this.Adapter3 = null;
		this.OnMajorClick = null;
		this.CollegeName = null;
	}

	@Override
	protected void InitView() {
		super.InitView();
		// Both branches use state 0, so setList fills listView1 and auto-selects the first row.
		if (this.SearchType != 3) {
			this.SendHTTPMessage(true, GetString.getInstance().CommunitySearch(),
					PostString.getInstance().CommunityProvince(), 0);
		} else {
			this.SendHTTPMessage(true, GetString.getInstance().Classifies(), null, 0);
		}
	}

	@Override
	protected void HttpResultList(JSONArray json, String next_page, int state) throws Exception {

		// State 99 is the join request, which completes in HttpResultNull. Every other state names
		// the list level that setList fills.
		if (state != 99) {
			this.setList(json, state);
		}
	}

	@Override
	protected void HttpResultNull(String res, int state) {

		if (state == 99) {
			this.ShowToast("加入成功");
			this.setResult(Activity.RESULT_OK);
			this.CloseView();
		}
	}

	private void setList(JSONArray json, int Type) throws JSONException {
		this.QueryType = Type;
		ArrayList<aCellEntity> list = new ArrayList<aCellEntity>();
		for (int i = 0; i < json.length(); i++) {
			aCellEntity ac = new aCellEntity();
			ac.setJson(json.getJSONObject(i).toString());
			// Only for the province list: row 0 is highlighted and its id and title stored. For
			// example, with three provinces the first one's schools load right away, so listView2
			// is not empty on open.
			if (i == 0 && Type == 0) {
				ac.setSelectd(true);
				this.ProvinesId = json.getJSONObject(i).getString("id");
				this.ProvinesName = json.getJSONObject(i).getString("title");
			}
			list.add(ac);
		}
		if (Type == 0) {
			this.Adapter = new ProvincesAdapter(this, list);
			this.listView1.setAdapter(Adapter);
			// Every province list load is followed at once by a state 1 request for that
			// province's schools.
			this.getSchoolsWithProvinces();
		} else if (Type == 1 || Type == 2) {
			this.Adapter2 = new SchoolsAdapter(this, list);
			this.listView2.setAdapter(Adapter2);
		} else if (Type == 3) {
			this.Adapter3 = new SchoolsAdapter(this, list);
			this.listView3.setAdapter(this.Adapter3);
		}
	}

	private OnItemClickListener OnProvinces = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> node, View v, int position,
				long id) {
			// Single selection: every row is cleared before the tapped row is marked, so at most
			// one province stays highlighted.
			aCellEntity Entity = (aCellEntity) ((Adapter) node.getAdapter())
					.getItem(position);
			for (int i = 0; i < Adapter.getCount(); i++) {
				((aCellEntity) Adapter.getItem(i)).setSelectd(false);
			}
			Entity.setSelectd(true);
			Adapter.notifyDataSetChanged();
			// Hides the college details panel, since it belongs to the previously chosen province.
			SearchCommunityAct.this.findViewById(R.id.llSchoolsInfo)
					.setVisibility(View.GONE);
			try {
				JSONObject json = new JSONObject(Entity.getJson());
				ProvinesId = json.getString("id");
				ProvinesName = json.getString("title");
				getSchoolsWithProvinces();
			} catch (Exception e) {

			}
		}
	};
	
	private OnItemClickListener OnSchools = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> node, View v, int position,
				long id) {
			aCellEntity Entity = (aCellEntity) ((Adapter) node.getAdapter()).getItem(position);
			try {
				JSONObject json = new JSONObject(Entity.getJson());
				// Level 1: listView2 holds schools, or subjects when SearchType is 3.
				if (QueryType == 1) {
					SchoolsId = json.getString("id");
					// The display name comes from title, with cname used when title is JSON null.
					if (!json.isNull("title")) {
						SchoolsName = json.getString("title");
					} else {
						SchoolsName = json.getString("cname");
					}
					// Kept for OnSchoolWebSite and for the phone and address shown once a college
					// is tapped.
					SchoolsJson = json;
					if (SearchType == 0) {
						//直接加入圈子 
						Intent intent = new Intent();
						intent.putExtra("ProvinesId", ProvinesId);
						intent.putExtra("SchoolsId", SchoolsId);
						intent.putExtra("ProvinesName", ProvinesName);
						intent.putExtra("SchoolsName", SchoolsName);
						SearchCommunityAct.this.setResult(Activity.RESULT_OK,intent);
						CloseView();
					}
					if (SearchType == 1 || SearchType == 2) {//选择专业
						((TextView) findViewById(R.id.tvProvinces)).setText(ProvinesName);
						((TextView) findViewById(R.id.tvSchools)).setText(SchoolsName);
						listView1.setVisibility(View.GONE);
						findViewById(R.id.llSelect).setVisibility(View.VISIBLE);
						// Clears the school rows before the college request, so a stale school
						// cannot be tapped while QueryType is still 1.
						listView2.setAdapter(null);
						CollegeWithSchools();
					}
					if (SearchType == 3) {
						JSONObject returnJson = new JSONObject();
						// In classify mode the province and school fields carry the classify and
						// subject ids chosen in listView1 and listView2.
						returnJson.put("major_classify", ProvinesId);
						returnJson.put("major_subject", SchoolsId);
						Intent intent = new Intent();
						intent.putExtra("data", returnJson.toString());
						intent.putExtra("title", ProvinesName + " - " + SchoolsName);
						SearchCommunityAct.this.setResult(Activity.RESULT_OK,intent);
						CloseView();
					}
				} else if (QueryType == 2) {
					for (int i = 0; i < Adapter2.getCount(); i++) {
						((aCellEntity) Adapter2.getItem(i)).setSelectd(false);
					}
					Entity.setSelectd(true);
					Adapter2.notifyDataSetChanged();
					CollegeId = json.getString("id");
					CollegeName = json.getString("title");
					if (SearchType == 1) {
						// report_radio is parsed as a float and scaled to a percentage; a value of
						// "0.5" is shown as 50.0%.
						findViewById(R.id.llSchoolsInfo).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.tvCollegeName)).setText(json.getString("title"));
						((TextView) findViewById(R.id.tvPhone)).setText("联系电话："+ SchoolsJson.getString("telephone"));
						((TextView) findViewById(R.id.tvAddress)).setText(SchoolsJson.getString("address"));
						((TextView) findViewById(R.id.tvReportRadio)).setText("报录比\n" + (Float.parseFloat(json.getString("report_radio")) * 100) + "%");
					} else if (SearchType == 2) {
						// SearchType 2 skips the details panel and loads the majors of the tapped
						// college into listView3.
						OnShowMajor(null);
					}
				}
			} catch (Exception e) {
				ShowToast(e.getMessage());
			}
		}
	};
	
	private OnItemClickListener OnMajorClick = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> node, View v, int position,long id) {
			aCellEntity Entity = (aCellEntity) ((Adapter) node.getAdapter()).getItem(position);
			try {
				JSONObject json=new JSONObject(Entity.getJson());
				JSONObject returnJson = new JSONObject();
				// The title joins all four names with " - ", for example province - school -
				// college - major.
				returnJson.put("city", ProvinesId);
				returnJson.put("university", SchoolsId);
				returnJson.put("college", CollegeId);
				returnJson.put("major", json.getString("id"));
				Intent intent=new Intent();
				intent.putExtra("data", returnJson.toString());
				intent.putExtra("title",ProvinesName + " - " + SchoolsName
									+ " - " + CollegeName + " - "+ json.getString("title"));
				SearchCommunityAct.this.setResult(Activity.RESULT_OK, intent);
				CloseView();
			} catch (Exception e) {
				ShowToast( e.getMessage());
			}
		}
	};

	/**
	 * Returns to the province level: hides the college and major views and refetches schools for
	 * the current ProvinesId.
	 */
	public void OnProvinces(View v) {
		this.findViewById(R.id.llSchoolsInfo).setVisibility(View.GONE);
		this.listView2.setAdapter(null);
		this.listView1.setVisibility(View.VISIBLE);
		findViewById(R.id.llSelect).setVisibility(View.GONE);
		findViewById(R.id.llCollege).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tvSchools))
				.setTextColor(getResources().getColorStateList(
						R.drawable.select_btn_basetext));
		findViewById(R.id.imgSchools).setVisibility(View.VISIBLE);
		this.listView2.setVisibility(View.VISIBLE);
		this.listView3.setVisibility(View.GONE);
		this.getSchoolsWithProvinces();
	}
	
	public void OnSchools(View v) {
		this.listView2.setVisibility(View.VISIBLE);
		this.listView3.setVisibility(View.GONE);
		// Arriving majors set QueryType to 3 through setList. It is reset to 2 here because
		// listView2 still holds the colleges, so taps there work again without a refetch.
		this.QueryType = 2;
		this.findViewById(R.id.llCollege).setVisibility(View.GONE);
		((TextView) findViewById(R.id.tvSchools))
				.setTextColor(getResources().getColorStateList(
						R.drawable.select_btn_basetext));
		findViewById(R.id.imgSchools).setVisibility(View.VISIBLE);
	}
	
	private void getSchoolsWithProvinces() {
		// Both branches reply with state 1, so the rows land in listView2.
		if (this.SearchType != 3) {
			this.SendHTTPMessage(true, GetString.getInstance().CommunitySearch(),
					PostString.getInstance().CommunityProvinceSchools(this.ProvinesId, null), 1);
		} else {
			this.SendHTTPMessage(true, GetString.getInstance().ClassifiesId(this.ProvinesId), null, 1);
		}
	}
	
	private void CollegeWithSchools() {
		this.SendHTTPMessage(true, GetString.getInstance().CommunitySearch(),
				PostString.getInstance().CommunitySchoolsCollege(this.SchoolsId, null), 2);
	}
	
	/**
	 * listView3 is emptied before the state 3 request so majors of an earlier college never show
	 * under the new one.
	 */
	public void OnShowMajor(View v){
		((TextView) findViewById(R.id.tvSchools)).setTextColor(getResources().getColorStateList(R.drawable.select_btn_defaulttext));
		this.findViewById(R.id.imgSchools).setVisibility(View.GONE);
		this.findViewById(R.id.llCollege).setVisibility(View.VISIBLE);
		this.Adapter3 = null;
		this.listView3.setAdapter(null);
		this.listView2.setVisibility(View.GONE);
		this.listView3.setVisibility(View.VISIBLE);
		this.SendHTTPMessage(true, GetString.getInstance().CommunitySearch(),
				PostString.getInstance().CommunityCollegeMajor(this.CollegeId, null), 3);
	}
	
	public void OnSchoolWebSite(View v) {
		try {
			Intent intent = new Intent(this, WebAct.class);
			// Uses the website of the last school tapped. Before any tap SchoolsJson is null and
			// the catch shows the error.
			intent.putExtra("url", this.SchoolsJson.getString("website"));
			this.ShowActivity(intent);
		} catch (Exception e) {
			ShowToast(e.getMessage());
		}
	}
	
	/**
	 * Sends the last tapped CollegeId; a successful join comes back through HttpResultNull with
	 * state 99, which closes the screen with RESULT_OK.
	 */
	public void OnEnterCircle(View v) {
		this.SendHTTPMessage(true, GetString.getInstance().CommunityJoin(),
				PostString.getInstance().CommunityJoin(this.CollegeId), 99);
	}
}
