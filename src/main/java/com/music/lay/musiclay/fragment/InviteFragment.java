package com.music.lay.musiclay.fragment;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.music.lay.musiclay.app.AppController;
import com.obvelix.musictv.R;

import java.net.URLEncoder;
import java.util.List;

public class InviteFragment extends BaseFragment{

    private ImageButton facebook, twitter, line ;
    private String fbUrl,lineUrl,twUrl;
    @Override
    public void onBackToTop() {

    }

    @Override
    public void setUpFragment(View view) {
        type = 1;
        this.views =view;
        init();
        String title= activity.getResources().getString(R.string.title_activity_invite);
        activity.setTitle(title);
        AppController.getInstance().setTabNameBeforePlayingVideo(title);
        if(activity.getDraggablePanel() !=null)
        activity.getDraggablePanel().minimize();
        // Unlike the history tab, this screen shows the back button.
        activity.showBackBtn(true);
    }

    @Override
    public int layoutResource() {
        return R.layout.activity_invite;
    }

    @Override
    public void onBackStackChange() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init() {
        TAG = InviteFragment.class.getSimpleName();

        line = (ImageButton) views.findViewById(R.id.share_line);
        facebook =(ImageButton) views.findViewById(R.id.share_facebook);
        twitter =(ImageButton) views.findViewById(R.id.share_twitter);
        AppController.getInstance().getSharedPreferences();
        // All three fields get the same value; each button reads only its own field.
        fbUrl = "https://play.google.com/store/apps/details?id=com.example.musicplayer";
        lineUrl = "https://play.google.com/store/apps/details?id=com.example.musicplayer";
        twUrl = "https://play.google.com/store/apps/details?id=com.example.musicplayer";
        Log.d("DEBUG :","FB: " +fbUrl + ",LINE: " + lineUrl + ",TW:" +twUrl);
        line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The link is substituted into the share_text format string.
                    String share = getString(R.string.share_text, lineUrl);
                    Log.d("DEBUG :",share);
                    // The message is URL-encoded so spaces and symbols survive inside the URI
                    // path.
                    String url = "line://msg/text/" + URLEncoder.encode(share);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                    AppController.getInstance().increasePlaylistAvailableBySharing();
                }

                catch (Exception e) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setMessage(getString(R.string.msg_no_line_installed));
                    alert.setPositiveButton(getString(R.string.btn_accept), null);
                    alert.show();
                }
            }
        });
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Facebook goes through the help dialog first and is launched from its button.
                showDialogShareFBhelp();
            }
        });
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String share = getString(R.string.share_text,twUrl);
                Log.d("DEBUG :",share);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, share);

                PackageManager pm = getActivity().getPackageManager();
                // Flag 0 lists every activity that accepts a plain-text send, in the order the
                // package manager returns them.
                List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
                boolean shared = false;
                for (final ResolveInfo app : activityList) {
                    // Only an exact activity class name matches, and the break means the first
                    // match is used.
                    if ((app.activityInfo.name)
                            .equals("com.twitter.android.composer.ComposerActivity")) {
                        // This local `activity` hides the fragment's activity field inside the
                        // block.
                        final ActivityInfo activity = app.activityInfo;
                        final ComponentName name = new ComponentName(
                                activity.applicationInfo.packageName, activity.name);
                        // Setting an explicit component skips the system chooser; the flags start
                        // the target in its own task.
                        shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        shareIntent
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        shareIntent.setComponent(name);
                        startActivity(shareIntent);
                        shared = true;
                        break;
                    }
                }

                // The sharing call runs only when a matching activity was actually started.
                if (!shared) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setMessage(getString(R.string.msg_no_twitter_installed));
                    alert.setPositiveButton(getString(R.string.btn_accept), null);
                    alert.show();
                } else {
                    AppController.getInstance().increasePlaylistAvailableBySharing();
                }
            }
        });
    }

    @Override
	public void onDestroy() {
		super.onDestroy();
		AppController.getInstance().hideProgressDialog();
	}

	@Override
	public void onPause() {
		super.onPause();
		AppController.getInstance().hideProgressDialog();
	}

    /**
     * Returns 0 when appName equals exactName, 1 when it only contains namePart, and 2 otherwise;
     * "com.facebook.Foo" checked against "facebook" gives 1.
     */
    private int checkNameApp(String exactName,String namePart,String appName) {
        if(appName.equals(exactName)) {// So sanh bang. (Giong nhau)
            return 0;}
        else {
            if (appName.contains(namePart)) return 1;// Cu The
            else return 2;// Khong tuong duong
        }
    }

    private void showDialogShareFBhelp() {
        // Final so the dialog's click callback can capture it for the clipboard.
        final String shareTxt = getString(R.string.share_text, fbUrl);
        android.app.AlertDialog.Builder alert_succ = new AlertDialog.Builder(getActivity());
        // The dialog shows the share text with the help text appended directly after it.
        alert_succ.setMessage(shareTxt  + getString(R.string.share_fb_help));
        alert_succ.setNegativeButton(R.string.btn_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The full share text is put on the clipboard before launching, because shareFB's
                // intent carries only fbUrl and the user can paste the rest.
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", shareTxt);
                clipboard.setPrimaryClip(clip);
                shareFB();
            }
        });
        alert_succ.create();
        alert_succ.show();

    }
    private void shareFB() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Only the bare link is sent, not the formatted share text.
        shareIntent.putExtra(Intent.EXTRA_TEXT, fbUrl);

        PackageManager pm = getActivity().getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
        boolean shared = false;
        for (final ResolveInfo app : activityList) {
            String nameapp = app.activityInfo.name;
            // A result other than 2 accepts the exact handler class or any activity whose name
            // contains "facebook". For example, "com.facebook.katana.Foo" gives 1 and is launched
            // if it comes first in the query order.
            if(checkNameApp("com.facebook.composer.shareintent.ImplicitShareIntentHandler","facebook",nameapp)!=2) {
                final ActivityInfo activity = app.activityInfo;
                final ComponentName name = new ComponentName(
                        activity.applicationInfo.packageName, activity.name);
                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                shareIntent
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shareIntent.setComponent(name);
                startActivity(shareIntent);
                shared = true;
                break;
            }
        }
        // Same outcome as the Twitter button: an alert when no handler matched, otherwise the
        // sharing call.
        if (!shared) {
            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(getActivity());
            alert.setMessage(getString(R.string.msg_no_facebook_installed));
            alert.setPositiveButton(getString(R.string.btn_accept), null);
            alert.show();
        } else {
            AppController.getInstance().increasePlaylistAvailableBySharing();
        }
    }
}
