/*
 * Adds the theme's action bar height to the top padding, once at construction, only when the theme
 * has both an action bar and overlay mode.
 */
package com.music.lay.musiclay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that keeps its content below the action bar: when the theme lays an action bar
 * over the window (windowActionBarOverlay), the top padding grows by the action bar's height.
 */
public class ActionBarPaddedFrameLayout extends FrameLayout {
	private static final int[] ATTRS = {android.R.attr.windowActionBar,
			android.R.attr.windowActionBarOverlay, android.R.attr.actionBarSize};

	public ActionBarPaddedFrameLayout(Context context) {
		this(context, null);
	}

	public ActionBarPaddedFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(ATTRS);
		// Both flags must be true, because overlay mode without an action bar needs no extra room.
		boolean overlay = a.getBoolean(0, false) && a.getBoolean(1, false);
		// The indices follow ATTRS (0 action bar, 1 overlay, 2 size); a missing size reads as 0
		// and adds nothing.
		int actionBarHeight = a.getDimensionPixelSize(2, 0);
		a.recycle();
		if (overlay) {
			setPadding(getPaddingLeft(), getPaddingTop() + actionBarHeight, getPaddingRight(),
					getPaddingBottom());
		}
	}
}
