/*
 * Chat screen that hosts either a one-to-one IMChatView or a group IMGroupChatView, picked by the
 * "ChatType" extra, with the peer or group id taken from the "id" extra. onCreate builds the view
 * and sets the title. InitView then shows friend-status banners for a one-to-one chat or reports
 * the group to the server with SubmitGroup. When an "Entity" extra is present, that item is listed
 * above the chat and posted with ChatGoods under request tag 0, and HttpResultNull for tag 0 saves
 * it to CacheDb. The id is put on the application object for the life of the screen and cleared in
 * onDestroy.
 */
package com.lormelio.App.Message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.DataBase.CacheDb;
import com.DataBase.UserInfo;
import com.NetWork.GetString;
import com.NetWork.PostString;
import com.lormelio.App.ALHAppliction;
import com.lormelio.App.Adapter.DemandAdapter;
import com.lormelio.App.Adapter.ImageDownloadThread;
import com.lormelio.App.Adapter.aCellEntity;
import com.lormelio.App.BaseAct;
import com.lormelio.App.Community.UserHomeAct;
import com.lormelio.App.Control.InternalListView;
import com.lormelio.App.R;

import imsdk.data.IMMyself;
import imsdk.data.group.IMGroupInfo;
import imsdk.data.group.IMMyselfGroup;
import imsdk.data.group.IMSDKGroup;
import imsdk.data.nickname.IMSDKNickname;
import imsdk.data.relations.IMMyselfRelations;
import imsdk.views.IMChatView;
import imsdk.views.IMGroupChatView;

import java.util.ArrayList;

import org.json.JSONObject;

public class PrivateMessageAct extends BaseAct{

	private String mCustomUserID = null;
	private IMChatView mChatView = null; // IMSDK聊天视图，查看IMChatView文件，了解其使用方法
	/**
	 * Only one of mChatView and mGroupChatView is built, chosen by ChatType, and onActivityResult
	 * forwards to that same one.
	 */
	private IMGroupChatView mGroupChatView;
	/**
	 * onCreate builds the one-to-one view only for 0 and the group view for any other value, while
	 * InitView and topRightOnClick do group work only when the value is exactly 1.
	 */
	private int ChatType = 0;
	/**
	 * Item from the "Entity" extra; setMessageDemand lists it, and HttpResultNull caches its JSON.
	 */
	private aCellEntity Entity = null;
	
	/**
	 * A single listener is used by both chat view types.
	 */
	private IMChatView.OnHeadPhotoClickListener OnHeadClick = new IMChatView.OnHeadPhotoClickListener() {
		@Override
		public void onClick(View view, String customUserID) {
			// Chat IDs carry the "@chat.example" suffix. Tapping your own avatar does
			// nothing, and for anyone else the suffix is stripped before opening their home page.
			if(!customUserID.equals(UserInfo.getInstance().getUserInfoForKey(PrivateMessageAct.this, "id") + "@chat.example")){
				Intent intent = new Intent(PrivateMessageAct.this,UserHomeAct.class);
				intent.putExtra("userid",customUserID.replaceAll("@chat.example", ""));
				intent.putExtra("Type", 0);
				PrivateMessageAct.this.ShowActivity(intent);
			}
		}
	};
	
	/**
	 * The list and its adapter are set up only when an Entity extra was passed.
	 */
	private InternalListView listView = null;
	private BaseAdapter Adapter = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The extras are read first because both chat view constructors need the id.
		ChatType = getIntent().getIntExtra("ChatType", 0);
		mCustomUserID = getIntent().getStringExtra("id");
		//表明当前窗口正在聊天的客户是谁，用来给新消息过滤
		ALHAppliction.getInstance().CustomUserID = mCustomUserID;
		
