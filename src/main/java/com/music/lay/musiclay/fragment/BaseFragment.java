/*
 * Base class for screens hosted by BaseTabActivity. onAttach stores the host, and onCreateView
 * inflates layoutResource() and passes the root to setUpFragment before returning it. Navigation
 * then goes through the host or its fragment manager. Subclasses may only be attached to a
 * BaseTabActivity, because the cast in onAttach throws for any other context.
 */
package com.music.lay.musiclay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.music.lay.musiclay.BaseTabActivity;
import com.music.lay.musiclay.adapter.ArtistAdapter;
import com.music.lay.musiclay.adapter.SongAdapter;
import com.obvelix.musictv.R;

/**
 * A screen of the tab host. Its view is layoutResource() inflated, then handed to setUpFragment.
 * type 0 is a root screen (a tab), any other type a sub-screen that back pops.
 */
public abstract class BaseFragment extends Fragment {
	/**
	 * The class name until a subclass sets it, so it can be used as a tag before the fragment
	 * runs.
	 */
	public String TAG = getClass().getSimpleName();
	public int type = 0;
	/**
	 * Holds the root of the inflated layout, and is set before setUpFragment runs.
	 */
	protected View views;
	protected BaseTabActivity activity;
	protected SongAdapter songAdapter;
	protected ArtistAdapter artistAdapter;
	protected boolean isExitApp = false;

	public abstract void onBackToTop();

	public abstract void setUpFragment(View view);

	public abstract int layoutResource();

	public abstract void onBackStackChange();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (BaseTabActivity) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		views = inflater.inflate(layoutResource(), container, false);
		setUpFragment(views);
		return views;
	}

	public void changeFragment(BaseFragment fragment, boolean animation) {
		// This delegates to the host. activity is null until onAttach, so call it only while the
		// fragment is attached.
		activity.changeFragment(fragment, animation);
	}

	/**
	 * Puts a sub-screen over this one in frame_container, on the back stack under its class
	 * name. This screen is hidden, not destroyed, so back shows it as it was and onBackToTop
	 * restores its title.
	 */
	public void addFragment(BaseFragment fragment, boolean animation) {
		String name = fragment.getClass().getSimpleName();
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		if (animation) {
			ft.setCustomAnimations(R.anim.diagslide_enter, R.anim.diagslide_leave);
		}
		// Hide and add share one transaction, so popping the back stack reverts both together.
		ft.hide(this);
		ft.add(R.id.frame_container, fragment, name);
		ft.addToBackStack(name);
		// commit only schedules the transaction; the new fragment is not in place until the
		// fragment manager runs it.
		ft.commit();
	}
}
