package com.music.lay.musiclay;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.music.lay.musiclay.app.AppController;
import com.obvelix.musictv.R;

import java.net.URLEncoder;
import java.util.List;

public class InviteActivity extends BaseTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        // The header buttons are inherited fields; this screen hides the menu button and shows the
        // back button.
        menuBtn.setVisibility(View.GONE);
        backBtn.setVisibility(View.VISIBLE);
        line = (ImageButton) findViewById(R.id.share_line);
        facebook = (ImageButton) findViewById(R.id.share_facebook);
        twitter = (ImageButton) findViewById(R.id.share_twitter);
        SharedPreferences sp = AppController.getInstance().getSharedPreferences();
        // A missing key gives an empty string, so the share text is still built, only with an
        // empty link.
        fbUrl = sp.getString("facebook_share_url", "");
        lineUrl = sp.getString("line_share_url", "");
        twUrl = sp.getString("twitter_share_url", "");
        Log.d("DEBUG :", "FB: " + fbUrl + ",LINE: " + lineUrl + ",TW:" + twUrl);

        line.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    String shareTxt = getString(R.string.share_text, lineUrl);
                    Log.d("DEBUG :", shareTxt);
                    String line_path = "line://msg/text/" + URLEncoder.encode(shareTxt);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(line_path));
                    startActivity(browserIntent);
                    InviteActivity.this.overridePendingTransition(R.anim.diagslide_enter, R.anim.diagslide_leave);
                    AppController.getInstance().increasePlaylistAvailableBySharing();
                } catch (Exception e) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(InviteActivity.this);
                    alert.setMessage(getString(R.string.msg_no_line_installed));
                    alert.setPositiveButton(getString(R.string.btn_accept), null);
                    alert.show();
                }
            }
        });

        facebook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Facebook sharing takes two steps: the help dialog must be accepted before
                // shareFB runs.
                showDialogShareFBhelp();
            }
        });

        twitter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean shared = false;
                String shareTxt = getString(R.string.share_text, twUrl);
                Log.d("DEBUG :", shareTxt);
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                shareIntent.putExtra(Intent.EXTRA_TEXT, shareTxt);
                PackageManager pm = getPackageManager();
                // Every activity that accepts a plain-text ACTION_SEND is listed, but only the one
                // whose class name equals the composer name below is used; other activities of the
                // same app and other apps are passed over.
                List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
                for (final ResolveInfo app : activityList) {
                    String composerName = "com.twitter.android.composer.ComposerActivity";
                    if (app.activityInfo.name.equals(composerName)) {
                        final ActivityInfo activity = app.activityInfo;
                        final ComponentName name = new ComponentName(
                                activity.applicationInfo.packageName, activity.name);
                        // setComponent makes the intent explicit, so the text goes straight to
                        // that composer with no chooser, and the flags start it in its own task.
                        shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        shareIntent
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        shareIntent.setComponent(name);
                        startActivity(shareIntent);
                        shared = true;
                        break;
                    }
                }

                // shared stays false when the loop finds no match, which includes an empty list.
                if(!shared){
                    AlertDialog.Builder alert = new AlertDialog.Builder(InviteActivity.this);
                    alert.setMessage(getString(R.string.msg_no_twitter_installed));
                    alert.setPositiveButton(getString(R.string.btn_accept), null);
                    alert.show();
                }else{
                    AppController.getInstance().increasePlaylistAvailableBySharing();
                }
            }
        });
    }

    private ImageButton line, facebook, twitter;
    /**
     * Filled in onCreate and read later by the click listeners and shareFB.
     */
    private String fbUrl, lineUrl, twUrl;

    @Override
    protected void onResume() {
        super.onResume();
        setTitle(getString(R.string.title_activity_invite));
    }

    // 0: exact activity name match, 1: name contains the part, 2: no match
    private int checkNameApp(String exactName, String namePart, String appName) {
        // appName is dereferenced, so it must not be null. Both checks are case-sensitive, so
        // "Facebook" does not contain the part "facebook".
        if (appName.equals(exactName)) {
            return 0;
        } else if (appName.contains(namePart)) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Shows shareTxt followed by the share_fb_help text. Only the accept button copies shareTxt
     * and goes on to shareFB, so closing the dialog any other way shares nothing.
     */
    private void showDialogShareFBhelp() {
        final String shareTxt = getString(R.string.share_text, fbUrl);
        AlertDialog.Builder alert_succ = new AlertDialog.Builder(this);
        alert_succ.setMessage(shareTxt + getString(R.string.share_fb_help));
        alert_succ.setNegativeButton(R.string.btn_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The clipboard gets the full invite text, while shareFB sends only fbUrl as
                // EXTRA_TEXT.
                ClipData clip = ClipData.newPlainText("label", shareTxt);
                clipboard.setPrimaryClip(clip);
                shareFB();
            }
        });
        alert_succ.create();
        alert_succ.show();
    }

    /**
     * Uses the first listed ACTION_SEND activity whose class name is the exact handler or contains
     * "facebook" (checkNameApp result 0 or 1), in the order queryIntentActivities returns them.
     * For example, a class named pkg.facebook.ShareActivity gives 1 and is chosen even when the
     * exact handler appears later in the list.
     */
    private void shareFB() {
        boolean shared = false;
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, fbUrl);
        PackageManager pm = getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
        for (final ResolveInfo app : activityList) {
            String handlerName = "com.facebook.composer.shareintent.ImplicitShareIntentHandler";
            String name = app.activityInfo.name;
            int check = checkNameApp(handlerName, "facebook", name);
            if (check != 2) {
                final ActivityInfo activity = app.activityInfo;
                final ComponentName new_name = new ComponentName(
                        activity.applicationInfo.packageName, activity.name);
                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shareIntent.setComponent(new_name);
                startActivity(shareIntent);
                shared = true;
                break;
            }
        }
        if(!shared){
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(getString(R.string.msg_no_facebook_installed));
            alert.setPositiveButton(getString(R.string.btn_accept), null);
            alert.show();
        }else{
            AppController.getInstance().increasePlaylistAvailableBySharing();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any progress dialog held by AppController is dismissed when the screen goes away, so it
        // does not outlive the activity.
        AppController.getInstance().hideProgressDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppController.getInstance().hideProgressDialog();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so that the reverse slide animation applies to the closing transition.
        overridePendingTransition(R.anim.diagslide_enter_back, R.anim.diagslide_leave_back);
    }

    @Override
    public void OnAdsOKPressedListener() {
        // isExitApp is an inherited flag that this class never sets; finish runs only when it is
        // true.
        if (isExitApp) {
            finish();
        }
    }

}
