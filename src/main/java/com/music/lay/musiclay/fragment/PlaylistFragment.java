/*
 * Shows the locally stored playlists in a pull-to-refresh list and lets the user open, create,
 * delete and share them, under a quota on how many songs playlists may hold. setUpFragment wires
 * the views through init. When the fragment was built with a shared playlist id, it also fetches
 * that playlist from the API, saves it to the database and reloads the list. Every reload goes
 * through getPlaylist, which rereads the database into playlistEntries and replaces the adapter.
 * The edit button moves editStatus between NONE, EDITING and PREPARED, while onCheckedChange
 * writes CHECKED flags into those entries. sharePlayList uploads a playlist, gets back a link and
 * offers apps to send it, and each launched share raises the quota.
 */
package com.music.lay.musiclay.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.music.lay.musiclay.adapter.PlaylistAdapter;
import com.music.lay.musiclay.api.MusicXiamiApiClient;
import com.music.lay.musiclay.app.AppController;
import com.music.lay.musiclay.db.MusicarcDatabase;
import com.music.lay.musiclay.model.SongModel;
import com.music.lay.musiclay.ui.Bottombar;
import com.music.lay.musiclay.ui.InterstitialAds;
import com.music.lay.musiclay.utils.JSONHelper;
import com.obvelix.musictv.R;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaylistFragment extends BaseFragment implements InterstitialAds.OnInterstitialAdsEventListener {

    private Button createPlaylist;
    private Button editPlaylist;
    private Button playlistQuota;
    private PullToRefreshListView listView;

    /**
     * editStatus holds one of these three values: NONE shows plain rows, EDITING shows checkboxes
     * with nothing checked, and PREPARED means at least one row is checked, so the edit button
     * acts as a delete button.
     */
    private static final int EDIT_STATUS_NONE = 0;
    private static final int EDIT_STATUS_EDITING = 1;
    private static final int EDIT_STATUS_PREPARED = 2;
    private int editStatus = EDIT_STATUS_NONE;
    /**
     * Id of a shared playlist to import. setUpFragment uses it once and clears it, so a later
     * setUpFragment call does not import the same playlist again.
     */
    private String pId = null;
    private LayoutInflater inflater;
    /**
     * Made visible by getPlaylist() only when the database holds no playlists, and hidden
     * otherwise.
     */
    private View adsCentre;
    public PlaylistFragment() {
        this.pId = null;
    }
    /**
     * Built with a shared playlist id, the fragment imports that playlist during setUpFragment.
     */
    public PlaylistFragment(String pID) {
        this.pId = pID;
    }
    @Override
    public void setUpFragment(View view) {
        this.views = view;
        this.type = 0;
        Bottombar.getInstance().setActiveTab(Bottombar.TAB_PLAYLIST);
        init();
        Resources res = activity.getResources();
        String title = res.getString(R.string.title_activity_playlist);
        activity.setTitle(title);
        AppController.getInstance().setTabNameBeforePlayingVideo(title);
        if (activity.getDraggablePanel() != null) {
            activity.getDraggablePanel().minimize();
        }
        // A shared playlist's link: fetch it once, store it, then show the playlists.
        if (pId != null) {
            // The import runs before getPlaylist in the response handler, so the reloaded list
            // already contains the new playlist.
            AppController.getInstance().getMusicApiClient().getSharePlayList(pId, new Response.Listener<String>() {
                @Override
                public void onResponse(String data) {
                    showPlaylistFromFriendIfOk(data);
                    getPlaylist();
                }
            }, null);
            // Cleared as soon as the request is queued, so the id is used only once even while the
            // response is still pending.
            pId = null;
        }
    }

    @Override
    public void onBackToTop() {
        Bottombar.activeTab = Bottombar.TAB_PLAYLIST;
        Bottombar.getInstance().switchBackGround();
        Bottombar.getInstance().setActiveTab(Bottombar.TAB_PLAYLIST);
        Resources res = activity.getResources();
        String title = res.getString(R.string.title_activity_playlist);
        activity.setTitle(title);
        AppController.getInstance().setTabNameBeforePlayingVideo(title);
        if (activity.getDraggablePanel() != null) {
            activity.getDraggablePanel().minimize();
        }
    }


    @Override
    public int layoutResource() {
        return R.layout.activity_playlist;
    }

    @Override
    public void onBackStackChange() {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Used slots are derived as total minus available. For example, a total of 50 with 38
        // available shows 12 of 50. The list is also reloaded on every resume, so changes made on
        // other screens show up.
        int totalQuota = AppController.getInstance().getTotalPlaylistQuotaAndShare();
        int totalUsed = totalQuota - AppController.getInstance().getPlaylistAvailable();
        playlistQuota.setText(getString(R.string.playlist_quota, totalUsed, totalQuota));
        getPlaylist();
    }

    /**
     * Must run after views is set, because every lookup goes through it; setUpFragment assigns
     * views first and then calls init.
     */
    private void init() {
        inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        TAG = PlaylistFragment.class.getSimpleName();
        adsCentre = views.findViewById(R.id.ads_centre);
        createPlaylist = (Button) views.findViewById(R.id.btn_create_playlist);
        editPlaylist = (Button) views.findViewById(R.id.btn_edit_playlist);
        playlistQuota = (Button) views.findViewById(R.id.playlist_quota);
        listView = (PullToRefreshListView) views.findViewById(R.id.listview);
        listView.getRefreshableView().setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);

        // Tapping the quota label opens InviteFragment.
        playlistQuota.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InviteFragment fragment = new InviteFragment();
                changeFragment(fragment, true);
            }
        });

        createPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createPlaylist();
            }
        });

        editPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Edit button states: NONE and EDITING toggle the checkbox view. In PREPARED, at
                // least one row is checked, and a click asks to delete the checked playlists.
                if(editStatus == EDIT_STATUS_NONE) {
                    editStatus = EDIT_STATUS_EDITING;
                    editPlaylist.setBackgroundResource(R.drawable.edit_playlist_press);
                    editPlaylist.setText(getString(R.string.btn_edit_playlist));
                    getPlaylist(true);
                } else if (EDIT_STATUS_EDITING == editStatus) {
                    editStatus = EDIT_STATUS_NONE;
                    editPlaylist.setBackgroundResource(R.drawable.search_box_corner);
                    editPlaylist.setText(getString(R.string.btn_edit_playlist));
                    getPlaylist(false);
                } else if (EDIT_STATUS_PREPARED == editStatus) {
                    // In PREPARED with nothing checked, a click does nothing; onCheckedChange
                    // normally drops the state back to EDITING before that can happen.
                    if(getCheckedItemCount() > 0) {
                        removePlaylist();
                    }
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // List positions are one higher than indices into playlistEntries, because one row
                // sits ahead of the entries: position 1 opens entry 0. The whole entry map is
                // handed to SongListFragment.
                Map<String, String> playlist = playlistEntries.get(position - 1);
                SongListFragment fragment = new SongListFragment(Bottombar.TAB_PLAYLIST, SongListFragment.SONGS_OF_PLAYLIST, null, null, playlist);
                addFragment(fragment, true);
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                // While editing, a refresh stays in EDITING and reloads with checkboxes. The
                // reload rebuilds the entries from the database, so earlier checks are lost and
                // the state cannot remain PREPARED.
                if(EDIT_STATUS_EDITING != editStatus && EDIT_STATUS_PREPARED != editStatus) {
                    getPlaylist(false);
                } else { // reset editStatus follow default of playlist -> EDIT_STATUS_EDITING
                    editStatus = EDIT_STATUS_EDITING;
                    editPlaylist.setBackgroundResource(R.drawable.edit_playlist_press);
                    editPlaylist.setText(getString(R.string.btn_edit_playlist));
                    getPlaylist(true);
                }
            }
        });
    }

    /**
     * Imports a shared playlist from the API response, with three outcomes: too little quota shows
     * a notice, a name clash asks for a new title, and otherwise the playlist is stored under the
     * shared name.
     */
    private void showPlaylistFromFriendIfOk(String data) {
        try {
            // The name sits at data.Playlist.name. optString yields an empty string if the name is
            // absent, while a missing data or Playlist object throws and ends up in the catch
            // below.
            String pName = new JSONObject(data).getJSONObject("data")
                    .getJSONObject("Playlist")
                    .optString("name");
            pName = URLDecoder.decode(pName, "UTF-8");
            ArrayList<SongModel> list = JSONHelper.parseListMusicPlayList(data, activity);
            int size = list.size();
            // Song and artist names come URL-encoded too.
            for (SongModel song : list) {
                song.setSongName(URLDecoder.decode(song.getSongName(), "UTF-8"));
                song.setArtistName(URLDecoder.decode(song.getArtistName(), "UTF-8"));
            }

            MusicarcDatabase db = AppController.getInstance().getDatabase();
            // The whole shared list is compared with the remaining quota. With 5 slots left, an
            // 8-song playlist is refused even if some of its songs are already stored and would
            // cost nothing.
            if (AppController.getInstance().getPlaylistAvailable() < list.size()) {
                AlertDialog.Builder alertFail = new AlertDialog.Builder(activity);
                alertFail.setMessage(getString(R.string.msg_quota_reached,
                        AppController.getInstance().getTotalPlaylistQuotaAndShare()));
                alertFail.setNegativeButton(R.string.btn_accept, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertFail.create();
                alertFail.show();
            } else if (db.checkExistPlaylist(pName)) {
                createPlaylistFromShare(list);
            } else {
                // The playlist row is inserted first, and its new id ties each added song to it.
                long playlistId = db.addPlaylist(pName);
                if (AppController.getInstance().getPlaylistAvailable() >= list.size()) {
                    for (int i = 0; i < size; i++) {
                        addSongToPlaylist(list.get(i), playlistId);
                    }
                }
            }
        } catch (Exception e) {
            // Any parse or decode failure ends the import with only a stack trace; steps after the
            // failing one do not run.
            e.printStackTrace();
        }
    }

    private long addSongToPlaylist(SongModel song, long playlistId) { // return ID of added song otherwise return 0
        MusicarcDatabase db = AppController.getInstance().getDatabase();
        long result = 0;
        // A song already in this playlist is skipped, and 0 is returned.
        if (!db.checkExistSongInPlaylist(song.getSongId(), (int)playlistId)) {
            song.setPlaylistId((int)playlistId);
            // Quota is spent only for a song not yet in any playlist, so adding a song that
            // another playlist already holds costs nothing. This matches the count that
            // deletePlaylist hands back in removePlaylist.
            if(!db.checkExistSongInPlaylist(song.getSongId())) {
                AppController.getInstance().decreasePlaylistAvailable();
            }
            result = db.addSongToPlaylist(song);
            AppController.getInstance().notifyFavoriteChanged();
        }

        return result;
    }

    /**
     * Counts entries whose CHECKED value parses as true. Entries never toggled have no CHECKED key
     * and count as unchecked, and an empty or null list gives 0.
     */
    private int getCheckedItemCount() {
        int count = 0;
        if(playlistEntries != null && playlistEntries.size() > 0) {
            for(Map<String, String> item : playlistEntries) {
                if ((item.get("CHECKED") != null) && Boolean.valueOf(item.get("CHECKED"))) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Shows a toast and stops for a null or empty song list. Otherwise it shows the progress
     * dialog, which both response listeners hide.
     */
    public void sharePlayList(final String playListName, final ArrayList<SongModel> songs) {
        if (songs == null || songs.size() == 0) {
            Toast.makeText(activity, getActivity().getString(R.string.no_song_to_share), Toast.LENGTH_LONG).show();
            return;
        }
        AppController.getInstance().showProgressDialog(activity);
        final MusicXiamiApiClient apiClient = AppController.getInstance().getMusicApiClient();
        JSONArray jArr = new JSONArray();
        // A song whose fields fail to encode is left out of the array instead of failing the whole
        // upload.
        for (int i = 0; i < songs.size(); i++) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("song_id", songs.get(i).getSongId());
                // URLEncoder uses form encoding, which turns spaces into '+', so the replace sends
                // them as %20 instead. For example, "My Song" becomes "My+Song" and then
                // "My%20Song". The import side decodes these names with URLDecoder.
                jo.put("song_name", URLEncoder.encode(songs.get(i).getSongName(), "UTF-8").replace("+", "%20"));
                jo.put("song_url", songs.get(i).getSongUrl());
                jo.put("album_image", songs.get(i).getSongImage());
                jo.put("artist_name", URLEncoder.encode(songs.get(i).getArtistName(), "UTF-8").replace("+", "%20"));

                jArr.put(jo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The server's response carries the share link, which JSONHelper extracts before the share
        // dialog opens.
        apiClient.addPlayList(playListName, jArr.toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String data) {
                // The progress dialog is hidden first in both the success and the error listener,
                // so it never outlives the request.
                AppController.getInstance().hideProgressDialog();
                Log.v("", "data:" + data);
                String shareLink = JSONHelper.parseSharePlayList(data, activity);
                showSharePlaylistDialog(playListName, songs, shareLink);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppController.getInstance().hideProgressDialog();
                Log.v("", "data:" + error.getMessage());
                Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Each share button dismisses the dialog first and then passes the link to its share method.
     * The close button or a tap outside only closes the dialog.
     */
    private void showSharePlaylistDialog(String playListName, final ArrayList<SongModel> songs, final String linkShare) {
        View layout = inflater.inflate(R.layout.share_playlist, null, false);
        final Dialog alert = new Dialog(activity, R.style.NewDialog);
        alert.setCanceledOnTouchOutside(true);
        alert.setContentView(layout);
        alert.show();

        ImageButton line = (ImageButton)layout.findViewById(R.id.share_line);
        ImageButton facebook = (ImageButton)layout.findViewById(R.id.share_facebook);
        ImageButton twitter = (ImageButton)layout.findViewById(R.id.share_twitter);
        Button close = (Button)layout.findViewById(R.id.btn_cancel_share_playlist);

        line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                shareLinePlayList(linkShare);
            }
        });

        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                shareFBPlayList(linkShare);
            }
        });

        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                shareTW(linkShare);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
    }

    /**
     * shareFB's intent carries only the bare link. When the user accepts, the full share text
     * (shown in the message together with the help text) is copied to the clipboard, and then the
     * share app is launched.
     */
    private void shareFBPlayList(final String linkShare) {
        final String shareTxt = getString(R.string.share_text, linkShare);
        AlertDialog.Builder alert_succ = new AlertDialog.Builder(activity);
        alert_succ.setMessage(shareTxt + getString(R.string.share_fb_help));
        alert_succ.setNegativeButton(R.string.btn_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
                ClipData clip = ClipData
                        .newPlainText("label", shareTxt);
                clipboard.setPrimaryClip(clip);
                shareFB(linkShare);
            }
        });
        alert_succ.create();
        alert_succ.show();
    }

    /**
     * Picks the first activity that answers a text/plain ACTION_SEND and whose class name either
     * equals the given share handler or contains "facebook", then targets it explicitly. With no
     * match it shows the not-installed notice; after a launch it raises the quota.
     */
    private void shareFB(String link) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, link);
        boolean shared = false;
        List<ResolveInfo> activityList = activity.getPackageManager().queryIntentActivities(shareIntent, 0);
        for (ResolveInfo app : activityList) {
            String app_name = app.activityInfo.name;
            // checkNameApp returns 2 only for names that neither match exactly nor contain the
            // part, so exactly those activities are skipped.
            if (checkNameApp("com.facebook.composer.shareintent.ImplicitShareIntentHandler", "facebook", app_name) == 2)
                continue;
            // Inside the loop this local shadows the activity field; after the loop, activity
            // refers to the field again.
            ActivityInfo activity = app.activityInfo;
            ComponentName name = new ComponentName(activity.applicationInfo.packageName,
                    activity.name);

            shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            shareIntent.setComponent(name);
            startActivity(shareIntent);
            shared = true;
            break;
        }
        if (!shared) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setMessage(getString(R.string.msg_no_facebook_installed));
            alert.setPositiveButton(getString(R.string.btn_accept), null);
            alert.show();
        } else {
            AppController.getInstance().increasePlaylistAvailable("share_playlist_to_increase");
        }
    }

    /**
     * Returns 0 for an exact match with exactName, 1 when appName contains namePart, and 2
     * otherwise. Callers only test for 2.
     */
    private int checkNameApp(String exactName, String namePart, String appName) {
        if (appName.equals(exactName)) return 0;
        if (appName.contains(namePart)) return 1;
        return 2;
    }

    private void shareLinePlayList(String linkShare) {
        try {
            String share = getString(R.string.share_text, linkShare);
            Log.d("DEBUG :", share);
            String url = "line://msg/text/" + URLEncoder.encode(share);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            activity.overridePendingTransition(R.anim.diagslide_enter, R.anim.diagslide_leave);
            AppController.getInstance().increasePlaylistAvailable("share_playlist_to_increase");
        } catch (Exception e) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setMessage(getString(R.string.msg_no_line_installed));
            alert.setPositiveButton(getString(R.string.btn_accept), null);
            alert.show();
        }
    }

    /**
     * Unlike shareFB, the whole share text goes into EXTRA_TEXT, and only an activity with exactly
     * the composer class name is accepted. As in shareFB, the quota is raised only when an app was
     * launched.
     */
    private void shareTW(String txt) {
        final String share = getString(R.string.share_text, txt);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, share);
        PackageManager pm = activity.getPackageManager();
        // Get all apps and activities which have action SEND
        List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);

        boolean shared = false;
        for (ResolveInfo app : activityList) {
            if (app.activityInfo.name.equals("com.twitter.android.composer.ComposerActivity")) {
                ActivityInfo activity = app.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName,
                        activity.name);
                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shareIntent.setComponent(name);
                startActivity(shareIntent);
                shared = true;
                break;
            }
        }
        if (!shared) {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setMessage(getString(R.string.msg_no_twitter_installed));
            alert.setPositiveButton(getString(R.string.btn_accept), null);
            alert.show();
        } else {
            AppController.getInstance().increasePlaylistAvailable("share_playlist_to_increase");
        }
    }

    /**
     * Maps the toggled checkbox to its row with the same one-row offset used for item clicks, and
     * stores the new state as the string "true" or "false" in that entry. A checkbox whose row
     * cannot be resolved changes nothing.
     */
    public void onCheckedChange(CompoundButton buttonView, boolean check) {
        if(listView == null) Log.v("", "onCheckedChange null");
        if(listView.getRefreshableView() == null) Log.v("", "onCheckedChange null getRefreshableView");
        int pos = listView.getRefreshableView().getPositionForView(buttonView);
        if(pos != ListView.INVALID_POSITION) {
            playlistEntries.get(pos - 1).put("CHECKED", String.valueOf(check));
            int cnt = getCheckedItemCount();
            // Any checked row moves the state to PREPARED, which turns the edit button into a
            // delete button. Unchecking the last row drops back to EDITING.
            if(cnt > 0) {
                editStatus = EDIT_STATUS_PREPARED;
                editPlaylist.setBackgroundResource(R.drawable.edit_playlist_press);
                editPlaylist.setText(getString(R.string.btn_del));
            } else {
                editStatus = EDIT_STATUS_EDITING;
                editPlaylist.setBackgroundResource(R.drawable.edit_playlist_press);
                editPlaylist.setText(getString(R.string.btn_edit_playlist));
            }
        }
    }

    /**
     * Asks for confirmation before deleting every checked playlist. Cancel leaves editStatus and
     * the checks unchanged.
     */
    private void removePlaylist() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setMessage(getString(R.string.msg_playlist_confirm_removing));
        alertBuilder.setPositiveButton(getString(R.string.btn_accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                MusicarcDatabase db = AppController.getInstance().getDatabase();
                for(Map<String, String> item : playlistEntries) {
                    if ((item.get("CHECKED") != null) && Boolean.valueOf(item.get("CHECKED"))) {
                        // Each checked entry is deleted in turn; its ID is stored as a string in
                        // the entry and parsed here.
                        int id = Integer.valueOf(item.get("ID"));
                        // deletePlaylist counts the playlist's songs that no other playlist
                        // holds. Only those spent quota, so that count is returned to it.
                        int sizeDel = db.deletePlaylist(id);
                        AppController.getInstance().updateFavoriteSongs();
                        AppController.getInstance().increasePlaylistAvailable(sizeDel);
                    }
                }

                // After all deletions, the quota label is recomputed as in onResume, and edit mode
                // is reset to NONE before the list is reloaded without checkboxes.
                int totalQuota = AppController.getInstance().getTotalPlaylistQuotaAndShare();
                int totalUsed = totalQuota - AppController.getInstance().getPlaylistAvailable();
                playlistQuota.setText(getString(R.string.playlist_quota, totalUsed, totalQuota));
                editStatus = EDIT_STATUS_NONE;
                editPlaylist.setText(R.string.btn_edit_playlist);
                editPlaylist.setBackgroundResource(R.drawable.search_box_corner);
                getPlaylist();
            }
        });
        alertBuilder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertBuilder.show();
    }

    /**
     * Uses the same title dialog as createPlaylist, but on a new, unused title it also stores the
     * shared songs in the new playlist. An empty or all-whitespace title inserts nothing, and an
     * existing title only shows a notice.
     */
    private long createPlaylistFromShare(final ArrayList<SongModel> list) {
        final EditText playlistTitle = new EditText(activity);
        final Map<String, Long> tmp = new HashMap<String, Long>();
        playlistTitle.setText(getString(R.string.playlist_default_title));
        playlistTitle.setSingleLine();
        playlistTitle.setFocusable(true);
        playlistTitle.setFocusableInTouchMode(true);
        playlistTitle.requestFocus();
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setTitle(getString(R.string.btn_create_playlist));
        alertBuilder.setView(playlistTitle);
        alertBuilder.setPositiveButton(getString(R.string.btn_add), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                MusicarcDatabase db = AppController.getInstance().getDatabase();
                final String title = playlistTitle.getText().toString().trim();
                if (!"".equals(title)) {
                    if (db.checkExistPlaylist(title)) {
                        AlertDialog.Builder notice = new AlertDialog.Builder(activity).setMessage(
                                getString(R.string.msg_playlist_existed))
                                .setPositiveButton(
                                        R.string.btn_accept,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        });
                        notice.show();
                    } else {
                        long id = db.addPlaylist(title);
                        tmp.put("last_inserted_id", id);
                        int size = list.size();
                        // Songs are added only when the remaining quota covers the whole list;
                        // otherwise the playlist is created empty.
                        if (AppController.getInstance().getPlaylistAvailable() >= list.size()) {
                            for (int i = 0; i < size; i++) {
                                addSongToPlaylist(list.get(i), id);
                            }
                        }
                        getPlaylist();
                    }
                }
            }
        });

        alertBuilder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertBuilder.show();

        return tmp.get("last_inserted_id") == null ? 0 : Long.valueOf(tmp.get("last_inserted_id"));
    }

    /**
     * Prompts for a title prefilled with the default. A trimmed, non-empty, unused title creates
     * an empty playlist, reloads the list and leaves edit mode; an existing title shows a notice
     * and an empty title does nothing.
     */
    private long createPlaylist() {
        final EditText playlistTitle = new EditText(activity);
        final Map<String, Long> tmp = new HashMap<String, Long>();
        playlistTitle.setText(getString(R.string.playlist_default_title));
        playlistTitle.setSingleLine();
        playlistTitle.setFocusable(true);
        playlistTitle.setFocusableInTouchMode(true);
        playlistTitle.requestFocus();
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setTitle(getString(R.string.btn_create_playlist));
        alertBuilder.setView(playlistTitle);
        alertBuilder.setPositiveButton(getString(R.string.btn_add), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                MusicarcDatabase db = AppController.getInstance().getDatabase();
                final String title = playlistTitle.getText().toString().trim();
                if (!"".equals(title)) {
                    if (db.checkExistPlaylist(title)) {
                        AlertDialog.Builder notice = new AlertDialog.Builder(activity).setMessage(
                                getString(R.string.msg_playlist_existed))
                                .setPositiveButton(
                                        R.string.btn_accept,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                            }
                                        });
                        notice.show();
                    } else {
                        long id = db.addPlaylist(title);
                        tmp.put("last_inserted_id", id);
                        getPlaylist();
                        editStatus = EDIT_STATUS_NONE;
                        editPlaylist.setText(R.string.btn_edit_playlist);
                        editPlaylist.setBackgroundResource(R.drawable.search_box_corner);
                    }
                }
            }
        });

        alertBuilder.setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertBuilder.show();

        return tmp.get("last_inserted_id") == null ? 0 : Long.valueOf(tmp.get("last_inserted_id"));
    }

    private ArrayList<Map<String, String>> playlistEntries;

    /**
     * Reloads without checkboxes, then shows adsCentre only when the database returned no
     * playlists.
     */
    private void getPlaylist() {
        getPlaylist(false);
        if (playlistEntries != null && playlistEntries.size() == 0) {
            adsCentre.setVisibility(View.VISIBLE);
        } else {
            adsCentre.setVisibility(View.GONE);
        }
    }

    /**
     * check decides whether the adapter draws checkboxes. Entries are reread from the database on
     * every call, so CHECKED flags set earlier are gone after any reload. The refresh indicator is
     * closed 500 ms later on the list's handler.
     */
    private void getPlaylist(boolean check) {
        playlistEntries = AppController.getInstance().getDatabase().getPlaylist();
        // The adapter gets this fragment as its parent and the shared image fetcher, and
        // showShareButton(true) turns on the share control for the rows.
        PlaylistAdapter adapter = new PlaylistAdapter(activity, playlistEntries, check);
        adapter.showShareButton(true);
        adapter.setImageFetcher(AppController.getInstance().getImageFetcher());
        adapter.setParent(PlaylistFragment.this);
        listView.setAdapter(adapter);
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        }, 500);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // A share request may still be pending when the fragment goes away. Hiding the progress
        // dialog here and in onPause keeps it from staying on screen.
        AppController.getInstance().hideProgressDialog();
    }

    @Override
    public void onPause() {
        super.onPause();

        AppController.getInstance().hideProgressDialog();
    }

    @Override
    public void OnAdsOKPressedListener() {
        // Finishes the activity only when isExitApp is set; the other two ad callbacks do nothing.
        if(isExitApp) {
            this.activity.finish();
        }
    }

    @Override
    public void OnAdsInsertSongPressedListener() {

    }

    @Override
    public void OnAdsCancelPressedListener() {

    }
}
