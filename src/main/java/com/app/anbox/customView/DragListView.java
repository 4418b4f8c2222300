/*
 * A drag starts in onInterceptTouchEvent: a press over a row's visible dragger view records that
 * row, dims it and takes the gesture, and onTouchEvent then waits for the release. Positions
 * become adapter positions by subtracting the header views. The drop listener is called only for a
 * release over a different data row. The list itself reorders nothing, so the listener must change
 * the data.
 */
package com.app.anbox.customView;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.melritia.move.R;

/**
 * ListView whose rows can be moved by dragging their visible "dragger" view. Releasing over
 * another row reports both rows' adapter positions to the DropListener.
 */
public class DragListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener mDropListener;
	/**
	 * INVALID_POSITION here means no drag is in progress; stopDrag restores it.
	 */
	private int mDragPos = INVALID_POSITION;
	private View mDragView;

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A press with no drop listener set never starts a drag, so the list then behaves as a
		// normal ListView.
		if (mDropListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				// getChildAt takes an index among the visible children, so the adapter position is
				// made relative to the first visible row.
				View row = getChildAt(position - getFirstVisiblePosition());
				View dragger = row == null ? null : row.findViewById(R.id.dragger);
				if (dragger != null && dragger.isShown()) {
					Rect rect = new Rect();
					dragger.getDrawingRect(rect);
					// getDrawingRect is in the dragger's own coordinates. Offsetting it into the
					// list's coordinates lets it be compared with the touch point.
					offsetDescendantRectToMyCoords(dragger, rect);
					if (rect.contains(x, y)) {
						mDragPos = position;
						mDragView = row;
						mDragView.setAlpha(0.5f);
						// Returning true takes the rest of the gesture, so its events reach
						// onTouchEvent instead of the children.
						return true;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragPos == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			int from = mDragPos - getHeaderViewsCount();
			// A release outside any row gives INVALID_POSITION (-1), which is negative after
			// headers are subtracted and fails the check below. With one header, dragging from
			// list row 3 to row 1 reports drop(2, 0).
			int to = pointToPosition((int) ev.getX(), (int) ev.getY()) - getHeaderViewsCount();
			int count = getCount() - getHeaderViewsCount() - getFooterViewsCount();
			// The drag ends before the listener runs, so the dimmed row is restored even if the
			// listener changes the data.
			stopDrag();
			if (to >= 0 && to < count && to != from) {
				mDropListener.drop(from, to);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
		// During a drag every event is consumed, so moves do not scroll the list.
		return true;
	}

	private void stopDrag() {
		mDragView.setAlpha(1f);
		mDragView = null;
		mDragPos = INVALID_POSITION;
	}
}
