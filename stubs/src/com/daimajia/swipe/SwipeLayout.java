// Stand-in for the swipe layout library's SwipeLayout: its surface (last child) slides aside on a
// horizontal drag to show the view beneath (first child); released past half way it opens, else it
// closes. A tap clicks the row in its list, or closes an open row.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {
	public interface SwipeListener {
		void onOpen(SwipeLayout layout);
	}

	public interface DoubleClickListener {
		void onDoubleClick(SwipeLayout layout, boolean surface);
	}

	private final List<SwipeListener> listeners = new ArrayList<>();
	private DoubleClickListener doubleClickListener;
	private final int slop;
	private float downX, downY, startOffset;
	private long lastTap;
	private boolean dragging, open;

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void addSwipeListener(SwipeListener listener) { listeners.add(listener); }
	public void setOnDoubleClickListener(DoubleClickListener listener) { doubleClickListener = listener; }

	public void open() {
		surface().setTranslationX(openOffset());
		if (open) return;
		open = true;
		for (SwipeListener l : new ArrayList<>(listeners)) l.onOpen(this);
	}

	public void close() {
		surface().setTranslationX(0);
		open = false;
	}

	private View surface() { return getChildAt(getChildCount() - 1); }

	/** Where the surface rests when open: moved off the view beneath by that view's width. */
	private int openOffset() {
		if (getChildCount() < 2) return 0;
		View beneath = getChildAt(0), surface = surface();
		int w = beneath.getWidth();
		return beneath.getLeft() + w / 2 > surface.getLeft() + surface.getWidth() / 2 ? -w : w;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) down(ev);
		else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) return startDrag(ev);
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			down(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (startDrag(ev)) {
				int o = openOffset();
				float x = startOffset + ev.getX() - downX;
				surface().setTranslationX(Math.max(Math.min(0, o), Math.min(Math.max(0, o), x)));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging) tap(ev);
			// fall through
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				if (Math.abs(surface().getTranslationX()) > Math.abs(openOffset()) / 2f) open();
				else close();
			}
			dragging = false;
		}
		return true;
	}

	private void down(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		startOffset = surface().getTranslationX();
		dragging = false;
	}

	private boolean startDrag(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - downX);
		if (!dragging && dx > slop && dx > Math.abs(ev.getY() - downY) && openOffset() != 0) {
			dragging = true;
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return dragging;
	}

	private void tap(MotionEvent ev) {
		if (doubleClickListener != null && ev.getEventTime() - lastTap < ViewConfiguration.getDoubleTapTimeout()) {
			View s = surface();
			float x = ev.getX() - s.getTranslationX();
			doubleClickListener.onDoubleClick(this, x >= s.getLeft() && x < s.getRight());
			lastTap = 0;
			return;
		}
		lastTap = ev.getEventTime();
		if (open) {
			close();
			return;
		}
		View row = this;
		for (ViewParent p = getParent(); p instanceof View; p = p.getParent()) {
			if (p instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) p;
				int position = list.getPositionForView(this);
				if (position != AdapterView.INVALID_POSITION)
					list.performItemClick(row, position, list.getItemIdAtPosition(position));
				return;
			}
			row = (View) p;
		}
	}
}