		if(ChatType==0){
			mChatView = new IMChatView(this, mCustomUserID);

	 		mChatView.setMaxGifCountInMessage(10); //设置一条消息里最多可发多少个表情符号
	 		mChatView.setUserNameVisible(false); //设置气泡上的用户昵称是否显示
	 		mChatView.setUserMainPhotoVisible(true); //设置气泡上的用户主头像是否显示
	 		mChatView.setUserMainPhotoCornerRadius(100); //设置气泡上的用户主头像圆角半径的dp值
	 		// tv_Title is looked up only after setContentView has put the chat view in place.
	 		setContentView(mChatView);
	 		((TextView)findViewById(R.id.tv_Title)).setText(IMSDKNickname.get(this.getIntent().getStringExtra("id")));
			mChatView.setTitleBarVisible(false); //设置是否显示聊天视图里的标题栏
			mChatView.setChatTimeVisible(true);  //设置是否显示聊天视图里的消息时间
		
			mChatView.setOnHeadPhotoClickListener(OnHeadClick); //注册头像点击处理事件，当点击头像时触发
			
			// The title is set again only when a nickname for the id is already known.
			if(IMSDKNickname.get(mCustomUserID)!=null){
				((TextView)findViewById(R.id.tv_Title)).setText(IMSDKNickname.get(mCustomUserID));
			}
		}else{
			mGroupChatView = new IMGroupChatView(this, mCustomUserID);
	 		setContentView(mGroupChatView);
	 		mGroupChatView.setMaxGifCountInMessage(10); //设置一条消息里最多可发多少个表情符号
	 		mGroupChatView.setUserMainPhotoVisible(true); //设置气泡上的用户主头像是否显示
	 		mGroupChatView.setTitleBarVisible(false); //设置是否显示聊天视图里的标题栏
	 		mGroupChatView.setUserMainPhotoCornerRadius(10); //设置气泡上的用户主头像圆角半径的dp值
	 		// The group name is read only when the group module is initialized and knows the
	 		// group (a dissolved one is gone). Otherwise the title is left as it was.
	 		if(IMMyselfGroup.isInitialized()){
		 		IMGroupInfo groupInfo = IMSDKGroup.getGroupInfo(mCustomUserID);
		 		if(groupInfo!=null)
		 			((TextView)findViewById(R.id.tv_Title)).setText(groupInfo.getGroupName());
	 		}
	 		mGroupChatView.setOnHeadPhotoClickListener(OnHeadClick); //注册头像点击处理事件，当点击头像时触发
	 		
	 		// Only group chats get this top-right button, and topRightOnClick answers it by
	 		// opening the group settings.
	 		CreateSubmitRightImageButton(R.drawable.select_btn_top_set);
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		mCustomUserID = null;
		mChatView=null;
		mGroupChatView = null;
		ALHAppliction.getInstance().CustomUserID = null;
		
		Entity = null;
		listView=null;
		Adapter=null;
	}

