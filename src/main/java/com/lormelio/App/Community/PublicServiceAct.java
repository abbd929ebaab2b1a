/*
 * Publishes a demand (roleType 0) or a service (any other roleType), using the role and the
 * openClass flag from the Intent. Two tab rows set profes_type and demand_type. A profession tab
 * of type 1 or 2 opens SearchCommunityAct, and its result fills ProfesData. The submit button
 * checks the price and title, builds the post body from the form and sends it under state 0. A
 * success response closes the screen with RESULT_OK. A picked photo is kept as bytes and shown as
 * a scaled preview.
 */
package com.lormelio.App.Community;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.NetWork.GetString;
import com.NetWork.PostString;
import com.Tools.ImageHandle;
import com.Tools.Trans;
import com.lormelio.App.BaseAct;
import com.lormelio.App.Control.DateTimeView;
import com.lormelio.App.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 发布服务页面
 */
public class PublicServiceAct extends BaseAct {

   /**
    * 0 means demand, which hides the fourth type tab. The value is sent as roleType+1, so 0 is
    * sent as "1".
    */
   private int roleType = 0;   
   private String profes_type = null;//从业类型
   private String demand_type = null;//需求类型
   private TextView tvSetTime = null;   
   private TextView tvProfesData = null;
   private int openClass = 0;
   
   /**
    * Parallel arrays: index i pairs a tab button with its underline view, and for the type row
    * also with its clickable container.
    */
   protected int[] btnMenuIds = { R.id.btnMenu1 , R.id.btnMenu2 , R.id.btnMenu3 };  
   protected int[] vMenuIds = { R.id.vMenu1, R.id.vMenu2 , R.id.vMenu3};
   protected int[] btnTMenuIds = {R.id.btnTMenu1 , R.id.btnTMenu2 , R.id.btnTMenu3 , R.id.btnTMenu4};
   protected int[] vTMenuIds = {R.id.vTMenu1, R.id.vTMenu2 , R.id.vTMenu3, R.id.vTMenu4};
   protected int[] llTMenuIds = {R.id.llTMenu1 , R.id.llTMenu2 , R.id.llTMenu3 , R.id.llTMenu4};
   
   private JSONObject ProfesData = null;//从业详细
   
