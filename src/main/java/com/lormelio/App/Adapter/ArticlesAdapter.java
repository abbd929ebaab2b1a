package com.lormelio.App.Adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelio.App.Articles.ActiclesAct;
import com.lormelio.App.BaseAct;
import com.lormelio.App.Main.MainAct;
import com.lormelio.App.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Article list adapter: rows whose JSON school_id is the string "-999" are type 0 header rows with
 * a link that opens ActiclesAct, and all others are type 1 article rows.
 */
public class ArticlesAdapter extends BaseAdapter {

	private ArrayList<aCellEntity> Entitys=null;
	private BaseAct context=null;

	// ===============================================================================
	// Construction Method
	// ===============================================================================
	public ArticlesAdapter(BaseAct context,ArrayList<aCellEntity> Entitys) {
		this.context=context;
		this.Entitys=Entitys;
	}
	// ===============================================================================
	// Instance Method
	// ===============================================================================
	public void AddItems(ArrayList<aCellEntity> Entitys) {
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
		int Type = 1;
		aCellEntity entity=Entitys.get(position);
		try {
			JSONObject json=new JSONObject(entity.getJson());
			// A null school_id, a missing key or bad JSON leaves type 1.
			if(json.get("school_id")!= JSONObject.NULL)
			if(json.getString("school_id").equals("-999"))
				Type=0;
		} catch (Exception ex) {}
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
		if (convertView == null) {
			vh = new viewHolder();
			if(Type == 0){
				convertView = LayoutInflater.from(context).inflate(
						R.layout.cell_articles_title, null);
				vh.tvTime=(TextView)convertView.findViewById(R.id.tvShowArticles);
				// Bound once per header view, but the listener reads the holder's aritclesType and
				// tvTitle at click time, so it follows every rebind.
				vh.tvTime.setOnClickListener(vh.OnShowArticles);
			}else{
				convertView = LayoutInflater.from(context).inflate(
						R.layout.cell_articles, null);
				vh.tvTime=(TextView)convertView.findViewById(R.id.tvTime);
			}
			vh.imgLogo=(ImageView)convertView.findViewById(R.id.imgLogo);
			vh.tvTitle = (TextView) convertView
					.findViewById(R.id.tvTitle);
			vh.imgLogo.setTag(Integer.valueOf(position));
			convertView.setTag(vh);
		} else {
			vh = (viewHolder) convertView.getTag();
		}
		try{
			aCellEntity entity=Entitys.get(position);
			JSONObject json=new JSONObject(entity.getJson());
			// Read for both types; a missing "title" falls through to the error text below.
			vh.tvTitle.setText(json.getString("title"));
			if(Type==0){
				vh.tvTime.setText("查看全部");
				// "logo" must hold a drawable resource id.
				vh.imgLogo.setImageResource(json.getInt("logo"));
				// Header rows pass their JSON "Type" on to ActiclesAct as aritclesType.
				vh.aritclesType=json.getString("Type");
			}else{
				vh.tvTime.setText(json.getString("add_time"));
				vh.imgLogo.setImageResource(R.drawable.defaultface);
				vh.aritclesType=String.valueOf(position);
				// Uses the entity's bitmap when present and the default face otherwise, so a
				// recycled view never keeps another row's picture.
				if(entity.getUserFace()!=null)
					vh.imgLogo.setImageBitmap(entity.getUserFace());
				else vh.imgLogo.setImageResource(R.drawable.defaultface);
			}
		}catch(Exception ex){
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
		private ImageView imgLogo=null;
		private TextView tvTitle=null;
		private TextView tvTime=null;
		private String aritclesType=null;
		private View.OnClickListener OnShowArticles=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The adapter's activity must have MainAct as its parent; the cast below fails for
				// any other host.
				Intent intent=new Intent(context.getParent(),ActiclesAct.class);
				intent.putExtra("aritclesType", aritclesType);
				// The header's displayed title becomes the title passed to ActiclesAct.
				intent.putExtra("aritclesTitle", tvTitle.getText().toString());
				((MainAct)context.getParent()).ShowActivity(intent);
			}
		};
	}

}
