/*
 * Lists schools by name, using "title" or, when that is absent or null, "cname", and colours the
 * name of the entity flagged as selected with the base hue. Rows are recycled through a holder,
 * and a parse failure is shown as a toast.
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

public class SchoolsAdapter extends BaseAdapter {

	private ArrayList<aCellEntity> Entitys = null;
	private BaseAct context = null;

	public SchoolsAdapter(BaseAct context, ArrayList<aCellEntity> Entitys) {
		this.context = context;
		this.Entitys = Entitys;
	}

	// 宿主
	private class viewHolder {
		private TextView tvName = null;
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
			view = LayoutInflater.from(context).inflate(R.layout.cell_schools, null);
			viewholder.tvName = (TextView) view.findViewById(R.id.tvName);

			viewholder.tvName.setTag(position);
			view.setTag(viewholder);
		} else {
			viewholder = (viewHolder) view.getTag();
		}

		try {
			aCellEntity ace = Entitys.get(position);
			JSONObject jo = new JSONObject(ace.getJson());

			// isNull is true both for a missing key and for a JSON null. If "cname" is also
			// missing, getString throws and the row keeps its old text.
			if (!jo.isNull("title")) {
				viewholder.tvName.setText(jo.getString("title"));
			} else {
				viewholder.tvName.setText(jo.getString("cname"));
			}

			// Both branches set the colour, because a recycled row would otherwise keep the
			// previous row's highlight.
			if (ace.getSelectd()) {
				viewholder.tvName.setTextColor(context.getResources().getColor(R.color.baseHue));
			} else {
				viewholder.tvName.setTextColor(context.getResources().getColor(R.color.defaultText));
			}

		} catch (Exception e) {
			context.ShowToast(e.getMessage());
		}
		return view;
	}

}
