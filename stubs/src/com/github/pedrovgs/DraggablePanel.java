// Stand-in for the draggable panel library's DraggablePanel: a draggable view, its top fragment above
// its bottom one. Maximized: the top view spans the width, the bottom view below it. Minimized: the
// top view scaled down in the bottom-right corner, the bottom one hidden. Closed left/right: hidden.
// On the top view (touch enabled): a drag down minimizes, a drag up or a tap (if enabled) maximizes,
// a sideways drag closes the minimized view to that side.
package com.github.pedrovgs;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class DraggablePanel extends FrameLayout {
	private static final int MAXIMIZED = 0, MINIMIZED = 1, CLOSED_LEFT = 2, CLOSED_RIGHT = 3;
	/** The tags of the two fragments, as the app looks them up. */
	private static final String TOP_TAG = "TAG_DRAGVIEW", BOTTOM_TAG = "TAG_LISTVIEW";
	/** The minimized top view is this many times smaller. */
	private static final float SCALE_FACTOR = 2f;
	private final FrameLayout draggableView, top, bottom;
	private final int margin, slop;
	private FragmentManager fragmentManager;
	private Fragment topFragment, bottomFragment;
	private DraggableListener listener;
	private int state = MAXIMIZED, topViewHeight;
	private boolean touchEnabled = true, clickToMaximize, tracking;
	private float downX, downY;

	public DraggablePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		margin = (int) (8 * dm.density);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		draggableView = new FrameLayout(context);
		top = new FrameLayout(context);
		top.setId(generateViewId());
		bottom = new FrameLayout(context);
		bottom.setId(generateViewId());
		draggableView.addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		draggableView.addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(draggableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setTopViewHeight(dm.widthPixels * 9 / 16);
	}

	public void setFragmentManager(FragmentManager fragmentManager) { this.fragmentManager = fragmentManager; }
	public void setTopFragment(Fragment fragment) { topFragment = fragment; }
	public void setBottomFragment(Fragment fragment) { bottomFragment = fragment; }
	public void setDraggableListener(DraggableListener listener) { this.listener = listener; }
	public void setClickToMaximizeEnabled(boolean enabled) { clickToMaximize = enabled; }
	public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }

	/** Puts the top and bottom fragments in their places. */
	public void initializeView() {
		fragmentManager.beginTransaction().replace(top.getId(), topFragment, TOP_TAG)
				.replace(bottom.getId(), bottomFragment, BOTTOM_TAG).commit();
	}

	public void setTopViewHeight(int height) {
		topViewHeight = height;
		LayoutParams lp = (LayoutParams) top.getLayoutParams();
		lp.height = height;
		top.setLayoutParams(lp);
		lp = (LayoutParams) bottom.getLayoutParams();
		lp.topMargin = height;
		bottom.setLayoutParams(lp);
	}

	public int getTopFragmentHeight() { return topViewHeight; }
	public FrameLayout getDraggableView() { return draggableView; }
	public void showBottomFragment(boolean show) { bottom.setVisibility(show ? VISIBLE : INVISIBLE); }

	public boolean isMaximized() { return state == MAXIMIZED; }
	public boolean isMinimized() { return state == MINIMIZED; }
	public boolean isClosedAtLeft() { return state == CLOSED_LEFT; }
	public boolean isClosedAtRight() { return state == CLOSED_RIGHT; }

	public void maximize() { change(MAXIMIZED); }
	public void minimize() { change(MINIMIZED); }
	public void closeToLeft() { change(CLOSED_LEFT); }
	public void closeToRight() { change(CLOSED_RIGHT); }

	/** Brings a closed panel back, maximized. */
	public void resetToTop() { maximize(); }

	/** Lays the state out again at the draggable view's new size. */
	public void resetWhenShowMenu() { place(); }

	/**
	 * The panel jumps straight to the new state; the library's panel slides and scales there in an
	 * animation.
	 */
	private void change(int newState) {
		state = newState;
		showBottomFragment(newState == MAXIMIZED);
		place();
		if (listener == null) return;
		if (newState == MAXIMIZED) listener.onMaximized();
		else if (newState == MINIMIZED) listener.onMinimized();
		else if (newState == CLOSED_LEFT) listener.onClosedToLeft();
		else listener.onClosedToRight();
	}

	private void place() {
		boolean min = state != MAXIMIZED;
		float scale = min ? 1 / SCALE_FACTOR : 1;
		draggableView.setVisibility(state == CLOSED_LEFT || state == CLOSED_RIGHT ? INVISIBLE : VISIBLE);
		top.setPivotX(top.getWidth());
		top.setPivotY(top.getHeight());
		top.setScaleX(scale);
		top.setScaleY(scale);
		top.setTranslationX(min ? draggableView.getWidth() - top.getRight() - margin : 0);
		top.setTranslationY(min ? draggableView.getHeight() - top.getBottom() - margin : 0);
	}

	@Override
	protected void onLayout(boolean changed, int left, int t, int right, int b) {
		super.onLayout(changed, left, t, right, b);
		place();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			tracking = touchEnabled && onTopView(ev);
			return false;
		}
		return tracking && ev.getActionMasked() == MotionEvent.ACTION_MOVE
				&& Math.hypot(ev.getX() - downX, ev.getY() - downY) > slop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!tracking) return false;
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) release(ev.getX() - downX, ev.getY() - downY);
		if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)
			tracking = false;
		return true;
	}

	private boolean onTopView(MotionEvent ev) {
		if (draggableView.getVisibility() != VISIBLE) return false;
		float[] p = {ev.getX() - draggableView.getLeft() - top.getLeft(), ev.getY() - draggableView.getTop() - top.getTop()};
		Matrix inverse = new Matrix();
		top.getMatrix().invert(inverse);
		inverse.mapPoints(p);
		return p[0] >= 0 && p[1] >= 0 && p[0] < top.getWidth() && p[1] < top.getHeight();
	}

	/**
	 * Acts only once the finger lifts, judging the whole drag from its start; the library's panel
	 * moves and shrinks the top view along with the finger while it is dragged.
	 */
	private void release(float dx, float dy) {
		boolean tap = Math.hypot(dx, dy) <= slop;
		if (state == MAXIMIZED) {
			if (!tap && dy > Math.abs(dx)) minimize();
		} else if (state == MINIMIZED) {
			if (tap ? clickToMaximize : -dy > Math.abs(dx)) maximize();
			else if (!tap && Math.abs(dx) > Math.abs(dy)) {
				if (dx < 0) closeToLeft();
				else closeToRight();
			}
		}
	}
}
