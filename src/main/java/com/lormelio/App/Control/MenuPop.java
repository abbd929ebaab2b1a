/*
 * Builds the rows of a popup menu inside a given view and, when Share is set, adds four share rows
 * that send shareString, plus shareUrl if set, through the QQ, Weibo and WeChat SDK objects held
 * by the application instance. Callers add their own rows with AddMenu, set Share and the share
 * fields, and then call CreateMenu with the popup view. Each row is tagged with its list position.
 * Rows named as a share target get ShareOnClick, which closes the popup through the host BaseAct
 * and picks the target from that tag; all other rows get the caller's listener.
 */
package com.lormelio.App.Control;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Tools.Trans;
import com.lormelio.App.ALHAppliction;
import com.lormelio.App.BaseAct;
import com.lormelio.App.R;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class MenuPop {
	/**
	 * When true, CreateMenu appends the four share rows after the rows AddMenu has already added,
	 * so it must be set before that call.
	 */
	public boolean Share=false;
	
	private ArrayList<HashMap<String, Object>> MenuList;
	/**
	 * Must be a BaseAct, because ShareOnClick and qqListener cast it to call dismissPopup and
	 * ShowToast.
	 */
	private Activity context;
	
	public String shareString;
	/**
	 * When null, every target sends plain text with a source note appended; otherwise QQ passes it
	 * as targetUrl, Weibo appends it to the text and WeChat sends a webpage message.
	 */
	public String shareUrl;

	View.OnClickListener ShareOnClick =new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((BaseAct)context).dismissPopup();
			Bundle params;
			// The note is added to the field itself before the target is chosen, so every branch
			// below sends it.
			if(shareUrl==null)
				shareString+="\n\n信息来自\"新助邦\",http://www.sharesite.example";
			// Tags count from 0 in list order and the share rows are the last four, so size minus
			// tag gives QQ 1, Weibo 2, WeChat session 3 and WeChat timeline 4. For example, with
			// two custom rows the size is 6, and the QQ row tagged 5 gives 1.
			switch(MenuList.size()-Integer.parseInt(v.getTag().toString())){
			case 1://QQ
				// These keys go to the QQ API together with qqListener.
				params = new Bundle();
				params.putInt("req_type", 1);
				params.putString("targetUrl", shareUrl);
				params.putString("title", "新助邦");
				params.putString("summary", shareString);
				params.putString("appName", "新助邦"+ALHAppliction.getInstance().QQAppKey);
				ALHAppliction.getInstance().QQApi.shareToQQ(context, params, qqListener);
				break;
			case 2://新浪微博
				TextObject textObject=new TextObject();
				// Without a link the text already names its source.
				textObject.text=shareUrl==null?shareString:shareString+"\n"+shareUrl;
				
				WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
				weiboMessage.textObject = textObject;
				SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
				request.transaction=String.valueOf(Trans.getTimestamp());
				request.multiMessage=weiboMessage;
				ALHAppliction.getInstance().mWeibo.sendRequest(context, request);
				break;
			case 3://微信好友
				// Both WeChat rows take one path and differ only in the scene passed on.
				ShareWX(SendMessageToWX.Req.WXSceneSession);
				break;
			case 4://微信朋友圈
				ShareWX(SendMessageToWX.Req.WXSceneTimeline);
				break;
			}
		}
	};
	
	public MenuPop(Activity context) {
		this.context=context;
		MenuList=new ArrayList<HashMap<String,Object>>();
	}
	/**
	 * 初始化菜单
	 * @param pv popupWindow视图
	 */
	public void CreateMenu(View pv,View.OnClickListener OC){
		// The popup view must contain a LinearLayout with id llMenu; rows and dividers are
		// appended to it in list order.
		LinearLayout ll_Menu=(LinearLayout) pv.findViewById(R.id.llMenu);
		if(Share){
			AddMenu("微信朋友圈", -1);
			AddMenu("微信好友", -1);
			AddMenu("新浪微博", -1);
			AddMenu("QQ", -1);
		}
		int Index=0;
		for(HashMap<String, Object> item:MenuList){
			LinearLayout LL=new LinearLayout(context);
			LL.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, Trans.GetPX(44, context)));
			LL.setBackgroundResource(R.drawable.cell_select_topmenu);
			LL.setGravity(Gravity.CENTER_VERTICAL);
			// This index is read back by ShareOnClick to choose the share target.
			LL.setTag(String.valueOf(Index));
			LL.setOrientation(LinearLayout.HORIZONTAL);
			// Matching is by display name, so a custom row given one of these names also goes to
			// ShareOnClick instead of OC.
			if(item.get("Name").toString().equals("微信朋友圈") || item.get("Name").toString().equals("微信好友") || item.get("Name").toString().equals("新浪微博") || item.get("Name").toString().equals("QQ") || item.get("Name").toString().equals("人人网") || item.get("Name").toString().equals("陌陌")){
				LL.setOnClickListener(ShareOnClick);
			}else {
				LL.setOnClickListener(OC);
			}
			ll_Menu.addView(LL);
			
			// ImageId was stored as an int, so its string form is compared with -1 and then parsed
			// back into a resource id.
			if(!(item.get("ImageId").toString().equals("-1"))){
				ImageView img=new ImageView(context);
				LinearLayout.LayoutParams imageLP = new LinearLayout.LayoutParams(Trans.GetPX(30, context), Trans.GetPX(30, context));
				imageLP.setMargins(Trans.GetPX(10, context), 0, 0, 0);
				img.setLayoutParams(imageLP);
				img.setScaleType(ScaleType.FIT_XY);
				img.setImageResource(Integer.valueOf(item.get("ImageId").toString()));
				LL.addView(img);
			}
			
			TextView Tv=new TextView(context);
			LinearLayout.LayoutParams tvLP=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			tvLP.setMargins(Trans.GetPX(5, context), 0, Trans.GetPX(5, context), 0);
			tvLP.weight=1f;
			Tv.setLayoutParams(tvLP);
			Tv.setTextColor(Color.WHITE);
			Tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			Tv.setText(item.get("Name").toString());
			// Rows without an icon, such as the share rows, center their label.
			if(item.get("ImageId").toString().equals("-1"))
				Tv.setGravity(Gravity.CENTER);
			LL.addView(Tv);
			Index++;
			
			// Index has already advanced, so dividers go between rows but not after the last one;
			// three rows get two dividers.
			if(Index<MenuList.size()){
				View v=new View(context);
				LinearLayout.LayoutParams vLP=new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, Trans.GetPX(0.5, context));
				vLP.setMargins(Trans.GetPX(5, context), 0, Trans.GetPX(5, context), 0);
				v.setLayoutParams(vLP);
				v.setBackgroundColor(Color.rgb(222, 222, 222));
				ll_Menu.addView(v);
			}
		}
	}
	/**
	 * 添加菜单
	 * @param Name 菜单名称
	 * @param ImageId 图片资源ID(根据ID获取图片 需使用 Int.valueOf())
	 */
	public void AddMenu(String Name,int ImageId){
		HashMap<String, Object> Hs=new HashMap<String, Object>();
		Hs.put("Name", Name);
		Hs.put("ImageId", ImageId);
		MenuList.add(Hs);
	}
	
	/**
	 * If WeChat is not installed or does not support the API, shows a toast and sends nothing.
	 * Otherwise sends a text message when shareUrl is null, or a webpage message with a logo
	 * thumbnail, and shows a toast if sendReq returns false.
	 */
	private void ShareWX(int scene){
		if(!ALHAppliction.getInstance().WxApi.isWXAppInstalled()){
			Toast.makeText(context, "需要安装微信后才能使用此功能", Toast.LENGTH_LONG).show();
		}else if(!ALHAppliction.getInstance().WxApi.isWXAppSupportAPI()){
			Toast.makeText(context, "您安装的微信版本过低，不支持此功能。", Toast.LENGTH_LONG).show();
		}else{
			if(shareUrl==null){
				WXTextObject textObj = new WXTextObject();
				textObj.text=shareString;

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = textObj;
				msg.description = shareString;
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("text");
				req.message = msg;
				req.scene =scene;
				if(!ALHAppliction.getInstance().WxApi.sendReq(req))
					Toast.makeText(context.getApplicationContext(), "分享失败", Toast.LENGTH_LONG).show();
			}else {
				// The logo is decoded from its raw stream into a drawable before the stream is
				// closed.
				InputStream is = context.getResources().openRawResource(R.drawable.logo);                        
				BitmapDrawable bmpDraw = new BitmapDrawable(is);                        
				try {
					is.close();
				} catch (IOException ex) {
				}
				Bitmap bitmap = bmpDraw.getBitmap();
				
				WXWebpageObject imgObj = new WXWebpageObject();
				imgObj.webpageUrl=shareUrl;
				
				WXMediaMessage msg = new WXMediaMessage(imgObj);
				msg.description=shareString;
			
				// The message carries a 96 by 96 scaled copy of the logo as its thumbnail.
				Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 96, 96, true);
				bitmap.recycle();
				msg.setThumbImage(thumbBmp);
				msg.title=shareString;
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = "img"+String.valueOf(System.currentTimeMillis());
				req.message = msg;
				req.scene =scene;
				bmpDraw.setCallback(null);
				if(!ALHAppliction.getInstance().WxApi.sendReq(req))
					Toast.makeText(context.getApplicationContext(), "分享失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Returns the type followed by the current milliseconds, e.g. "text" at 1000 ms gives
	 * "text1000"; a null type gives the bare number.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type	+ System.currentTimeMillis();
	}
	
	/**
	 * Passed with each QQ share; only errors react, and success and cancel do nothing.
	 */
	private IUiListener qqListener=new IUiListener() {
		@Override
		public void onError(UiError error) {
			((BaseAct)context).ShowToast(error.errorMessage);
		}
		@Override
		public void onComplete(Object o) {
		}
		@Override
		public void onCancel() {
		}
	};
}
