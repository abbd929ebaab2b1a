/*
 * Shows a group's settings: a grid of member ids, a button to leave or dissolve the group, and a
 * way to add members. InitView looks up the group and asks the SDK for its member list.
 * OnUpdateMember then clears the adapter and rebuilds the grid from the fresh list, and it is
 * reused after removals and after returning from another screen. Tapping a member opens a private
 * chat, and the owner can long-press to mark members. The confirm popup's tag picks the action:
 * 100 dissolves, 101 quits and 102 removes the member held in the shared TempId.
 */
package com.lormelio.App.Message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.DataBase.UserInfo;
import com.lormelio.App.ALHAppliction;
import com.lormelio.App.Adapter.UserFaceAdapter;
import com.lormelio.App.Adapter.aCellEntity;
import com.lormelio.App.BaseAct;
import com.lormelio.App.R;

import imsdk.data.IMMyself;
import imsdk.data.group.IMGroupInfo;
import imsdk.data.group.IMMyselfGroup;
import imsdk.data.group.IMSDKGroup;

import java.util.ArrayList;

/**
 * 群组设置界面
 */
public class GroupMessageSetAct extends BaseAct{
	
	private String GroupId=null;
	private GridView gvList=null;
	private IMGroupInfo groupInfo=null;
	private ArrayList<?> userList=null;
	
	//更新群成员列表回调函数
	private IMMyself.OnActionListener OnUpdateMember=new IMMyself.OnActionListener() {
		//成功获取最新群成员列表
		@Override
		public void onSuccess() {
			// Clearing the adapter first is what makes BindAdapter bind a new one, since it only
			// binds when none exists.
			Adapter=null;
			groupInfo=IMSDKGroup.getGroupInfo(GroupId);
			userList=groupInfo.getMemberList();
			
			setList(userList);
		}
		
		//获取群成员列表失败
		@Override
		public void onFailure(String errMsg) {
		}
	};
	
	private BaseAdapter Adapter=null;
	
	private IMMyself.OnActionListener OnDeleteMember=new IMMyself.OnActionListener() {
		
		@Override
		public void onSuccess() {
            // TempId is cleared on success and on failure, so each removal uses the id set just
            // before it.
            ALHAppliction.getInstance().TempId=null;
            //重新获取成员，除非界面已关闭
            if(groupInfo!=null)
        	    groupInfo.requestUpdateMemberList(OnUpdateMember);
		}
		
		@Override
		public void onFailure(String errMsg) {
			ALHAppliction.getInstance().TempId=null;
		}
	};
	
