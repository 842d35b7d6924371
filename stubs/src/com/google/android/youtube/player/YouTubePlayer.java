// Stand-in for the YouTube player API's YouTubePlayer: the player and its listeners, as the app calls them.
package com.google.android.youtube.player;

/**
 * Declares only the calls the app makes, while the library's player also seeks, loads playlists
 * and has more error reasons than NOT_PLAYABLE.
 */
public interface YouTubePlayer {
	void loadVideo(String videoId);
	void cueVideo(String videoId);
	void play();
	void pause();
	void release();
	boolean isPlaying();
	void setFullscreen(boolean fullscreen);
	void addFullscreenControlFlag(int flag);
	void setPlaybackEventListener(PlaybackEventListener listener);
	void setPlayerStateChangeListener(PlayerStateChangeListener listener);
	void setOnFullscreenListener(OnFullscreenListener listener);

	enum ErrorReason { NOT_PLAYABLE }

	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);
		void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
	}

	interface PlaybackEventListener {
		void onPlaying();
		void onPaused();
		void onStopped();
		void onBuffering(boolean buffering);
		void onSeekTo(int newPositionMillis);
	}

	interface PlayerStateChangeListener {
		void onLoading();
		void onLoaded(String videoId);
		void onAdStarted();
		void onVideoStarted();
		void onVideoEnded();
		void onError(ErrorReason reason);
	}

	interface OnFullscreenListener {
		void onFullscreen(boolean isFullscreen);
	}
}
