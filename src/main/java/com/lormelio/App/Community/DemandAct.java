/*
 * Shows a demand or service detail built from the JSON string in the "Entity" extra. The
 * description and its supplementary notes render as HTML in a WebView, and the other tabs load
 * lists into an XListView. InitView sends the detail request with state 0, and its result chains
 * the notes request (state 2), whose items are appended to the stored description HTML. Submitting
 * a note (1), deleting (3) and list loads (4) all go through SendHTTPMessage. The trailing integer
 * is the state tag the result callbacks switch on.
 */
package com.lormelio.App.Community;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.SimpleAdapter;

import com.DataBase.UserInfo;
import com.NetWork.GetString;
import com.NetWork.PostString;
import com.Tools.Trans;
import com.lormelio.App.ALHAppliction;
import com.lormelio.App.Adapter.DemandAdapter;
import com.lormelio.App.Adapter.ImageDownloadThread;
import com.lormelio.App.Adapter.aCellEntity;
import com.lormelio.App.BaseAct;
import com.lormelio.App.Control.DemandInfoSet;
import com.lormelio.App.Control.XListView;
import com.lormelio.App.Me.LoginAct;
import com.lormelio.App.Message.PrivateMessageAct;
import com.lormelio.App.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DemandAct extends BaseAct implements XListView.IXListViewListener {
	/**
	 * Parsed entity JSON. Later handlers read id, member_id and role_type from it, so they depend
	 * on InitView having parsed it.
	 */
	protected JSONObject infoJson = null;
	protected String Id = null;
	private WebView wbContent = null;
	private String RoleType = null;
	/**
	 * Return value of DemandInfoSet.SetInfo, passed on to the recommendation query.
	 */
	protected String QueryType = null;
	private XListView listView = null;
	private aCellEntity Entity = null;
	
	
	/**
	 * Parallel to vMenuIds: index i pairs a tab button with its underline view, and OnTabSelect
	 * needs both arrays to have the same length.
	 */
	protected int[] btnMenuIds = new int[] {R.id.btnMenu1,R.id.btnMenu2,R.id.btnMenu3};
	protected int[] vMenuIds = new int[] {R.id.vMenu1,R.id.vMenu2,R.id.vMenu3};
	/**
	 * setSelect sets this to 1 for the second tab and 2 for the third; loadList and setList act
	 * only on 1 and 4.
	 */
	protected int CurrIndex = 0;//默认为需求描述
	
	/**
	 * Description HTML kept so the notes list can be appended to it when it arrives.
	 */
	private String DemandContent = null;
	private BaseAdapter Adapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutID());
		wbContent = (WebView)findViewById(R.id.wbContent);
		wbContent.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		WebSettings webSettings = wbContent.getSettings(); 
		webSettings.setLoadWithOverviewMode(true);  
		webSettings.setSupportZoom(true);   
		webSettings.setUseWideViewPort(false);   
		webSettings.setBuiltInZoomControls(false);
		webSettings.setJavaScriptEnabled(true);  
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		listView = (XListView)findViewById(R.id.lvList);
		// Only pull-to-refresh is enabled, and this activity is the list listener.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
	}
	
	/**
	 * Layout hook; an override must still contain wbContent and lvList, because onCreate looks
	 * both up by id.
	 */
	protected int getLayoutID(){
		return R.layout.act_demand;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		infoJson = null;
		Id = null;
		btnMenuIds = null;
		vMenuIds = null;
		DemandContent = null;
		wbContent = null;
		RoleType = null;
		listView = null;
		Adapter = null;
		QueryType = null;
		Entity = null;
	}
	
	@Override
    protected void InitView() {
		super.InitView();
		// Any parse failure is caught silently, leaving Id null, and the detail request below is
		// still sent.
		try{
			Entity = getIntent().getParcelableExtra("Entity");
			infoJson = new JSONObject(Entity.getJson());
			Id = infoJson.getString("id");
			// SetInfo receives the JSON and this activity; what it returns becomes QueryType.
			QueryType = new DemandInfoSet().SetInfo(infoJson,this);
			RoleType = infoJson.getString("role_type");
			// The publish button only appears for logged-in users. A failed check also redirects,
			// so opening this page while logged out opens LoginAct.
			if( IsLogin() ){
				// Role 1 gets the demand-style button and role 2 the service-style one; any other
				// role gets none.
				if( RoleType.equals("1")) CreateSubmitRightImageButton(R.drawable.select_btn_top_demand);
				else if( RoleType.equals("2")) CreateSubmitRightImageButton(R.drawable.select_btn_top_service);
			}
		}catch(Exception ex){
		}
		// State 0: the detail response is handled in HttpResultFirstOne.
		SendHTTPMessage(true,GetString.getInstance().DemandsId(Id),null,0);
    }
	
	/**
	 * An empty Token means logged out. In that case it shows a toast and opens LoginAct before
	 * returning false, so every caller gets the redirect as a side effect.
	 */
	private boolean IsLogin(){
		boolean Result = true;
		if( ALHAppliction.getInstance().Token.equals("")){
			ShowToast("该功能需要登录后才能使用！");			
			ShowActivity(LoginAct.class);
			Result = false;
		}
		return Result;
	}
	
	public void OnPrivateMessage(View v){
		if( IsLogin() ){
			try{
				Intent intent = new Intent(this,PrivateMessageAct.class);				
				intent.putExtra("id", infoJson.getString("member_id") + "@chat.example");
				intent.putExtra("Entity",Entity);
				ShowActivity(intent,0);
			}catch(Exception ex){
			}
		}
	}
	
	/**
	 * Colours the tapped button and its underline with baseHue, resets the other two, then shows
	 * the matching pane.
	 */
	public void OnTabSelect(View v){
		this.HiddeView();
		for(int i=0;i<vMenuIds.length; i++){
			// Matches by id against the tapped view, so v must be one of the three tab buttons.
			if( this.findViewById(btnMenuIds[i]).getId() == v.getId()){
				((Button)this.findViewById(btnMenuIds[i])).setTextColor(this.getResources().getColor(R.color.baseHue));
				this.findViewById(vMenuIds[i]).setBackgroundResource(R.color.baseHue);
			}else{
				((Button)this.findViewById(btnMenuIds[i])).setTextColor(this.getResources().getColor(R.color.defaultText));
				this.findViewById(vMenuIds[i]).setBackgroundResource(R.color.listBack);
			}
		}
		setSelect(v.getId());
	}
	
	/**
	 * Hides both panes and drops the adapter; setSelect then makes one pane visible again.
	 */
	protected void HiddeView(){
		this.findViewById(R.id.lvList).setVisibility(View.GONE);
		this.findViewById(R.id.wbContent).setVisibility(View.GONE);
		this.Adapter = null;
		listView.setAdapter(null);
	}
	
	/**
	 * The first tab just reshows the already-loaded HTML with no request. The other tabs clear the
	 * list and refetch it on every selection.
	 */
	protected void setSelect(int id){
		if(id == R.id.btnMenu1){
			wbContent.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			listView.setVisibility(View.VISIBLE);
			wbContent.setVisibility(View.GONE);
			if(id == R.id.btnMenu2){
				CurrIndex= 1;
			}else{				
				CurrIndex= 2;
			}
			this.Adapter = null;
			listView.setAdapter(null);
			this.loadList();
		}
	}
	
	@Override
	protected void HttpResultFirstOne(JSONObject json,int state) throws Exception{
		if( state == 0){
			//需求基本信息
			DemandContent = json.getString("content_demand").replaceAll("null","");
			if(DemandContent.equals("")) DemandContent = "没有信息";
			wbContent.loadData(DemandContent,"text/html; charset=UTF-8", null);
			// isSign is read only when isAudition is present. Either flag equal to "1" reveals the
			// operation bar plus its button.
			if(!json.isNull("isAudition")){
				if( json.getString("isAudition").equals("1") ){
					findViewById(R.id.llOperation).setVisibility(View.VISIBLE);
					findViewById(R.id.btnTestApplication).setVisibility(View.VISIBLE);
				}
				if( json.getString("isSign").equals("1") ){
					findViewById(R.id.llOperation).setVisibility(View.VISIBLE);
					findViewById(R.id.btnSigned).setVisibility(View.VISIBLE);
				}
			}
			// The notes request is sent only after DemandContent is set, because HttpResultList
			// prepends it to the notes HTML.
			SendHTTPMessage(true,GetString.getInstance().DemandExplainLists(Id),null,2);
		}else if( state == 3){
			ShowToast("删除成功");
			this.setResult(RESULT_OK);
			CloseView();
		}else if( state == 4){
			// A JSON null list clears the list view; otherwise setList binds the items.
			if(json.get("list") == JSONObject.NULL){
				this.Adapter = null;
				listView.setAdapter(null);
			}else{
				setList(json.getJSONArray("list"));
			}
		}
	}
	
	@Override
	protected void HttpResultContent(String data,int state) throws Exception{
		if( state == 1){
			ShowToast("提交成功");
			// Refetching the notes redraws the WebView with the new note included.
			SendHTTPMessage(true,GetString.getInstance().DemandExplainLists(Id),null,2);
		}
	}
	
	@Override
	protected void HttpResultList(JSONArray json,String next_page,int state) throws Exception{
		// An empty notes array leaves the description as already loaded.
		if( state == 2 && json.length()>0){
			wbContent.clearHistory(); 
			wbContent.clearFormData(); 
			wbContent.loadData(null,"text/html; charset=UTF-8", null);
			String ExplainString = "<p><div style='color:#8e8e8e;margin-top:10px;font-size:16px;width:98%;'>补充说明</div>";
			for(int i=0;i<json.length(); i++){
				JSONObject jo = json.getJSONObject(i);
				// Note content and time are HTML-escaped, while DemandContent is inserted as raw
				// HTML.
				ExplainString += "<div style='color:#000000;margin-top:5px;font-size:16px;width:98%;'>" + TextUtils.htmlEncode(jo.getString("content")) + "</div>";
				ExplainString += "<div style='color:#8e8e8e;margin-top:2px;font-size:16px;width:98%;margin-bottom:10px;'>" + TextUtils.htmlEncode(jo.getString("add_time")) + "</div>";				
			}
			ExplainString +="</p>";
			wbContent.loadData(DemandContent + ExplainString,"text/html; charset=UTF-8", null);
		}
	}
	
	@Override
	protected void HttpResultNull(String res,int state){
		// An empty delete response also counts as success. An empty notes result (state 2) is
		// ignored rather than passed to the base handler.
		if(state == 3){
			ShowToast("删除成功");
			this.setResult(RESULT_OK);
			CloseView();
		}else if( state != 2){
			super.HttpResultNull(res, state);
		}
	}
	
	public void OnBuy(View v){
		// Only the login check runs, with its redirect when logged out.
		IsLogin();
	}
	
	public void OnUser(View v){
		try{
			// Opens the poster's home page unless the poster is the current user.
			if(!infoJson.getString("member_id").equals(UserInfo.getInstance().getUserInfoForKey(this, "id"))){
				Intent intent = new Intent(this,UserHomeAct.class);
				intent.putExtra("userid", infoJson.getString("member_id"));
				intent.putExtra("Type", 1);
				ShowActivity(intent);
			}
		}catch(Exception ex){
			ShowToast(ex.getMessage());
		}
	}
	
	public void OnTestApplication(View v){
		if( IsLogin() ){
			Intent intent = new Intent(this,ListenApplicationAct.class);
			intent.putExtra("Id", Id);
			ShowActivity(intent);
		}
	}
	
	public void OnSigned(View v){
		if( IsLogin() ){
			Intent intent = new Intent(this,SignedAct.class);
			intent.putExtra("Id", Id);
			ShowActivity(intent);
		}
	}
	
	public void OnRemark(View v){
		// Tag 0 sends the entered text to MessagePopupSubmit as a note.
		showMessagePopup(R.layout.pop_inputmessagebox,"补充说明","提交","取消","",false,0);
	}
	
	@Override
	protected void MessagePopupSubmit(String InputText,int Tag){
		// Tag 0 posts a non-empty note with state 1; tag 100 comes from OnDelete's confirmation
		// and sends the delete with state 3.
		if(Tag == 0){
			if(InputText.equals(""))ShowToast("请填写需要补充的说明！");
			else SendHTTPMessage(true,GetString.getInstance().DemandsExplain(),PostString.getInstance().DemandsExplain(Id, InputText),1);
		}else 	if(Tag == 100){SendHTTPMessage(true,GetString.getInstance().DemandDelete(Id),null,3);}
	}
	
	public void OnDelete(View v){
		// RoleType "1" words it as a demand; anything else as a service.
		showMessagePopup(R.layout.pop_inputmessagebox,"删除","删除","取消","确认要删除该" + (RoleType.equals("1")? "需求":"服务") +"吗？",false,100);
	}
	
	@Override
	public void onRefresh() {
		
	}
	

	@Override
	public void onLoadMore() {
		
	}
	
	protected void loadList() {//加载列表数据
		// Both requests use state 4, so setList chooses the adapter by CurrIndex.
		if( CurrIndex == 1){
			SendHTTPMessage(true,GetString.getInstance().DemandsRecommend(QueryType, Id),null,4);
		}else if( CurrIndex == 4){
			SendHTTPMessage(true,GetString.getInstance().OpenClassListens(Id),null,4);
		}
	}
	
	/**
	 * Stops the pull animations and stamps the refresh time. It then wraps each item's JSON in an
	 * aCellEntity and binds either a DemandAdapter (index 1) or a two-line SimpleAdapter (index
	 * 4).
	 */
	private void setList(JSONArray json) throws JSONException{
		listView.stopLoadMore();
		listView.stopRefresh();
		listView.setRefreshTime(Trans.currTime());
		ArrayList<aCellEntity> list = new ArrayList<aCellEntity>();
		JSONObject jo;
		for(int i=0;i<json.length(); i++){
			aCellEntity ac = new aCellEntity();
			jo = json.getJSONObject(i);
			ac.setJson(jo.toString());
			list.add(ac);
		}
		if( CurrIndex == 1){
			this.Adapter = new DemandAdapter(this,list);
			listView.setAdapter(Adapter);
			DownLoadImage(list);
		}else if( CurrIndex == 4){
			BindSellList(json);
		}
	}

	private void BindSellList(JSONArray json) throws JSONException{
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		JSONObject jo;
		for(int i=0;i<json.length(); i++){
			jo = json.getJSONObject(i);
			HashMap<String, Object> Hs = new HashMap<String, Object>();
			Hs.put("nickname", jo.getString("nickname"));
			// Content and time share the remark view on separate lines.
			Hs.put("remark", jo.getString("content")+"\n"+jo.getString("time"));
			list.add(Hs);
		}
		SimpleAdapter listItemAdapter = new SimpleAdapter(this,list,R.layout.cell_simpletowline,
                new String[] {"nickname", "remark"},
                new int[] {R.id.tvTitle, R.id.tvRemark}
            );
		listView.setAdapter(listItemAdapter);
	}
	
	 /**
	  * The download thread is created once with the adapter current at that moment; later calls
	  * only add items to it.
	  */
	 private void DownLoadImage(ArrayList<aCellEntity> Entitys){
    	if(ImageDownload == null){
    		ImageDownload = new ImageDownloadThread(this,Entitys, this.Adapter ,threadHandler, 0,null, "avator");
    		ImageDownload.execute();
    	}else{
    		ImageDownload.AddItems(Entitys);
    	}
    }
	
	@Override
    public void topRightOnClick(View v){
    	// Role "1" opens PublicServiceAct for a result with request code 4; otherwise it opens it
    	// with roleType 1 and expects no result.
    	if( RoleType.equals("1")){
    		ShowActivity(PublicServiceAct.class,4);
    	}else{
    		Intent intent = new Intent(this,PublicServiceAct.class);
    		intent.putExtra("roleType", 1);
    		ShowActivity(intent);
    	}
    }
}
