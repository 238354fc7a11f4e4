package com.welririo.photogallery3d.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dormera.gallery.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private SettingActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private Intent tap(int row) {
		activity.findViewById(row).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void screenShowsEachRowWithItsLabel() {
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
		assertEquals(R.anim.fade, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.hold, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void ratingOpensStorePageInNewTask() {
		Intent store = tap(R.id.myrating);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.dormera.gallery", store.getDataString());
		assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void translatorOpensItsScreen() {
		Intent started = tap(R.id.mytrslator);
		assertEquals(TranslatorActivity.class.getName(), started.getComponent().getClassName());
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
}
