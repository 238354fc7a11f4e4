/*
 * Activity that shows the translator layout and has no other behaviour.
 */
package com.welririo.photogallery3d.jpush;

import android.app.Activity;
import android.os.Bundle;

import com.dormera.gallery.R;

public class TranslatorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.translatoractivity);
	}
}
