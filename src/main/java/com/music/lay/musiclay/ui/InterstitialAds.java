/*
 * Shows a full-screen overlay with a title, up to three buttons and an ad area, and reports which
 * button was pressed. One show variant takes an activity and the other a fragment. Each inflates
 * the overlay, adds it over the activity's content, applies any title and button labels set
 * beforehand, then adjusts the buttons by ad type. Every button removes the overlay and calls the
 * matching method on the listener, which is the activity or fragment itself, and the ad layout
 * chosen by type is attached to the ad area 500 ms later through a Handler.
 */
package com.music.lay.musiclay.ui;

import android.app.Activity;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.music.lay.musiclay.fragment.BaseFragment;
import com.music.lay.musiclay.utils.Utils;
import com.obvelix.musictv.R;

public class InterstitialAds {
	/**
	 * Ad type codes passed to show; they select which ad layout is inflated and which buttons are
	 * hidden, resized or relabeled.
	 */
	public static final int STARTAPP = 1;
	public static final int CLOSEAPP = 2;
	public static final int CLICKTOPLAY = 3;
	public static final int CLICKALBUM = 4;
	public static final int CLICKARTIST = 5;
	/**
	 * Values for dialogType, which defaults to OK_CANCEL.
	 */
	public static final int DIALOG_TYPE_OK = 1;
	public static final int DIALOG_TYPE_OK_CANCEL = 2;
	

	private Activity parentActivity;
	private LayoutInflater inflater = null;
	private Button ok;
	private Button cancel;
	private Button insert;
	private ViewGroup adsContent;
	private TextView title;
	private View view;
	private String adsTitle;
	private int dialogType = DIALOG_TYPE_OK_CANCEL;
	private String okTitle;
	private String cancelTitle;
	/**
	 * Receives button presses; show fills it by casting the activity or fragment, so that object
	 * must implement OnInterstitialAdsEventListener or a ClassCastException is thrown.
	 */
	private OnInterstitialAdsEventListener eventListener;

	/**
	 * Ad content inflated in show and added to adsContent only after the delay.
	 */
	private View adsView = null;

	/**
	 * Takes effect only if set before show; when it is null, the layout's own title text stays.
	 */
	public void setAdsTitle(String adsTitle) {  
		this.adsTitle = adsTitle;
	}

	public interface OnInterstitialAdsEventListener {
		/**
		 * Called when user presses OK button
		 */
		void OnAdsOKPressedListener();

		/**
		 * Called when user press Cancel button
		 */
		void OnAdsCancelPressedListener();
		
		/**
		 * Called for the third button, whose label changes to view artist or view album for
		 * CLICKARTIST and CLICKALBUM.
		 */
		void OnAdsInsertSongPressedListener();
	}

