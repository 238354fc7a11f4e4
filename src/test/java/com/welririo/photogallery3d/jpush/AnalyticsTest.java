/*
 * Robolectric test that sets up and pauses SettingActivity and expects the pause to leave at least
 * one entry in the umeng_general_config preferences.
 */
package com.welririo.photogallery3d.jpush;

import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@Test
	public void pausingTheScreenHandsTheSessionToUmeng() throws Exception {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().pause().get();
		SharedPreferences umeng = activity.getSharedPreferences("umeng_general_config", Context.MODE_PRIVATE);
		// The write may come from another thread or from posted work, so the test polls up to 100
		// times at 50 ms each (about five seconds), idling the main looper on each pass.
		for (int i = 0; i < 100 && umeng.getAll().isEmpty(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertFalse(umeng.getAll().isEmpty());
	}
}
