/*
 * Shows group members in a grid where each entity's JSON field holds a user id rather than JSON.
 * Nicknames and avatars come from the IM SDK's caches, and when one is missing a request is sent
 * whose success listener calls notifyDataSetChanged, so getView runs again and reads the newly
 * cached value. The avatar is only looked up once a nickname is known. The delete button shows
 * when the entity is selected; tapping it stores the id in the application's TempId and opens a
 * confirmation popup with code 102.
 */
package com.lormelio.App.Adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelio.App.ALHAppliction;
import com.lormelio.App.BaseAct;
import com.lormelio.App.R;

import imsdk.data.IMMyself;
import imsdk.data.mainphoto.IMMyselfMainPhoto;
import imsdk.data.mainphoto.IMSDKMainPhoto;
import imsdk.data.nickname.IMSDKNickname;

import java.util.ArrayList;

/**通讯录头像适配器*/
public class UserFaceAdapter extends BaseAdapter {
	private ArrayList<aCellEntity> Entitys = null;
	private BaseAct context = null;
	public UserFaceAdapter(BaseAct context,ArrayList<aCellEntity> Entitys){
		this.context = context;
		this.Entitys = Entitys;
	}
	@Override
	public int getCount() {
		return Entitys.size();
	}
	@Override
	public Object getItem(int position) {
		return Entitys.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder vh = null;
		if (convertView == null) {
			vh = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.cell_userface, null);
			vh.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
			vh.imgFace = (ImageView)convertView.findViewById(R.id.imgFace);
			vh.btnDelete = (ImageView)convertView.findViewById(R.id.btnDelete);
			vh.btnDelete.setOnClickListener(vh.OnDeleteUser);
			vh.imgFace.setTag(position);
			convertView.setTag(vh);
		} else {
			vh = (viewHolder)convertView.getTag();
		}		
		try{
			aCellEntity entity = Entitys.get(position);
			vh.UserId = entity.getJson();
			// Clearing name and avatar first stops a recycled cell from showing the previous user
			// while the new data loads.
			vh.tvTitle.setText("");
			vh.imgFace.setImageResource(R.drawable.defaultface);
			vh.btnDelete.setImageResource(R.drawable.select_btn_deletemenu);
			vh.Entity = entity;
			if (entity.getSelectd()){				
				vh.btnDelete.setVisibility(View.VISIBLE);
			} else {				
				vh.btnDelete.setVisibility(View.GONE);
			}
			// If the nickname SDK is not initialized, the cell stays blank with the default
			// avatar.
			if (IMSDKNickname.isInitialized()) {								
				String nickName =IMSDKNickname.get(entity.getJson());
				if (nickName == null || nickName.equals("")){					
					// A failed request is ignored, so the cell keeps an empty name and never asks
					// for the avatar.
					IMSDKNickname.request(entity.getJson(),5, vh.OnGetNickName);
				} else {					
					vh.tvTitle.setText(IMSDKNickname.get(entity.getJson()));
					/**获取用户头像数据*/
					vh.setUserFace();
				}
			}
		}catch(Exception ex){
			context.ShowToast(ex.getMessage());
		}
		return convertView;
	}	
	private class viewHolder {
		/**定义组件与对象*/
		private String UserId;
		private TextView tvTitle ;//定义一个联系人显示的文本。
		private ImageView imgFace ;//定义一个联系人的头像。		
		private ImageView btnDelete ;//删除按钮
		private aCellEntity Entity ;
		public viewHolder() {
			this.tvTitle = null;
			this.imgFace = null;
			this.btnDelete = null;
			Entity = null;
		}	
		private IMMyself.OnActionResultListener OnGetNickName = new IMMyself.OnActionResultListener(){
			@Override
			public void onFailure(String message) {
			}

			@Override
			public void onSuccess(Object object) {
				// Refreshes the whole grid, not only this cell, so every visible cell reads the
				// caches again.
				notifyDataSetChanged();
			}
		};
		/**获取用户头像数据*/
		private IMSDKMainPhoto.OnBitmapRequestProgressListener OnGetUserFace = new IMSDKMainPhoto.OnBitmapRequestProgressListener(){
			@Override
			public void onSuccess(Bitmap bitmap, byte[] data) {				
				notifyDataSetChanged();
			}
			@Override
			public void onProgress(double progress) {
				
			}

			@Override
			public void onFailure(String message) {
				
			}
			
		};
		/**获取用户图片*/
		private void setUserFace(){
			if (IMMyselfMainPhoto.isInitialized()) {
				// UserId is set on each bind, so this looks up the user the cell shows now.
				Bitmap bmp = IMSDKMainPhoto.get(UserId);
				if (bmp != null)
					imgFace.setImageBitmap(bmp);
				else 
					IMSDKMainPhoto.request(UserId, 30, OnGetUserFace);
			} 
		} 
		/**删除用户*/
		private View.OnClickListener OnDeleteUser = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Entity is read when tapped, so this is the user last bound to this cell.
				ALHAppliction.getInstance().TempId = Entity.getJson();
				context.showMessagePopup(R.layout.pop_inputmessagebox, "移除用户", "删除", "取消", "确认将" + tvTitle.getText().toString() + "移出该群吗？", false, 102);
			}			
		}; 	
	}
}
