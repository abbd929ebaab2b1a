/*
 * Extends ListView with a header row and a footer row controlled by two flags, refreshing and
 * loading, which block a second request while one is running. A drag measured between touch down
 * and touch up, or a tap on the footer, calls startRefresh or startLoadMore, which show progress
 * and call the listener. The listener's owner must call stopRefresh or stopLoadMore when its data
 * arrives, or no later request starts. setAdapter adds the footer and resets it to the pull-load
 * setting.
 */
package com.lormelio.App.Control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Tools.Trans;
import com.lormelio.App.R;

/**
 * A list with pull to refresh (a header that shows the last refresh time) and a load-more footer
 * (tap it, or pull up at the end of the list).
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private final View header;
	private final View footer;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = false;
	private boolean refreshing = false;
	private boolean loading = false;
	/**
	 * Raw Y of the last touch down, or -1 when no down has been seen since the last up.
	 */
	private float downY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = LayoutInflater.from(context).inflate(R.layout.include_xlistview_header, null);
		footer = LayoutInflater.from(context).inflate(R.layout.include_xlistview_footer, null);
		// The header row stays in the list, but its content is hidden until a refresh starts.
		header.findViewById(R.id.xlistview_header_content).setVisibility(View.GONE);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Added as not selectable, so tapping the header fires no item click.
		addHeaderView(header, null, false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added once, before the adapter is set; a later setAdapter does not add it
		// again.
		if (getFooterViewsCount() == 0)
			addFooterView(footer, null, false);
		super.setAdapter(adapter);
		// Reapplies the pull-load setting so the footer matches it after every new adapter.
		setPullLoadEnable(pullLoadEnable);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// Disabling hides the footer's content but keeps the footer row; either way the progress
		// bar is hidden and the hint is reset.
		footer.findViewById(R.id.xlistview_footer_content).setVisibility(enable ? View.VISIBLE : View.GONE);
		footer.findViewById(R.id.xlistview_footer_progressbar).setVisibility(View.GONE);
		((TextView) footer.findViewById(R.id.xlistview_footer_hint_textview)).setText(R.string.xlistview_footer_hint_normal);
	}

	public void setRefreshTime(String time) {
		((TextView) header.findViewById(R.id.xlistview_header_time)).setText(time);
	}

	public void stopRefresh() {
		refreshing = false;
		// Hides the whole header content; the header time is kept for the next refresh.
		header.findViewById(R.id.xlistview_header_content).setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		loading = false;
		footer.findViewById(R.id.xlistview_footer_progressbar).setVisibility(View.GONE);
		((TextView) footer.findViewById(R.id.xlistview_footer_hint_textview)).setText(R.string.xlistview_footer_hint_normal);
	}

	/** Shows the header as loading and asks the listener to refresh. */
	public void startRefresh() {
		// Ignored while disabled, while already refreshing, or with no listener; refreshing stays
		// true until stopRefresh.
		if (!pullRefreshEnable || refreshing || listener == null)
			return;
		refreshing = true;
		header.findViewById(R.id.xlistview_header_content).setVisibility(View.VISIBLE);
		header.findViewById(R.id.xlistview_header_progressbar).setVisibility(View.VISIBLE);
		((TextView) header.findViewById(R.id.xlistview_header_hint_textview)).setText(R.string.xlistview_header_hint_loading);
		listener.onRefresh();
	}

	/** Shows the footer as loading and asks the listener for more. */
	public void startLoadMore() {
		// Uses the same guards as startRefresh; loading stays true until stopLoadMore, so a tap
		// during a load does nothing.
		if (!pullLoadEnable || loading || listener == null)
			return;
		loading = true;
		footer.findViewById(R.id.xlistview_footer_progressbar).setVisibility(View.VISIBLE);
		((TextView) footer.findViewById(R.id.xlistview_footer_hint_textview)).setText(R.string.xlistview_header_hint_loading);
		listener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The pull distance is the raw Y difference from the down: a down at 500 and an up at
			// 720 is 220 px downward, and with no recorded down it counts as 0.
			float pulled = downY < 0 ? 0 : ev.getRawY() - downY;
			downY = -1;
			// The threshold is 60 passed through Trans.GetPX; with a threshold of 180 px, the 220
			// px drag above starts a refresh.
			int threshold = Trans.GetPX(60, getContext());
			// A downward pull refreshes only when the header at position 0 is visible. An upward
			// pull loads more only when the last visible position reaches getCount() - 1, a count
			// that includes the header and footer rows.
			if (pulled > threshold && getFirstVisiblePosition() == 0)
				startRefresh();
			else if (-pulled > threshold && getLastVisiblePosition() >= getCount() - 1)
				startLoadMore();
			break;
		}
		// The touch still goes to ListView, so ordinary scrolling is unchanged.
		return super.onTouchEvent(ev);
	}
}
