// Stand-in for the YouTube player API's player: decodes nothing, keeps a player's state (video,
// playing, full screen) and shows it as text in the fragment's view. Like a real player it is
// asynchronous: each call runs, with its callbacks, in a task posted to the main looper.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class StandInPlayer implements YouTubePlayer {
	private final Handler main = new Handler(Looper.getMainLooper());
	private PlaybackEventListener playback;
	private PlayerStateChangeListener stateListener;
	private OnFullscreenListener fullscreenListener;
	private String videoId;
	private boolean playing, atStart, released, fullscreen;
	private int controlFlags;
	TextView view;

	public void loadVideo(final String videoId) { post(() -> open(videoId, true)); }
	public void cueVideo(final String videoId) { post(() -> open(videoId, false)); }
	public void play() { post(this::start); }

	public void pause() {
		post(() -> {
			if (!playing) return;
			playing = false;
			show("paused");
			if (playback != null) playback.onPaused();
		});
	}

	/** Plays the video to its end: what a real player does when playback finishes. */
	public void end() {
		post(() -> {
			if (!hasVideo()) return;
			playing = false;
			atStart = true;
			show("ended");
			if (playback != null) playback.onStopped();
			if (stateListener != null) stateListener.onVideoEnded();
		});
	}

	/**
	 * After release every later call is silently dropped and pending tasks are cancelled; the
	 * library's player throws IllegalStateException for calls made after release.
	 */
	public void release() {
		released = true;
		playing = false;
		main.removeCallbacksAndMessages(null);
	}

	public boolean isPlaying() { return playing; }

	/** The video loaded or cued last, as given. */
	public String getVideoId() { return videoId; }

	/**
	 * Only records the flag and notifies the listener; no view changes size, unlike the real
	 * player.
	 */
	public void setFullscreen(final boolean on) {
		post(() -> {
			fullscreen = on;
			if (fullscreenListener != null) fullscreenListener.onFullscreen(on);
		});
	}

	public void addFullscreenControlFlag(int flag) { controlFlags |= flag; }
	public void setPlaybackEventListener(PlaybackEventListener l) { playback = l; }
	public void setPlayerStateChangeListener(PlayerStateChangeListener l) { stateListener = l; }
	public void setOnFullscreenListener(OnFullscreenListener l) { fullscreenListener = l; }

	private void open(String id, boolean play) {
		videoId = id;
		playing = false;
		atStart = true;
		if (stateListener != null) stateListener.onLoading();
		if (!hasVideo()) {
			show("cannot play");
			if (stateListener != null) stateListener.onError(ErrorReason.NOT_PLAYABLE);
			return;
		}
		show("cued");
		if (stateListener != null) stateListener.onLoaded(id);
		if (play) start();
	}

	private void start() {
		if (!hasVideo() || playing) return;
		playing = true;
		show("playing");
		if (atStart && stateListener != null) stateListener.onVideoStarted();
		atStart = false;
		if (playback != null) playback.onPlaying();
	}

	private boolean hasVideo() { return videoId != null && videoId.trim().length() > 0; }

	private void show(String what) {
		if (view != null) view.setText(what + ": " + videoId);
	}

	private void post(Runnable task) {
		if (!released) main.post(() -> { if (!released) task.run(); });
	}
}
