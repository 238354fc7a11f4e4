/*
 * Dialog that inflates the version layout when it is created, wires both of its buttons to one
 * listener passed in by the caller, and lets the caller fill in the title and content text views.
 */
package com.welririo.photogallery3d.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormera.gallery.R;

public class UpdateDialogVerison extends Dialog {
	/**
	 * Shared by the confirm and cancel buttons, so the listener has to tell them apart by the
	 * clicked view's id.
	 */
	private View.OnClickListener itemsOnClick;
	private TextView tvTitle, tvContent;

	public UpdateDialogVerison(Context context, int theme, View.OnClickListener itemsOnClick) {
		super(context, theme);
		this.itemsOnClick = itemsOnClick;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_version);
		tvTitle = findViewById(R.id.tvTitle);
		tvContent = findViewById(R.id.tvContent);
		findViewById(R.id.btnEnterversion).setOnClickListener(itemsOnClick);
		findViewById(R.id.btnCancelversion).setOnClickListener(itemsOnClick);
	}

	/**
	 * Works only after onCreate has run, for example after show(); until then tvTitle is null, and
	 * the same holds for tvContent in setTvContent.
	 */
	public void setTvTitle(String title) {
		tvTitle.setText(title);
	}

	public void setTvContent(String content) {
		tvContent.setText(content);
	}
}
