/*
 * Static helpers that build and show a dialog from a custom layout. Each helper follows the same
 * order: inflate the layout, set the title, add the caller's view to dialog_container, choose
 * which buttons are shown and wire their listeners, then drop the window title, set the content,
 * show it and size the window. The width is a fraction of the screen, taken from the
 * DIALOG_WIDTH_PERCENT constant of 0.8. The helpers differ only in the layout they inflate, the
 * buttons they show and how the child view is spaced.
 */
package com.music.lay.musiclay.custom;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.music.lay.musiclay.utils.Utils;
import com.obvelix.musictv.R;

public class CustomDialog {
	/* custom Dialog */
	public static final float DIALOG_WIDTH_PERCENT = 0.8f;

	/**
	 * Two button modes: when onClickOk is null, only a close button is shown; otherwise OK and
	 * Cancel are shown. In either mode a null onClickCancel is replaced by a listener that just
	 * dismisses dlg.
	 */
	public static <T extends View> void showDialog(final Context mContext,
			final Dialog dlg, String title, T childView,
			OnClickListener onClickOk, OnClickListener onClickCancel) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.custom_dialog_ok_cancel, null,
				false);
		TextView tv = (TextView) v.findViewById(R.id.dialog_title);
		tv.setText(title);
		RelativeLayout container = (RelativeLayout) v
				.findViewById(R.id.dialog_container);
		// add the desired view to the container
		if (childView instanceof EditText || childView instanceof TextView) {
			// EditText extends TextView, so this branch runs for any text view. It adds 20 dp of
			// padding on every side, converted to pixels by Utils.dpToPx.
			int padding = Utils.dpToPx(mContext, 20);
			childView.setPadding(padding, padding, padding, padding);
		}
		// Unlike showDialogWithClose, childView is added without a null check. It must not already
		// have a parent, because addView rejects a child that has one.
		container.addView(childView);

		// Close-only mode: swap the visible button wrapper, hide OK and show the standalone close
		// button.
		if (onClickOk == null) {
			v.findViewById(R.id.ll_wraper_close).setVisibility(View.GONE);
			v.findViewById(R.id.ll_wraper_ok_close).setVisibility(View.VISIBLE);
			v.findViewById(R.id.dialog_ok).setVisibility(View.GONE);
			Button close = (Button) v.findViewById(R.id.dialog_close_bt);
			close.setVisibility(View.VISIBLE);
			if (onClickCancel != null) {
				close.setOnClickListener(onClickCancel);
			} else {
				// The default listener captures the final dlg, so it dismisses the same dialog it
				// is shown in.
				close.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
			}
		} else {
			// The OK button gets only the caller's listener, and nothing here dismisses the dialog
			// on OK.
			Button ok = (Button) v.findViewById(R.id.dialog_ok);
			ok.setOnClickListener(onClickOk);
			Button close = (Button) v.findViewById(R.id.dialog_cancel);
			if (onClickCancel != null) {
				close.setOnClickListener(onClickCancel);
			} else {
				close.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
			}
		}

		// Android requires the title feature to be requested before any content is set, so this
		// call must stay ahead of setContentView.
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(v);
		dlg.show();

		// The window is sized after show(). For example, a 1080 px wide screen gives (int)(1080 ×
		// 0.8) = 864 px, and 1079 px gives 863.2, truncated to 863.
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		int screenWidth = (int) (metrics.widthPixels * DIALOG_WIDTH_PERCENT);
		dlg.getWindow().setLayout(screenWidth, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * childView may be null here. Both OK and Cancel are hidden, and the close button receives
	 * onClickCancel directly, with no default dismiss as showDialog has.
	 */
	public static <T extends View> void showDialogWithClose(Context mContext,
			final Dialog dlg, String title, T childView,
			OnClickListener onClickCancel) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.custom_dialog_cancel, null, false);
		TextView tv = (TextView) v.findViewById(R.id.dialog_title);
		tv.setText(title);
		RelativeLayout container = (RelativeLayout) v
				.findViewById(R.id.dialog_container);
		// add the desired view to the container
		if (childView != null) {
			if (childView instanceof EditText || childView instanceof TextView) {
				int padding = Utils.dpToPx(mContext, 20);
				childView.setPadding(padding, padding, padding, padding);
			}
			container.addView(childView);
		}

		Button cancel = (Button) v.findViewById(R.id.dialog_cancel);
		Button ok = (Button) v.findViewById(R.id.dialog_ok);
		cancel.setVisibility(View.GONE);
		ok.setVisibility(View.GONE);

		Button close = (Button) v.findViewById(R.id.dialog_close_bt);
		close.setVisibility(View.VISIBLE);
		close.setOnClickListener(onClickCancel);

		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(v);
		dlg.show();

		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		int screenWidth = (int) (metrics.widthPixels * DIALOG_WIDTH_PERCENT);
		dlg.getWindow().setLayout(screenWidth, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Text views are spaced by 20 dp margins on the container's layout params rather than by
	 * padding on the child. The cast needs dialog_container's parent in the layout to be a
	 * RelativeLayout. Because the params are changed before the view is attached, the first layout
	 * pass already uses them.
	 */
	public static <T extends View> void showDialogWithConfirm(
			Context mContext, final Dialog dlg, String title, T childView,
			OnClickListener onClickCancel) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.custom_dialog_cancel, null, false);
		TextView tv = (TextView) v.findViewById(R.id.dialog_title);
		tv.setText(title);
		RelativeLayout container = (RelativeLayout) v
				.findViewById(R.id.dialog_container);
		// add the desired view to the container
		if (childView instanceof EditText || childView instanceof TextView) {
			LayoutParams lp = (LayoutParams) container.getLayoutParams();
			lp.leftMargin = Utils.dpToPx(mContext, 20);
			lp.topMargin = Utils.dpToPx(mContext, 20);
			lp.rightMargin = Utils.dpToPx(mContext, 20);
			lp.bottomMargin = Utils.dpToPx(mContext, 20);
		}

		container.addView(childView);

		Button cancel = (Button) v.findViewById(R.id.dialog_cancel);
		Button ok = (Button) v.findViewById(R.id.dialog_ok);
		// A non-null title shows the OK button and gives it onClickCancel. A null title leaves OK
		// as the layout defines it and only clears the Cancel button's text.
		if (title != null) {
			ok.setOnClickListener(onClickCancel);
			ok.setVisibility(View.VISIBLE);
		} else {
			cancel.setText("");
		}

		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(v);
		dlg.show();

		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		int screenWidth = (int) (metrics.widthPixels * DIALOG_WIDTH_PERCENT);
		dlg.getWindow().setLayout(screenWidth, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Same margin handling as showDialogWithConfirm. Only the close button is shown and wired; OK
	 * and Cancel keep the visibility set in the layout.
	 */
	public static <T extends View> void showDialogWithCloseDialog(
			Context mContext, final Dialog dlg, String title, T childView,
			OnClickListener onClickCancel) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.custom_dialog_cancel, null, false);
		TextView tv = (TextView) v.findViewById(R.id.dialog_title);
		tv.setText(title);
		RelativeLayout container = (RelativeLayout) v
				.findViewById(R.id.dialog_container);
		// add the desired view to the container
		if (childView instanceof EditText || childView instanceof TextView) {
			LayoutParams lp = (LayoutParams) container.getLayoutParams();
			lp.leftMargin = Utils.dpToPx(mContext, 20);
			lp.topMargin = Utils.dpToPx(mContext, 20);
			lp.rightMargin = Utils.dpToPx(mContext, 20);
			lp.bottomMargin = Utils.dpToPx(mContext, 20);
		}

		container.addView(childView);

		Button close = (Button) v.findViewById(R.id.dialog_close_bt);
		close.setVisibility(View.VISIBLE);
		close.setOnClickListener(onClickCancel);

		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dlg.setContentView(v);
		dlg.show();

		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		int screenWidth = (int) (metrics.widthPixels * DIALOG_WIDTH_PERCENT);
		dlg.getWindow().setLayout(screenWidth, LayoutParams.WRAP_CONTENT);
	}
}
