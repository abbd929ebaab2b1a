/*
 * Renders order rows from the JSON in each cell entity: time, number, total, a status label, the
 * first product's title and the entity's own bitmap. getStatus turns the numeric status code into
 * a display label. Rows are recycled through a holder in the view's tag. When binding fails, the
 * exception message is written into the name field instead of being shown as a toast.
 */
package com.lormelio.App.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lormelio.App.BaseAct;
import com.lormelio.App.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//订单适配器
public class OrdersAdapter extends BaseAdapter {

	private ArrayList<aCellEntity> Entitys = null;
	private BaseAct context = null;

	public OrdersAdapter(BaseAct context, ArrayList<aCellEntity> Entitys) {
		this.context = context;
		this.Entitys = Entitys;
	}


	// 宿主
	private class viewHolder {
		private TextView tvOrderName = null;
		private TextView tvOrderTime = null;
		private ImageView imgLogo = null;
		private TextView tvOrderNum = null;
		private TextView tvOrderTotal = null;
		private TextView tvOrderStatus = null;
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
			view = LayoutInflater.from(context).inflate(R.layout.cell_orders,
					null);
			viewholder.tvOrderName = (TextView) view
					.findViewById(R.id.tvOrderName);
			viewholder.tvOrderTime = (TextView) view
					.findViewById(R.id.tvOrderTime);
			viewholder.imgLogo = (ImageView) view.findViewById(R.id.imgLogo);
			viewholder.tvOrderNum = (TextView) view
					.findViewById(R.id.tvOrderNum);
			viewholder.tvOrderTotal = (TextView) view
					.findViewById(R.id.tvOrderTotal);
			viewholder.tvOrderStatus = (TextView) view
					.findViewById(R.id.tvOrderStatus);

			// The tag is set only when the row is inflated, so it holds the position of that first
			// bind.
			viewholder.imgLogo.setTag(position);
			view.setTag(viewholder);
		} else {
			viewholder = (viewHolder) view.getTag();
		}

		try {
			// Clears any background left on a recycled row before the new data is bound.
			viewholder.imgLogo.setBackgroundDrawable(null);

			aCellEntity ace = Entitys.get(position);
			JSONObject jo = new JSONObject(ace.getJson());

			viewholder.tvOrderTime.setText(jo.getString("add_time"));
			viewholder.tvOrderNum.setText(jo.getString("order_number"));
			// For example, a total of "25.5" is shown as "¥25.5元".
			viewholder.tvOrderTotal.setText("¥" + jo.getString("total") + "元");
			viewholder.tvOrderStatus.setText(getStatus(jo.getString("status")));

			JSONArray ja = jo.getJSONArray("products");
			// Only the first product's title names the order; with no products the name is empty.
			if (ja.length() > 0) {
				JSONObject json = ja.getJSONObject(0);
				viewholder.tvOrderName.setText(json.getString("title"));
			} else
				viewholder.tvOrderName.setText("");

			// The picture comes from the entity itself, not from the JSON record.
			viewholder.imgLogo.setImageBitmap(ace.getUserFace());

		} catch (Exception e) {
			// On failure the row shows the error text in place of the order name.
			viewholder.tvOrderName.setText(e.getMessage().toString());
			viewholder.imgLogo.setBackgroundDrawable(null);
		}
		return view;
	}

	/**
	 * Matches the codes "0" through "11" by string equality; any other value, such as "12" or "
	 * 1", gives "未知". The argument comes from JSONObject.getString, which returns a string or
	 * throws, so null is not passed here.
	 */
	private String getStatus(String status) {
		return (status.equals("0") ? "未付款订单"
				: (status.equals("1") ? "已付款订单"
						: (status.equals("2") ? "已发货订单"
								: (status.equals("3") ? "已收货订单"
										: (status.equals("4") ? "已评价订单"
												: (status.equals("5") ? "已申请退款"
														: (status.equals("6") ? "已同意退款"
																: (status
																		.equals("7") ? "拒绝退款"
																		: (status
																				.equals("8") ? "退款已发货"
																				: (status
																						.equals("9") ? "已退款收货"
																								: (status
																										.equals("10") ? "申请仲裁"
																												: (status
																														.equals("11") ? "已同意换货"
																																: "未知"))))))))))));
	}
}
