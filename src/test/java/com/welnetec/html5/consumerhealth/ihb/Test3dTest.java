/*
 * Tests the Test3d viewer on top of the UnityPlayer class here, which only logs each call, so the
 * assertions read the log. The viewer keeps one player in a static field across activities. It
 * sends a scene to the player only when the full version is bought, and otherwise shows the
 * purchase prompt, whose Buy ends the viewer with 999. Help, screen size and lifecycle forwarding
 * are covered too.
 */
package com.welnetec.html5.consumerhealth.ihb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;
import com.welnetec.html5.consumerhealth.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class Test3dTest extends AppTest {
	/**
	 * Log prefix of a UnitySendMessage call to LoadObjectAssetLoader's LoadSceneFromAndroid; the
	 * scene name follows.
	 */
	private static final String SEND = "UnitySendMessage LoadObjectAssetLoader LoadSceneFromAndroid ";

	/** The player is static and outlives one test. */
	@Before
	public void noPlayer() {
		// Clearing the field makes the next viewer build and init a new player.
		ReflectionHelpers.setStaticField(Test3d.class, "unityPlayer", null);
	}

	private static ActivityController<Test3d> open() {
		return Robolectric.buildActivity(Test3d.class).setup();
	}

	private static View shown(Test3d viewer) {
		return ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void startMakesThePlayerOnceAndReopenShowsItAgain() {
		// The first viewer builds the player as its content and inits it with 2 and false. While
		// unpaid it sends no SkeletalSystem scene.
		ActivityController<Test3d> first = open();
		View player = shown(first.get());
		assertTrue(player instanceof UnityPlayer);
		assertTrue(logged("UnityPlayer", "init 2 false"));
		assertFalse(logged("UnityPlayer", SEND + "SkeletalSystem"));
		first.get().onBackPressed();
		first.pause().stop().destroy();

		ShadowLog.clear();
		cachePurchase();
		// The second viewer reuses the same player view and resumes it without another init. Now
		// bought, it sends SkeletalSystem at start.
		Test3d second = open().get();
		assertSame(player, shown(second));
		assertTrue(logged("UnityPlayer", "resume"));
		assertTrue(ShadowLog.getLogsForTag("UnityPlayer").stream().noneMatch(l -> l.msg.startsWith("init")));
		assertTrue(logged("UnityPlayer", SEND + "SkeletalSystem"));
	}

	@Test
	public void loadSceneSendsTheSceneOnlyWhenBoughtElseBuyReturns999() {
		Test3d viewer = open().get();
		// Unpaid, the scene is not sent and a prompt shows instead; No thanks leaves the viewer
		// open.
		viewer.LoadScene("NervousSystem");
		assertFalse(logged("UnityPlayer", SEND + "NervousSystem"));
		assertFalse(click(NO_THANKS).isShowing());
		assertFalse(viewer.isFinishing());

		viewer.LoadScene("NervousSystem");
		// Buy ends the viewer with 999, which Main turns into a purchase request.
		click(BUY);
		assertEquals(999, shadowOf(viewer).getResultCode());
		assertTrue(viewer.isFinishing());

		cachePurchase();
		viewer.LoadScene("NervousSystem");
		assertTrue(logged("UnityPlayer", SEND + "NervousSystem"));
	}

	@Test
	public void helpShowsTheInstructions() {
		open().get().Help();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Tap an object"));
		// BUY is just the positive button, which here closes the help dialog.
		assertFalse(click(BUY).isShowing());
	}

	@Test
	public void isPhoneAnswersByScreenSize() {
		screen(false);
		Test3d phone = open().get();
		assertEquals(1, phone.isPhone());
		assertTrue(phone.isPhoneBool());

		// Cleared by hand between the two viewers so the tablet one builds its own player.
		noPlayer();
		screen(true);
		Test3d tablet = open().get();
		assertEquals(0, tablet.isPhone());
		assertFalse(tablet.isPhoneBool());
	}

	@Test
	public void lifeCycleReachesThePlayer() {
		ActivityController<Test3d> viewer = open();
		ShadowLog.clear();
		viewer.pause();
		assertTrue(logged("UnityPlayer", "pause"));
		viewer.resume();
		assertTrue(logged("UnityPlayer", "resume"));

		Configuration turned = new Configuration(viewer.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		Test3d before = viewer.get();
		// configurationChange keeps the same activity only when the activity handles the change
		// itself. So Test3d is not recreated, and it passes the new orientation on to the player.
		viewer.configurationChange(turned);
		assertSame(before, viewer.get());
		assertTrue(logged("UnityPlayer", "configurationChanged " + Configuration.ORIENTATION_LANDSCAPE));

		ShadowLog.clear();
		// Back pauses the player and finishes the viewer; freeMemory later quits the player.
		viewer.get().onBackPressed();
		assertTrue(logged("UnityPlayer", "pause"));
		assertTrue(viewer.get().isFinishing());
		Test3d.freeMemory();
		assertTrue(logged("UnityPlayer", "quit"));
	}
}
