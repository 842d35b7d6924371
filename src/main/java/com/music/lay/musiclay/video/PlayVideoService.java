/*
 * A started and bound service that shows a floating view over other windows through WindowManager.
 * onCreate builds a non-focusable TYPE_PHONE window anchored at the top left, 100 px down, adds an
 * ActionBarPaddedFrameLayout to it, and moves the window with the finger by changing the shared
 * params. Clients bind to reach the service instance through PlayVideoBinder. onDestroy removes
 * the view again. As a YouTube initialization listener, it cues a fixed video only when the player
 * was not restored.
 */
package com.music.lay.musiclay.video;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.github.pedrovgs.DraggablePanel;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.music.lay.musiclay.ActionBarPaddedFrameLayout;
import com.music.lay.musiclay.app.AppController;

public class PlayVideoService extends Service implements  YouTubePlayer.OnInitializedListener 
{

	private ActionBarPaddedFrameLayout videoView;



	private DraggablePanel draggablePanel;
	private VideoListFragment videoListFragment;
	private WindowManager windowManager;

	/**
	 * Lets a bound client call methods on this service directly, which works only within the same
	 * process.
	 */
	public class PlayVideoBinder extends Binder {
		public PlayVideoService getService() {
			return PlayVideoService.this;
		}
	}
	private final Binder mBinder = new PlayVideoBinder();

	@Override
	public void onCreate() {
		super.onCreate();

		windowManager = (WindowManager)getSystemService(WINDOW_SERVICE); 
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);


		// TYPE_PHONE draws above normal app windows, and FLAG_NOT_FOCUSABLE leaves key input with
		// the window underneath.
		params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);

		// Gravity of the params, which specify the location of the created view
		params.gravity = Gravity.TOP | Gravity.LEFT;

		// Set the initial values of X and Y
		params.x = 0;
		params.y = 100;
		videoView = new ActionBarPaddedFrameLayout(this);
		videoView.setOnTouchListener(new View.OnTouchListener() {
			private int initialX;
			private int initialY;
			private float initialTouchX;
			private float initialTouchY;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction())
				{
				// DOWN records the window position and the raw screen touch point. Returning true
				// here is what makes the view receive the MOVE events that follow.
				case MotionEvent.ACTION_DOWN:
					initialX = params.x;
					initialY = params.y;
					initialTouchX = event.getRawX();
					initialTouchY = event.getRawY();
					return true;
				case MotionEvent.ACTION_UP:
					return true;
					case MotionEvent.ACTION_MOVE:
						// Raw screen coordinates are used because the view itself moves. Example:
						// window at x=0, touch down at raw x 200 and moved to 260 gives x = 0 + 60
						// = 60.
						params.x = initialX + (int) (event.getRawX() - initialTouchX);
						params.y = initialY + (int) (event.getRawY() - initialTouchY);
						windowManager.updateViewLayout(videoView, params);
						return true;
						}
				return false;
			}
		});
		// This must come after params and the touch listener are set up, and onDestroy removes
		// this same view.
		windowManager.addView(videoView, params);

		VideoFragment videoFragment = new VideoFragment();
		
		videoFragment.initializeVideo();


		if(videoFragment == null){
			AppController.getInstance().showToast("null videoFragment");
		}



		initializeDraggablePanel(videoView);


	}

	private void initializeDraggablePanel(View videoView) {

	}
	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player,
			boolean wasRestored) {
		// A restored player keeps its video, so the cue runs only on a fresh initialization.
		// cueVideo loads the video without starting playback.
		if(!wasRestored){
			player.cueVideo("wKJ9KzGQq0w");
		}
	}



	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override  
	public int onStartCommand(Intent intent, int flags, int startId) { 
		// START_STICKY asks the system to recreate the service after killing it, with a null
		// intent.
		return START_STICKY; 
	} 




	@Override
	public void onDestroy() {
		super.onDestroy();

		// Detaches the window added in onCreate so that it does not outlive the service.
		if (videoView != null) {

			windowManager.removeView(videoView);
		}
	}





	/**
	 * Shared by onCreate and the touch listener: each drag changes it and then applies it through
	 * updateViewLayout.
	 */
	WindowManager.LayoutParams params;



	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult result) {

	}
}
