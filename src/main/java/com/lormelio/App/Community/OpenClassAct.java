/*
 * Shows an open-class detail screen built on the demand detail screen, with five tabs, a
 * collapsible list of similar classes and a WebView for the class image. Tab 1 shows the content
 * view, tab 4 loads the image only once, and tab 5 loads the inherited list at index 4. Expanding
 * the similar panel hides the menus and content and requests the similar list under state 101. Its
 * response builds a DemandAdapter and passes the cells to the image download thread that the
 * screen shares with the parent.
 */
package com.lormelio.App.Community;

import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;

import com.NetWork.GetString;
import com.Tools.Trans;
import com.lormelio.App.ALHAppliction;
import com.lormelio.App.Adapter.DemandAdapter;
import com.lormelio.App.Adapter.ImageDownloadThread;
import com.lormelio.App.Adapter.aCellEntity;
import com.lormelio.App.Control.XListView;
import com.lormelio.App.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公开课页面
 */
public class OpenClassAct extends DemandAct {
   
   private XListView listView2 = null;
   private WebView   wbImage = null;
   private boolean IsShowImage = false;
   private BaseAdapter Adapter2 = null;
   
   @Override
   protected int getLayoutID(){
     // Fills the inherited menu id arrays with five entries each, as part of returning the layout.
     btnMenuIds = new int[]{R.id.btnMenu1 , R.id.btnMenu2 , R.id.btnMenu3 , R.id.btnMenu4 , R.id.btnMenu5};
     vMenuIds = new int[]{R.id.vMenu1 , R.id.vMenu2 , R.id.vMenu3 , R.id.vMenu4 , R.id.vMenu5};
   	 return R.layout.act_openclass;
   }
   
   /**初始化页面Item*/
   @Override
   protected void InitView(){
   	 super.InitView();
 	 listView2 = (XListView)findViewById(R.id.lvList2);
 	 // The similar list has both pulling gestures turned off, so it is filled only by loadList2.
 	 listView2.setPullLoadEnable(false);
 	 listView2.setPullRefreshEnable(false);
 	 listView2.setXListViewListener(this);
 	 wbImage = (WebView)findViewById(R.id.wbImage);
   }
   
   @Override
   protected void onDestroy(){
   	 super.onDestroy();
   	 listView2 = null;
   	 Adapter2 = null;
   	 wbImage = null;
   }
   
   /**点击展开类似信息*/
   public void OnExpansionSimilar(View v){
	  // The tag is "0" while collapsed and "1" while expanded. The layout must give the view a
	  // tag, because toString on a null tag throws.
	  if(v.getTag().toString().equals("0")){
	    v.setTag("1");
	    listView2.setVisibility(View.VISIBLE);
	    findViewById(R.id.vExpansion).setBackgroundResource(R.drawable.dropcollapse);
	    findViewById(R.id.llMenu).setVisibility(View.GONE);
	    findViewById(R.id.llMenu2).setVisibility(View.GONE);
	    findViewById(R.id.llContent).setVisibility(View.GONE);
	    // The similar list is requested only while no adapter exists. After a null list response
	    // clears Adapter2, the next expand asks again.
	    if(Adapter2 == null)this.loadList2();
	  }else{
	  	v.setTag("0");
	    listView2.setVisibility(View.GONE);
	    findViewById(R.id.vExpansion).setBackgroundResource(R.drawable.dropexpansion);
	    findViewById(R.id.llMenu).setVisibility(View.VISIBLE);
	    findViewById(R.id.llMenu2).setVisibility(View.VISIBLE);
	    findViewById(R.id.llContent).setVisibility(View.VISIBLE);  
	  }
   }
   
   /**隐藏所有控件*/
   @Override
   protected void HiddeView(){
	 super.HiddeView();
	 wbImage.setVisibility(View.GONE);
   }
   
   /**选择类型*/
   @Override
   protected void setSelect(int id){
   	 if(id == R.id.btnMenu1){
   	   findViewById(R.id.wbContent).setVisibility(View.VISIBLE);
   	 }else if(id == R.id.btnMenu4){
   	   wbImage.setVisibility(View.VISIBLE);
   	   // The flag is set before the image is read, so a missing or failing image is not tried
   	   // again on later tab 4 clicks.
   	   if(!IsShowImage){
   	   	 IsShowImage = true;
   	   	 if(!infoJson.isNull("image"))
   	   	 try{
   	   	   String imageUrl = infoJson.getString("image");
   	   	   if (imageUrl.indexOf(ALHAppliction.getInstance().WebHost)<0 &&
   	   		   imageUrl.indexOf("http://")<0 && imageUrl.indexOf("https://")<0){
   	   	     imageUrl = "http://" + ALHAppliction.getInstance().WebHost +"/" + imageUrl;
   	   	   }
   	   	   // The URL is wrapped in an img tag scaled to the full width, and passed as inline HTML.
   	   	   wbImage.loadData("<img src='" + imageUrl + "' style='width:100%' />",
   	   		"text/html; charset=UTF-8", null);
   	   	 }catch(Exception ex){this.ShowToast(ex.getMessage());}
   	   }
   	 }else if(id == R.id.btnMenu5){
   	   findViewById(R.id.lvList).setVisibility(View.VISIBLE);
       // 4 is the zero-based index of the fifth tab, set before loadList reads it.
       CurrIndex = 4;
       this.loadList();
   	 }
   }
   
   
	/**请求数据*/
    private void loadList2(){
	  // Request code 101 keeps this response apart from the states the parent handles.
	  this.SendHTTPMessage(true , GetString.getInstance().PublicSimilar(Id) , null , 101);	
    }
  
    /**HTTP请求结果,方法实现继承*/
  	@Override
  	protected void HttpResultFirstOne(JSONObject json , int state) throws Exception{
  		// The parent runs first, so its own states still work before the 101 case is checked.
  		super.HttpResultFirstOne(json, state);
  	    if(state == 101){
  	      // If the "list" key is missing, get throws. A JSON null clears the adapter so the panel
  	      // shows nothing.
  	      if(json.get("list") == JSONObject.NULL) {
  	    	Adapter2 = null;
  	    	listView2.setAdapter(null);
  	      }else{
  	  	     setList2(json.getJSONArray("list"));
  	      } 
  	    } 
    }
    
    /**刷新数据*/
  	private void setList2(JSONArray json) throws JSONException{
  	   listView2.stopLoadMore();
  	   listView2.stopRefresh();
  	   listView2.setRefreshTime(Trans.currTime());
  	   ArrayList<aCellEntity> list = new ArrayList<aCellEntity>();
  	   for(int i = 0; i < json.length() ; i++){
	 	  aCellEntity ac = new aCellEntity();
	 	  ac.setJson(json.getJSONObject(i).toString());
	 	  // Marks every cell as "open" data for the adapter.
	 	  ac.setotherJson("open");
	 	  list.add(ac);
  	   }
  	   Adapter2 = new DemandAdapter(this , list);
  	   listView2.setAdapter(Adapter2);
  	   this.DownLoadImage2(list);  	   
   }
    
   /**下载头像，刷新数据*/
   private void DownLoadImage2(ArrayList<aCellEntity> Entitys){
	 // If the download thread already exists from the main list, the new cells are appended to it
	 // instead of starting a second thread.
	 if(ImageDownload == null){
	    ImageDownload = new ImageDownloadThread(this , 
	    Entitys , Adapter2 , threadHandler , 0,null , "avator");
	    ImageDownload.execute();
	 }else{ImageDownload.AddItems(Entitys);}  
   }
   
  
}
