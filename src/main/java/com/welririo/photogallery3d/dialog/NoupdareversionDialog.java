/*
 * Dialog that shows the no-newer-version layout in the theme given at construction, inflating that
 * layout only when the dialog is first created.
 */
package com.welririo.photogallery3d.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.dormera.gallery.R;

public class NoupdareversionDialog extends Dialog {

	public NoupdareversionDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noupdataversiondialog);
	}
}
