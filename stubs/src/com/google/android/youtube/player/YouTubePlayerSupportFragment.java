// Stand-in for the YouTube player API's YouTubePlayerSupportFragment: a support fragment whose view
// is a plain text view naming the video its player plays. initialize() reports success, once the
// view exists, in a task posted to the main looper.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final StandInPlayer player = new StandInPlayer();
	private YouTubePlayer.OnInitializedListener pending;

	/**
	 * The developer key is ignored, and success always follows with wasRestored false; the
	 * library's fragment checks the key and the YouTube service and may report failure.
	 */
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		pending = listener;
		if (getView() != null) report();
	}

	/** The player this fragment hands to its listener (a host or test ends a video with end()). */
	public StandInPlayer getPlayer() { return player; }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(inflater.getContext());
		view.setBackgroundColor(Color.BLACK);
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		player.view = view;
		if (pending != null) report();
		return view;
	}

	private void report() {
		main.post(() -> {
			if (pending == null || getView() == null) return;
			YouTubePlayer.OnInitializedListener listener = pending;
			pending = null;
			listener.onInitializationSuccess(this, player, false);
		});
	}
}
