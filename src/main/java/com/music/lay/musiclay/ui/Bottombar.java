/*
 * Draws a four-tab bar (ranking, history, playlist, search) into an activity and turns taps into
 * fragment changes on that activity. One lazily created instance is used: appendTo inflates the
 * bar, wires each button to its click handler, highlights the current tab and attaches the bar to
 * a given layout. Each handler updates the static activeTab, calls switchBackGround to swap icons
 * and title colours, then calls changeFragment on the activity, which must be a RankingActivity.
 * Because activeTab is static, the chosen tab persists when the bar is attached to a new activity.
 */
package com.music.lay.musiclay.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.music.lay.musiclay.RankingActivity;
import com.obvelix.musictv.R;

public class Bottombar {

	/**
	 * Tab ids stored in activeTab and passed to changeFragment; switchBackGround draws any value
	 * other than 2, 3 or 4 as the ranking tab.
	 */
	public static final int TAB_RANKING = 1;
	public static final int TAB_HISTORY = 2;
	public static final int TAB_PLAYLIST = 3;
	public static final int TAB_SEARCH = 4;

	/**
	 * Holds the only instance once created; it keeps references to the last activity and view
	 * given to appendTo.
	 */
	private static Bottombar _instance = null;

	private ImageButton ranking;
	private ImageButton history;
	private ImageButton playlist;
	private ImageButton search;

	private View view;
	private LinearLayout bottombar_bg;

	private Activity parentActivity;

	/**
	 * Static, so the selected tab is kept across appendTo calls and is visible to any code reading
	 * it directly; it starts on the ranking tab.
	 */
	public static int activeTab = TAB_RANKING;

	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static Bottombar getInstance() {
		if (_instance == null) {
			_instance = new Bottombar();
		}
		return _instance;
	}

	/**
	 * Private so instances only come from getInstance.
	 */
	private Bottombar() {

	}

	/**
	 * Unlike the other handlers, this one does not check whether ranking is already active, so
	 * tapping it again still redraws and asks the activity to change fragment. parentActivity must
	 * be a RankingActivity or the cast throws ClassCastException.
	 */
	protected void onRankingClick(View v) {
		activeTab = TAB_RANKING;
		switchBackGround();
		((RankingActivity) parentActivity).changeFragment(TAB_RANKING);
	}

	/**
	 * Ignores taps on the tab that is already active; otherwise records the new tab, redraws icons
	 * and colours, then switches fragment, in that order so the bar is updated before the new
	 * fragment loads.
	 */
	protected void onHistoryClick(View v) {
		if (activeTab != TAB_HISTORY) {
			activeTab = TAB_HISTORY;
			switchBackGround();
			((RankingActivity) parentActivity).changeFragment(TAB_HISTORY);
		}

	}

	protected void onPlaylistClick(View v) {
		if (activeTab != TAB_PLAYLIST) {
			activeTab = TAB_PLAYLIST;
			switchBackGround();
			((RankingActivity) parentActivity).changeFragment(TAB_PLAYLIST);
		}

	}

	protected void onSearchClick(View v) {
		if (activeTab != TAB_SEARCH) {
			activeTab = TAB_SEARCH;
			switchBackGround();
			((RankingActivity) parentActivity).changeFragment(TAB_SEARCH);
		}

	}

