/*
 * Runs the first main tab: a pull-to-refresh list with four top tabs (demands, services, open
 * classes, talks), each loading pages from the server through SendHTTPMessage with request type 0.
 * Replies arrive in HttpResultFirstOne, which wraps each JSON item in an aCellEntity. BindAdapter
 * then either creates a DemandAdapter or TalkAdapter or appends to the current one, and image
 * loading is queued. The fields CurrTabIndex, Adapter, next_page, SchoolsId and the per-tab type
 * strings are shared by every path. Adapter must be set to null before a fresh load so results
 * replace the list instead of being appended. The first list reply also triggers a one-time
 * version check (request type 1) that is reported to the parent MainAct, which hosts this
 * activity.
 */
package com.lormelio.App.Main;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.NetWork.GetString;
import com.Tools.Trans;
import com.lormelio.App.ALHAppliction;
import com.lormelio.App.Adapter.DemandAdapter;
import com.lormelio.App.Adapter.ImageDownloadThread;
import com.lormelio.App.Adapter.TalkAdapter;
import com.lormelio.App.Adapter.aCellEntity;
import com.lormelio.App.BaseAct;
import com.lormelio.App.Community.DemandAct;
import com.lormelio.App.Community.OpenClassAct;
import com.lormelio.App.Community.PublicServiceAct;
import com.lormelio.App.Community.SearchCommunityAct;
import com.lormelio.App.Community.SendTalkAct;
import com.lormelio.App.Community.TalkInfoAct;
import com.lormelio.App.Control.XListView;
import com.lormelio.App.Me.LoginAct;
import com.lormelio.App.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTab1Act extends BaseAct implements XListView.IXListViewListener  {

	/**
	 * Set in onCreate so other code can reach the live tab through getInstance; it stays null
	 * until the first onCreate.
	 */
	private static MainTab1Act instance = null; 	
	private XListView listView = null;
	/**
	 * The next three arrays are parallel and indexed by CurrTabIndex: indicator view, sub-tab row
	 * and round menu button for each top tab.
	 */
	private int[] vNavigations = {R.id.vNavigation1, R.id.vNavigation2, R.id.vNavigation3, R.id.vNavigation4, R.id.vNavigation5};
	private int[] llNavigations = {R.id.llNavigation1, R.id.llNavigation2, R.id.llNavigation3, R.id.llNavigation4, R.id.llNavigation5};
	private int[] btnNavigations = {R.id.btnMenu1, R.id.btnMenu2, R.id.btnMenu3, R.id.btnMenu4, R.id.btnMenu5};
	/**
	 * Publish button per top tab; a 0 entry means that tab has no publish button, and setTab skips
	 * it.
	 */
	private int[] btnFunction = {R.id.btnPublicDemand, R.id.btnPublicService, R.id.btnPublicOpenClass, R.id.btnPublicTalk, 0};
	/**
	 * Values 0 to 3 select what every load, refresh and item click does.
	 */
	private int CurrTabIndex = 0; 
	/**
	 * Role sent with the last demand/service request ("1" for demands, "2" for services and open
	 * classes), reused by onRefresh.
	 */
	private String CurrRole = null;
	/**
	 * URL of the next page from the last list reply, or null when there is none; onLoadMore
	 * requests it directly.
	 */
	private String next_page = null;
	/**
	 * Ensures the version request is sent only once, after the first list reply.
	 */
	private boolean isGetUpdate = false;
	
	//列表适配器
	private BaseAdapter Adapter = null;
	

	/*需求列表标签*/
	private int[] tvDemandTabs = {R.id.tvDemandTab1, R.id.tvDemandTab2, R.id.tvDemandTab3, R.id.tvDemandTab4};
	/**
	 * Demand type sent to the server is the 1-based view tag minus one, so the first sub-tab sends
	 * "0".
	 */
	private int[] vDemandTabs = {R.id.vDemandTab1, R.id.vDemandTab2, R.id.vDemandTab3, R.id.vDemandTab4};
	private String DemandCurrType = "0";
	
	/*服务列表标签*/
	private int[] tvServiceTabs = {R.id.tvServiceTab1, R.id.tvServiceTab2, R.id.tvServiceTab3, R.id.tvServiceTab4};
	/**
	 * Same scheme as the demand sub-tabs, used for the service list.
	 */
	private int[] vServiceTabs = {R.id.vServiceTab1, R.id.vServiceTab2, R.id.vServiceTab3, R.id.vServiceTab4};
	private String ServiceCurrType = "0";
	
	/*讨论列表标签*/
	private int[] tvTalkTabs = {R.id.tvTalkTab1, R.id.tvTalkTab2, R.id.tvTalkTab3, R.id.tvTalkTab4};
	/**
	 * Talk type "0" is the public list; "1" to "3" need a login (see getTalkList).
	 */
	private int[] vTalkTabs = {R.id.vTalkTab1, R.id.vTalkTab2, R.id.vTalkTab3, R.id.vTalkTab4};
	private String TalkCurrType = "0";
	
	
	public static MainTab1Act getInstance(){  
        return instance;  
    }
	    

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main_tab_1);
		
		instance = this; 
		
		listView = (XListView)findViewById(R.id.lvList);
		// Pull-to-load stays off until a reply carries a next_page.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		// One click listener serves all tabs; it branches on CurrTabIndex at click time.
		listView.setOnItemClickListener(OnDemandAndServiceClick);
		listView.setOnScrollListener(OnScroll);
		
	}
	
	
	@Override
	protected void InitView(){
		// Selecting tab 0 here starts the first demand request.
		super.InitView();
		
		//设置默认值
		setTab(0);
	}
	
	@Override
	protected void sleepResult(int state){		
	}
	
	
	/***
	 * 判断是否登录，没有登陆过的情况下直接进登陆页 
	 * @return
	 */
	private boolean IsLogin(){
		
		// An empty Token means no login; the user is then told so and sent to LoginAct through the
		// parent, and callers skip their action.
		boolean flag = true;
		
		if(ALHAppliction.getInstance().Token.equals("")){
			ShowToast("该功能需要登录后才能使用！");
			((MainAct)this.getParent()).ShowActivity(LoginAct.class, 4);
			
			flag = false;
		}
		
		return flag;
	}
	
	
	
	
	/*--------------------------------------------------------------------------------*/
	//滚动条返回顶部
	
	/***
	 * 监听滚动，列表滚动后隐藏顶部标签菜单
	 */
	private AbsListView.OnScrollListener OnScroll =  new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			// Hides the top sub-tab menu whenever the list is scrolled past its first row, and
			// shows it again at the top.
			if(listView.getFirstVisiblePosition() > 0){
				findViewById(R.id.llTopTabMenu).setVisibility(View.GONE);
			}
			else{
				findViewById(R.id.llTopTabMenu).setVisibility(View.VISIBLE);
			}
		}
	};
	
	/***
	 * 返回顶部
	 * @param v
	 */
	public void OnGotoTop(View v){
		listView.smoothScrollToPosition(0);
	}
	
	
	/*--------------------------------------------------------------------------------*/
	//顶部tab 需求，服务，公开，讨论
	
	/***
	 * 设置顶部tab和对应的操作方法
	 * @param Index
	 */
	private void setTab(int Index){
		
		// Resets every top tab to its unselected look (36dp button, hidden indicator and sub-row,
		// hidden publish button), then enlarges the chosen one to 42dp and shows its parts.
		CurrTabIndex = Index;
		
		for(int i=0; i<vNavigations.length; i++){
			findViewById(vNavigations[i]).setVisibility(View.INVISIBLE);
			findViewById(llNavigations[i]).setVisibility(View.GONE);
			
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)findViewById(btnNavigations[i]).getLayoutParams();
			params.width = Trans.GetPX(36.0, this);  
			params.height = Trans.GetPX(36.0, this);
			findViewById(btnNavigations[i]).setLayoutParams(params);
			
			if(btnFunction[i] != 0){
				findViewById(btnFunction[i]).setVisibility(View.GONE);
			}
		}
		findViewById(vNavigations[Index]).setVisibility(View.VISIBLE);
		findViewById(llNavigations[Index]).setVisibility(View.VISIBLE);
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)findViewById(btnNavigations[Index]).getLayoutParams();
		params.width = Trans.GetPX(42.0, this);  
		params.height = Trans.GetPX(42.0, this);
		findViewById(btnNavigations[Index]).setLayoutParams(params);
		
		if(btnFunction[Index] != 0){
			findViewById(btnFunction[Index]).setVisibility(View.VISIBLE);
		}
		
		//的默认设置
		Adapter = null;
		// Clearing the adapter before the request makes the reply create a new adapter of the
		// right kind instead of appending to the old tab's data.
		listView.setAdapter(null);
		listView.setPullLoadEnable(false);
		
		
		// Index 0 loads demands with role "1", index 1 services with role "2", index 2 open
		// classes with fixed type "4" and role "2", index 3 the talk list.
		if(Index == 0){			
			getDemandAndService(true, DemandCurrType, "1");
		}
		else if(Index == 1){
			getDemandAndService(true, ServiceCurrType, "2");
		}
		else if(Index == 2){		
			getDemandAndService(true, "4", "2");
		}
		else if(Index == 3){	
			getTalkList(true);
		}
	}
	
	
	/***
	 * 切换顶部tab
	 * @param v
	 */
	public void OnTabSwitch(View v){
		next_page = null;
		// View tags are 1-based: a button tagged "2" selects index 1, the service tab.
		setTab(Integer.valueOf(v.getTag().toString()) - 1);
	}
	
	
	/*--------*/
	/*刷新*/
	@Override
	public void onRefresh() {

		// Nulling the adapter makes the refreshed first page replace the current rows.
		Adapter = null;
		if(CurrTabIndex == 0 || CurrTabIndex == 1 || CurrTabIndex == 2){
			// Example: on tab 2 the type is "4", matching what setTab sent; CurrRole repeats the
			// role of the last request.
			String type = CurrTabIndex == 1 ? ServiceCurrType : (CurrTabIndex == 2 ? "4" : DemandCurrType);
			getDemandAndService(false, type, CurrRole);
		}
		else if(CurrTabIndex == 3){
			getTalkList(false);
		}
	}

	/*更多*/
	@Override
	public void onLoadMore() {
		
		// Only a non-empty URL that does not contain "/null" is requested; the reply appends
		// because Adapter is left set.
		if(next_page != null && !next_page.equals("") && next_page.indexOf("/null") < 0){
			SendHTTPMessage(false, next_page, null, 0);
		}
	}
	
	/*- 数据返回重载 -*/
	@Override
	protected void HttpResultFirstOne(JSONObject json, int requestType) throws Exception {
		
		if(requestType == 0){
			
			JSONArray jarray = null;
			// A JSON null list clears the view and stops both spinners; an empty array stands in
			// so the length check below disables paging.
			if(json.get("list") == JSONObject.NULL){
				
				Adapter = null;
				listView.setAdapter(null);
				listView.stopLoadMore();
				listView.stopRefresh();
				
				jarray = new JSONArray();
			}
			else{
				
				jarray = json.getJSONArray("list");
				setList(jarray);
			}
			
			if(json.get("next_page") != JSONObject.NULL){
				next_page = json.getString("next_page");
			}
			else{
				next_page = null;
			}
			
			// Paging stays enabled only when a next page exists and this page had at least one
			// row.
			if(next_page == null || jarray.length() <= 0){
				listView.setPullLoadEnable(false);
			}
			else{
				listView.setPullLoadEnable(true);
			}	
			
			if(isGetUpdate == false){
				isGetUpdate = true;
				//获取新版
				SendHTTPMessage(true, GetString.getInstance().UpdataVersion(), null, 1);
			}
		}
		else if(requestType == 1){
			//更新

			ALHAppliction.getInstance().ServerVersion = json.getString("version");
			// Marks the check as done even when it was started elsewhere.
			isGetUpdate = true;
			
			((MainAct)this.getParent()).setUpdateAlert();
		}
	}
	
	/*生成不同的数据结构*/
	private void setList(JSONArray json) throws JSONException{
		
		// Both spinners are stopped here because the same path serves refresh and load-more
		// replies.
		listView.stopLoadMore();
		listView.stopRefresh();		
		listView.setRefreshTime(Trans.currTime());
		
		ArrayList<aCellEntity> list = new ArrayList<aCellEntity>();
		for(int i=0; i<json.length(); i++){
			
			aCellEntity entity = new aCellEntity(); 
			entity.setJson(json.getJSONObject(i).toString());
			list.add(entity);
		}
		
		BindAdapter(list);
	}
	
	/**
	 * When Adapter is null a new DemandAdapter (tabs 0 to 2) or TalkAdapter (tab 3) is created and
	 * attached; otherwise the rows are added to the existing one, which assumes the adapter kind
	 * still matches CurrTabIndex.
	 */
	private void BindAdapter(ArrayList<aCellEntity> Entitys){
		
		if(Adapter == null){
			if(CurrTabIndex == 0 || CurrTabIndex == 1 || CurrTabIndex == 2){
				Adapter = new DemandAdapter(this, Entitys);
			}
			else if(CurrTabIndex == 3){
				Adapter = new TalkAdapter(this, Entitys);
			}
	
			listView.setAdapter(Adapter);
		}
		else{
			if(CurrTabIndex == 0 || CurrTabIndex == 1 || CurrTabIndex == 2){
				((DemandAdapter)Adapter).AddItems(Entitys);
			}
			else if(CurrTabIndex == 3){
				((TalkAdapter)Adapter).AddItems(Entitys);
			}
		}
		
		DownLoadImage(Entitys);
	}
	
	//界面图片下载
	private void DownLoadImage(ArrayList<aCellEntity> Entitys){	
		
		// The first call starts a download task for the entities and adapter; later calls hand new
		// entities to the same task. The last argument differs between the demand-style tabs and
		// the talk tab.
		if(ImageDownload == null){
			if(CurrTabIndex == 0 || CurrTabIndex == 1 || CurrTabIndex == 2){
				ImageDownload = new ImageDownloadThread(this, Entitys, Adapter, 
						threadHandler, 0, null, "avator");
				ImageDownload.execute();
			}
			else if(CurrTabIndex == 3){
				ImageDownload = new ImageDownloadThread(this, Entitys, Adapter, 
						threadHandler, 0, null, "avatar");
				ImageDownload.execute();
			}		
		}
		else{
			ImageDownload.AddItems(Entitys);
		}		
	
	}
	
	
	
	
	
	
	
	
	
	/*--------------------------------------------------------------------------------*/
	//需求/服务
	
	/*调用需求列表*/	
	private void getDemandAndService(boolean isShowLoad, String type, String role){
		
		// Stored so onRefresh can repeat the request with the same role.
		CurrRole = role;
		// With no community chosen the general endpoint is used; otherwise the school-scoped one
		// with SchoolsId.
		if(SchoolsId == null){
			SendHTTPMessage(isShowLoad, GetString.getInstance().getDemands(type, role), null, 0);
		}
		else{
			SendHTTPMessage(isShowLoad, GetString.getInstance().DemandsBySchool(
					role, type, "0", SchoolsId, "0"), null, 0);
		}
		
	}
	
	
	
	/***
	 * 切换需求标签
	 * @param v
	 */
	public void OnDemandTab(View v){
		
		Adapter = null;
		// Example: tag "3" sets DemandCurrType to "2" and highlights tvDemandTabs[2] at 18sp while
		// the others return to 14sp.
		DemandCurrType = String.valueOf(Integer.valueOf(v.getTag().toString()) - 1); 
		
		for(int i=0; i<tvDemandTabs.length; i++){
			((TextView)findViewById(tvDemandTabs[i])).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
			findViewById(vDemandTabs[i]).setVisibility(View.INVISIBLE);
			((TextView)findViewById(tvDemandTabs[i])).setTextColor(getResources().getColorStateList(R.drawable.select_btn_defaulttext));
		}
		((TextView)findViewById(tvDemandTabs[Integer.valueOf(v.getTag().toString()) - 1])).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
		((TextView)findViewById(tvDemandTabs[Integer.valueOf(v.getTag().toString()) - 1])).setTextColor(getResources().getColorStateList(R.drawable.select_btn_basetext));
		findViewById(vDemandTabs[Integer.valueOf(v.getTag().toString()) - 1]).setVisibility(View.VISIBLE);
		getDemandAndService(true, DemandCurrType, "1");
	}	

	
	/***
	 * 调用发布需求
	 * @param v
	 */
	public void OnPublicDemand(View v){
		
		// Publishing a demand opens PublicServiceAct without extras; the service and open-class
		// buttons below add roleType and openClass extras.
		if(IsLogin()){
			((MainAct)this.getParent()).ShowActivity(PublicServiceAct.class, 4);
		}
	}
	
	
	
	
	/*调用服务标签*/

	/***
	 * 切换服务标签
	 * @param v
	 */
	public void OnServiceTab(View v){
		
		Adapter = null;
		// Same tag-to-type rule as OnDemandTab, then a service reload with role "2".
		ServiceCurrType = String.valueOf(Integer.valueOf(v.getTag().toString()) - 1); 
		
		for(int i=0; i<tvServiceTabs.length; i++){
			((TextView)findViewById(tvServiceTabs[i])).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
			findViewById(vServiceTabs[i]).setVisibility(View.INVISIBLE);
			((TextView)findViewById(tvServiceTabs[i])).setTextColor(getResources().getColorStateList(R.drawable.select_btn_defaulttext));
		}
		((TextView)findViewById(tvServiceTabs[Integer.valueOf(v.getTag().toString()) - 1])).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
		((TextView)findViewById(tvServiceTabs[Integer.valueOf(v.getTag().toString()) - 1])).setTextColor(getResources().getColorStateList(R.drawable.select_btn_basetext));
		findViewById(vServiceTabs[Integer.valueOf(v.getTag().toString()) - 1]).setVisibility(View.VISIBLE);
		
		getDemandAndService(true, ServiceCurrType, "2");
		
	}
	
	
	/***
	 * 调用发布服务
	 * @param v
	 */
	public void OnPublicService(View v){
		
		if(IsLogin()){
			Intent intent = new Intent(this.getParent(), PublicServiceAct.class);
			intent.putExtra("roleType", 1);
			((MainAct)this.getParent()).ShowActivity(intent, 4);
		}
	}
	
	
	/***
	 * 调用发布开课
	 * @param v
	 */
	public void OnPublicOpenClass(View v){
		
		if(IsLogin()){
			// openClass=1 is the only extra that sets this apart from OnPublicService.
			Intent intent = new Intent(this.getParent(), PublicServiceAct.class);
			intent.putExtra("roleType", 1);
			intent.putExtra("openClass", 1);
			((MainAct)this.getParent()).ShowActivity(intent, 4);
		}
	}
	
	
	
	/*跳转到明细*/
	private AdapterView.OnItemClickListener OnDemandAndServiceClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			try{
				
				// The row is read back through the list's own adapter at the clicked position and
				// its stored JSON reparsed.
				aCellEntity Entity = (aCellEntity)((Adapter)parent.getAdapter()).getItem(position);
				
				JSONObject json = new JSONObject(Entity.getJson());
				Intent intent = new Intent();
				if(CurrTabIndex == 0|| CurrTabIndex == 1 || CurrTabIndex == 2){
					
					// On the demand-style tabs, demand_type "1", "2" or "3" opens DemandAct; any
					// other value opens OpenClassAct.
					if(json.getString("demand_type").equals("1")
							|| json.getString("demand_type").equals("2")
							|| json.getString("demand_type").equals("3")){
						
						intent.setClass(getParent(), DemandAct.class);
					}
					else{						
						intent.setClass(getParent(), OpenClassAct.class);
					}
					intent.putExtra("Entity", Entity);
				}
				else if(CurrTabIndex == 3){
					// The talk detail also gets the clicked position.
					intent.setClass(getParent(), TalkInfoAct.class);
					intent.putExtra("MainEntity", Entity);
					intent.putExtra("ItemIndex", position);
				}
				// Guards against an index outside 0 to 3, where the intent has no target class.
				if(CurrTabIndex == 0|| CurrTabIndex == 1 || CurrTabIndex == 2 || CurrTabIndex == 3){
					((MainAct)getParent()).ShowActivity(intent, 4);
				}
			}
			catch(Exception ex){
				
				// Any parse or cast failure becomes a toast, with a generic text when the
				// exception has no message.
				ShowToast(ex.getMessage() == null ? "发生错误" : ex.getMessage());
			}
		}
	};
	
	
	
	
	/*--------------------------------------------------------------------------------*/
	/*讨论列表*/

	/***
	 * 切换讨论标签
	 * @param v
	 */
	public void OnTalkTab(View v){
		
		Adapter = null;
		// Tag minus one picks the talk type; the list then reloads with a dialog.
		TalkCurrType = String.valueOf(Integer.valueOf(v.getTag().toString()) - 1); 
		for(int i=0; i<tvTalkTabs.length; i++){
			((TextView)findViewById(tvTalkTabs[i])).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
			findViewById(vTalkTabs[i]).setVisibility(View.INVISIBLE);
			((TextView)findViewById(tvTalkTabs[i])).setTextColor(getResources().getColorStateList(R.drawable.select_btn_defaulttext));
		}
		
		((TextView)findViewById(tvTalkTabs[Integer.valueOf(v.getTag().toString()) - 1])).setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
		((TextView)findViewById(tvTalkTabs[Integer.valueOf(v.getTag().toString()) - 1])).setTextColor(getResources().getColorStateList(R.drawable.select_btn_basetext));
		findViewById(vTalkTabs[Integer.valueOf(v.getTag().toString()) - 1]).setVisibility(View.VISIBLE);
		
		getTalkList(true);
	}
	
	
	//讨论列表
	private void getTalkList(boolean IsShowDialog){
		// For types "1" to "3", IsLogin runs only when the type matches; if it fails, no request
		// is sent and the login page opens.
		if(TalkCurrType.equals("0")){
			if(SchoolsId == null){
				SendHTTPMessage(IsShowDialog, GetString.getInstance().TalkList(), null, 0);
			}
			else{
				SendHTTPMessage(IsShowDialog, GetString.getInstance().TalksListByType(
						"university", SchoolsId), null, 0);
			}
		}
		else if(TalkCurrType.equals("1") && IsLogin()){
			SendHTTPMessage(IsShowDialog, GetString.getInstance().TalkListFollow(), null, 0);
		}
		else if(TalkCurrType.equals("2") && IsLogin()){
			SendHTTPMessage(IsShowDialog, GetString.getInstance().TalkListFans(), null, 0);
		}
		else if(TalkCurrType.equals("3") && IsLogin()){
			SendHTTPMessage(IsShowDialog, GetString.getInstance().MyTalksList(), null, 0);
		}
	}
	
	
	

	/***
	 * 发起讨论
	 * @param v
	 */
	public void OnPublicTalk(View v){
		
		if(IsLogin()){
			((MainAct)this.getParent()).ShowActivity(SendTalkAct.class);
		}	
	}
	
	
	
	
	
	
	
	
	
	/*--------*/
	//搜索社区
	
	/***
	 * 切换社区
	 * @param v
	 */
	public void OnSearchCommunity(View v){
		((MainAct)this.getParent()).ShowActivity(SearchCommunityAct.class, 3);
	}
	
	/**
	 * Chosen community id; null means all communities, and both list loaders switch endpoints on
	 * it.
	 */
	private String SchoolsId = null;
	public void setCommunity(Intent data){
		
		((TextView)findViewById(R.id.tvAllCommunity)).setTextColor(this.getResources().getColorStateList(R.drawable.select_btn_toptext));
		((TextView)findViewById(R.id.tvSearchCommunity)).setTextColor(this.getResources().getColorStateList(R.drawable.select_btn_basetext));
		findViewById(R.id.imgSearchCommunity).setBackgroundResource(R.drawable.topdropon);
		
		((TextView)findViewById(R.id.tvSearchCommunity)).setText(data.getStringExtra("SchoolsName"));
		// Takes the name and id from the search result, then reloads the current tab so the
		// school-scoped request is used.
		SchoolsId = data.getStringExtra("SchoolsId");
		setTab(CurrTabIndex);
	}
	
	
	/***
	 * 取消切换社区
	 * @param v
	 */
	public void OnAllCommunity(View v){
		
		((TextView)findViewById(R.id.tvAllCommunity)).setTextColor(this.getResources().getColorStateList(R.drawable.select_btn_basetext));
		((TextView)findViewById(R.id.tvSearchCommunity)).setTextColor(this.getResources().getColorStateList(R.drawable.select_btn_toptext));
		findViewById(R.id.imgSearchCommunity).setBackgroundResource(R.drawable.topdrop);
		
		// Clearing the id and reloading the current tab returns the lists to the unscoped
		// endpoints.
		SchoolsId = null;
		setTab(CurrTabIndex);
	}
	

	
}
