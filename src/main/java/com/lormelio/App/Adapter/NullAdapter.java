/*
 * A shared adapter that reports zero rows, so a list can be given an adapter that shows nothing.
 */
package com.lormelio.App.Adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/** An adapter with no rows. */
public class NullAdapter extends BaseAdapter {

	private static NullAdapter instance;

	/**
	 * Created on the first call; the same object is returned afterwards.
	 */
	public static NullAdapter getInstance() {
		if (instance == null)
			instance = new NullAdapter();
		return instance;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With a count of zero the list asks for no rows, so convertView is simply handed back.
		return convertView;
	}
}
