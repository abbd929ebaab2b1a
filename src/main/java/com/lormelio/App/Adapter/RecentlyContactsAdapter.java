/*
 * Shows recent chat contacts. For each entity, getJson holds the contact's user id rather than
 * JSON, and getotherJson optionally holds a demand record as JSON. Each bind reads the unread
 * count, the message at index 0 of the local history, and the nickname and face from the IM SDK
 * caches. When a nickname or face is not cached yet, a request is sent and the success listener
 * redraws the whole list, so the next bind finds the value in the cache. The face is fetched only
 * once a nickname is known.
 */
package com.lormelio.App.Adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DataBase.DemandDataList;
import com.Tools.Trans;
import com.lormelio.App.BaseAct;
import com.lormelio.App.R;

import imsdk.data.IMMyself;
import imsdk.data.localchatmessagehistory.IMChatMessage;
import imsdk.data.localchatmessagehistory.IMMyselfLocalChatMessageHistory;
import imsdk.data.mainphoto.IMMyselfMainPhoto;
import imsdk.data.mainphoto.IMSDKMainPhoto;
import imsdk.data.nickname.IMSDKNickname;
import imsdk.data.recentcontacts.IMMyselfRecentContacts;

import java.util.ArrayList;

import org.json.JSONObject;

//最近联系人适配器
public class RecentlyContactsAdapter extends BaseAdapter {

	private ArrayList<aCellEntity> Entitys = null;
	private BaseAct context = null;

	public RecentlyContactsAdapter(BaseAct context, ArrayList<aCellEntity> Entitys) {
		this.context = context;
		this.Entitys = Entitys;
	}

	/**
	 * The holder keeps the UserId of the contact it currently shows, so that setUserFace looks up
	 * the right contact.
	 */
	private class viewHolder {
		private String UserId = null;

		private TextView tvTitle = null;
		private TextView tvTabMenuPoint = null;
		private ImageView imgFace = null;

		private TextView tvDate = null;
		private TextView tvContent = null;

		private LinearLayout llDemand = null;
		private ImageView imgType = null;
		private TextView tvDemandName = null;
		private TextView tvDemandRemark = null;

		// 获取昵称
		private IMMyself.OnActionResultListener OnGetNickName = new IMMyself.OnActionResultListener() {
			@Override
			public void onSuccess(Object result) {
				notifyDataSetChanged();
			}

			@Override
			public void onFailure(String message) {

			}
		};

		/**
		 * Follows the same pattern for the face: the delivered bitmap is not used directly, and
		 * the redraw makes getView read it from the cache.
		 */
		private IMSDKMainPhoto.OnBitmapRequestProgressListener OnGetUserFace = new IMSDKMainPhoto.OnBitmapRequestProgressListener() {
			@Override
			public void onSuccess(Bitmap bitmap, byte[] bytearray) {
				notifyDataSetChanged();
			}

			@Override
			public void onProgress(double progress) {

			}

			@Override
			public void onFailure(String message) {

			}
		};

		/**
		 * Does nothing until the photo module is initialized. A cache hit sets the image; a miss
		 * sends a request and leaves the default face in place until the redraw.
		 */
		private void setUserFace() {
			if (IMMyselfMainPhoto.isInitialized()) {
				Bitmap mBMP = IMSDKMainPhoto.get(UserId);
				if (mBMP != null) {
					imgFace.setImageBitmap(mBMP);
				} else {
					IMSDKMainPhoto.request(UserId, 30L, OnGetUserFace);
				}
			}
		}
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
	public View getView(int position, View view, ViewGroup parent) {
		viewHolder viewholder = null;

		if (view == null) {
			viewholder = new viewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.cell_recentlycontacts, null);
			viewholder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			viewholder.tvTabMenuPoint = (TextView) view.findViewById(R.id.tvTabMenuPoint);
			viewholder.imgFace = (ImageView) view.findViewById(R.id.imgFace);

			viewholder.tvDate = (TextView) view.findViewById(R.id.tvDate);
			viewholder.tvContent = (TextView) view.findViewById(R.id.tvContent);

			viewholder.llDemand = (LinearLayout) view.findViewById(R.id.llDemand);
			viewholder.imgType = (ImageView) view.findViewById(R.id.imgType);
			viewholder.tvDemandName = (TextView) view.findViewById(R.id.tvDemandName);
			viewholder.tvDemandRemark = (TextView) view.findViewById(R.id.tvDemandRemark);

			viewholder.imgFace.setTag(position);
			view.setTag(viewholder);
		} else {
			viewholder = (viewHolder) view.getTag();
		}

