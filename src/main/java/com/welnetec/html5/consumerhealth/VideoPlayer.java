/*
 * Plays one video full screen for Main, which passes filePath and title extras. onCreate shows an
 * indeterminate loading dialog, sets the video URI and starts playback; onPrepared then attaches a
 * MediaController driven by player_interface and dismisses the dialog. A later intent sent to a
 * running instance can instead play a raw resource by id. Completion and Back both set result 888,
 * which Main uses to reset its title.
 */
package com.welnetec.html5.consumerhealth;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayer extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnTouchListener {
    private MediaController myController;
    private VideoView mVV;
    ProgressDialog progDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mediaplayer);

        String filePath="", title="";

        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            filePath = extras.getString("filePath");
            title = extras.getString("title");
        }

        mVV = (VideoView) findViewById(R.id.myvideoview);
        mVV.setOnCompletionListener(this);
        mVV.setOnPreparedListener(this);
        mVV.setOnTouchListener(this);

        // The message names the video, e.g. title "Heart Valves" gives "Loading Heart Valves..".
        progDialog = ProgressDialog.show(this, "Please wait...", "Loading " + title + "..", true);

        // VideoView defers the actual start until preparation finishes, so start may follow
        // setVideoURI at once.
        if (playFilePath(filePath))
            mVV.start();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        int fileRes=0;

        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            fileRes = extras.getInt("fileRes");
        }

        if (playFileRes(fileRes))
            mVV.start();
    }

    /**
     * An empty path returns false so onCreate skips start.
     */
    private boolean playFilePath(String filePath){


        if (filePath.isEmpty())
            return false;

        mVV.setVideoURI(Uri.parse(filePath));
        return true;
    }

    private boolean playFileRes(final int fileRes){


        if(fileRes==0)
            return false;

        mVV.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + fileRes));
        return true;
    }

    public void onCompletion(MediaPlayer mp) {
        // Result 888 tells Main to restore its main title.
        setResult(888);
        finish();
    }

    public void onPrepared(MediaPlayer mp) {
        // The controller is made once and reused if the player prepares again; it runs through
        // player_interface instead of the VideoView itself.
        if(myController == null)
        {
            myController = new MediaController(this);
            myController.setMediaPlayer(player_interface);
            myController.setEnabled(true);
        }
        mVV.setMediaController(myController);

        progDialog.dismiss();
    }

    public boolean onTouch(View v, MotionEvent event){
        // Returning false leaves the touch to the VideoView, which toggles the attached
        // controller.
        return false;
    }

    //listen to onBackpressed to exit MediaPlayer
    public void onBackPressed(){
        // The result must be set before super, which finishes the activity and delivers it.
        setResult(888);
        super.onBackPressed();
        if(myController != null && myController.isShowing())
            finish();
    }

    //set media player controls
    private MediaController.MediaPlayerControl player_interface = new MediaController.MediaPlayerControl() {
        public int getBufferPercentage() {
            // The buffer fill is reported as a fixed 5 percent whatever the real buffering.
            return 5;
        }

        public int getCurrentPosition() {
            // Exceptions from the VideoView are swallowed here and in getDuration and isPlaying,
            // which then report 0 or false.
            int videoCurrentPosition = 0;
            try {
                videoCurrentPosition = mVV.getCurrentPosition();
            } catch (Exception e) {

            }
            return videoCurrentPosition;
        }

        public int getDuration() {
            int videoDuration = 0;
            try {
                videoDuration = mVV.getDuration();
            } catch (Exception e) {

            }

            return videoDuration; // Return the duration of the video in
            // milliseconds.
        }

        public boolean isPlaying() {
            boolean isPlaying = false;

            try {
                isPlaying = mVV.isPlaying();
            } catch (Exception e) {

            }

            return isPlaying; 	// return true if currently playing
            // video, or false
            // otherwise.
        }

        public void pause() {
            if (mVV.isPlaying()) {
                mVV.pause();
            }
        }

        public void seekTo(int pos) {
            mVV.seekTo(pos);
        }

        public void start() {
            if (!mVV.isPlaying()) {
                // Starts playback and shows the controller; both only happen when the video is not
                // already playing.
                mVV.start();
                myController.show();
            }
        }

        public boolean canPause() {
            return true;
        }

        public boolean canSeekBackward() {
            return true;
        }

        public boolean canSeekForward() {
            return true;
        }

        public void onControllerHide() {
            if(myController != null)
                myController.hide();
        }
        @Override
        public int getAudioSessionId() {
            return 0;
        }
    };
}
