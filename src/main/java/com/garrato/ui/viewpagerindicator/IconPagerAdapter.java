package com.garrato.ui.viewpagerindicator;

/**
 * Interface for a PagerAdapter to supply an icon for each page it produces.
 */
public interface IconPagerAdapter {
    /**
     * Get icon representing the page at <code>index</code> in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
