/*
 * Shows a splash layout, then after one second opens the ranking screen and finishes itself. When
 * the launching intent carries a data URI, its "id" query parameter is forwarded as the
 * "playlist_id" extra and the ranking screen starts in a fresh task; onDestroy cancels whichever
 * start is still pending.
 */
package com.briderio.musiclay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.music.lay.musiclay.RankingActivity;
import com.obvelix.musictv.R;

public class SplashActivity extends Activity {

    // Kept so that leaving the splash screen early also drops the pending start of the next one.
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // When opened from a deep link, pass the playlist id on to the ranking screen

        handler = new Handler();

        Uri data = this.getIntent().getData();
        if (data != null) {
            // Null when the URI has no "id" parameter, in which case the extra is still added with
            // a null value.
            final String pID = data.getQueryParameter("id");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, RankingActivity.class);
                    intent.putExtra("playlist_id", pID);
                    // Clearing the task means Back from the ranking screen leaves the app instead
                    // of returning to screens that were open before the link.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.overridePendingTransition(R.anim.diagslide_enter, R.anim.diagslide_leave);
                    SplashActivity.this.finish();
                }
            }, 1000);
        }else{
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SplashActivity.this, RankingActivity.class);
                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.overridePendingTransition(R.anim.diagslide_enter, R.anim.diagslide_leave);
                    SplashActivity.this.finish();
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending runnable on this handler, so a splash closed within
        // the second never starts the ranking screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