   /**时间控件触发事件监听方法*/
   private DateTimeView.OnDateTimeViewListening OnDateTimeView = new DateTimeView.OnDateTimeViewListening(){
	  @Override
	  public void OnReceiveDate(String SelectDate , View v) {  		
	  	 // Only a pick made from the time row updates the time text.
	  	 if(v.getId() == R.id.llSetTime)tvSetTime.setText(SelectDate);
	  }
   };
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
   	  super.onCreate(savedInstanceState);
   	  this.setContentView(R.layout.act_publicservice);
   	  roleType = this.getIntent().getIntExtra("roleType",0);
   	  openClass = this.getIntent().getIntExtra("openClass",0);
   	  if(roleType == 0){
   		((TextView)this.findViewById(R.id.tv_Title)).setText("发布需求");
   		findViewById(R.id.llTMenu4).setVisibility(View.GONE);
   		findViewById(R.id.vLine3).setVisibility(View.GONE);
   		findViewById(R.id.vTMenu4).setVisibility(View.GONE);
   		
   	  }else{
   		((TextView)this.findViewById(R.id.tv_Title)).setText("发布服务");
   	  }
 	  this.CreateSubmitRightButton("发布");
   	  
   }
   
   /**解构函数*/
   @Override
   protected void onDestroy(){
   	  super.onDestroy();
   	  ProfesData = null; 
   	  profes_type = null;
   	  demand_type = null;
   	  tvSetTime = null;
   	  PhotoByte = null;
   }
   
   /**初始化控件*/
   @Override
   protected void InitView(){
	 super.InitView();
	 // Both types start as "1" until a tab is tapped.
	 profes_type = "1";
	 demand_type = "1";
	 tvSetTime = (TextView)this.findViewById(R.id.tvSetTime);
  	 tvSetTime.setText(Trans.currTime());
  	 tvProfesData = (TextView)this.findViewById(R.id.tvProfesData);
  	 ProfesData = new JSONObject();
  	 // With openClass 1, the fourth type tab is preselected, which also shows the time row.
  	 if(openClass == 1)OnTTabSelect(findViewById(R.id.llTMenu4));
   }
   
   
   /**选择类型*/
   public void OnTabSelect(View v){
	 for(int i = 0 ; i<this.vMenuIds.length; i++){
	   // The tapped view is highlighted in the base colour and every other tab is reset.
	   if(findViewById(btnMenuIds[i]).getId() == v.getId()){
	     ((Button)findViewById(btnMenuIds[i])).setTextColor(getResources().getColor(R.color.baseHue));
	     this.findViewById(vMenuIds[i]).setBackgroundResource(R.color.baseHue);	   
	   }else{
	     ((Button)findViewById(btnMenuIds[i])).setTextColor(getResources().getColor(R.color.defaultText));
	     this.findViewById(vMenuIds[i]).setBackgroundResource(R.color.listBack);	   
       }	 
	 }
	 // The new profession type comes from the view's tag. The previous details are cleared, and
	 // OnProfesData may at once open the search screen for them.
	 this.profes_type = v.getTag().toString();
	 this.ProfesData = new JSONObject();
	 this.tvProfesData.setText("");
	 this.OnProfesData(null);
   }
   
   public void OnTTabSelect(View v){
     for(int i = 0 ; i<this.vTMenuIds.length; i++){
  	   if(findViewById(llTMenuIds[i]).getId() == v.getId()){
  	     ((TextView)findViewById(btnTMenuIds[i])).setTextColor(getResources().getColor(R.color.baseHue));
  	     this.findViewById(vTMenuIds[i]).setBackgroundResource(R.color.baseHue);	   
  	   }else{
  	     ((TextView)findViewById(btnTMenuIds[i])).setTextColor(getResources().getColor(R.color.defaultText));
  	     this.findViewById(vTMenuIds[i]).setBackgroundResource(R.color.listBack);	   
         }	 
  	 }
  	 this.demand_type = v.getTag().toString(); 
  	 // Only the fourth type tab needs a time, so the time row shows only for it.
  	 if(v.getId() == R.id.llTMenu4){
  	   this.findViewById(R.id.vSetTime).setVisibility(View.VISIBLE);	
  	   this.findViewById(R.id.llSetTime).setVisibility(View.VISIBLE);	
  	 }else{
  	   this.findViewById(R.id.vSetTime).setVisibility(View.GONE);	
  	   this.findViewById(R.id.llSetTime).setVisibility(View.GONE);	
  	 }  	 
   }
   
   
   /**点击日期选择*/
   public void OnSetTime(View v){
	 DateTimeView vDate = new DateTimeView();
	 // The picker opens on the date currently shown, which starts as the current time.
	 vDate.CurrDatePicker = vDate.initDateView(this, tvSetTime.getText().toString(), v);
	 vDate.setOnDateTimeViewListening(OnDateTimeView);
	 vDate.showDateTimeView();       
   }      
   
   /**发布*/
   @Override
   public void topRightOnClick(View v){
	 // Identity defaults to "1". The first checked button among options 2 to 4 overrides it.
	 String require_identity = "1";
     if(((RadioButton)findViewById(R.id.rbIdentity2)).isChecked())require_identity = "2";
     else if(((RadioButton)findViewById(R.id.rbIdentity3)).isChecked())require_identity = "3";
     else if(((RadioButton)findViewById(R.id.rbIdentity4)).isChecked())require_identity = "4";
     // The authentication and security flags are "1" only when their second option is checked, and
     // "0" otherwise.
     String require_authenticate = "0";
     if(((RadioButton)findViewById(R.id.rbAuthenticate2)).isChecked())require_authenticate = "1";
     String require_security = "0";
     if(((RadioButton)findViewById(R.id.rbSecurity2)).isChecked())require_security = "1";
     EditText editPrice = (EditText)findViewById(R.id.editPrice); 
     EditText editTitle = (EditText)findViewById(R.id.editTitle); 
     EditText editContent = (EditText)findViewById(R.id.editContent); 
     EditText editYY = (EditText)findViewById(R.id.editYY); 
     EditText editQQ = (EditText)findViewById(R.id.editQQ); 
     EditText editPhone = (EditText)findViewById(R.id.editPhone); 
     // Price is checked before title, so only the first missing field is reported and nothing is
     // sent.
     if(editPrice.getText().toString().trim().equals(""))this.ShowToast("请输入服务价格");
     else if(editTitle.getText().toString().trim().equals(""))this.ShowToast("请输入简要描述");
     else{
       // The shown time text is converted to a timestamp by Trans.getTimestamp.
       String postString = PostString.getInstance().ReleaseService(String.valueOf(roleType+1) ,
       demand_type , require_identity , require_authenticate , require_security , profes_type ,
       ProfesData , editTitle.getText().toString() , editContent.getText().toString(),
       editPrice.getText().toString(),editContent.getText().toString(),"测试讲义",editYY.getText().toString(),
       String.valueOf(Trans.getTimestamp(tvSetTime.getText().toString())),
       editQQ.getText().toString(),editPhone.getText().toString(),
       "3b8d16aaf3fcf49bf392ae81838db3e3d9effdc0");
       // State 0 ties the response to the success handling in HttpResultFirstOne.
       this.SendHTTPMessage(true , GetString.getInstance().ReleaseService() , postString ,0);
     }      
   }
   
   /**HTTP请求结果,方法实现继承*/
   @Override
   protected void HttpResultFirstOne(JSONObject json , int state) throws Exception{
	  // Only state 0 is handled. On success the caller gets RESULT_OK and the screen closes.
	  if(state == 0){
		this.ShowToast("发布成功");
 		this.setResult(RESULT_OK);
 		this.CloseView(); 		
 	  } 
   }
   
   public void OnProfesData(View v){
	 // Other profession types open no search.
	 if(profes_type.equals("1") || profes_type.equals("2")){
 	   Intent intent = new Intent(this,SearchCommunityAct.class);
 	   // The search type is the profession type plus one, so type "2" opens search type 3 under
 	   // request code 0.
 	   intent.putExtra("SearchType",Integer.parseInt(profes_type)+1);
 	   this.ShowActivity(intent, 0);
 	 }
   }
   
   @Override
   protected void ActivityRequst(int requestCode , Intent data){
 	  // Any failure in reading the returned data is ignored, and the earlier ProfesData and label
 	  // are kept.
 	  if(requestCode == 0){
    	 try{
    	   	ProfesData = new JSONObject(data.getStringExtra("data"));
    	   	tvProfesData.setText(data.getStringExtra("title"));
    	 }catch(Exception ex){}
      }
   } 
   
   
   /**加载图片*/
   public void OnPhotoSelect(View v){
  	 this.showPhotoMenu();
  	}
   
   /**头像*/
   private byte[] PhotoByte = null;
   @Override
   protected void PhotographResult(byte[] PhotoByte){
   	 // The full bytes are stored for later use. Only a 140 by 140 density copy is decoded for the
   	 // preview, and if decoding fails the old image stays.
   	 this.PhotoByte = PhotoByte;
   	 byte[] DesPhoto = new ImageHandle().getDensityImageByte(this.PhotoByte,140,140);
 	 InputStream Is = new ByteArrayInputStream(DesPhoto);
     Bitmap bmp = BitmapFactory.decodeStream(Is);
 	 if (bmp != null){
 	   ((ImageView)findViewById(R.id.imgLogo)).setImageBitmap(bmp);
 	 }
   }
  
}
