package com.lormelio.App.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lormelio.App.BaseAct;
import com.lormelio.App.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Adapter for article cells; each cell's JSON "celltype" picks the layout: 0 is the article detail
 * with a WebView, and every other value uses the list layout.
 */
public class ArticleAdapter extends BaseAdapter {

	private ArrayList<aCellEntity> Entitys=null;
	private BaseAct context=null;

	// ===============================================================================
	// Construction Method
	// ===============================================================================
	public ArticleAdapter(BaseAct context,ArrayList<aCellEntity> Entitys) {
		this.context=context;
		this.Entitys=Entitys;
	}
	// ===============================================================================
	// Instance Method
	// ===============================================================================
	public void AddItems(ArrayList<aCellEntity> Entitys) {
		// Appends to the list given to the constructor, which the adapter shares with the caller.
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
		int Type = 0;
		aCellEntity entity=Entitys.get(position);
		try {
			JSONObject json=new JSONObject(entity.getJson());
			// "celltype" 0 is the detail and any other value the list, matching getViewTypeCount;
			// unparseable JSON or a missing key gives 1.
			Type=json.getInt("celltype")==0?0:1;
		} catch (Exception ex) {
			Type = 1;
		}
		return Type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int Type = getItemViewType(position);
		viewHolder vh=null;
		// ListView recycles views per type, so a reused view's holder always matches this Type's
		// layout.
		if (convertView == null) {
			vh = new viewHolder();
			if(Type==0){
				convertView = LayoutInflater.from(context).inflate(
						R.layout.cell_acticleinfo, null);
				// wbContent, tvRead and tvPush exist only in type 0 views and are touched only in
				// the type 0 branch below.
				vh.wbContent=(WebView)convertView
						.findViewById(R.id.wbContent);
				vh.tvName=(TextView)convertView.findViewById(R.id.tvName);
				vh.tvRead=(TextView)convertView.findViewById(R.id.tvRead);
				vh.tvPush=(TextView)convertView.findViewById(R.id.tvPush);
			}else{
				convertView = LayoutInflater.from(context).inflate(
						R.layout.cell_articles, null);
			}

			// Title, name and date are looked up in both layouts.
			vh.tvTitle = (TextView) convertView
					.findViewById(R.id.tvTitle);
			vh.tvName=(TextView)convertView.findViewById(R.id.tvName);
			vh.tvDate=(TextView)convertView.findViewById(R.id.tvDate);
			convertView.setTag(vh);
		} else {
			vh = (viewHolder) convertView.getTag();
		}
		aCellEntity entity=Entitys.get(position);
		try{
			JSONObject json=new JSONObject(entity.getJson());
			if(Type==0){
				// Renders the JSON "content" string as the HTML body.
				vh.wbContent.loadData(json.getString("content"), "text/html; charset=UTF-8", null);
				vh.tvTitle.setText(json.getString("title"));
				vh.tvName.setText(json.getString("member_nickname"));
				vh.tvDate.setText(json.getString("add_time"));
				vh.tvRead.setText(json.getString("views"));
				vh.tvPush.setText(json.getString("praise_num"));
			}else{
				// The list layout shows the title alone.
				vh.tvTitle.setText(json.getString("title"));
			}
		}catch(Exception ex){
			// Parse or missing-key errors show in the title, with fixed fallback text when the
			// exception has no message.
			vh.tvTitle.setText(ex.getMessage()==null?"发生错误":ex.getMessage());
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
		// Variables
		// ---------------------------------------
		private WebView wbContent=null;
		private TextView tvTitle=null;
		private TextView tvName=null;
		private TextView tvDate=null;
		private TextView tvRead=null;
		private TextView tvPush=null;
	}

}
