// Stand-in for the swipe layout library's BaseSwipeAdapter: rows made by generateView, filled by
// fillValues each time they are shown; closeAllItems closes every open row it made.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class BaseSwipeAdapter extends BaseAdapter {
	private final Set<SwipeLayout> rows = Collections.newSetFromMap(new WeakHashMap<SwipeLayout, Boolean>());

	public abstract int getSwipeLayoutResourceId(int position);
	public abstract View generateView(int position, ViewGroup parent);
	public abstract void fillValues(int position, View convertView);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			row = generateView(position, parent);
			SwipeLayout swipe = (SwipeLayout) row.findViewById(getSwipeLayoutResourceId(position));
			// Rows are only collected here; unlike the library's adapter, whose default single
			// mode closes the other rows when one opens, opening a row here leaves the rest open.
			if (swipe != null) rows.add(swipe);
		}
		fillValues(position, row);
		return row;
	}

	public void closeAllItems() {
		for (SwipeLayout swipe : rows) swipe.close();
	}
}
