/*
 * Drives Main under Robolectric and checks what it shows and starts: the start page picked by
 * screen size and cached purchase, the web view setup, the titles of video rooms and menus, the
 * back and up paths through the web history, and the activity results it acts on. Each test begins
 * unpaid through AppTest's @Before, and a cachePurchase call inside a test switches the checks
 * after it to the full version.
 */
package com.welnetec.html5.consumerhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.welnetec.html5.consumerhealth.ihb.Test3d;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class MainTest extends AppTest {

	/**
	 * Starts a fresh Main and checks one start page. Opening the asset throws if the page is
	 * missing from www, and the title ends in " PREVIEW" exactly when full is false. The page's
	 * script can only call back into Main if JavaScript, DOM storage and file access are all on
	 * and Main itself is bound as "myJSInterface".
	 */
	private static void assertStartPage(boolean tablet, String page, boolean full) throws Exception {
		Main main = startMain(tablet);
		assertEquals(PAGES + page, lastPage(main));
		main.getAssets().open("www/" + page).close();
		assertEquals(full, !title(main).endsWith(" PREVIEW"));
		WebView web = web(main);
		assertTrue(web.getSettings().getJavaScriptEnabled() && web.getSettings().getDomStorageEnabled()
				&& web.getSettings().getAllowFileAccess());
		assertSame(main, shadowOf(web).getJavascriptInterface("myJSInterface"));
		if (!tablet)
			assertEquals(R.drawable.bg_main_1, shadowOf(web.getBackground()).getCreatedFromResId());
	}

	@Test
	public void startLoadsThePageOfTheScreenAndThePurchase() throws Exception {
		// Screen size picks the pair of pages and the cached purchase picks within it. An unpaid
		// phone gets Homepage_purchase_phone.htm, and a paid tablet gets index.htm.
		assertStartPage(false, "Homepage_purchase_phone.htm", false);
		assertStartPage(true, "Homepage_purchase.htm", false);
		cachePurchase();
		assertStartPage(false, "index_phone.htm", true);
		assertStartPage(true, "index.htm", true);
	}

	@Test
	public void ihbClickStartsTheViewerForAResult() {
		Main main = startMain(false);
		main.onIHBClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Test3d.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(0, started.requestCode);
	}

	@Test
	public void videoRoomsTitleTheVideo() {
		Main main = startMain(false);
		main.enterVideoRoom("How_your_heart_works");
		assertTrue(title(main).endsWith(" - How your heart works"));
		main.enterTabletVideoRoom("Heart_attack");
		assertTrue(title(main).endsWith(" - Heart attack"));
	}

	@Test
	public void phoneVideoMenuTitlesTheMenu() {
		Main main = startMain(false);
		main.onLaunchPhoneVieoMenu("videos.htm", "Videos");
		assertTrue(title(main).endsWith(" - Videos"));
	}

	@Test
	public void freeVideoPlaysUnpaidAndOthersAskForThePurchase() {
		Main main = startMain(false);
		// The free video plays without a purchase under request code 888, and its https address
		// reaches the player as http.
		main.onLaunchPhoneVieo("https://localhost/videos/How_your_heart_works.mp4", "How_your_heart_works");
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(VideoPlayer.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(888, started.requestCode);
		assertEquals("http://localhost/videos/How_your_heart_works.mp4", started.intent.getStringExtra("filePath"));
		assertEquals("How_your_heart_works", started.intent.getStringExtra("title"));

		// Any other video starts nothing while unpaid and shows the purchase dialog instead. Once
		// the purchase is cached, the same call plays it.
		main.onLaunchPhoneVieo("https://localhost/videos/Heart_attack.mp4", "Heart_attack");
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		cachePurchase();
		main.onLaunchPhoneVieo("https://localhost/videos/Heart_attack.mp4", "Heart_attack");
		assertEquals("http://localhost/videos/Heart_attack.mp4",
				shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("filePath"));
	}

	/**
	 * ShadowWebView loads nothing, so the history is seeded by hand with the start page and
	 * videos.htm to give goBack somewhere to go.
	 */
	private static ShadowWebView openedVideos(Main main, String startPage) {
		ShadowWebView web = shadowOf(web(main));
		web.pushEntryToHistory(PAGES + startPage);
		web.pushEntryToHistory(PAGES + "videos.htm");
		return web;
	}

	@Test
	public void backAndUpWalkThePhoneHistory() {
		Main main = startMain(false);
		ShadowWebView web = openedVideos(main, "Homepage_purchase_phone.htm");
		main.onLaunchPhoneVieoMenu("videos.htm", "Videos");
		main.enterVideoRoom("Heart_attack");
		// Back from a room entered through the phone menu reloads videos.htm and its title instead
		// of calling goBack, whose count stays at zero.
		main.onBackPressed();
		assertEquals(PAGES + "videos.htm", lastPage(main));
		assertTrue(title(main).endsWith(" - Videos"));
		assertEquals(0, web.getGoBackInvocations());

		// Up goes back one web page and restores the preview title. Back with no room open then
		// finishes Main.
		main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(1, web.getGoBackInvocations());
		assertTrue(title(main).endsWith(" PREVIEW"));
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void backFromATabletVideoGoesBackAPage() {
		Main main = startMain(true);
		ShadowWebView web = openedVideos(main, "Homepage_purchase.htm");
		main.enterTabletVideoRoom("Videos");
		main.enterVideoRoom("Heart_attack");
		// On a tablet, back from a room calls goBack once and loads no page, so the last load is
		// still the start page from onCreate.
		main.onBackPressed();
		assertEquals(1, web.getGoBackInvocations());
		assertEquals(PAGES + "Homepage_purchase.htm", lastPage(main));
	}

	@Test
	public void viewerResultStartsThePurchaseAndPlayerResultResetsTheTitle() {
		Main main = startMain(false);
		main.onIHBClick();
		Intent viewer = shadowOf(main).getNextStartedActivity();
		// The viewer answering 999 makes Main request the full version with confirm=false.
		shadowOf(main).receiveResult(viewer, 999, null);
		assertTrue(logged("BillingController", BUY_FULL));

		main.onLaunchPhoneVieo("https://localhost/videos/How_your_heart_works.mp4", "How_your_heart_works");
		main.enterVideoRoom("How_your_heart_works");
		// Result 888 from the player, after a room was entered, puts the title back to the preview
		// title.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 888, null);
		assertTrue(title(main).endsWith(" PREVIEW"));
	}
}
