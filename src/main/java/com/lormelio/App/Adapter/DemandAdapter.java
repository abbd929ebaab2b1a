/*
 * Binds a list of aCellEntity rows into cell_demand list rows, where each row holds a demand
 * record as a JSON string. getView inflates a row once and keeps its views in a viewHolder stored
 * as the view tag. On every call it parses the entity's JSON and fills in the name, price,
 * description, profession and school text, date and type icon. The avatar, the remark text and the
 * trial label open other screens through listeners owned by the holder, which read the member_id
 * and id that getView last wrote into it. AddItems appends to the caller's list and redraws.
 */
package com.lormelio.App.Adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.DataBase.DemandDataList;
import com.lormelio.App.BaseAct;
import com.lormelio.App.Community.ListenApplicationAct;
import com.lormelio.App.Community.SearchCommunityAct;
import com.lormelio.App.Community.UserHomeAct;
import com.lormelio.App.Main.MainAct;
import com.lormelio.App.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 请求Adapter
 * 
 */
public class DemandAdapter extends BaseAdapter{

	//实体
	private ArrayList<aCellEntity> Entitys = null;
	//主程序
	private BaseAct context = null;
	
	/**
	 * 请求Adapter
	 * @param context 主程序
	 * @param Entitys 实体
	 */	
	public DemandAdapter(BaseAct context,ArrayList<aCellEntity> Entitys)
	{
		this.context = context;
		// The list is kept by reference, so changes that other code makes to this list or to its
		// entities show at the next refresh.
		this.Entitys = Entitys;				
	}
	
	/**
	 * 添加实体
	 */
	public void AddItems( ArrayList<aCellEntity> Entitys) {
		// Appends and then notifies, so the new rows appear at the end; addAll throws if the
		// argument is null.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		
		viewHolder vh;
		
		if (convertView == null) {
			vh = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.cell_demand, null);
			
			vh.imgLogo = (ImageView) convertView.findViewById(R.id.imgLogo);
			vh.imgType = (ImageView) convertView.findViewById(R.id.imgType);
			vh.tvName = (TextView) convertView.findViewById(R.id.tvName);
			vh.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
			vh.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			vh.tvRemark = (TextView) convertView.findViewById(R.id.tvRemark);
			vh.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			vh.tvTest = (TextView) convertView.findViewById(R.id.tvTest);
			
			// Listeners are attached once per inflated view and read the holder's fields, so a
			// click acts on whichever record the recycled view shows at that moment.
			vh.imgLogo.setOnClickListener(vh.OnUserClick);
			vh.tvRemark.setOnClickListener(vh.OnCircleClick);
			vh.tvTest.setOnClickListener(vh.OnTestClick);
			
			vh.imgLogo.setTag(position);			
			convertView.setTag(vh);

		} else {

			vh = (viewHolder) convertView.getTag();
		}
		
