/*
 * Lists provinces by the "title" in each entity's JSON and highlights the one whose entity is
 * flagged as selected. A selected row shows its image and uses the base hue for its text. Other
 * rows hide the image and use the default text colour. Rows are recycled through a holder, and a
 * parse failure is shown as a toast.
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

import org.json.JSONObject;

public class ProvincesAdapter extends BaseAdapter {

	private ArrayList<aCellEntity> Entitys = null;
	private BaseAct context = null;

	public ProvincesAdapter(BaseAct context, ArrayList<aCellEntity> Entitys) {
		this.context = context;
		this.Entitys = Entitys;
	}

	// 宿主
	private class viewHolder {
		private TextView tvName = null;
		private ImageView imgLogo = null;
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
			view = LayoutInflater.from(context).inflate(
					R.layout.cell_provinces, null);
			viewholder.tvName = (TextView) view.findViewById(R.id.tvName);
			viewholder.imgLogo = (ImageView) view.findViewById(R.id.imgLogo);

			viewholder.imgLogo.setTag(position);
			view.setTag(viewholder);
		} else {
			viewholder = (viewHolder) view.getTag();
		}

		try {
			aCellEntity ace = Entitys.get(position);
			JSONObject jo = new JSONObject(ace.getJson());

			viewholder.tvName.setText(jo.getString("title"));

			// Both branches set the visibility and the colour, because a recycled row still
			// carries the state of the row it showed before.
			if (ace.getSelectd()) {
				viewholder.imgLogo.setVisibility(View.VISIBLE);
				viewholder.tvName.setTextColor(context.getResources().getColor(
						R.color.baseHue));
			} else {
				// INVISIBLE keeps the image's layout space, unlike GONE, so the row layout does
				// not shift when the mark is hidden.
				viewholder.imgLogo.setVisibility(View.INVISIBLE);
				viewholder.tvName.setTextColor(context.getResources().getColor(
						R.color.defaultText));
			}

		} catch (Exception e) {
			context.ShowToast(e.getMessage());
		}
		return view;
	}

}
