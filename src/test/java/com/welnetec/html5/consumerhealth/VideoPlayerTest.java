/*
 * Starts VideoPlayer from intents carrying filePath and title, or fileRes, and checks the loading
 * dialog, the address given to the VideoView, the MediaController's hold on it, and the 888 result
 * on completion or back. The VideoView shadow holds the state, and firing its listeners by hand
 * stands for the media player's events.
 */
package com.welnetec.html5.consumerhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.MediaController;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

public class VideoPlayerTest extends AppTest {
	private static final String VIDEO = "http://localhost/videos/How_your_heart_works.mp4";

	private static ActivityController<VideoPlayer> play(Intent intent) {
		// setup runs create, start and resume, so the dialog and the video are in place when it
		// returns.
		return Robolectric.buildActivity(VideoPlayer.class, intent).setup();
	}

	private static ShadowVideoView video(VideoPlayer player) {
		return shadowOf((VideoView) player.findViewById(R.id.myvideoview));
	}

	@Test
	public void playsTheFileWithAControllerAndAnswers888() {
		VideoPlayer player = play(new Intent().putExtra("filePath", VIDEO).putExtra("title", "How_your_heart_works")).get();
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// The message is "Loading " plus the title plus two dots.
		assertEquals("Loading How_your_heart_works..", shadowOf(loading).getMessage().toString());
		ShadowVideoView video = video(player);
		assertEquals(VIDEO, video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		// Being prepared hides the loading dialog, even with null given as the player.
		video.getOnPreparedListener().onPrepared(null);
		assertFalse(loading.isShowing());
		// The controller is read from the VideoView's private field, and its mPlayer is the
		// control its buttons drive. So these calls show that pause, start and seek reach the
		// VideoView.
		MediaController controller = ReflectionHelpers.getField(player.findViewById(R.id.myvideoview), "mMediaController");
		MediaController.MediaPlayerControl control = ReflectionHelpers.getField(controller, "mPlayer");
		control.pause();
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		control.start();
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		control.seekTo(1500);
		assertEquals(1500, control.getCurrentPosition());
		// Duration comes from the video view: the 60000 set on the shadow is what
		// control.getDuration returns.
		video.setDuration(60000);
		assertEquals(60000, control.getDuration());

		// The end of playback answers 888 and finishes the player.
		video.getOnCompletionListener().onCompletion(null);
		assertEquals(888, shadowOf(player).getResultCode());
		assertTrue(player.isFinishing());

		// Back answers 888 too, here with an empty title.
		VideoPlayer closed = play(new Intent().putExtra("filePath", VIDEO).putExtra("title", "")).get();
		closed.onBackPressed();
		assertEquals(888, shadowOf(closed).getResultCode());
	}

	@Test
	public void aNewIntentPlaysABundledResourceAndZeroPlaysNothing() {
		ActivityController<VideoPlayer> player = play(new Intent().putExtra("filePath", VIDEO).putExtra("title", ""));
		// A new intent with fileRes 0 changes nothing, and the file from the first intent stays.
		player.newIntent(new Intent().putExtra("fileRes", 0));
		assertEquals(VIDEO, video(player.get()).getVideoURIString());
		player.newIntent(new Intent().putExtra("fileRes", 7));
		assertEquals("android.resource://com.welnetec.html5.consumerhealth/7", video(player.get()).getVideoURIString());
	}
}
