package com.lormelio.App.Adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelio.App.BaseAct;
import com.lormelio.App.R;

import imsdk.data.IMMyself;
import imsdk.data.group.IMGroupInfo;
import imsdk.data.group.IMMyselfGroup;
import imsdk.data.group.IMSDKGroup;
import imsdk.data.mainphoto.IMMyselfMainPhoto;
import imsdk.data.mainphoto.IMSDKMainPhoto;
import imsdk.data.nickname.IMSDKNickname;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Contacts adapter with five row types from aCellEntity.getType(): 0 a user whose JSON string is
 * the IM user id, 1 an IM group, 2 a section title, 3 a JSON entry with a nickname and face, 4
 * plain text with a face bitmap.
 */
public class ContactsAdapter extends BaseAdapter {

	private ArrayList<aCellEntity> Entitys=null;
	private BaseAct context=null;

	// ===============================================================================
	// Construction Method
	// ===============================================================================
	public ContactsAdapter(BaseAct context,ArrayList<aCellEntity> Entitys) {
		this.context=context;
		this.Entitys=Entitys;
	}
	// ===============================================================================
	// Instance Method
	// ===============================================================================
	public void AddItems(ArrayList<aCellEntity> Entitys) {
		// Appends to the caller's list, which the adapter shares since construction.
		this.Entitys.addAll(Entitys);
		this.notifyDataSetChanged();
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
	public int getItemViewType(int position) {
		aCellEntity entity=Entitys.get(position);
		return entity.getType();
	}

	@Override
	public int getViewTypeCount() {
		// getType() must stay within 0–4, or ListView's per-type recycling breaks.
		return 5;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int Type = getItemViewType(position);
		viewHolder vh=null;
		if (convertView == null) {
			vh = new viewHolder();
			// Types 0, 1, 3 and 4 share cell_contacts; only 2 uses the title layout.
			if(Type == 0||Type == 1||Type == 3||Type == 4)
				convertView = LayoutInflater.from(context).inflate(
						R.layout.cell_contacts, null);
			else if(Type == 2)
				convertView = LayoutInflater.from(context).inflate(
						R.layout.cell_contact_title, null);
			vh.tvTitle = (TextView) convertView
					.findViewById(R.id.tvTitle);
			
			if(Type == 0||Type == 1||Type == 3||Type == 4){
				vh.imgFace=(ImageView)convertView.findViewById(R.id.imgFace);
				vh.imgSelect=(ImageView)convertView.findViewById(R.id.imgSelect);
				vh.imgSelect.setOnClickListener(vh.SelectOnClick);
			}else{
				// The title layout has no face or select views, so placeholder views let the
				// binding code below run without null checks.
				vh.imgFace=new ImageView(context);
				vh.imgSelect=new ImageView(context);
			}
			vh.imgFace.setTag(Integer.valueOf(position));
			convertView.setTag(vh);
		} else {
			vh = (viewHolder) convertView.getTag();
		}
		try{
			aCellEntity entity=Entitys.get(position);
			// Set on every bind so setUserFace asks for the face of the row currently shown.
			vh.UserId=entity.getJson();
				// Reset title and checkbox, since a recycled holder still shows the previous row.
				vh.tvTitle.setText("");
				vh.imgSelect.setImageResource(R.drawable.checkbox2);
				// Updated on every bind so SelectOnClick toggles the row currently shown, not the
				// one the view was created for.
				vh.Index=position;
				if(Type == 0){
					// The default face until this user's own face is at hand.
					vh.imgFace.setImageResource(R.drawable.defaultface);
					if(IMSDKNickname.isInitialized()){
						String nickName=IMSDKNickname.get(entity.getJson());
						// No nickname yet, so request it; OnGetNickName refreshes the list, and
						// the next bind finds the nickname and loads the face.
						if(nickName==null||nickName.equals(""))
							IMSDKNickname.request(entity.getJson(), 5L, vh.OnGetNickName);
						else{
							vh.tvTitle.setText(IMSDKNickname.get(entity.getJson()));
							vh.setUserFace();
						}
					}
					// The checkbox shows, following getSelectd, only for entities with getotherJson set.
					if(entity.getotherJson()!=null){
						vh.imgSelect.setVisibility(View.VISIBLE);
						if(entity.getSelectd())
							 vh.imgSelect.setImageResource(R.drawable.checkbox2on);
						else vh.imgSelect.setImageResource(R.drawable.checkbox2);
					}else vh.imgSelect.setVisibility(View.GONE);
				}else if(Type == 1){
					vh.imgFace.setImageResource(R.drawable.logogroup);
					// The group name is shown only once the group module is initialized; otherwise
					// the title stays blank from the reset above.
					if(IMMyselfGroup.isInitialized()){
						IMGroupInfo groupInfo = IMSDKGroup.getGroupInfo(entity.getJson());
						vh.tvTitle.setText(groupInfo.getGroupName());
					}
				}else if(Type == 2){
					vh.tvTitle.setText(entity.getJson());
				}else if(Type == 3){
					JSONObject json=new JSONObject(entity.getJson());
					vh.tvTitle.setText(json.getString("from_member_nickname"));
					if(entity.getUserFace()!=null)
						vh.imgFace.setImageBitmap(entity.getUserFace());
					else vh.imgFace.setImageResource(R.drawable.defaultface);
				}else if(Type == 4){
					vh.tvTitle.setText(entity.getJson());
					vh.imgFace.setImageBitmap(entity.getUserFace());
				}
		}catch(Exception ex){
			// Any binding error, such as bad type 3 JSON, is shown as a toast.
			context.ShowToast(ex.getMessage());
		}
		return convertView;
	}

	// ===============================================================================
	// Inner Class
	// ===============================================================================
	private class viewHolder {
		// ---------------------------------------
		// Constructor
		// ---------------------------------------
		public viewHolder() {
		}
		// ---------------------------------------
		// Instance Method
		// ---------------------------------------
		private void setUserFace() {
			// Uses the bitmap from IMSDKMainPhoto.get when present; otherwise requests it, and
			// OnGetUserFace refreshes so the next bind tries again.
			if(IMMyselfMainPhoto.isInitialized()){
				Bitmap bmp=IMSDKMainPhoto.get(UserId);
				if(bmp!=null)
					imgFace.setImageBitmap(bmp);
				else IMSDKMainPhoto.request(UserId, 30L, OnGetUserFace);
			}
		}
		// ---------------------------------------
		// Variables
		// ---------------------------------------
		private String UserId=null;
		private int Index=0;
		private TextView tvTitle=null;
		private ImageView imgFace=null;
		private ImageView imgSelect=null;
		//获取用户昵称
		private IMMyself.OnActionResultListener OnGetNickName=new IMMyself.OnActionResultListener() {
			
			@Override
			public void onSuccess(Object result) {
				// Rebinds every visible row, and each row reads its nickname again through
				// IMSDKNickname.get.
				notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(String message) {
			}
		};
		private IMSDKMainPhoto.OnBitmapRequestProgressListener OnGetUserFace=new IMSDKMainPhoto.OnBitmapRequestProgressListener() {
			
			@Override
			public void onSuccess(Bitmap bitmap, byte[] data) {
				notifyDataSetChanged();
			}
			
			@Override
			public void onProgress(double progress) {}
			
			@Override
			public void onFailure(String message) {}
		};
		private View.OnClickListener SelectOnClick=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flips the selection of the entity at Index and redraws.
				Entitys.get(Index).setSelectd(!Entitys.get(Index).getSelectd());
				notifyDataSetChanged();
			}
		};
	}

}
