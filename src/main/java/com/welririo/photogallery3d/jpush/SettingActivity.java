/*
 * Settings screen whose rows all route clicks through one onClick, which can close the screen,
 * check for updates, compose feedback mail, open store pages or open TranslatorActivity. The
 * version check runs in MyAsyncTaskVersion: the background thread fetches JSON and posts an
 * UPDATE_TAG message carrying a GameInfosVersionModel to handler. On the main thread, handler
 * shows an update dialog if the model has a non-empty update path, and a latest-version dialog
 * otherwise. newVersionUrl is the state shared between handler and the update dialog's button
 * listener.
 */
package com.welririo.photogallery3d.jpush;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormera.gallery.R;
import com.welririo.photogallery3d.dialog.NoupdareversionDialog;
import com.welririo.photogallery3d.dialog.UpdateDialogVerison;
import com.welririo.photogallery3d.model.GameInfosVersionModel;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SettingActivity extends Activity implements OnClickListener{

	private RelativeLayout myversion,myrating,myfankuai,mytrslator,myphotogallery;
	private UpdateDialogVerison updateDialog;
	/**
	 * Message code used both when MyAsyncTaskVersion posts a result and when handler dispatches
	 * it.
	 */
	public static final int UPDATE_TAG=0x234;
	private LinearLayout linefan;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingactivity);
		init();
		// Must follow init(), because it attaches this activity as listener to the views init()
		// looks up.
		buildListener();
	}


	private void init(){
		myversion=findViewById(R.id.myversion);
		myfankuai=findViewById(R.id.myfankuai);
		myrating=findViewById(R.id.myrating);
		mytrslator=findViewById(R.id.mytrslator);
		myphotogallery=findViewById(R.id.myphotogallery);
		linefan=findViewById(R.id.linefan);
		
	}



	private void buildListener(){
		myversion.setOnClickListener(this);
		myfankuai.setOnClickListener(this);
		myrating.setOnClickListener(this);
		mytrslator.setOnClickListener(this);
		myphotogallery.setOnClickListener(this);
		linefan.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.linefan:
			finish();
			break;

		case R.id.myversion:
			// A new task is created on every click because an AsyncTask instance can be executed
			// only once.
			new MyAsyncTaskVersion().execute();
			break;
			
		case R.id.myfankuai:
			// A mailto URI with ACTION_SENDTO limits the chooser to apps that handle mail.
			Uri urifeedback = Uri
			.parse("mailto:feedback@example.com");
			Intent intentfeedback = new Intent(Intent.ACTION_SENDTO,
					urifeedback);
			startActivity(Intent.createChooser(intentfeedback,
					getString(R.string.mail)));
			// Applies the fade/hold animation to the activity transition just started.
			overridePendingTransition(R.anim.fade, R.anim.hold);
			
			break;
		case R.id.myrating:
				Uri googleuri = Uri
				.parse("https://play.google.com/store/apps/details?id=com.dormera.gallery");
				Intent ti = new Intent(Intent.ACTION_VIEW, googleuri);
				// Opens the store page in its own task.
				ti.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(ti);
				overridePendingTransition(R.anim.fade, R.anim.hold);
		  	break;
		  	case R.id.mytrslator:
					Intent intents = new Intent();
					intents.setClass(SettingActivity.this, TranslatorActivity.class);
					startActivity(intents);
				overridePendingTransition(R.anim.fade, R.anim.hold);
                break;
                case R.id.myphotogallery:
                	
          		Uri apkuri = Uri
				.parse("https://play.google.com/store/apps/details?id=com.freeapp.batterysaver");
				Intent apkti = new Intent(Intent.ACTION_VIEW, apkuri);
				
				startActivity(apkti);
                	break;
                

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	
	/**
	 * Set by handler from the fetched model and read later by the update dialog's click listener.
	 */
	private String newVersionUrl = "";
	
	
	/**
	 * 获取版本更新信息的异步任务
	 */
	class MyAsyncTaskVersion extends AsyncTask<Void,Void,Void>{
		private ProgressDialog mProgressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before doInBackground, so the loading dialog is up for the
			// whole check.
			mProgressDialog=ProgressDialog.show(SettingActivity.this, null, "Loading......");
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The fixed one-second pause keeps the loading dialog visible at least that long,
				// even when the server answers at once.
				Thread.sleep(1000);
				String path = "https://updates.example/gonglue_xilie/ping.php?id=com.dormera.gallery&version=1.0";
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// Only the connect timeout is set; reading the response has no timeout here.
				conn.setConnectTimeout(5000);
				conn.setRequestMethod("GET");
				Log.v("ggg", ""+conn.getResponseCode());
				// A message is posted only on HTTP 200; other codes end the task with just the
				// progress dialog dismissed.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					StringBuffer sb = new StringBuffer();
					String str;
					BufferedReader br = new BufferedReader(
							new InputStreamReader(conn.getInputStream()));
					// readLine drops line breaks, so the body is joined into one string before it
					// is parsed as JSON.
					while ((str = br.readLine()) != null) {
						sb.append(str);

					}
					br.close();
					JSONObject jsonObject = new JSONObject(sb.toString());
					int status = jsonObject.getInt("status");
					// Only status 1 carries an update_url. Any other status posts an empty model,
					// which handler treats as "already latest".
					if (status == 1) {// 如果服务器更新信息存在，返回版本更新数据
						GameInfosVersionModel model = new GameInfosVersionModel();
						model.setUpdatePath(jsonObject.getString("update_url"));
						// The Handler was built with no looper argument while the activity was
						// constructed, so handleMessage runs on the main thread even though this
						// is sent from the worker.
						handler.sendMessage(handler
								.obtainMessage(UPDATE_TAG, model));
						
					} else {// 服务器没有更新信息：当前已是最新版本
						handler.sendMessage(handler
								.obtainMessage(UPDATE_TAG, new GameInfosVersionModel()));
					}

				}
				// Skipped if an exception is thrown earlier, since the catch does not disconnect.
				conn.disconnect();

			} catch (Exception e) {
				// Network, I/O and JSON failures are all swallowed here, so no result message is
				// posted.
				e.printStackTrace();
			}
			return null;
		}


		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismisses the progress dialog on every outcome, including failures where handler
			// gets no message.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		}
		
	}
	
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case UPDATE_TAG:
				GameInfosVersionModel model = (GameInfosVersionModel) msg.obj;
				newVersionUrl = model.getUpdatePath();
				if (!newVersionUrl.equals("")) {
					// 点击更新按钮弹出更新框
					OnClickListener itemsOnClick = new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The dialog closes on any button, but only btnEnterversion goes on to
							// open the stored URL.
							updateDialog.dismiss();
							switch (v.getId()) {
							case R.id.btnEnterversion:// 现在更新
								Uri uri = Uri.parse(newVersionUrl);
								Intent intentupdate= new Intent(Intent.ACTION_VIEW,uri);
								startActivity(intentupdate);
								break;
							}
		 
						}
					};
					updateDialog = new UpdateDialogVerison(SettingActivity.this,
							R.style.CustomDialog3, itemsOnClick);
					updateDialog.show();
					updateDialog.setTvTitle(getString(R.string.update_dialog_title));
					updateDialog.setTvContent(getString(R.string.update_dialog_msg));
					
				} else {
					final NoupdareversionDialog dialog = new NoupdareversionDialog(
							SettingActivity.this, R.style.CustomProgressDialog);
					// Touches outside don't close this dialog; the OK button set up below
					// dismisses it.
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					TextView versiontext = dialog
							.findViewById(R.id.tvversioncontent);
					versiontext
							.setText("Current version: " + 1.0 + " is the latest version.");
					
					Button oks = dialog.findViewById(R.id.okversion);
					oks.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
				break;
			}
		};
	};

	
}
