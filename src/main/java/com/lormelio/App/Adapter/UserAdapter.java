/*
 * Shows contacts from a shared list of aCellEntity items, each row filled from cell_contacts with
 * the sender's nickname, an optional remark with the time of their last post, and their avatar. A
 * viewHolder holding the three views is made once per row view and stored as its tag, then reused
 * when Android recycles the view. Any exception while reading the JSON is shown as a toast.
 */
package com.lormelio.App.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Tools.Trans;
import com.lormelio.App.BaseAct;
import com.lormelio.App.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**通讯录适配器*/
public class UserAdapter extends BaseAdapter {
	private ArrayList<aCellEntity> Entitys = null;
	private BaseAct context = null;
	public UserAdapter(BaseAct context,ArrayList<aCellEntity> Entitys){
		this.context = context;
		this.Entitys = Entitys;
	}
	public void AddItems(ArrayList<aCellEntity> Entitys){
		this.Entitys.addAll(Entitys);
		notifyDataSetChanged();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.cell_contacts, null);
			vh.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
			vh.imgFace = (ImageView)convertView.findViewById(R.id.imgFace);
			vh.tvRemark = (TextView)convertView.findViewById(R.id.tvRemark);
			vh.imgFace.setTag(position);
			convertView.setTag(vh);
		} else {
			vh = (viewHolder)convertView.getTag();
		}		
		try{
			aCellEntity entity = Entitys.get(position);
			JSONObject json = new JSONObject(entity.getJson());
			vh.tvTitle.setText(json.getString("from_member_nickname"));
			// An explicit JSON null reads back as the text null, which hides the remark instead of
			// being parsed.
			if (!json.getString("last_pillow_talk_time").equals("null"))
			{
				vh.tvRemark.setVisibility(View.VISIBLE);
				// A value that is not a whole number makes parseLong throw, which the catch below
				// turns into a toast.
				vh.tvRemark.setText("说说更新:" + Trans.getDate(Long.parseLong(json.getString("last_pillow_talk_time"))));
			}
			else
			{					
				vh.tvRemark.setText("");	
				vh.tvRemark.setVisibility(View.GONE);
			}
			if (entity.getUserFace() != null) {									
				vh.imgFace.setImageBitmap(entity.getUserFace());
			} else {					
				// Without this reset, a recycled row would keep the previous contact's avatar.
				vh.imgFace.setImageResource(R.drawable.defaultface);
			}
		}catch(Exception ex){
			context.ShowToast(ex.getMessage());
		}
		return convertView;
	}
	private class viewHolder {
		/**定义组件与对象*/
		private TextView tvTitle;//定义一个联系人显示的文本。
		private ImageView imgFace;//定义一个联系人的头像。		
		private TextView tvRemark;//备注
		public viewHolder() {
			this.tvTitle = null;
			this.imgFace = null;
			this.tvRemark = null;
		}		
	}
}
