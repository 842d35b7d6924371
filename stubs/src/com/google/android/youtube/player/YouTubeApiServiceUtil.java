// Stand-in for the YouTube player API's YouTubeApiServiceUtil: the stand-in player lives in the app,
// so its service is always available.
package com.google.android.youtube.player;

import android.content.Context;

public class YouTubeApiServiceUtil {
	public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
		return YouTubeInitializationResult.SUCCESS;
	}
}
