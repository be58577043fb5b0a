/*
 * Plays one YouTube video, whose id comes from the launching intent, in an embedded player view
 * and hands player failures back to the caller. onCreate reads the id, a loop flag and an
 * error-method name from the extras. It then starts the player with a listener that loads the
 * video when ready, rewinds at the end when looping is on, and forwards errors. A player error
 * finishes with a result intent that repeats all three inputs, while a missing id or a failed
 * start shows an alert whose dismissal backs out.
 */
package com.pridalor.nm.view.medias.deprecated;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pridalor.nm.R;
import com.pridalor.nm.helper.Lib;
import com.pridalor.nm.listener.OnOneClickListener;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.util.LocStringUtil;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.YouTubePlayerUtils;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

@SuppressWarnings({"unused"})
public class VideoViewActivity extends AppCompatActivity {

    private YouTubePlayerView mPlayerView;
    private String mVideoId;
    private boolean continuousLoop = false;
    // Sent back to the caller in the error result; it is YOUTUBE_PLAYER_API when the extra is
    // absent or empty.
    private Types.YouTubePlayerType mMethodOnError;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Transition failures are only logged, so they cannot stop the screen from opening.
            this.overridePendingTransition(R.anim.enter_activity, R.anim.exit_activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_video_view);
        mPlayerView = findViewById(R.id.youtube_view);

        Intent intent = getIntent();
        if (intent != null){
            if (intent.hasExtra("YOUTUBE_VIDEO_ID")) {
                mVideoId = intent.getStringExtra("YOUTUBE_VIDEO_ID");
            }

            if (intent.hasExtra("YOUTUBE_CONTINUOUS_LOOP")){
                continuousLoop = intent.getBooleanExtra("YOUTUBE_CONTINUOUS_LOOP", false);
            }

            if (intent.hasExtra("YOUTUBE_ERROR_METHOD")){
                String method = intent.getStringExtra("YOUTUBE_ERROR_METHOD");
                if (method != null && !method.isEmpty()){
                    // A non-empty name is converted by Types.YouTubePlayerType.of; only an absent
                    // or empty extra takes the default below.
                    mMethodOnError = Types.YouTubePlayerType.of(method);
                }
                else {
                    mMethodOnError = Types.YouTubePlayerType.YOUTUBE_PLAYER_API;
                }
            }
            else {
                mMethodOnError = Types.YouTubePlayerType.YOUTUBE_PLAYER_API;
            }
        }
        // A null, empty or whitespace-only id skips the player and shows the error dialog; for
        // example, "  " trims to empty.
        if (mVideoId != null && !mVideoId.trim().isEmpty()){
            try{
                // Registering the view as an observer ties the player to this activity's
                // lifecycle.
                getLifecycle().addObserver(mPlayerView);
                mPlayerView.initialize(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady(YouTubePlayer youTubePlayer) {
                        super.onReady(youTubePlayer);
                        try {
                            // loadOrCueVideo looks at the lifecycle: it starts playback at 0
                            // seconds if the activity is resumed, and otherwise only cues the
                            // video.
                            YouTubePlayerUtils.loadOrCueVideo(
                                    youTubePlayer, getLifecycle(),
                                    mVideoId, 0f);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStateChange(YouTubePlayer youTubePlayer, PlayerConstants.PlayerState state) {
                        super.onStateChange(youTubePlayer, state);
                        try {
                            // Looping works by seeking back to 0 when the state becomes ENDED;
                            // with the flag off, nothing happens at the end.
                            if (state == PlayerConstants.PlayerState.ENDED){
                                if (continuousLoop){
                                    youTubePlayer.seekTo(0f);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError error) {
                        super.onError(youTubePlayer, error);
                        // The qualified call reaches the activity's onError(PlayerError), not this
                        // listener's own onError.
                        VideoViewActivity.this.onError(error);
                    }
                });
            }
            catch (Exception e){
                e.printStackTrace();
                // A failed start is handled like a missing id: dialog first, then back.
                onError();
            }
        }
        else {
            onError();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPlayerView.release();
    }

    @Override
    public void finish() {
        super.finish();
        try {
            // overridePendingTransition takes effect only right after finish, so it comes after
            // super.finish().
            this.overridePendingTransition(R.anim.enter_activity, R.anim.exit_activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Returns RESULT_OK even on failure, with the error under "onError" and the id, loop flag and
    // error method under their input keys, so the caller can spot the failure and reuse the same
    // inputs.
    public void onError(PlayerConstants.PlayerError error) {
        Intent intent = new Intent();
        intent.putExtra("onError", error);
        intent.putExtra("YOUTUBE_VIDEO_ID", mVideoId);
        intent.putExtra("YOUTUBE_CONTINUOUS_LOOP", continuousLoop);
        intent.putExtra("YOUTUBE_ERROR_METHOD", mMethodOnError.getString());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    // Both the OK button and cancelling the dialog lead to onBackPressed, which closes the screen.
    public void onError() {
        Lib.ShowAlertDialog(this, null,
                LocStringUtil.getString(this, R.string.ERROR_MSG),
                LocStringUtil.getString(this, R.string.OK_LBL_TAG),
                new OnOneClickListener() {
                    // Cancels the Dialog taken from the clicked view's tag, then backs out of the
                    // activity.
                    @Override
                    public void onOneClick(View v) {
                        ((Dialog) v.getTag()).cancel();
                        onBackPressed();
                    }
                },
                dialogInterface -> onBackPressed());
    }
}
