/*
 * Lists the user's demand posts and wires three actions on each row. Two of them open the
 * agreement and bid-list screens with the row's id. The third sends an HTTP request that switches
 * the post's listing status. On every bind the holder records the current entity and id, so the
 * listeners, which are created once per inflated row, act on whichever item the row shows at click
 * time. A status click also stores the entity in the public currEntity.
 */
package com.lormelio.App.Adapter;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.NetWork.GetString;
import com.lormelio.App.BaseAct;
import com.lormelio.App.Me.AgreementAct;
import com.lormelio.App.Me.BidListAct;
import com.lormelio.App.R;

import java.util.ArrayList;

import org.json.JSONObject;

//服务适配器
public class ServiceAdapter extends BaseAdapter {

	private ArrayList<aCellEntity> Entitys = null;
	private BaseAct context = null;
		
	/**
	 * Set only by the status click listener; it stays null until the first click and then holds
	 * the entity that was last toggled.
	 */
	public aCellEntity currEntity = null;

	public ServiceAdapter(BaseAct context, ArrayList<aCellEntity> Entitys) {
		this.context = context;
		this.Entitys = Entitys;
	}

	/**
	 * Appends to the list shared with the caller and redraws, in the same way as the message list.
	 */
	public void AddItems(ArrayList<aCellEntity> Entitys) {
		this.Entitys.addAll(Entitys);
		notifyDataSetChanged();
	}

	/**
	 * The listeners read id and Entity when clicked rather than when created, so they follow the
	 * row as it is rebound.
	 */
	private class viewHolder {
		private String id = null;
		
		private aCellEntity Entity =null;
		private ImageView imgType = null;
		private TextView tvTitle = null;
		private TextView tvContent = null;
		private TextView tvTime = null;
		private TextView tvMoney = null;
		private ImageView imgLogo = null;
		private TextView tvStatus = null;
		
		private View.OnClickListener OnAgreement = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent(context, AgreementAct.class);
				// id is the "id" of the latest bind; it stays null if every bind so far failed
				// before that field was read.
				intent.putExtra("id", id);
				context.ShowActivity(intent, 0);
			}
		};

		private View.OnClickListener OnBid = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, BidListAct.class);
				intent.putExtra("id", id);
				context.ShowActivity(intent, 0);
			}
		};
		
		private View.OnClickListener OnStatus = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// currEntity is assigned before parsing, so it is set even if the JSON below
					// fails.
					currEntity = Entity;
					JSONObject jo = new JSONObject(currEntity.getJson());
					// Status "0" sends an "up" request tagged 1, and status "1" sends a "down"
					// request tagged 2. Any other status sends nothing, and any exception is
					// swallowed.
					if (jo.getString("status").equals("0")) {
						context.SendHTTPMessage(true, GetString.getInstance().DemandsStatus("up", id), null, 1);
					}

					if (jo.getString("status").equals("1")) {
						context.SendHTTPMessage(true, GetString.getInstance().DemandsStatus("down", id), null, 2);
					}
				} catch (Exception e) {

				}
			}
		};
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
			view = LayoutInflater.from(context).inflate(R.layout.cell_service, null);
			viewholder.imgType = (ImageView) view.findViewById(R.id.imgType);
			viewholder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			viewholder.tvContent = (TextView) view.findViewById(R.id.tvContent);
			viewholder.tvTime = (TextView) view.findViewById(R.id.tvTime);
			viewholder.tvMoney = (TextView) view.findViewById(R.id.tvMoney);
			viewholder.imgLogo = (ImageView) view.findViewById(R.id.imgLogo);
			viewholder.tvStatus = (TextView) view.findViewById(R.id.tvStatus);
			// The listeners are attached only at inflation; recycled rows keep them and rely on
			// the holder's fields.
			viewholder.tvStatus.setOnClickListener(viewholder.OnStatus);
			viewholder.imgLogo.setTag(position);
			view.setTag(viewholder);

			view.findViewById(R.id.tvAgreement).setOnClickListener(viewholder.OnAgreement);
			view.findViewById(R.id.tvBid).setOnClickListener(viewholder.OnBid);
		} else {
			viewholder = (viewHolder) view.getTag();
		}

		try {
			
			aCellEntity ace = Entitys.get(position);
			// The entity is stored before any field is parsed, so a status click refers to this
			// row even if a later field fails.
			viewholder.Entity=ace;
			JSONObject jo = new JSONObject(ace.getJson());
			viewholder.imgType.setBackgroundResource(getTypeImage(jo.getString("demand_type")));
			viewholder.tvTitle.setText(jo.getString("description"));

			// Html.fromHtml strips the markup, and toString drops the styling, so only plain text
			// is shown.
			viewholder.tvContent.setText(Html.fromHtml(jo.getString("content_demand")).toString());
			viewholder.tvTime.setText(jo.getString("add_time"));
			viewholder.tvMoney.setText("¥" + jo.getString("cost"));
			viewholder.id = jo.getString("id");
			// The label is cleared first, so a status other than "0" or "1" shows nothing instead
			// of the previous row's label.
			viewholder.tvStatus.setText("");
			if (jo.getString("status").equals("0")) {
				viewholder.tvStatus.setText("上架");
			} else if (jo.getString("status").equals("1")) {
				viewholder.tvStatus.setText("下架");
			}

			// Entities without a bitmap fall back to the default face.
			if (ace.getUserFace() != null) {
				viewholder.imgLogo.setImageBitmap(ace.getUserFace());
			} else {
				viewholder.imgLogo.setImageResource(R.drawable.defaultface);
			}
		} catch (Exception e) {
			context.ShowToast(e.getMessage());
		}
		return view;
	}

	// 获取类型图片
	private int getTypeImage(String Type) {
		// Types "1" to "5" map in order to the five drawables; for example, "3" gives index 2,
		// which is demandtype3. Out-of-range types such as "0" or "6" return 0, which
		// setBackgroundResource treats as no background. A non-numeric type throws
		// NumberFormatException, and getView's catch turns it into a toast.
		int[] TypeImage = { R.drawable.demandtype1, R.drawable.demandtype2, R.drawable.demandtype3, R.drawable.demandtype4, R.drawable.servicetab5 };
		return (Integer.parseInt(Type) - 1 >= 0 && Integer.parseInt(Type) - 1 <= (TypeImage.length - 1) ? TypeImage[Integer.parseInt(Type) - 1] : 0);
	}
}