	/**
	 * Must run before switchBackGround or any click handler, since it sets parentActivity, view
	 * and the four buttons they use. Each call inflates a fresh bar and replaces those references.
	 * The view with layoutId must exist in the activity's layout and be a ViewGroup; otherwise
	 * findViewById returns null and addView fails, or the cast throws.
	 */
	public void appendTo(Activity activity, int layoutId) {
		this.parentActivity = activity;
		LayoutInflater inflater = (LayoutInflater) parentActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; the bar is attached to the activity only at the end of this
		// method.
		view = inflater.inflate(R.layout.bottombar, null);
		this.bottombar_bg = ((LinearLayout) view
				.findViewById(R.id.bottombar_bg));
		ranking = (ImageButton) view.findViewById(R.id.bottombar_ranking);
		ranking.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onRankingClick(v);
			}
		});
		history = (ImageButton) view.findViewById(R.id.bottombar_history);
		history.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onHistoryClick(v);
			}
		});
		playlist = (ImageButton) view.findViewById(R.id.bottombar_playlist);
		playlist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onPlaylistClick(v);
			}
		});
		search = (ImageButton) view.findViewById(R.id.bottombar_search);
		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSearchClick(v);
			}
		});
		// Draws the current activeTab before attaching, so a tab chosen earlier shows as
		// highlighted right away; this needs the buttons found above.
		switchBackGround();
		ViewGroup mainLayout = (ViewGroup) parentActivity
				.findViewById(layoutId);
		mainLayout.addView(view);
	}

	/**
	 * Gives one tab its active icon and a white title, and gives the other three their inactive
	 * icons and the btn_text_bottombar colour. Any activeTab other than history, playlist or
	 * search, including TAB_RANKING and unknown values, falls through to the last branch and
	 * highlights ranking; for example activeTab 3 runs the playlist branch only. Requires appendTo
	 * to have run first, since it uses the buttons, view and parentActivity.
	 */
	public void switchBackGround() {
		if (TAB_HISTORY == activeTab) {
			ranking.setImageResource(R.drawable.tab_ranking_inactive);
			history.setImageResource(R.drawable.tab_history_active);
			playlist.setImageResource(R.drawable.tab_playlist_inactive);
			search.setImageResource(R.drawable.tab_search_inactive);
			((TextView) view.findViewById(R.id.bottombar_ranking_title))
					.setTextColor(parentActivity.getResources().getColor(
							R.color.btn_text_bottombar));
			((TextView) view.findViewById(R.id.bottombar_history_title))
					.setTextColor(parentActivity.getResources().getColor(
							R.color.white));
			((TextView) view.findViewById(R.id.bottombar_playlist_title))
					.setTextColor(parentActivity.getResources().getColor(
							R.color.btn_text_bottombar));
			((TextView) view.findViewById(R.id.bottombar_search_title))
					.setTextColor(parentActivity.getResources().getColor(
							R.color.btn_text_bottombar));
		} else if (TAB_PLAYLIST == activeTab) {
			ranking.setImageResource(R.drawable.tab_ranking_inactive);
			history.setImageResource(R.drawable.tab_history_inactive);
			playlist.setImageResource(R.drawable.tab_playlist_active);
			search.setImageResource(R.drawable.tab_search_inactive);
			((TextView) view.findViewById(R.id.bottombar_ranking_title))
					.setTextColor(parentActivity.getResources().getColor(
							R.color.btn_text_bottombar));
			((TextView) view.findViewById(R.id.bottombar_history_title))
					.setTextColor(parentActivity.getResources().getColor(
							R.color.btn_text_bottombar));
			((TextView) view.findViewById(R.id.bottombar_playlist_title))
					.setTextColor(parentActivity.getResources().getColor(
							R.color.white));
			((TextView) view.findViewById(R.id.bottombar_search_title))
					.setTextColor(parentActivity.getResources().getColor(
							R.color.btn_text_bottombar));
		} else if (TAB_SEARCH == activeTab) {
			ranking.setImageResource(R.drawable.tab_ranking_inactive);
			history.setImageResource(R.drawable.tab_history_inactive);
			playlist.setImageResource(R.drawable.tab_playlist_inactive);
			search.setImageResource(R.drawable.tab_search_active);
			((TextView) view.findViewById(R.id.bottombar_ranking_title))
					.setTextColor(parentActivity.getResources().getColor(
							R.color.btn_text_bottombar));
			((TextView) view.findViewById(R.id.bottombar_history_title))
					.setTextColor(parentActivity.getResources().getColor(
							R.color.btn_text_bottombar));
			((TextView) view.findViewById(R.id.bottombar_playlist_title))
					.setTextColor(parentActivity.getResources().getColor(
							R.color.btn_text_bottombar));
			((TextView) view.findViewById(R.id.bottombar_search_title))
					.setTextColor(parentActivity.getResources().getColor(
							R.color.white));
		} else {
			ranking.setImageResource(R.drawable.tab_ranking_active);
			history.setImageResource(R.drawable.tab_history_inactive);
			playlist.setImageResource(R.drawable.tab_playlist_inactive);
			search.setImageResource(R.drawable.tab_search_inactive);
			((TextView) view.findViewById(R.id.bottombar_ranking_title))
					.setTextColor(parentActivity.getResources().getColor(
							R.color.white));
			((TextView) view.findViewById(R.id.bottombar_history_title))
					.setTextColor(parentActivity.getResources().getColor(
							R.color.btn_text_bottombar));
			((TextView) view.findViewById(R.id.bottombar_playlist_title))
					.setTextColor(parentActivity.getResources().getColor(
							R.color.btn_text_bottombar));
			((TextView) view.findViewById(R.id.bottombar_search_title))
					.setTextColor(parentActivity.getResources().getColor(
							R.color.btn_text_bottombar));
		}
	}

	public ImageButton getRanking() {
		return ranking;
	}

	/**
	 * Replaces the reference only: no click listener is attached and nothing is redrawn, so a
	 * button set here does not react to taps through this class.
	 */
	public void setRanking(ImageButton ranking) {
		this.ranking = ranking;
	}

	public ImageButton getHistory() {
		return history;
	}

	public void setHistory(ImageButton history) {
		this.history = history;
	}

	public ImageButton getPlaylist() {
		return playlist;
	}

	public void setPlaylist(ImageButton playlist) {
		this.playlist = playlist;
	}

	public ImageButton getSearch() {
		return search;
	}

	public void setSearch(ImageButton search) {
		this.search = search;
	}

	public void setView(View view) {
		this.view = view;
	}

	public View getView() {
		return view;
	}

	public Activity getParentActivity() {
		return parentActivity;
	}

	public void setParentActivity(Activity parentActivity) {
		this.parentActivity = parentActivity;
	}

	/**
	 * Reads the static field, so it reflects the tab last set by any click handler or by
	 * setActiveTab.
	 */
	public int getActiveTab() {
		return activeTab;
	}

	/**
	 * Changes the tab without redrawing or switching fragment; call switchBackGround afterwards to
	 * update the icons and title colours.
	 */
	public void setActiveTab(int tab) {
		activeTab = tab;
	}
}
