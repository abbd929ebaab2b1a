/*
 * Binds a shared list of cell entities to message rows, parsing each entity's JSON on every bind
 * to fill the text, the time and an unread marker. Rows are recycled through a holder kept in the
 * view's tag, so the child lookups run once per inflated row. AddItems grows the same list the
 * caller passed in and asks the list view to redraw. A bad or incomplete record is reported as a
 * toast instead of being thrown.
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

//消息适配器
public class MessageAdapter extends BaseAdapter {

	private ArrayList<aCellEntity> Entitys = null;
	private BaseAct context = null;

	public MessageAdapter(BaseAct context,
			ArrayList<aCellEntity> Entitys) {
		this.context = context;
		this.Entitys = Entitys;
	}

	/**
	 * The list is held by reference, so appending here also grows the caller's list;
	 * notifyDataSetChanged makes the list view re-read getCount and rebind the visible rows.
	 */
	public void AddItems(ArrayList<aCellEntity> Entitys) {
		this.Entitys.addAll(Entitys);
		notifyDataSetChanged();
	}

	// 宿主
	private class viewHolder {
		private TextView tvTitle = null;
		private TextView tvDate = null;
		private View vLogo = null;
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
		
		// A null view means no row is available for reuse; otherwise the holder saved in the tag
		// is taken back.
		if (view == null) {
			viewholder = new viewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.cell_message, null);
			viewholder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			viewholder.tvDate = (TextView) view.findViewById(R.id.tvDate);
			viewholder.vLogo = view.findViewById(R.id.vLogo);
			view.setTag(viewholder);
		} else {
			viewholder = (viewHolder) view.getTag();
		}

		// A missing key or malformed JSON jumps to the catch, and a recycled row then keeps the
		// values from its previous bind.
		try {
			aCellEntity ace = Entitys.get(position);
			JSONObject jo = new JSONObject(ace.getJson());

			viewholder.tvTitle.setText(jo.getString("content"));
			viewholder.tvDate.setText(jo.getString("add_time"));

			// The dot marks an unread message.
			if (jo.getString("is_read").equals("0")) {
				// The check is a string comparison, so any value other than "0", such as "1",
				// hides the dot.
				viewholder.vLogo.setVisibility(View.VISIBLE);
			} else
				viewholder.vLogo.setVisibility(View.GONE);

		} catch (Exception e) {
			context.ShowToast(e.getMessage());
		}
		return view;
	}
}
