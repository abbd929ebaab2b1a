/*
 * A list whose measure step always asks for its full content height, so it can sit inside a scroll
 * view without scrolling on its own.
 */
package com.lormelio.App.Control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/** A list inside a scroll view: it is as tall as all its rows. */
public class InternalListView extends ListView {

	public InternalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size a measure spec can hold, because its top two
		// bits carry the mode; AT_MOST with that size lets ListView measure every row.
		super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
	}
}