	@Override
	protected void InitView() {
		super.InitView();
		// The relations check runs only for one-to-one chats; a peer who is not in the friend list
		// gets the tvNoFriend banner.
		if(IMMyselfRelations.isInitialized()&&ChatType==0){
			if(!IMMyselfRelations.isMyFriend(mCustomUserID)){
				findViewById(R.id.tvNoFriend).setVisibility(View.VISIBLE);
			}
			if(IMSDKNickname.isInitialized()){
				//调用远程获取昵称方法，向服务器请求昵称。
				IMSDKNickname.request(mCustomUserID, 5, new IMMyself.OnActionResultListener() {
					@Override
					public void onSuccess(Object result) {
					}
					
					@Override
					public void onFailure(String message) {
						if(message.indexOf("IMSDK Error")>-1){
							findViewById(R.id.tvNoFriend).setVisibility(View.GONE);
							findViewById(R.id.tvNoOpen).setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}else if(ChatType==1){
			// The group info is missing before the group module is ready, or once the group is gone.
			IMGroupInfo groupInfo = IMSDKGroup.getGroupInfo(mCustomUserID);
			if(groupInfo!=null)
				SendHTTPMessage(false,GetString.getInstance().SubmitGroup(),
						PostString.getInstance().SubmitGroup(mCustomUserID,groupInfo.getGroupName(),String.valueOf(groupInfo.getMemberList().size()), null),1);
		}
		
		if(getIntent().getParcelableExtra("Entity")!=null){
			Entity = getIntent().getParcelableExtra("Entity");
			setMessageDemand();
		}
		
	}
	@Override
	protected void CloseView() {
		// The caller always gets RESULT_OK when the screen closes through CloseView.
		this.setResult(RESULT_OK);
		super.CloseView();
	}
	
	/**
	 * Toggles the emoji pager: if it is VISIBLE it becomes GONE, and if it is GONE or INVISIBLE it
	 * becomes VISIBLE.
	 */
	public void OnFace(View v){
		if(findViewById(R.id.imchatview_facesviewpager).getVisibility()==View.VISIBLE){
			findViewById(R.id.imchatview_facesviewpager).setVisibility(View.GONE);
		}else{
			findViewById(R.id.imchatview_facesviewpager).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// This repeats the 0-versus-other test from onCreate, so the call goes to the view that
		// was actually built.
		if(this.ChatType==0){
			mChatView.onActivityResult(requestCode, resultCode, data);
		}else{
			mGroupChatView.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void OnAddFriend(View v){
		// The greeting text uses the user's own nickname, and tag 0 sends the submitted text to
		// case 0 of MessagePopupSubmit.
		showMessagePopup(R.layout.pop_inputmessagebox,"发送好友请求","发送","取消","你好，我是"+IMSDKNickname.get(),false,0);
	}
	
	@Override
	protected void MessagePopupSubmit(String InputText, int Tag) {
		switch (Tag) {
		case 0:
			// The typed text goes with the friend request, and on success the tvNoFriend banner is
			// hidden.
			IMMyselfRelations.sendFriendRequest(InputText, mCustomUserID, 10, new IMMyself.OnActionListener() {
				
				@Override
				public void onSuccess() {
					ShowToast("发送成功，请等待对方确认！");
					findViewById(R.id.tvNoFriend).setVisibility(View.GONE);
				}
				
				@Override
				public void onFailure(String message) {
					ShowToast("发送失败");
				}
			});
			break;

		default:
			break;
		}
	}

	@Override
	public void topRightOnClick(View v) {
		// In one-to-one chats this handler does nothing.
		if(ChatType==1){
			Intent intent = new Intent(this,GroupMessageSetAct.class);
			intent.putExtra("GroupId", mCustomUserID);
			this.ShowActivity(intent);
		}
	}

	private void setMessageDemand(){
		
		listView = (InternalListView)findViewById(R.id.lvList);
		listView.setVisibility(View.VISIBLE);
		
		ArrayList<aCellEntity> list = new ArrayList<aCellEntity>();
		list.add(Entity);
		String id = "";
		// If the entity JSON has no readable "id", a toast shows the error, id stays "", and the
		// ChatGoods request below is still sent.
		try {
			id = new JSONObject(Entity.getJson()).getString("id");
		} catch (Exception e) {
			ShowToast(e.getMessage());
		}
		Adapter = new DemandAdapter(this,list);
		listView.setAdapter(Adapter);
		this.DownLoadImage(list);
		
		// Posts the user's own id, the peer id without its suffix and the item id, using request
		// tag 0.
		SendHTTPMessage(false,GetString.getInstance().ChatGoods(),
				PostString.getInstance().ChatGoods(
						UserInfo.getInstance().getUserInfoForKey(this,"id"), 
						mCustomUserID.replace("@chat.example", ""),id),0);
		
	}
	
	private void DownLoadImage(ArrayList<aCellEntity> Entitys){
		// The first call starts the inherited download thread, and later calls only add items to
		// it.
		if(ImageDownload==null){
			ImageDownload = new ImageDownloadThread(this, Entitys, this.Adapter, 
					threadHandler,0,null,"avator");
			ImageDownload.execute();
		}else{//添加数据
			ImageDownload.AddItems(Entitys);
		}
	}

	@Override
	protected void HttpResultFirstOne(JSONObject json, int state) throws Exception {
		
	}
	
	@Override
	protected void HttpResultNull(String res, int state) {
		// State 0 is the ChatGoods request tag, so the entity JSON is cached under the user's own
		// id and the peer id; any other tag is left to the base class.
		if(state==0){
			CacheDb.getInstance().addChatGoods(
					UserInfo.getInstance().getUserInfoForKey(this,"id"), 
					mCustomUserID.replace("@chat.example", ""), Entity.getJson());
		}else{
			super.HttpResultNull(res, state);
		}
		
	}
	
	public void OnExpansionType(View v){
		
	}
}
