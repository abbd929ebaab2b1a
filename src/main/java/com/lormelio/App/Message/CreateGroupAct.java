/*
 * Builds a group chat from the user's friends or, with Type 1, adds friends to an existing group,
 * using the IM SDK. The friend list fills a list view where taps toggle a selection, and
 * submitting gathers the selected ids. In create mode the group is made first and its id arrives
 * in OnCreateGroup. Then addGroupUser invites the members one at a time: each OnAddMember success
 * advances CurrAddUser and calls it again until all are in, and the screen closes with RESULT_OK.
 */
package com.lormelio.App.Message;

import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.lormelio.App.Adapter.ContactsAdapter;
import com.lormelio.App.Adapter.aCellEntity;
import com.lormelio.App.BaseAct;
import com.lormelio.App.Control.XListView;
import com.lormelio.App.R;

import imsdk.data.IMMyself;
import imsdk.data.group.IMMyselfGroup;
import imsdk.data.relations.IMMyselfRelations;

import java.util.ArrayList;

/**
 * 创建群组界面
 */
public class CreateGroupAct extends BaseAct{
	
	private XListView listView=null;
	/**
	 * 0 creates a new group; 1 adds members to the group passed in the intent.
	 */
	private int Type=0;
	/**
	 * Ids already in the group, used in Type 1 to hide them from the friend list.
	 */
	private ArrayList<?> userList=null;
	private BaseAdapter Adapter=null;
	
	private AdapterView.OnItemClickListener OnUserClick=new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Toggles the clicked friend in place; the selection is read back from the adapter on
			// submit.
			aCellEntity Entity= (aCellEntity) ((Adapter)parent.getAdapter()).getItem(position);
			Entity.setSelectd(!Entity.getSelectd());
			Adapter.notifyDataSetChanged();	//刷新
		}
	};
	
	private ArrayList<String> addGroupUser=null;	//待邀请的成员ID
	private int CurrAddUser=0;				//当前邀请成员的个数
	
	private String GroupId=null;	//群组ID
	
	//创建群组回调函数
	private IMMyself.OnActionResultListener OnCreateGroup=new IMMyself.OnActionResultListener() {
		//创建群聊成功
		@Override
		public void onSuccess(Object resp) {
			GroupId=(String) resp;
			addGroupUser();
		}
		
		//创建失败
		@Override
		public void onFailure(String errMsg) {
			dismissLoadingPopup();
			ShowToast("创建失败！");
		}
	};
	
	//邀请群成员回调函数
	private IMMyself.OnActionListener OnAddMember=new IMMyself.OnActionListener() {
		//操作成功
		public void onSuccess() {
			// Moves to the next invitee; with three selected ids, indexes 0, 1 and 2 are invited
			// in turn, and the count reaching 3 ends the chain.
			CurrAddUser+=1;
			addGroupUser();
		}
		//操作失败
		public void onFailure(String s) {
			// The invitations stop at the first that fails, and the screen stays open.
			dismissLoadingPopup();
			ShowToast("邀请失败！");
		}
	};
	
	/**
	 * 初始化界面，获取控件
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.act_creategroup);
		((TextView) findViewById(R.id.tv_Title)).setText("创建群");
		CreateSubmitRightButton("提交");
		
		Type=getIntent().getIntExtra("Type", 0);
		if(Type==1){
			((TextView) findViewById(R.id.tv_Title)).setText("添加群成员");
			// The name field is filled and locked, so the empty-name check on submit passes in
			// this mode.
			EditText editName=(EditText) findViewById(R.id.editName);
			editName.setEnabled(false);
			editName.setText(getIntent().getStringExtra("GroupName"));
			GroupId=getIntent().getStringExtra("GroupId");
			userList=getIntent().getStringArrayListExtra("userList");
		}
		
		listView=(XListView) findViewById(R.id.lvList);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		
		listView.setOnItemClickListener(OnUserClick);
	}
	
	/**
	 * 释放资源
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		listView=null;
		Adapter=null;
		addGroupUser=null;
		GroupId=null;
		OnAddMember=null;
		userList=null;
	}
	
	/**
	 * 初始化数据
	 */
	@Override
	protected void InitView() {
		super.InitView();
		
		if(IMMyselfRelations.isInitialized()){
			setList(IMMyselfRelations.getFriendsList()); //朋友列表
		}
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
			ac.setotherJson("");
			if(Type==1){
				// Compares each friend's text form with the passed member ids, so a friend is
				// hidden only on an exact match.
				if(!userList.contains(i.toString()))
					list.add(ac);
			}
			else
				list.add(ac);
		}
		
		BindAdapter(list);	//绑定数据
	}
	
	/**
	 * 绑定用户列表
	 * @param Entitys
	 */
	private void BindAdapter(ArrayList<aCellEntity> Entitys){
		// The adapter is built once; later calls with a new list leave the bound one unchanged.
		if(Adapter==null){
			Adapter=new ContactsAdapter(this,Entitys);
			listView.setAdapter(Adapter);
		}
	}
	
	/**
	 * 提交创建
	 */
	@Override
    public void topRightOnClick(View v) {
		EditText editName=(EditText) findViewById(R.id.editName);
		// Only an exactly empty name is refused, and nothing at all is done when the group module
		// is not initialized.
		if(editName.getText().toString().equals("")){
			ShowToast("请输入群名称");
			return;
		}
		
		if(IMMyselfGroup.isInitialized()){
			addGroupUser=new ArrayList<String>();
			for (int i = 0; i < Adapter.getCount(); i++) {
				aCellEntity Entity= (aCellEntity) Adapter.getItem(i);
				if(Entity.getSelectd()){
					addGroupUser.add(Entity.getJson());
				}
			}
			
			if(addGroupUser.size()==0){
				ShowToast("请选择加入群的成员！");
				return;
			}
			
			showLoadingPopup();
			
			// Reset so that a second submit starts inviting from the first selected id.
			CurrAddUser=0;
			
			if(Type==0)
				IMMyselfGroup.createGroup(editName.getText().toString(), OnCreateGroup);
			else if(Type==1){
				addGroupUser();
			}
		}
	}
	
	/**
	 * 邀请列表中的成员加入群组
	 */
	private void addGroupUser(){
		// GroupId comes from the intent in Type 1 or from the create callback in Type 0.
		if(CurrAddUser==addGroupUser.size()){
			dismissLoadingPopup();
			
			if(Type==0)
				ShowToast("创建成功");
			else
				ShowToast("添加成功");
			
			CloseView();
		}
		else{
			String UserId=addGroupUser.get(CurrAddUser);
			//邀请成员加入群组
			IMMyselfGroup.addMember(UserId, GroupId, OnAddMember);	
		}
	}
	
	/**
	 * 关闭界面
	 */
	@Override
	protected void CloseView()
	{
		// Reports RESULT_OK to the screen that started this one.
		setResult(RESULT_OK);
		super.CloseView();
	}
}