		try {
			aCellEntity ace = Entitys.get(position);
			// The id is stored first, so the holder's callbacks and setUserFace work with this
			// row's contact.
			viewholder.UserId = ace.getJson();

			// A count above zero shows the badge; at zero the badge still holds "0" but is
			// invisible.
			long NoReadCount = IMMyselfRecentContacts.getUnreadChatMessageCount(ace.getJson());
			viewholder.tvTabMenuPoint.setText(String.valueOf(NoReadCount));
			if (NoReadCount > 0) {
				viewholder.tvTabMenuPoint.setVisibility(View.VISIBLE);
			} else {
				viewholder.tvTabMenuPoint.setVisibility(View.INVISIBLE);
			}

			// Title and face are reset before the lookups, so a recycled row never shows the
			// previous contact's name or photo while the nickname is pending.
			viewholder.tvTitle.setText("");
			viewholder.imgFace.setImageResource(R.drawable.defaultface);

			// The message at index 0 supplies the preview text and time; a contact with no stored
			// message shows neither.
			IMChatMessage ChatMessage = IMMyselfLocalChatMessageHistory.getChatMessage(ace.getJson(), 0);
			viewholder.tvContent.setText(ChatMessage == null ? "" : ChatMessage.getText());
			viewholder.tvDate.setText(ChatMessage == null ? "" : Trans.getDate(ChatMessage.getServerSendTime()));

			// 默认
			viewholder.imgType.setImageResource(R.drawable.after);
			viewholder.tvDemandName.setText("");
			viewholder.tvDemandRemark.setText("");

			// If the nickname module is not initialized, the title stays empty, the face stays
			// default and no request is sent.
			if (IMSDKNickname.isInitialized()) {
				String NickName = IMSDKNickname.get(ace.getJson());
				if (NickName != null && !NickName.equals("")) {
					viewholder.tvTitle.setText(IMSDKNickname.get(ace.getJson()));
					// The face is loaded only on this branch, so a contact's photo is requested
					// only after its nickname is cached.
					viewholder.setUserFace();
				} else {
					IMSDKNickname.request(ace.getJson(), 5L, viewholder.OnGetNickName);
				}
			}

			// 判断是否需求
			if (ace.getotherJson() != null) {
				// The demand area is shown only when the entity carries a demand record.
				viewholder.llDemand.setVisibility(View.VISIBLE);
				JSONObject Demand = new JSONObject(ace.getotherJson());
				// getString returns the text "null" for a JSON null, so replace turns a null
				// description into an empty string.
				viewholder.tvDemandName.setText(Demand.getString("description").replace("null", ""));
				viewholder.imgType.setImageResource(DemandDataList.getTypeImageId(Demand.getString("demand_type")));
				// For example, a profession label "P", university "U", a null college and major
				// "M" build "P U null M", which becomes "P U  M" after replace.
				String DemandRemark = DemandDataList.getProfes_type(Demand.getString("profes_type")) + " " + Demand.getString("university_string") + " " + Demand.getString("college_string") + " " + Demand.getString("major_string");
				viewholder.tvDemandRemark.setText(DemandRemark.replace("null", ""));
			} else {
				// GONE removes the demand area from the layout, so rows without a demand collapse.
				viewholder.llDemand.setVisibility(View.GONE);
			}

		} catch (Exception e) {
			context.ShowToast(e.getMessage());
		}
		return view;
	}
}