		try
		{
			// Each getString throws JSONException when its key is missing, which jumps to the
			// catch below and leaves the remaining views with the previous row's contents.
			final aCellEntity entity = Entitys.get(position);
			final JSONObject json = new JSONObject(entity.getJson());
			
			vh.id = json.getString("id");
		
			vh.tvName.setText(json.getString("member_nickname"));
			
			// An empty cost or the literal text "null" shows the free label; otherwise a yen sign
			// is prefixed, so cost "30" shows ¥30.
			if(json.getString("cost").equals("") || json.getString("cost").equals("null"))
				vh.tvPrice.setText("免费");
			else
				vh.tvPrice.setText("¥"+json.getString("cost"));
			
			// replaceAll strips every occurrence of "null" anywhere in the description, not only a
			// whole-value null.
			vh.tvTitle.setText(json.getString("description").replaceAll("null", ""));			
			
			// When a university is present, the remark joins the profession type, university,
			// college and major with single spaces; otherwise it shows only the profession type
			// label.
			if(!json.isNull("university_string"))
				vh.tvRemark.setText(DemandDataList.getProfes_type(json.getString("profes_type"))+
			        " "+json.getString("university_string")+" "+
			        json.getString("college_string")+" "+
			        json.getString("major_string"));			
			else
				vh.tvRemark.setText(DemandDataList.getProfes_type(json.getString("profes_type")));			
			
			// Removes "null" left by absent parts, so "Type Uni null null" becomes "Type Uni  "
			// with the spaces kept.
			vh.tvRemark.setText(vh.tvRemark.getText().toString().replace("null", ""));			
			vh.tvDate.setText(json.getString("add_time"));
			vh.imgType.setImageResource(DemandDataList.getTypeImageId(json.getString("demand_type")));
			vh.member_id = json.getString("member_id");
			
			if (entity.getUserFace() != null)
				vh.imgLogo.setImageBitmap(entity.getUserFace());
			else
				vh.imgLogo.setImageResource(R.drawable.defaultface);

			// otherJson equal to "open" shows the trial label instead of the type icon; any other
			// value, including null, shows the icon. Both branches set both visibilities because a
			// recycled view keeps the previous row's state.
			if(entity.getotherJson() != null && entity.getotherJson().equals("open"))
			{
				vh.tvTest.setVisibility(View.VISIBLE);
				vh.imgType.setVisibility(View.GONE);
			}
			else
			{
				vh.tvTest.setVisibility(View.GONE);
				vh.imgType.setVisibility(View.VISIBLE);
			}
			vh.tvTest.setText("试听");		
		}
		catch (Exception ex) {
			
			// Any parse or lookup failure is reported as a toast with the exception message.
			context.ShowToast(ex.getMessage());
		}
		
		return convertView;
	}
	
	/**
	 * Holds one inflated row's views and the ids of the record it currently shows; it is reused
	 * together with that view.
	 */
	private class viewHolder{

		private ImageView imgLogo = null;
		private ImageView imgType = null;
		private TextView tvName = null;
		private TextView tvPrice = null;
		private TextView tvTitle = null;
		private TextView tvRemark = null;
		private TextView tvDate = null;
		private TextView tvTest = null;
		private String member_id = null;
		private String id = null;
		
		/**
		 * Opens UserHomeAct for the member shown in this row, passing it as "userid" with Type 1.
		 */
		private View.OnClickListener OnUserClick = new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent();
				intent.putExtra("userid", viewHolder.this.member_id);
				intent.putExtra("Type", 1);
				// Inside MainTab1Act the parent activity starts the screen, so the intent targets
				// the parent and the parent is cast to MainAct.
				if (context.getClass().getName().indexOf("MainTab1Act") > -1)
				{
					intent.setClass(context.getParent(), UserHomeAct.class);
					((MainAct)context.getParent()).ShowActivity(intent);
				}
				else
				{
					intent.setClass(context, UserHomeAct.class);				
					context.ShowActivity(intent);
				}
			}
		};
		
	    /**
	     * Opens SearchCommunityAct; under MainTab1Act the parent MainAct starts it with the extra
	     * argument 3.
	     */
	    private View.OnClickListener OnCircleClick = new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (context.getClass().getName().indexOf("MainTab1Act") > -1)
	 				 ((MainAct)context.getParent()).ShowActivity(SearchCommunityAct.class,3);
				else
					context.ShowActivity(SearchCommunityAct.class);
			}
		};
		
	    /**
	     * Opens ListenApplicationAct with the row's demand id as "Id"; unlike the other two
	     * listeners, it always starts from the adapter's own context.
	     */
	    private View.OnClickListener OnTestClick = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
	
				Intent intent = new Intent(context,ListenApplicationAct.class);
				intent.putExtra("Id", viewHolder.this.id);
				context.ShowActivity(intent);
			}
		};
	    
	    public viewHolder()
		{
			
		}
	}	
}
