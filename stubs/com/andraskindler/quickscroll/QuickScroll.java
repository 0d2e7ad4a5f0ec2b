/*
 * Working stand-in for the QuickScroll library, which no registry serves, written from this app's
 * calls: a bar beside a list. Touching or dragging along its height picks the row at that height,
 * scrolls the list to it and shows the row's indicator while the finger is down.
 */
package com.andraskindler.quickscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class QuickScroll extends View {

	private ListView mList;
	private Scrollable mScrollable;
	private int mFixedSize = 1;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String mIndicator;
	private float mIndicatorY;

	public QuickScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xff546e7a);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * The type and style choose a look in the original library; this stand-in has only one.
	 */
	public void init(int type, ListView list, Scrollable scrollable, int style) {
		mList = list;
		mScrollable = scrollable;
	}

	/**
	 * The bar is this many indicator letters wide.
	 */
	public void setFixedSize(int size) {
		mFixedSize = size;
		requestLayout();
	}

	public void setTextSize(int unit, float size) {
		mPaint.setTextSize(TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics()));
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(resolveSize((int) (mFixedSize * mPaint.getTextSize()), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mList == null || mList.getAdapter() == null || mList.getAdapter().getCount() == 0) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int count = mList.getAdapter().getCount();
			int row = Math.max(0, Math.min(count - 1, (int) (event.getY() / getHeight() * count)));
			mList.setSelection(mScrollable.getScrollPosition(row, 0));
			mIndicator = mScrollable.getIndicatorForPosition(row, 0);
			mIndicatorY = Math.max(mPaint.getTextSize(), Math.min(getHeight(), event.getY()));
			break;
		default:
			mIndicator = null;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mIndicator != null) {
			canvas.drawText(mIndicator, getWidth() / 2f, mIndicatorY, mPaint);
		}
	}
}
