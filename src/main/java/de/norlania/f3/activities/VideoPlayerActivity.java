/*
 * Full-screen video player started through createIntent with a URL and a title. On start it sets
 * up the toolbar, prefers a local copy of the video over the URL, and begins playback once the
 * video is prepared. Playback errors are only logged.
 */
package de.norlania.f3.activities;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.log.Logger;

import de.norlania.state.app.NorlaniaApp;
import de.norlania.f3.de.full.R;
import de.norlania.f3.io.NorlaniaIo;

import java.io.File;

public class VideoPlayerActivity extends AppCompatActivity {
    private String actionBarTitle;
    @BindView(R.id.videoview)
    protected VideoView m_videoView;

    /**
     * The two extras written here are the ones onStart reads back; both are needed to play the
     * video and title the screen.
     */
    public static Intent createIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("VIDEO_URL_KEY", url);
        intent.putExtra("ACTIONBAR_TITLE_KEY", title);
        return intent;
    }

    /**
     * Uses the locally stored copy of the video if there is one, else the url itself.
     */
    public static Uri toVideoUri(String url) {
        // Local copies live under filesDir/candyvid, named by NorlaniaIo.toCacheFileName(url). The
        // same URL always maps to the same file.
        File localfile = new File(NorlaniaApp.getInstance().getFilesDir() + "/candyvid/" + NorlaniaIo.toCacheFileName(url));
        // When the local file is missing, the URL string is parsed and streamed directly.
        if (localfile.exists()) {
            return Uri.fromFile(localfile);
        }
        return Uri.parse(url);
    }

    private void setupActionBar() {
        Toolbar toolbar = findViewById(R.id.actionbar_candyshop);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_up_indicator_simple);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(this.actionBarTitle);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoPlayerActivity.this.onBackPressed();
                }
            });
        }
    }

    public String getScreenName() {
        return "VideoPlayerActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title and full-screen window flags are set before setContentView, because window
        // features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_videoplayer);
        ButterKnife.bind(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        final Bundle extras = getIntent().getExtras();
        // getExtras() is not null-checked, so this activity has to be started with extras, as
        // createIntent does.
        this.actionBarTitle = extras.getString("ACTIONBAR_TITLE_KEY");
        setupActionBar();
        final String videoUrl = extras.getString("VIDEO_URL_KEY");
        // Playback is skipped when binding left no video view or the intent carried no URL.
        if (this.m_videoView != null && videoUrl != null) {
            final MediaController mediacontroller = new MediaController(this);
            // the controls are only enabled once the video is ready to play
            mediacontroller.setEnabled(false);
            this.m_videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaplayer) {
                    // The controller is anchored and attached only once preparation is done, and
                    // it is enabled after start() so its controls act on a ready player.
                    mediacontroller.setAnchorView(VideoPlayerActivity.this.m_videoView);
                    VideoPlayerActivity.this.m_videoView.setMediaController(mediacontroller);
                    VideoPlayerActivity.this.m_videoView.start();
                    mediacontroller.setEnabled(true);
                }
            });
            this.m_videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Logger.getLogger().warn(7, VideoPlayerActivity.this.getScreenName(), "Fehler beim Abspielen des Videos mit urlkey: " + videoUrl + "; what: " + what + ", extra: " + extra);
                    // Returning false leaves the error to VideoView's default handling after it
                    // has been logged.
                    return false;
                }
            });
            this.m_videoView.setVideoURI(toVideoUri(videoUrl));
        }
    }
}
