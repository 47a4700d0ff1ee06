/*
 * Plays one local video file in ExoPlayer behind a full-screen PlayerView. onCreate builds the
 * player, attaches it to the view, and prepares a progressive source read through
 * MediaDataSourceFactory. The lifecycle callbacks then switch play-when-ready on and off while the
 * player field is set, and releasePlayer clears that field. Every later use checks the field for
 * null, so callbacks after release do nothing. System bars are hidden at start and again whenever
 * the playback controls show or hide.
 */
package in.norlavia.learningappofficial.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.storage.AppUtils;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

import in.norlavia.learningappofficial.R;
import in.norlavia.learningappofficial.misc.MediaDataSourceFactory;

import java.io.File;

/**
 * Full-screen player for a local file whose path comes in the "DATA_PATH" extra. Playback pauses
 * with the activity, and the player is released on Back, when setup fails, or when the activity is
 * destroyed.
 */
public final class VideoPlayerActivity extends AppCompatActivity {
    private PlayerView playerView;
    private SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window flags and system-UI visibility are set before the layout is inflated.
        enableFullscreen();
        hideSystemUi();
        setContentView(R.layout.activity_video_player);
        try {
            // Building the player, attaching it to the view and preparing the source share one
            // try, so any failure shows an alert and releases whatever player was already built.
            SimpleExoPlayer newPlayer = new SimpleExoPlayer.Builder(this, new DefaultRenderersFactory(this)).build();
            this.player = newPlayer;
            if (newPlayer != null) {
                // setPlayWhenReady(false) in onPause and onStop and (true) in onResume toggle this same setting.
                newPlayer.setPlayWhenReady(true);
            }
            PlayerView view = (PlayerView) findViewById(R.id.pview_video_player_activity);
            this.playerView = view;
            if (view != null) {
                view.setPlayer(this.player);
            }
            PlayerView currentView = this.playerView;
            if (currentView != null) {
                currentView.setControllerVisibilityListener(new ControllerVisibilityListener());
            }
            // Without the extra, the player stays attached but is never prepared, so the view
            // shows nothing. Only the toast explains why, and the activity stays open.
            String path = getIntent().getStringExtra("DATA_PATH");
            if (path != null) {
                MediaSource mediaSource = buildMediaSource(Uri.fromFile(new File(path)));
                SimpleExoPlayer preparedPlayer = this.player;
                if (preparedPlayer != null) {
                    // resetPosition true starts from the beginning; resetState false keeps the
                    // player's existing state.
                    preparedPlayer.prepare(mediaSource, true, false);
                }
                SimpleExoPlayer listenedPlayer = this.player;
                if (listenedPlayer != null) {
                    // The error listener is added after prepare, and only when a path was given.
                    listenedPlayer.addListener(new PlayerEventListener(this));
                }
            } else {
                AppUtils.INSTANCE.showToast(this, "No file provided.", true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.INSTANCE.showAlert(this, "Unable to play video.");
            releasePlayer();
        }
    }

    /**
     * Pausing in both onPause and onStop keeps playback stopped whichever of the two the system
     * calls; onResume starts it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        SimpleExoPlayer currentPlayer = this.player;
        if (currentPlayer != null) {
            currentPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SimpleExoPlayer currentPlayer = this.player;
        if (currentPlayer != null) {
            currentPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        SimpleExoPlayer currentPlayer = this.player;
        if (currentPlayer != null) {
            currentPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * The system can clear these flags, for example when the user touches the screen;
     * ControllerVisibilityListener reapplies them.
     */
    private final void hideSystemUi() {
        try {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final void enableFullscreen() {
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stop and release happen once only: the field is nulled, so the second call that onDestroy
     * makes after onBackPressed finds nothing to do.
     */
    private final void releasePlayer() {
        SimpleExoPlayer currentPlayer = this.player;
        if (currentPlayer != null) {
            currentPlayer.stop();
            currentPlayer.release();
            this.player = null;
        }
    }

    /**
     * Every URI goes through a progressive source, which reads the file as one continuous stream
     * through MediaDataSourceFactory.
     */
    private final MediaSource buildMediaSource(Uri uri) {
        return new ProgressiveMediaSource.Factory(new MediaDataSourceFactory(this)).createMediaSource(uri);
    }

    /**
     * Back releases the player at once; onPause and onStop only pause it.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        releasePlayer();
        finish();
    }

    /**
     * Every other way out, such as Close after a playback error, releases the player here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    /**
     * Each show or hide of the playback controls reapplies full-screen mode.
     */
    private final class ControllerVisibilityListener implements PlayerControlView.VisibilityListener {
        public ControllerVisibilityListener() {
        }

        @Override
        public void onVisibilityChange(int visibility) {
            hideSystemUi();
            enableFullscreen();
        }
    }

    /**
     * Only onPlayerError does work here; every other callback forwards its arguments to the
     * interface's default unchanged.
     */
    private final class PlayerEventListener implements Player.EventListener {
        /**
         * The activity itself, used as the dialog's context.
         */
        private Context context;

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Player.EventListener.super.onTracksChanged(trackGroups, trackSelections);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            Player.EventListener.super.onTimelineChanged(timeline, reason);
        }

        @Override
        @Deprecated
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
        }

        @Override
        public void onSeekProcessed() {
            Player.EventListener.super.onSeekProcessed();
        }

        @Override
        public void onRepeatModeChanged(int value) {
            Player.EventListener.super.onRepeatModeChanged(value);
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean value) {
            Player.EventListener.super.onShuffleModeEnabledChanged(value);
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int value) {
            Player.EventListener.super.onPlaybackSuppressionReasonChanged(value);
        }

        @Override
        public void onIsPlayingChanged(boolean value) {
            Player.EventListener.super.onIsPlayingChanged(value);
        }

        @Override
        public void onPositionDiscontinuity(int value) {
            Player.EventListener.super.onPositionDiscontinuity(value);
        }

        public PlayerEventListener(Context context) {
            this.context = context;
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            Player.EventListener.super.onPlayerStateChanged(playWhenReady, playbackState);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // The dialog stays cancellable, so dismissing it without Close leaves the screen open
            // on the failed player.
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setMessage("Unable to play selected video.");
            builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    VideoPlayerActivity.this.finish();
                }
            });
            builder.show();
        }

        @Override
        public void onLoadingChanged(boolean value) {
            Player.EventListener.super.onLoadingChanged(value);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            Player.EventListener.super.onPlaybackParametersChanged(playbackParameters);
        }
    }
}