	private AdapterView.OnItemClickListener OnContactsClick=new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
			aCellEntity Entity= (aCellEntity) ((Adapter)parent.getAdapter()).getItem(position);
			// Member ids are compared with the stored user id plus the same suffix, so tapping
			// one's own face opens nothing.
			if(!Entity.getJson().equals(UserInfo.getInstance().getUserInfoForKey(GroupMessageSetAct.this, "id")+"@chat.example")){
				Intent intent=new Intent(GroupMessageSetAct.this,PrivateMessageAct.class);
				intent.putExtra("id", Entity.getJson());		//成员ID
				intent.putExtra("ChatType", Entity.getType());	//聊天类型
				ShowActivity(intent, 0);
			}
		}
	};
	
	/**
	 * 群主长按成员头像，切换该成员的选中状态
	 */
	private AdapterView.OnItemLongClickListener OnUserLongClick=new AdapterView.OnItemLongClickListener()
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id)
		{
			aCellEntity Entity= (aCellEntity) ((Adapter)parent.getAdapter()).getItem(position);
			// Only the owner can mark members, and never the owner's own entry; the long press is
			// always consumed by returning true.
			if(groupInfo.getOwnerCustomUserID().equals(UserInfo.getInstance().getUserInfoForKey(GroupMessageSetAct.this, "id")+"@chat.example")){
				if(!groupInfo.getOwnerCustomUserID().equals(Entity.getJson())){
					Entity.setSelectd(!Entity.getSelectd());
					Adapter.notifyDataSetChanged();	//刷新
				}
			}
			return true;
		}
	};
	
	/**
	 * 初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_groupmessageset);
		((TextView) findViewById(R.id.tv_Title)).setText("设置");
		
		GroupId=getIntent().getStringExtra("GroupId");
		
		gvList=(GridView) findViewById(R.id.gvList);
		if(IMMyselfGroup.isInitialized()){
			// This local lookup only sets the title and the exit button's text; the field
			// groupInfo is filled in InitView.
			IMGroupInfo groupInfo=IMSDKGroup.getGroupInfo(GroupId);
			
			((TextView) findViewById(R.id.tv_Title)).setText(groupInfo.getGroupName()+"群设置");
			
			if(groupInfo.getOwnerCustomUserID().equals(UserInfo.getInstance().getUserInfoForKey(this, "id")+"@chat.example")){
				((Button) findViewById(R.id.btnExit)).setText("解散该群");
			}
		}
		
		gvList.setOnItemClickListener(OnContactsClick);
		gvList.setOnItemLongClickListener(OnUserLongClick);
	}
	
	/**
	 * 释放资源
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		GroupId=null;
		gvList=null;
		Adapter=null;
		groupInfo=null;
		userList=null;
		OnUserLongClick=null;
		OnUpdateMember=null;
	}
	
	/**
	 * 初始化数据
	 */
	@Override
	protected void InitView() {
		super.InitView();
		
		groupInfo=IMSDKGroup.getGroupInfo(GroupId);
		
		// The grid stays empty until this request succeeds; a failure leaves it as it is.
		groupInfo.requestUpdateMemberList(OnUpdateMember);	//重新获取群成员
	}
	
	/**
	 * 转换对象，展示成员
	 * @param json
	 */
	private void setList(ArrayList<?> json){
		ArrayList<aCellEntity> list=new ArrayList<aCellEntity>();
		for (Object i : json) {
			aCellEntity ac=new aCellEntity();
			ac.setJson(i.toString());
			list.add(ac);
		}
		
		BindAdapter(list);	//绑定数据
	}
	
	/**
	 * 绑定用户列表
	 * @param Entitys
	 */
	private void BindAdapter(ArrayList<aCellEntity> Entitys){
		if(Adapter==null){
			Adapter=new UserFaceAdapter(this,Entitys);
			gvList.setAdapter(Adapter);
		}
	}
	
	/**
	 * 退群或解散群操作
	 * @param v
	 */
	public void OnExitGroup(View v)
	{
		IMGroupInfo groupInfo=IMSDKGroup.getGroupInfo(GroupId);
		// The owner is offered dissolving (tag 100); anyone else is offered leaving (tag 101).
		if(groupInfo.getOwnerCustomUserID().equals(UserInfo.getInstance().getUserInfoForKey(this, "id")+"@chat.example"))
		{
			showMessagePopup(R.layout.pop_inputmessagebox, "解散群","确定", "取消", "确认要解散此群吗？", false, 100);
		}
		else
		{
			showMessagePopup(R.layout.pop_inputmessagebox, "退出群","确定", "取消", "确认要退出此群吗？", false, 101);
		}
	}
	
	/**
	 * 显示弹层的确认按钮事件
	 */
	@Override
	protected void MessagePopupSubmit(String InputText, int Tag) {
		if(Tag==100)	//解散群
		{
			IMMyselfGroup.deleteGroup(GroupId, new IMMyself.OnActionListener() {
				
				@Override
				public void onSuccess() {
					ShowToast("成功解散群");
					CloseView();
				}
				
				@Override
				public void onFailure(String errMsg) {
					ShowToast(errMsg);
				}
			});
		}
		else if(Tag==101)	//退群
		{
			IMMyselfGroup.quitGroup(GroupId, new IMMyself.OnActionListener() {
				@Override
				public void onSuccess() {
					ShowToast("已退群");
					CloseView();
				}
				
				@Override
				public void onFailure(String errMsg) {
					ShowToast(errMsg);
				}
			});
		}
		else if(Tag==102)	//踢人
		{
			// The removal result goes to OnDeleteMember, which refreshes the grid on success.
			IMMyselfGroup.removeMember(ALHAppliction.getInstance().TempId, GroupId, OnDeleteMember);
		}
	}
	
	/**
	 * 群成员添加按钮事件
	 * @param V
	 */
	public void OnAddGroupUser(View V)
	{
		Intent intent=new Intent(GroupMessageSetAct.this,CreateGroupAct.class);
		// Type 1 opens the member picker in add mode, with the current member list so that
		// existing members are hidden.
		intent.putExtra("Type", 1);
		intent.putExtra("GroupName", groupInfo.getGroupName());
		intent.putExtra("GroupId", groupInfo.getGroupID());
		intent.putExtra("userList", userList);
		ShowActivity(intent, 0);
	}

	/**
	 * 获取Activity请求结果
	 */
	@Override
	protected void ActivityRequst(int requestCode, Intent data) {
		// Both the member picker and the private chat screen are started with request code 0, so a
		// result from either triggers this refresh through OnUpdateMember.
		if(requestCode==0){
			//更新群信息
			groupInfo.requestUpdateGroupInfo(OnUpdateMember);
		}
	}
}
