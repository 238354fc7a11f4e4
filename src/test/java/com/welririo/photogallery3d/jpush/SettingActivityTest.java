/*
 * Robolectric tests for SettingActivity that tap each row and check the Intent it starts or the
 * dialog it shows. Each test works on a freshly set-up activity from start(). The version tests
 * write a versions file and run UpdateServer on a free loopback port. They route HTTPS through
 * that server as a proxy and trust its certificate, then wait for the progress dialog to close.
 * stopServer closes whatever server a test left in the server field.
 */
package com.welririo.photogallery3d.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dormera.gallery.R;
import com.welririo.photogallery3d.dialog.NoupdareversionDialog;
import com.welririo.photogallery3d.dialog.UpdateDialogVerison;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.net.ssl.HttpsURLConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import stubs.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	/**
	 * Recreated before every test, so taps and started intents from one test do not reach the
	 * next.
	 */
	private SettingActivity activity;
	/**
	 * Set by checkVersion and closed after each test; it is null when no server was started or
	 * when a test already closed it.
	 */
	private ServerSocket server;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	@After
	public void stopServer() throws Exception {
		// Covers tests that never call checkVersion and the test that closes the server and nulls
		// this field itself.
		if (server != null) {
			server.close();
		}
	}

	/**
	 * Clicks the view with the given id and returns the next Intent the shadow recorded as
	 * started, or null when the click started none.
	 */
	private Intent tap(int row) {
		activity.findViewById(row).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void screenShowsEachRowWithItsLabel() {
		// The two arrays are parallel: the label at index i must be the text of the first child of
		// the row at index i. The loop runs over rows.length, so both arrays must keep the same
		// length and order.
		int[] rows = {R.id.linefan, R.id.myversion, R.id.myfankuai, R.id.myrating, R.id.mytrslator, R.id.myphotogallery};
		int[] labels = {R.string.back, R.string.version, R.string.feedback, R.string.rating, R.string.translator, R.string.myphotogallery};
		for (int i = 0; i < rows.length; i++) {
			ViewGroup row = activity.findViewById(rows[i]);
			TextView label = (TextView) row.getChildAt(0);
			assertTrue(row.isShown());
			assertEquals(activity.getString(labels[i]), label.getText().toString());
		}
	}

	@Test
	public void backFinishes() {
		tap(R.id.linefan);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void feedbackOpensMailChooser() {
		Intent chooser = tap(R.id.myfankuai);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(activity.getString(R.string.mail), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:feedback@example.com", mail.getDataString());
		// The activity is also expected to request the fade enter animation and the hold exit
		// animation when it opens the chooser.
		assertEquals(R.anim.fade, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.hold, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void ratingOpensStorePageInNewTask() {
		Intent store = tap(R.id.myrating);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.dormera.gallery", store.getDataString());
		// A bitwise test, because other flags may be set alongside FLAG_ACTIVITY_NEW_TASK.
		assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void translatorOpensItsScreen() {
		Intent started = tap(R.id.mytrslator);
		assertEquals(TranslatorActivity.class.getName(), started.getComponent().getClassName());
		// Launches the activity with the very Intent the tap produced, then reads the first child
		// of the content frame, which must carry the translator string.
		TranslatorActivity translator = Robolectric.buildActivity(TranslatorActivity.class, started).setup().get();
		TextView content = (TextView) ((ViewGroup) translator.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(translator.getString(R.string.translator), content.getText().toString());
	}

	@Test
	public void moreAppsOpensBatterySaverPage() {
		Intent store = tap(R.id.myphotogallery);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.freeapp.batterysaver", store.getDataString());
	}

	/**
	 * Lists the versions with the update server's stand-in, which the app reaches over TLS through it as
	 * https proxy, trusting its certificate; taps the version row and waits for the check to end.
	 */
	private Dialog checkVersion(String versions) throws Exception {
		// Each call makes its own temp file, which UpdateServer rereads on every request; port 0
		// lets the system pick a free port.
		Path data = Files.createTempFile("versions", ".txt");
		Files.write(data, versions.getBytes("UTF-8"));
		server = UpdateServer.start(0, data);
		// These system properties send HttpsURLConnection traffic through the local server as an
		// HTTPS proxy.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.getLocalPort()));
		// HttpsURLConnection instances created after this call trust the server's own certificate,
		// so the TLS handshake through the proxy succeeds.
		HttpsURLConnection.setDefaultSSLSocketFactory(UpdateServer.tls.getSocketFactory());
		return tapVersion();
	}

	private Dialog tapVersion() throws Exception {
		tap(R.id.myversion);
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		// Polls up to 200 times at 50 ms each (about ten seconds), idling the main looper on each
		// pass so work posted back from the check can run and dismiss the progress dialog.
		for (int i = 0; i < 200 && progress.isShowing(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(progress.isShowing());
		Dialog shown = ShadowDialog.getLatestDialog();
		// If the latest dialog is still the progress dialog, the check showed nothing after it,
		// and the method reports that as null.
		return shown == progress ? null : shown;
	}

	@Test
	public void newerVersionOffersUpdate() throws Exception {
		// The listed 1.1 is checked against the app's 1.0: isNewer finds 1 equals 1, then 1 is
		// greater than 0, so the server returns the URL and an update dialog is expected.
		Dialog dialog = checkVersion("com.dormera.gallery 1.1 https://updates.example/gallery-1.1.apk\n");
		assertTrue(dialog instanceof UpdateDialogVerison);
		assertEquals(activity.getString(R.string.update_dialog_title), ((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals(activity.getString(R.string.update_dialog_msg), ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString());
		dialog.findViewById(R.id.btnEnterversion).performClick();
		Intent update = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals("https://updates.example/gallery-1.1.apk", update.getDataString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void sameVersionSaysItIsTheLatest() throws Exception {
		// The listed 1.0 equals the asked 1.0, so isNewer returns false and the server sends an
		// empty update_url; the no-update dialog is expected.
		Dialog dialog = checkVersion("com.dormera.gallery 1.0 https://updates.example/gallery-1.0.apk\n");
		assertTrue(dialog instanceof NoupdareversionDialog);
		assertEquals("Current version: 1.0 is the latest version.",
				((TextView) dialog.findViewById(R.id.tvversioncontent)).getText().toString());
		dialog.findViewById(R.id.okversion).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void unlistedAppSaysItIsTheLatestAndNoServerShowsNothingMore() throws Exception {
		// The file lists only another id, so the server answers with status 0, and that is still
		// expected to bring up the no-update dialog.
		Dialog dialog = checkVersion("com.other.app 2.0 https://updates.example/other-2.0.apk\n");
		assertTrue(dialog instanceof NoupdareversionDialog);
		dialog.dismiss();
		// With the server closed the next check cannot connect, and the test expects no dialog
		// after the progress one. Setting the field to null stops stopServer from closing the
		// server a second time.
		server.close();
		server = null;
		assertNull(tapVersion());
	}
}
