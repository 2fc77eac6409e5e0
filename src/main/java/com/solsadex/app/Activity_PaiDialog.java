/*
 * Shows a title-less menu of four buttons and routes each tap. The two photo buttons open
 * Activity_SendMessage_ThreeLine with a "type" extra naming the picture source, the video button
 * opens Activity_VideoRecord, and any other button closes the menu.
 */
package com.solsadex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * The launcher: chooses between taking photos, picking photos and recording a video.
 */
public class Activity_PaiDialog extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before the content view is set, so this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pai_dialog);
		findViewById(R.id.btn_takephoto).setOnClickListener(this);
		findViewById(R.id.btn_pickphoto).setOnClickListener(this);
		findViewById(R.id.btn_video).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_takephoto:
			startActivity(new Intent(this, Activity_SendMessage_ThreeLine.class).putExtra("type", "takephoto"));
			break;
		case R.id.btn_pickphoto:
			startActivity(new Intent(this, Activity_SendMessage_ThreeLine.class).putExtra("type", "pickup"));
			break;
		case R.id.btn_video:
			startActivity(new Intent(this, Activity_VideoRecord.class));
			break;
		// Only the cancel button reaches this branch. The menu finishes only here and stays open
		// behind the screen that the other three buttons start.
		default:
			finish();
			break;
		}
	}
}
