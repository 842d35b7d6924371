// Stand-in for the swipe layout library's SimpleSwipeListener: a SwipeListener that does nothing
// until a subclass overrides it.
package com.daimajia.swipe;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {
	@Override
	public void onOpen(SwipeLayout layout) {}
}
