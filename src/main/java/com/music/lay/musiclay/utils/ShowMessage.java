/*
 * Shows the update-required dialog. Its accept button opens a download page, and its cancel button
 * only dismisses it.
 */
package com.music.lay.musiclay.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.music.lay.musiclay.app.AppController;
import com.obvelix.musictv.R;

public class ShowMessage {

	/**
	 * Tells the user the app must be updated. OK opens the download page stored from /share
	 * ("android_share_url"), or the store page of this package when none is stored.
	 */
	public static void showDialogUpdateApp(final Context context) {
		new AlertDialog.Builder(context)
				.setMessage(context.getString(R.string.msg_update_app))
				.setPositiveButton(context.getString(R.string.btn_accept),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String url = AppController.getInstance().getValuePreference(
										"android_share_url", "");
								// When the preference is missing or empty, the store app's URI for
								// this package is used instead.
								if (url == null || url.length() == 0) {
									url = "market://details?id=" + context.getPackageName();
								}
								try {
									context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
								} catch (ActivityNotFoundException anfe) {
									context.startActivity(new Intent(Intent.ACTION_VIEW,
											Uri.parse("http://play.google.com/store/apps/details?id="
													+ context.getPackageName())));
								}
							}
						})
				.setNegativeButton(context.getString(R.string.btn_cancel), null)
				.show();
	}
}
