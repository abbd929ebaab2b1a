/*
 * Builds list rows from aCellEntity items whose JSON drives the content, picking one of two
 * layouts by the entity's type: type 0 shows a post with author, date, community remark, counts,
 * anchor-free text that can be folded, avatar and a picture grid, and any other type shows a
 * contact row. Each new row view gets a viewHolder stored as its tag, and for contact rows the
 * holder gets detached placeholder views so both layouts go through the same setup code. Holder
 * listeners open WebAct with the row's link, open ImageShowAct with the tapped picture's entity,
 * or toggle the entity's selected flag and call notifyDataSetChanged so getView binds the row
 * again. Any exception while binding is shown as a toast.
 */
package com.lormelio.App.Adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormelio.App.BaseAct;
import com.lormelio.App.Common.ImageShowAct;
import com.lormelio.App.Common.WebAct;
import com.lormelio.App.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class TalkAdapter extends BaseAdapter  {
	/**
	 * Holds the caller's list itself, so AddItems appends to that same list.
	 */
	private ArrayList<aCellEntity> Entitys = null;
	private BaseAct context = null;
	public TalkAdapter(BaseAct context,ArrayList<aCellEntity> Entitys){
		this.context = context;
		this.Entitys = Entitys;		
	}
	public void AddItems(ArrayList<aCellEntity> Entitys){		
		this.Entitys.addAll(Entitys);
		notifyDataSetChanged();		
	}	
	public void EditItemJson(int Index,String Json){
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
		// The id is just the position, so ids shift when items are added before a row.
		return position;
	}
	@Override
	public int getItemViewType(int position) {
		aCellEntity entity = Entitys.get(position);
		// Android requires this to be at least 0 and below getViewTypeCount, so every entity type
		// must be 0 or 1.
		return entity.getType();
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		int Type = getItemViewType(position);
		viewHolder vh = null;
		// Android only hands back a recycled view of the same view type, so a reused holder always
		// matches the layout chosen by Type.
		if (convertView == null) {
			vh = new viewHolder();
			if (Type == 0) {
				convertView = LayoutInflater.from(context).inflate(R.layout.cell_talk,null);
				vh.tvName = (TextView)convertView.findViewById(R.id.tvName);
				vh.tvContent = (TextView)convertView.findViewById(R.id.tvContent);
				vh.tvForwarding = (TextView)convertView.findViewById(R.id.tvForwarding);
				vh.tvComments = (TextView)convertView.findViewById(R.id.tvComments);		
				vh.tvZan = (TextView)convertView.findViewById(R.id.tvZan);	
				vh.tvDate = (TextView)convertView.findViewById(R.id.tvDate);
				vh.llLink = (LinearLayout)convertView.findViewById(R.id.llLink);				
				// The listener is attached once per row view and reads the holder's Link when
				// tapped, so it follows whatever post the row shows now.
				vh.llLink.setOnClickListener(vh.OnLink);
				vh.gvPic = (GridView)convertView.findViewById(R.id.gvPic);				
				vh.tvUnfold = (TextView)convertView.findViewById(R.id.tvUnfold);
				/**以下为兼容组件*/
				vh.vSlit = new View(this.context);
				vh.vSlit.setVisibility(View.GONE);
			} else {
				convertView = LayoutInflater.from(context).inflate(R.layout.cell_contacts, null);
				vh.tvName = (TextView)convertView.findViewById(R.id.tvTitle);
				/**任务联系人组合中的分割线*/
				vh.vSlit = convertView.findViewById(R.id.vSlit);
				/**以下为兼容组件*/
				vh.tvContent = new TextView(this.context);
				// These views are never attached to the row, so the text set on them is not shown.
				vh.tvContent.setText(String.valueOf(position));	
				vh.tvForwarding = new TextView(this.context);
				vh.tvForwarding.setText(String.valueOf(position));
				vh.tvComments = new TextView(this.context);
				vh.tvComments.setText(String.valueOf(position));
				vh.tvZan = new TextView(this.context);
				vh.tvZan.setText(String.valueOf(position));	
				vh.tvDate = new TextView(this.context);
				vh.tvDate.setText(String.valueOf(position));
				vh.llLink = new LinearLayout(this.context);
				vh.llLink.setVisibility(View.GONE);
				vh.Link = "";
				vh.gvPic = new GridView(this.context);
				vh.gvPic.setAdapter(NullAdapter.getInstance());
				// Contact rows share one adapter instance, so picAdapter is never null for them.
				vh.picAdapter = NullAdapter.getInstance();
				vh.tvUnfold = new TextView(this.context);
				vh.tvUnfold.setText(String.valueOf(position));
			}
			// Both layouts are searched for imgFace and tvRemark, so cell_talk and cell_contacts
			// must each have these ids.
			vh.imgFace = (ImageView)convertView.findViewById(R.id.imgFace);
			vh.tvRemark = (TextView)convertView.findViewById(R.id.tvRemark);
			/**注册*/			
			vh.gvPic.setOnItemClickListener(vh.OnImageClick);
			vh.tvUnfold.setOnClickListener(vh.OnUnfold);			
			vh.imgFace.setTag(position);
			
			convertView.setTag(vh);
		} else {
			vh = (viewHolder)convertView.getTag();
		}		
		try{			
			aCellEntity entity = Entitys.get(position);
			JSONObject json = new JSONObject(entity.getJson());
			// The pictures already bound are kept only when the view shows the same post again.
			boolean samePost = vh.Entity == entity;
			// OnUnfold toggles whichever entity was bound last, so this must be set before the row
			// can be tapped.
			vh.Entity = entity;
			if (Type == 0) {
				/**汤主列表项目*/
				vh.tvName.setText(json.getString("member_nickname"));
				vh.tvDate.setText(json.getString("add_time"));
				// get throws if the key is missing, and the NULL check handles a key that is
				// present but null.
				if (json.get("community") != JSONObject.NULL) {
					JSONObject community = json.getJSONObject("community");
					String Remark = community.getString("city");
					if (!community.isNull("school"))
						Remark += " " + community.getString("school");
					if (!community.isNull("college"))
						Remark += " " + community.getString("college");
					// Removes the literal text null anywhere in the remark, for example a city of
					// "null" with school "X" gives "null X" and then " X".
					vh.tvRemark.setText(Remark.replaceAll("null", ""));
					vh.tvRemark.setVisibility(View.VISIBLE);	
				} else {
					vh.tvRemark.setText("");
					vh.tvRemark.setVisibility(View.GONE);
				}				
				vh.tvForwarding.setText(json.getString("f_number"));
				vh.tvComments.setText(json.getString("replies_num"));
				vh.tvZan.setText(json.getString("praise_num"));
				vh.llLink.setVisibility(View.GONE);
				// Until an anchor is found, Link holds the position as text; with several anchors
				// the last href wins.
				vh.Link = String.valueOf(position);
				String Content = json.getString("content");
				Document document = Jsoup.parse(Content);
				for (Element e : document.getElementsByTag("a")){
					// Only removes the anchor if Jsoup's serialization matches the source text
					// exactly, for example "hi <a href="u">go</a>!" becomes "hi !"; other forms
					// are left for the loop below.
					Content = Content.replace(e.toString(), "");
					vh.Link = e.attr("href");
					vh.llLink.setVisibility(View.VISIBLE);
				}
				/**去掉未能按原文替换的链接标签*/
				// An anchor with no closing tag after it runs to the end of the text.
				while (Content.indexOf("<a") > -1){
					String leftText = Content.substring(0, Content.indexOf("<a"));
					int closing = Content.indexOf("</a>", leftText.length());
					String rightText = closing < 0 ? "" : Content.substring(closing + 4, Content.length());
					// For example "x<a href=1>y</a>z" gives left "x" and right "z", so the content
					// becomes "xz".
					Content = leftText + rightText;
				}
				if (entity.getSelectd()){
					/**收起文章*/
					vh.tvUnfold.setText("收缩");
					// A limit this large lets the full text show when the post is expanded.
					vh.tvContent.setMaxLines(10000);
				} else {
					/**显示全文*/
					vh.tvUnfold.setText("展开全文");
					vh.tvContent.setMaxLines(3);
				}
				vh.tvContent.setText(Content);
				// A new row's text has no lines until it is laid out, so its line count is read then.
				final viewHolder holder = vh;
				vh.tvContent.post(new Runnable() {
					@Override
					public void run() {
						// The runnable reads the holder when it runs, so if the row was bound
						// again in the meantime it measures the newer text.
						if (holder.tvContent.getLineCount() > 3)
							holder.tvUnfold.setVisibility(View.VISIBLE);
						else 
							holder.tvUnfold.setVisibility(View.GONE);
					}
				});
				/**加载用户头像*/
				if (entity.getUserFace() != null) {									
					vh.imgFace.setImageBitmap(entity.getUserFace());
				} else {
					vh.imgFace.setImageResource(R.drawable.defaultface);
				}
				/**加载图片*/
				if (json.get("attachments") != JSONObject.NULL){					
					vh.gvPic.setVisibility(View.VISIBLE);
					// Returning early keeps the existing ImageAdapter and its images, which are
					// rebuilt only when the row now shows a different post or had no pictures.
					if (samePost && vh.picAdapter != null && vh.picAdapter.getCount() != 0){
						vh.picAdapter.notifyDataSetChanged();
						return convertView;
					}
					JSONArray jo = json.getJSONArray("attachments");
					ArrayList<aCellEntity> imgEntitys = new ArrayList<aCellEntity>();
					for (int i = 0;i<jo.length();i++){
						aCellEntity a = new aCellEntity();
						// Each attachment string becomes the JSON of a new entity, which
						// ImageShowAct later receives on tap.
						a.setJson(jo.getString(i));
						imgEntitys.add(a);
					}
					vh.picAdapter = new ImageAdapter(context,imgEntitys);
					vh.gvPic.setAdapter(vh.picAdapter);
				} else {
					vh.picAdapter = NullAdapter.getInstance();
					vh.gvPic.setVisibility(View.GONE);
					vh.gvPic.setAdapter(NullAdapter.getInstance());
				}	
			} else {
				/**任务详情中下面的联系人组合项目*/
				vh.tvName.setText(json.getString("member_nickname"));
				vh.tvRemark.setText(json.getString("content"));
				vh.tvRemark.setVisibility(View.VISIBLE);
				vh.gvPic.setVisibility(View.GONE);
				/**加载用户头像*/
				if (entity.getUserFace() != null) {									
					vh.imgFace.setImageBitmap(entity.getUserFace());
				} else {
					vh.imgFace.setImageResource(R.drawable.defaultface);
				}
				/**判断是否需要显示 分割线 */
				if (position == 1){
					vh.vSlit.setVisibility(View.VISIBLE);
				} else {
					vh.vSlit.setVisibility(View.GONE);
				}				
			}
		}catch(Exception ex){
			// A missing key or wrong type stops binding partway, so the row keeps whatever was set
			// before the failure.
			context.ShowToast(ex.getMessage());
		}
		return convertView;
	}
	private class viewHolder {
		/**定义组件与对象*/
		private aCellEntity Entity = null;		
		private TextView tvName = null;//定义一个联系人显示的文本。
		private TextView tvRemark = null;//备注
		private TextView tvContent = null;
		private TextView tvForwarding = null;
		private TextView tvComments = null;
		private TextView tvZan = null;
		private TextView tvDate = null;
		private ImageView imgFace = null;//定义一个联系人的头像。
		private LinearLayout llLink = null;
		private String Link = null;
		private TextView tvUnfold = null;
		private GridView gvPic = null;
		private BaseAdapter picAdapter = null;
		private View vSlit = null;
		public viewHolder(){
			
		}
		private View.OnClickListener OnLink = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,WebAct.class);
				intent.putExtra("url", Link);
				context.ShowActivity(intent);
			}			
		}; 
		private AdapterView.OnItemClickListener OnImageClick = new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,long id) {
				// The grid's adapter must hold aCellEntity items, and since it is Parcelable it
				// can go straight into the intent.
				aCellEntity Entity = (aCellEntity)((Adapter)parent.getAdapter()).getItem(position);
				Intent intent = new Intent(context,ImageShowAct.class);
				intent.putExtra("Entity", Entity);
				context.ShowActivity(intent);
			}			
		};
		private View.OnClickListener OnUnfold = new View.OnClickListener(){
			@Override
			public void onClick(View v) {				
				// Storing the state on the entity rather than the view keeps it when the row view
				// is recycled for another item.
				Entity.setSelectd(!Entity.getSelectd());
				notifyDataSetChanged();
			}			
		};
	}
}
