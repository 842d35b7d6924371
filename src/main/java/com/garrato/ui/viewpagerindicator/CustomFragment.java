/*
 * Provides the two pages of a pager: page 0 inflates the player controls and page 1 the song
 * details. Every button on these pages forwards its click to the VideoListFragment that owns the
 * pager. The position and that parent come from the two-argument constructor, or are recovered in
 * onCreate after the framework rebuilds the page with the no-argument constructor. The public view
 * fields are filled only while the matching page builds its view, and are read from outside
 * through the adapter's getters.
 */
package com.garrato.ui.viewpagerindicator;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.music.lay.musiclay.app.AppController;
import com.music.lay.musiclay.utils.Params;
import com.music.lay.musiclay.video.VideoListFragment;
import com.obvelix.musictv.R;

public final class CustomFragment extends Fragment {
    /**
     * Only carried through saved state: written in onSaveInstanceState and read back in onCreate.
     */
    private String mContent = "???";
    /**
     * Page positions that choose the layout in onCreateView and let the adapter's getters find the
     * page that owns a view.
     */
    public static final int INDEX_CONTROLLER_TAB = 0, INDEX_TITLE_TAB = 1;
    private static final String KEY_CONTENT = "TestFragment:Content";
    private static final String KEY_CONTENT_IMG_MODEL = "TestFragment:ContentIMG_MODEL";

    private static final String KEY_CONTENT_POS = "TestFragment:POST";
    /**
     * Set only on the page whose layout holds them: the two text views and btnFavorite on page 1,
     * btnPlayPause and imgFavorite on page 0, so on the other page they stay null.
     */
    public TextView txtArtistName, txtSongName;
    public ImageButton btnPlayPause;
    public Button btnFavorite, imgFavorite;
    private Bitmap bm = null;

    /**
     * Defaults to 0, so a page rebuilt without saved state shows the controls.
     */
    private int pos = 0;
    private VideoListFragment listFragment;

    public static CustomFragment newInstance(int pos, VideoListFragment listFragment) {
        return new CustomFragment(pos, listFragment);
    }

    /**
     * Used by the framework when it recreates the fragment. pos is then read back from the saved
     * state in onCreate, and listFragment is the parent fragment whose pager holds this page.
     */
    public CustomFragment() {

    }

    public CustomFragment(int pos, VideoListFragment listFragment) {
        this.pos = pos;
        this.listFragment = listFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys are written together in onSaveInstanceState, so testing KEY_CONTENT alone is
        // enough to restore pos too.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
            pos = savedInstanceState.getInt(KEY_CONTENT_POS);
        }
        // The no-argument constructor leaves the parent null, so it is taken from
        // getParentFragment; the cast requires this page to be hosted inside a VideoListFragment.
        if (listFragment == null) {
            listFragment = (VideoListFragment) getParentFragment();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }

    void showImg() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = null;
        // Only position 0 gets the controls; every other position, 1 included, gets the info
        // layout.
        if (pos == INDEX_CONTROLLER_TAB) {
            layout = inflater.inflate(R.layout.buttonbar_view, null);
            init(layout);
        } else {

            layout = inflater.inflate(R.layout.info_view1, null);
            initInfo(layout);
        }

        return layout;
    }

    private void initInfo(View infoView) {
        txtSongName = (TextView) infoView.findViewById(R.id.video_title);

        // Toggles the selected state (marquee) when the title is touched inside its bounds
        txtSongName.setOnTouchListener(new View.OnTouchListener() {
            private Rect rect;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is handled: a down inside the bounds is consumed by returning
                // true, while other actions and a down outside fall through to return false.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The bounds are in the parent's coordinates while getX and getY are
                        // relative to the view, so left and top are added first; for a view with
                        // left 40, a touch at x 10 is tested as 50.
                        rect = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                        if (rect != null && rect.contains(v.getLeft() + (int) event.getX(), v.getTop() + (int) event.getY())) {
                            txtSongName.setSelected(!txtSongName.isSelected());
                            return true;
                        }
                }
                return false;
            }
        });

        txtArtistName = (TextView) infoView.findViewById(R.id.artist_name);

        btnFavorite = (Button) infoView.findViewById(R.id.btn_favorite);


        // Passes the pressed view to the parent's onClick, the same method imgFavorite calls on
        // the controls page.
        btnFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listFragment.onClick(v);
            }
        });

    }


    /**
     * Looks up each control on page 0 and binds it to its handler on listFragment; each id must
     * exist in the layout, since every result is used without a null check.
     */
    private void init(View layout) {
        Button report = (Button) layout.findViewById(R.id.btn_report_video);
        ImageButton repeat = (ImageButton) layout.findViewById(R.id.player_repeat);
        ImageButton shuffle = (ImageButton) layout.findViewById(R.id.player_shuffle);
        ImageButton previousBtn = (ImageButton) layout.findViewById(R.id.player_previous);
        ImageButton nextBtn = (ImageButton) layout.findViewById(R.id.player_next);
        ImageButton showInfo = (ImageButton) layout.findViewById(R.id.btn_menu_showInfo);
        imgFavorite = (Button) layout.findViewById(R.id.player_favorite);

        imgFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listFragment.onClick(v);
            }
        });

        btnPlayPause = (ImageButton) layout.findViewById(R.id.player_play_pause);
        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listFragment.onPlayPause(v);
            }
        });

        shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listFragment.onShuffleClick(v);
            }
        });


        report.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listFragment.onReportClick(v);
            }
        });

        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listFragment.onRepeatClick(v);
            }
        });


        previousBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listFragment.onPreviousBtnClick(v);

            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listFragment.onNextBtnClick(v);
            }
        });

        showInfo.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                listFragment.onShowSongInfoTab();
            }
        });


        AppController.getInstance().getValueBoolean("shuffle", false);

        AppController.getInstance().getValueInt("repeat_mode", Params.REPEAT_MODE_ALL);

    }

    /**
     * Saves pos so onCreate can choose the same layout when the page is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
        outState.putInt(KEY_CONTENT_POS, pos);
    }
}
