// Stand-in for the YouTube player API's YouTubeInitializationResult: the stand-in player is always
// there, so success is its only result.
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
	SUCCESS;

	public boolean isUserRecoverableError() { return this != SUCCESS; }

	public Dialog getErrorDialog(Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity).setMessage(name()).create();
	}
}
