/*
 * Working stand-in for the CircleLauncher list, which no registry serves, written from this app's
 * calls: a ListView that hands every visible row to its CircularViewModifier each time it lays
 * out or scrolls.
 */
package com.sprc.circlelauncher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class CircleListView extends ListView implements AbsListView.OnScrollListener {

	private CircularViewModifier mViewModifier;

	public CircleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewModifier(CircularViewModifier modifier) {
		mViewModifier = modifier;
		setOnScrollListener(this);
		requestLayout();
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		modifyChildren();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		modifyChildren();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private void modifyChildren() {
		if (mViewModifier != null) {
			for (int i = 0; i < getChildCount(); i++) {
				mViewModifier.applyToView(getChildAt(i), this);
			}
		}
	}
}