	/**
	 * Each call inflates a new overlay and overwrites the stored view, buttons and listener, so
	 * the fields always refer to the most recent overlay.
	 */
	public void show(Activity activity, final int adsType) {
		parentActivity = activity;
		eventListener  = (OnInterstitialAdsEventListener) activity;
		inflater = LayoutInflater.from(parentActivity);
		view = inflater.inflate(R.layout.interstitial_ads, null);
		// Added at full size over the existing content, so the overlay covers the screen until a
		// button removes it.
		parentActivity.addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ok = (Button) view.findViewById(R.id.btn_ok);
		insert = (Button) view.findViewById(R.id.btn_insert);
		cancel = (Button) view.findViewById(R.id.btn_cancel);
		adsContent = (ViewGroup) view.findViewById(R.id.ads_content);
		title = (TextView) view.findViewById(R.id.ads_title);

		// Custom labels apply only when set and non-empty; otherwise the layout's own text stays.
		if(adsTitle!=null){
			title.setText(adsTitle);
		}
		if(okTitle!=null && !"".equals(okTitle)){
			ok.setText(okTitle);
		}
		if(cancelTitle!=null && !"".equals(cancelTitle)){
			cancel.setText(cancelTitle);
		}
		if(adsType == CLICKARTIST){
			insert.setText(parentActivity.getString(R.string.btn_view_artist));
		}
		if(adsType == CLICKALBUM){
			insert.setText(parentActivity.getString(R.string.btn_view_album));
		}
		// For the close type, OK and Cancel both stay, each widened to 150 dp, and the third
		// button is hidden.
		if(adsType == CLOSEAPP){
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ok.getLayoutParams();
			params.width = Utils.dpToPx(parentActivity, 150);
			ok.setLayoutParams(params);
			params = (LinearLayout.LayoutParams) cancel.getLayoutParams();
			params.width = Utils.dpToPx(parentActivity, 150);
			cancel.setLayoutParams(params);
			insert.setVisibility(View.GONE);
		}
		
		// For the start type, only the cancel button remains. It is relabeled with okTitle, or the
		// accept string if okTitle is empty, widened to 150 dp, and ends with a Lightgray
		// background and the action bar text colour.
		if (adsType == STARTAPP) {
			ok.setVisibility(View.GONE);
			if(okTitle!=null && !"".equals(okTitle)){
				cancel.setText(okTitle);
			}else{
				cancel.setText(parentActivity.getResources().getString(R.string.btn_accept));
			}
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cancel.getLayoutParams();
			params.width = Utils.dpToPx(parentActivity, 150);
			cancel.setLayoutParams(params);
			cancel.setBackgroundColor(parentActivity.getResources().getColor(
					R.color.btn_text_bottombar));
			cancel.setBackgroundColor(parentActivity.getResources().getColor(
					R.color.Lightgray));
			cancel.setTextColor(parentActivity.getResources().getColor(
					R.color.actionbar_color_text));
			insert.setVisibility(View.GONE);
		}

		// OK removes the overlay before notifying, while insert and cancel notify first and remove
		// it afterwards, so their listener methods run while the overlay is still attached.
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((ViewGroup) view.getParent()).removeView(view);
				eventListener.OnAdsOKPressedListener();
			}
		});
		insert.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				eventListener.OnAdsInsertSongPressedListener();
				((ViewGroup) view.getParent()).removeView(view);
				
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				eventListener.OnAdsCancelPressedListener();
				((ViewGroup) view.getParent()).removeView(view);
				
			}
		});

		// STARTAPP and CLOSEAPP each get their own ad layout; every other type, including unknown
		// values, uses the click-to-play layout.
		switch (adsType) {
		case STARTAPP:
			adsView = inflater.inflate(R.layout.ads_layout_startapp, null);
			
			break;
		case CLOSEAPP:
			adsView = inflater.inflate(R.layout.ads_layout_closeapp, null);
			break;
		case CLICKTOPLAY:
			adsView = inflater.inflate(R.layout.ads_layout_clicktoplay, null);
			
			break;
		case CLICKARTIST:
			adsView = inflater.inflate(R.layout.ads_layout_clicktoplay, null);
			
			break;
		case CLICKALBUM:
			adsView = inflater.inflate(R.layout.ads_layout_clicktoplay, null);
			
			break;
		default:
			adsView = inflater.inflate(R.layout.ads_layout_clicktoplay, null);
			
			break;
		}

		// Until the ad arrives, the ad area is 300 dp wide with wrapped height; on a screen with
		// density 2.0, for example, applyDimension turns 300 dp into 600 px.
		ViewGroup.LayoutParams params = adsContent
				.getLayoutParams();
		int size = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 300, parentActivity
						.getResources().getDisplayMetrics());
		params.width = size;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		adsContent.setLayoutParams(params);
		// new Handler() binds to the calling thread's Looper, so show must run on a thread that
		// has one, such as the UI thread. After 500 ms the ad view is inserted as the first child
		// of the ad area at 300 dp square.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				ViewGroup.LayoutParams params = adsContent
						.getLayoutParams();
				int size = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 300, parentActivity
								.getResources().getDisplayMetrics());
				params.width = size;
				params.height = size;
				adsContent.addView(adsView, 0, params);
			}
		}, 500);

	}

	/**
	 * The fragment itself, not its activity, must implement OnInterstitialAdsEventListener, and
	 * the overlay is added to the activity returned by getActivity.
	 */
	public void show(final BaseFragment mFragment, final int adsType) {
		parentActivity = mFragment.getActivity();
		eventListener  = (OnInterstitialAdsEventListener) mFragment;
		inflater = LayoutInflater.from(parentActivity);
		view = inflater.inflate(R.layout.interstitial_ads, null);
		parentActivity.addContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ok = (Button) view.findViewById(R.id.btn_ok);
		insert = (Button) view.findViewById(R.id.btn_insert);
		cancel = (Button) view.findViewById(R.id.btn_cancel);
		adsContent = (ViewGroup) view.findViewById(R.id.ads_content);
		title = (TextView) view.findViewById(R.id.ads_title);

		if(adsTitle!=null){
			title.setText(adsTitle);
		}
		if(okTitle!=null && !"".equals(okTitle)){
			ok.setText(okTitle);
		}
		if(cancelTitle!=null && !"".equals(cancelTitle)){
			cancel.setText(cancelTitle);
		}
		if(adsType == CLICKARTIST){
			insert.setText(parentActivity.getString(R.string.btn_view_artist));
		}
		if(adsType == CLICKALBUM){
			insert.setText(parentActivity.getString(R.string.btn_view_album));
		}
		// In this variant both STARTAPP and CLOSEAPP hide OK and turn Cancel into the single
		// accept button, recoloured but not resized.
		if (adsType == STARTAPP || adsType == CLOSEAPP) {
			ok.setVisibility(View.GONE);
			if(okTitle!=null && !"".equals(okTitle)){
				cancel.setText(okTitle);
			}else{
				cancel.setText(parentActivity.getResources().getString(R.string.btn_accept));
			}
			cancel.setBackgroundColor(parentActivity.getResources().getColor(
					R.color.btn_text_bottombar));

		}

		// Here all three buttons notify the listener first and then remove the overlay.
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				eventListener.OnAdsOKPressedListener();
				((ViewGroup) view.getParent()).removeView(view);
			}
		});
		insert.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				eventListener.OnAdsInsertSongPressedListener();
				((ViewGroup) view.getParent()).removeView(view);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				eventListener.OnAdsCancelPressedListener();
				((ViewGroup) view.getParent()).removeView(view);
			}
		});

		switch (adsType) {
		case STARTAPP:
			adsView = inflater.inflate(R.layout.ads_layout_startapp, null);

			break;
		case CLOSEAPP:
			adsView = inflater.inflate(R.layout.ads_layout_closeapp, null);

			break;
		case CLICKTOPLAY:
			adsView = inflater.inflate(R.layout.ads_layout_clicktoplay, null);

			break;
		case CLICKARTIST:
			adsView = inflater.inflate(R.layout.ads_layout_clicktoplay, null);

			break;
		case CLICKALBUM:
			adsView = inflater.inflate(R.layout.ads_layout_clicktoplay, null);

			break;
		default:
			break;
		}

		ViewGroup.LayoutParams params = adsContent
				.getLayoutParams();
		int size = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 300, parentActivity
						.getResources().getDisplayMetrics());
		params.width = size;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		adsContent.setLayoutParams(params);
		// Same delayed insertion as in the activity variant: after 500 ms the ad view goes in as
		// the first child of the ad area at 300 dp square.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				ViewGroup.LayoutParams params = adsContent
						.getLayoutParams();
				int size = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 300, parentActivity
								.getResources().getDisplayMetrics());
				params.width = size;
				params.height = size;
				adsContent.addView(adsView, 0, params);
			}
		}, 500);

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

	public int getDialogType() {
		return dialogType;
	}

	public void setDialogType(int dialogType) {
		this.dialogType = dialogType;
	}

	public String getOkTitle() {
		return okTitle;
	}

	/**
	 * Used on the next show as the OK label, and as the single button's label for STARTAPP, and
	 * also for CLOSEAPP in the fragment variant.
	 */
	public void setOkTitle(String okTitle) {
		this.okTitle = okTitle;
	}

	public String getCancelTitle() {
		return cancelTitle;
	}

	/**
	 * Used on the next show as the Cancel label, except where the start or close handling above
	 * replaces it with okTitle or the accept string.
	 */
	public void setCancelTitle(String cancelTitle) {
		this.cancelTitle = cancelTitle;
	}
}
