/*
 * Shows coin history rows, where each aCellEntity holds a JSON record whose "msg" becomes the
 * title and whose "score" is shown with a sign. getView inflates cell_goldhistory once per
 * recycled view and keeps its two text views in a viewHolder tag. It refills them from the parsed
 * JSON on every call. AddItems appends to the caller's list and redraws.
 */
package com.lormelio.App.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lormelio.App.BaseAct;
import com.lormelio.App.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 金币使用历史记录 Adapter
 */
public class GoldHistoryAdapter extends BaseAdapter{

	//实体
	private ArrayList<aCellEntity> Entitys = null;
	//主程序
	private BaseAct context = null;
	
	/**
	 * 金币使用历史记录 Adapter
	 * @param context 主程序
	 * @param Entitys 实体
	 */	
	public GoldHistoryAdapter(BaseAct context,ArrayList<aCellEntity> Entitys)
	{
		this.context = context;
		this.Entitys = Entitys;				
	}
	
	/**
	 * 添加实体
	 */
	public void AddItems( ArrayList<aCellEntity> Entitys) {
		// Appends to the list passed to the constructor and redraws with the new rows at the end.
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
			convertView = LayoutInflater.from(context).inflate(R.layout.cell_goldhistory, null);
			
			vh.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			vh.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			
			convertView.setTag(vh);
		} else {

			vh = (viewHolder) convertView.getTag();
		}
		
		try
		{
			final aCellEntity entity = Entitys.get(position);
			final JSONObject json = new JSONObject(entity.getJson());
			
			vh.tvTitle.setText(json.getString("msg"));
			
			String Type = "+";
			// Only type "_coin" shows a minus sign and every other type shows plus, so score 20 of
			// type "_coin" reads -20.
			if(json.getString("type").equals("_coin"))
				Type = "-";
			
			vh.tvContent.setText(Type+json.getString("score"));
			
		}
		catch (Exception ex) {
			
			// Missing keys or bad JSON show as a toast, and the row keeps whatever text its
			// recycled view last held.
			context.ShowToast(ex.getMessage());
		}
		
		return convertView;
	}
	
	private class viewHolder{

		private TextView tvTitle = null;
		private TextView tvContent = null;
		
		public viewHolder()
		{
			
		}
	}	
}
