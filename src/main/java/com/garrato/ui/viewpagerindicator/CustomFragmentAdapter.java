/*
 * Creates CustomFragment pages for a pager and keeps each one by position, so the parent can reach
 * the views inside them through typed getters. Pages enter the map when getItem builds them or
 * when instantiateItem returns one the fragment manager already held.
 */
package com.garrato.ui.viewpagerindicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.music.lay.musiclay.video.VideoListFragment;

import java.util.HashMap;

public class CustomFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
	/**
	 * Titles repeat modulo this array's length: position 5 gives 5 % 4 = 1, "Is".
	 */
	protected static final String[] CONTENT = new String[] { "This", "Is", "A", "Test", };
	/**
	 * Static, so setCount on any adapter changes the count every instance reports.
	 */
	public static int mCount = 2;
	private HashMap<Integer, Fragment> fragments;

	private FragmentManager fragMan;
    private VideoListFragment listFragment;

	public CustomFragmentAdapter(final FragmentManager fm, VideoListFragment listFragment) {
		super(fm);
		fragments = new HashMap<Integer, Fragment>();
		fragMan = fm;
        this.listFragment = listFragment;
	}

	@Override
	public Fragment getItem(int position) {

		// The base class calls this only when the fragment manager holds no fragment at this
		// position.
		final Fragment f = CustomFragment.newInstance(position, listFragment);
		fragments.put(position, f);
        Log.v("", "aaaaaaaaaaaaaaaaaa");
		return f;
	}

	/**
	 * A page the fragment manager restored, without calling getItem, is kept by position too.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment f = (Fragment) super.instantiateItem(container, position);
		fragments.put(position, f);
		return f;
	}

	public Fragment getItemAt(int position) {
		return fragments.get(position);
	}

    /**
     * Each getter needs its page to be instantiated first: getItemAt returns null otherwise, and
     * the cast expects a CustomFragment.
     */
    public ImageButton getBtnPlayPause() {
        return ((CustomFragment) getItemAt(CustomFragment.INDEX_CONTROLLER_TAB)).btnPlayPause;
    }

    public Button getBtnFavorite() {
        return ((CustomFragment) getItemAt(CustomFragment.INDEX_TITLE_TAB)).btnFavorite;
    }

    public Button getImgFavorite() {
        return ((CustomFragment) getItemAt(CustomFragment.INDEX_CONTROLLER_TAB)).imgFavorite;
    }

    public TextView getArtistName() {
        return ((CustomFragment) getItemAt(CustomFragment.INDEX_TITLE_TAB)).txtArtistName;
    }

    public TextView getSongName() {
        return ((CustomFragment) getItemAt(CustomFragment.INDEX_TITLE_TAB)).txtSongName;
    }

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return CONTENT[position % CONTENT.length];
	}

	@Override
	public int getIconResId(int index) {
		return 0;
	}

	/**
	 * notifyDataSetChanged makes the pager read getCount again.
	 */
	public void setCount(int count) {
		mCount = count;
		notifyDataSetChanged();
	}

}
