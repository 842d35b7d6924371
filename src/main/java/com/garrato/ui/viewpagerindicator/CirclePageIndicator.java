/*
 * Draws one dot per page of a ViewPager and keeps the filled dot in step with the pager.
 * setViewPager registers this view as the pager's page-change listener. onPageSelected then
 * records the page and redraws, and every callback is also passed on to the optional listener from
 * setOnPageChangeListener. The dot count is read from the pager's adapter at measure and draw
 * time, so notifyDataSetChanged must be called after the adapter's size changes.
 */
package com.garrato.ui.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One circle a page of the bound ViewPager, in a centred row; the current page's circle is filled
 * with the fill colour, the others are outlined.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * The radius is 3 dp, which is 6 px at density 2; the dot spacing and the measured size are
	 * both derived from it.
	 */
	private final float radius;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 3 * density;
		pagePaint.setStyle(Paint.Style.STROKE);
		pagePaint.setStrokeWidth(density);
		pagePaint.setColor(0xFFDDDDDD);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0xFFFFFFFF);
	}

	public void setFillColor(int fillColor) {
		fillPaint.setColor(fillColor);
		invalidate();
	}

	private int getCount() {
		// This is zero when there is no pager or no adapter, so the view then draws nothing and
		// measures to its padding plus stroke.
		return (viewPager == null || viewPager.getAdapter() == null) ? 0 : viewPager.getAdapter().getCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		float gap = 3 * radius;
		// This centres the row. With 4 dots, radius 6 and gap 18, the centres span 54 px, so in a
		// 100 px view without padding the first centre sits at (100 - 54) / 2 = 23.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (count - 1) * gap) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * gap, cy, radius, i == currentPage ? fillPaint : pagePaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		// Centres are 3r apart, so the row spans 2r per dot plus r between dots, which matches
		// onDraw. One stroke width per side keeps the outlines inside the view. Example: 4 dots at
		// density 2 (radius 6, stroke 2) give 48 + 18 + 4 = 70 px plus padding.
		int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
				+ Math.max(0, count - 1) * radius + 2 * pagePaint.getStrokeWidth());
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 2 * pagePaint.getStrokeWidth());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Rebinding the same pager does nothing. A previous pager first loses this listener so it
		// stops moving the dots.
		if (viewPager == view) {
			return;
		}
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = view;
		viewPager.addOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (viewPager != null) {
			viewPager.setCurrentItem(item);
		}
		// The page is recorded even without a pager, so the dot can be set before binding.
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
