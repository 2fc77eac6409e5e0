/*
 * Previews a recorded video and uploads it with a description. The video path, relative to
 * external storage, comes in the "path" extra. onCreate registers the file in fileMap and starts
 * looped playback. Send fills params and a pipe-joined shareContent. On Wi-Fi it uploads at once
 * through SendVideo. Otherwise a dialog offers to upload over mobile data, or to save shareContent
 * and start the auto-upload service for a later upload. SendVideo posts on a worker thread and
 * reports back through handler.
 */
package com.solsadex.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.solsadex.app.common.MyApplication;
import com.solsadex.app.customview.CustomDialog;
import com.solsadex.app.function.PostFile;
import com.solsadex.app.function.SharePerfrenceHelper;
import com.solsadex.app.function.WifiCheck;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Activity_SendVideo extends Activity {
	private TextView tv_cancel_video, btn_send_video;
	private EditText editText;
	private Map<String, File> fileMap = new HashMap<String, File>();
	private TreeMap<String, String> params = new TreeMap<String, String>();
	private TreeMap<String, String> filepathMap = new TreeMap<String, String>();
	private String content = "";
	private VideoView videoView;
	private String pathString;
	private ProgressDialog dialog;
	private String shareContent="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_video);
		pathString = getIntent().getStringExtra("path");
		// The relative path is appended straight after the storage root, so it has to begin with a
		// separator. The map key is the relative path itself.
		fileMap.put(pathString, new File(Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ pathString));
		filepathMap.put("7", Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ pathString);
		init();
		StartPlay();
	}

	private void init() {
		videoView = (VideoView) findViewById(R.id.video_view);
		editText = (EditText) findViewById(R.id.editText__video);
		tv_cancel_video = (TextView) findViewById(R.id.tv_cancel_video);
		tv_cancel_video.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_send_video = (TextView) findViewById(R.id.btn_send_video);
		btn_send_video.setOnClickListener(new SendClass());
	}

	class SendClass implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			TelephonyManager tm = (TelephonyManager) Activity_SendVideo.this
					.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			String tel = tm.getLine1Number();
			String imsi1 = tm.getSimSerialNumber();// SIM卡的序列号
			String imsi2 = tm.getSubscriberId();
			content = editText.getText().toString().trim();
			params.put("ip", "ip");
			params.put("os", "Android");
			params.put("cid", MyApplication.getInstance().get_ClientID());
			params.put("desc", content);
			params.put("tel", tel);
			params.put("phone", Build.MODEL);
			params.put("video", "video");

			// Pipe-joined in the same field order as params, with the absolute video path last. A
			// "|" typed into the description becomes "｜", so it cannot add a field.
			shareContent="ip|Android|"+MyApplication.getInstance().get_ClientID()+"|"+content.replace("|", "｜")+"|"+tel+"|"+Build.MODEL+"|video|"+Environment.getExternalStorageDirectory().getAbsolutePath()+pathString;
			// On Wi-Fi the upload starts at once, without a prompt.
			if (WifiCheck.IsWifi(Activity_SendVideo.this)) {
				SendVideo();
			} else {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						Activity_SendVideo.this);
				builder.setTitle("提示");
				builder.setMessage("目前在非WIFI情况下,要使用你的流量上传吗?<确定:继续上传 >"
						+ "       " + "<取消 ：将在网络切换到WIFI情况后,进行后台上传>");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								SendVideo();// 开始在非wifi上传视频
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// Saves the pipe-joined fields before the service starts.
								// Restricting the intent to this package makes it explicit, which
								// startService requires on Android 5.0 and later.
								SharePerfrenceHelper.SavePerfrence(Activity_SendVideo.this, shareContent);// 保存上传信息,切wifi情况下自动上传
								startService(new Intent("com.solsadex.app.function.AutoUploadService").setPackage(getPackageName()));
								finish();
							}
						});
				builder.create().show();
			}
		}
	}

	/**
	 * Message 2 opens the progress dialog, 0 reports success and closes the screen, and 3 closes
	 * the dialog and reports an IOException. Only IOException is turned into the failure message.
	 */
	private void SendVideo() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				handler.sendEmptyMessage(2);
				try {
					PostFile.post(getString(R.string.postvideo), params,
							fileMap);
					handler.sendEmptyMessage(0);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}).start();

	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(Activity_SendVideo.this, "上传成功",
						Toast.LENGTH_SHORT).show();
				finish();
				break;
			case 2:
				dialog = new ProgressDialog(Activity_SendVideo.this);
				dialog.setMessage("正在上传中...请等待");
				// Not cancelable, unlike the image screen, so the user stays on this screen until
				// message 0 or 3 arrives.
				dialog.setCancelable(false);
				dialog.show();
				break;
			case 3:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(Activity_SendVideo.this, "上传失败,请检查网络重试",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Does nothing when path is empty or missing. The completion listener restarts the video, so
	 * it loops. Any exception during setup leaves the view without playback.
	 */
	private void StartPlay() {
		if (pathString != null && pathString.length() > 0) {
			try {
				Uri uri = Uri.parse(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + pathString);
				videoView.setMediaController(new MediaController(this));
				videoView.setVideoURI(uri);
				videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						videoView.start();
					}
				});
				videoView.start();
			} catch (Exception e) {
			}
		}
	}
}
