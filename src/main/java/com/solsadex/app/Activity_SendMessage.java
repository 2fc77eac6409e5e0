/*
 * Lets the user attach up to four pictures to a text description and post them together. Tapping
 * any image slot opens the gallery (followed by a 640x359 crop) or the camera, depending on the
 * "type" extra. onActivityResult decodes the result, shows it in the next free slot and writes a
 * PNG copy whose File goes into fileMap. Send fills params on a worker thread and passes params
 * and fileMap to PostFile.post. handler applies the UI changes on the main thread, and it also
 * makes the slots square once layout has given the first slot a width.
 */
package com.solsadex.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsadex.app.common.MyApplication;
import com.solsadex.app.function.PostFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class Activity_SendMessage extends Activity implements View.OnClickListener {
	private TextView tv_cancel, btn_send;
	/**
	 * Number of slots filled so far, from 0 to 4. It picks the slot the next picture goes into and
	 * stops further pictures at 4.
	 */
	private int picCount = 0;
	private EditText editText;
	/**
	 * Keyed by the generated PNG file name, so every saved picture is a separate entry sent as an
	 * upload file.
	 */
	private Map<String, File> fileMap = new HashMap<String, File>();
	private Map<String, String> params = new HashMap<String, String>();
	private String content = "";
	private LinearLayout layout_images;
	private ImageView first_image, first_image2, first_image3, first_image4;
	private ProgressDialog dialog;
	/**
	 * Either "pickup" or "takephoto"; onClick does nothing for any other value.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_message);
		init();
		// Read after init has set the listeners, which works because onClick reads it only when a
		// slot is tapped.
		type = getIntent().getStringExtra("type");
	}

	private void init() {
		editText = (EditText) findViewById(R.id.editText1);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_send = (TextView) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new SendClass());
		layout_images = (LinearLayout) findViewById(R.id.layout_images);
		first_image = (ImageView) findViewById(R.id.first_image);
		first_image2 = (ImageView) findViewById(R.id.first_image2);
		first_image3 = (ImageView) findViewById(R.id.first_image23);
		first_image4 = (ImageView) findViewById(R.id.first_image24);
		first_image.setOnClickListener(this);
		first_image2.setOnClickListener(this);
		first_image3.setOnClickListener(this);
		first_image4.setOnClickListener(this);
		// The width is 0 until layout has run, so the sizing waits for the first global layout.
		// The listener removes itself so the resize runs once.
		ViewTreeObserver vto = first_image.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				first_image.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				width = first_image.getWidth();
				handler.sendEmptyMessage(0);

			}
		});
	}

	/**
	 * Laid-out width of first_image in pixels, used as both the width and the height of all four
	 * slots.
	 */
	private int width;

	/**
	 * Divides by the display density and rounds half up, for example 301 px at density 2.0 gives
	 * 150.5 + 0.5 = 151.
	 */
	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * All four slots share this handler, so the tapped slot does not matter; the picture lands in
	 * the slot chosen by picCount.
	 */
	@Override
	public void onClick(android.view.View v) {
		if (type.equals("pickup")) {
			// The folder must exist because the camera, the crop and saveBitmap all write into it.
			File dir = new File(Environment.getExternalStorageDirectory()
					+ "/solsadex/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Request code 1 sends the picked image to the crop step in onActivityResult.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(intent, 1);
		} else if (type.equals("takephoto")) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File dir = new File(Environment.getExternalStorageDirectory()
					+ "/solsadex/");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			intent.putExtra("orientation", 0);
			// The camera writes the full image to temp.png instead of returning a thumbnail, and
			// request code 0 then reads it back from imageUri.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(intent, 0);
		}
	}

	private String takepicName;
	private String IMAGE_FILE_LOCATION = "file:///sdcard/solsadex/temp.png";
	private String IMAGE_FILE_LOCATION_NEW = "//sdcard/solsadex/temp.png";
	/**
	 * A single temp.png is shared by camera and crop output, so each capture or crop overwrites
	 * the previous one. Saved copies survive because setPicToView writes each picture to its own
	 * file.
	 */
	private Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
	private Uri tempUri;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 0 is the camera result, 1 the gallery pick that goes on to the crop, and 3 the crop
		// result. Results other than RESULT_OK are ignored, so a cancel leaves every slot
		// unchanged.
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				if (imageUri != null) {
					// Passing false makes camera pictures use the quality-100 compression path,
					// the same path as gallery crops.
					setPicToView(imageUri, false);
				}
			}

			break;
		case 1:
			if (resultCode == RESULT_OK) {
				// getData is the content URI of the picked image, handed to the crop activity.
				startPicCut(data.getData());
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				// The crop output goes to imageUri; tempUri is used first only if it has been set.
				if (tempUri != null) {
					setPicToView(tempUri, false);
				} else if (imageUri != null) {
					setPicToView(imageUri, false);
				}

			}
			break;
		default:
			break;
		}

	}

	/**
	 * Expects the bitmap inline in the "data" extra. Nothing happens if the intent carries no
	 * extras.
	 */
	private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap bitmap_head = bundle.getParcelable("data");
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap_head.compress(Bitmap.CompressFormat.PNG, 100, baos); // 把位图的压缩信息写入到低层私有数组
				// 计算位图的大小KB,不要超过200KB
				int options = 100;
				// Each pass re-encodes as JPEG 10 points lower until the buffer is 200 KB or less, or
				// quality 0 is reached. For example, 450 KB at 100 may need 90, 80 and so on. The buffer
				// only drives this size check; saveBitmap encodes the bitmap again for the file.
				while (baos.toByteArray().length / 1024 > 200 && options > 0) {
					baos.reset();
					options -= 10;
					bitmap_head.compress(Bitmap.CompressFormat.JPEG, options,
							baos);
				}
				// Slots fill in order. Once picCount reaches 4 the picture is neither shown nor saved.
				if (picCount == 0) {
					first_image.setImageBitmap(bitmap_head);
					picCount++;
				} else if (picCount == 1) {
					first_image2.setImageBitmap(bitmap_head);
					picCount++;
				} else if (picCount == 2) {
					first_image3.setImageBitmap(bitmap_head);
					picCount++;
				} else if (picCount == 3) {
					first_image4.setImageBitmap(bitmap_head);
					picCount++;
				} else {
					return;
				}
				// Names resolve to the millisecond on a 24-hour clock, so each picture gets its own file.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
				Date date = new Date(System.currentTimeMillis());
				String picName = sdf.format(date) + ".png";
				saveBitmap(bitmap_head, picName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Decodes the full bitmap through the content resolver. A decode or I/O failure lands in the
	 * catch block, which shows the retry toast and fills no slot.
	 */
	private void setPicToView(Uri uri, boolean istakephoto) {
		try {
			if (uri != null) {
				Bitmap bitmap_head = MediaStore.Images.Media.getBitmap(
						getContentResolver(), uri);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The photo path starts at quality 50 and reaches 0 within five steps, while the
				// gallery path starts at 100 and needs up to ten steps.
				if (istakephoto) {// 拍照的压缩比例
					bitmap_head.compress(Bitmap.CompressFormat.PNG, 50, baos); // 把位图的压缩信息写入到低层私有数组
					// 计算位图的大小KB,不要超过200KB
					int options = 50;
					while (baos.toByteArray().length / 1024 > 200 && options > 0) {
						baos.reset();
						options -= 10;
						bitmap_head.compress(Bitmap.CompressFormat.JPEG,
								options, baos);
					}
				} else {// 相册选取的压缩比例
					bitmap_head.compress(Bitmap.CompressFormat.PNG, 100, baos); // 把位图的压缩信息写入到低层私有数组
					// 计算位图的大小KB,不要超过200KB
					int options = 100;
					while (baos.toByteArray().length / 1024 > 200 && options > 0) {
						baos.reset();
						options -= 10;
						bitmap_head.compress(Bitmap.CompressFormat.JPEG,
								options, baos);
					}
				}
				if (picCount == 0) {
					first_image.setImageBitmap(bitmap_head);
					picCount++;
				} else if (picCount == 1) {
					first_image2.setImageBitmap(bitmap_head);
					picCount++;
				} else if (picCount == 2) {
					first_image3.setImageBitmap(bitmap_head);
					picCount++;
				} else if (picCount == 3) {
					first_image4.setImageBitmap(bitmap_head);
					picCount++;
				} else {
					return;
				}
				// The 17-digit timestamp gives each picture its own name unless two are saved
				// within the same millisecond.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
				Date date = new Date(System.currentTimeMillis());
				String picName = sdf.format(date) + ".png";
				saveBitmap(bitmap_head, picName);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "图片添加失败,请重试", Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("SdCardPath")
	public void saveBitmap(Bitmap bm, String picName) {
		File f = new File("/sdcard//solsadex/", picName);
		if (f.exists()) {
			f.delete();
		}
		try {
			FileOutputStream out = new FileOutputStream(f);
			// PNG is lossless, so the quality of 100 has no effect and the file holds the full
			// decoded bitmap.
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			fileMap.put(picName, f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The upload runs on a worker thread because network calls on the main thread throw. UI
	 * changes go back through handler: 2 shows progress, 1 reports success and closes, 3 closes
	 * the progress dialog and reports an IOException.
	 */
	class SendClass implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					// getLine1Number can be null or empty depending on the SIM, and whatever it
					// returns is sent as "tel".
					TelephonyManager tm = (TelephonyManager) Activity_SendMessage.this
							.getSystemService(Context.TELEPHONY_SERVICE);
					String tel = tm.getLine1Number();
					// Sent first, so the progress dialog appears while params are still being
					// built and the upload is running.
					handler.sendEmptyMessage(2);
					content = editText.getText().toString().trim();
					params.put("ip", "ip");
					params.put("os", "Android");
					params.put("cid", MyApplication.getInstance()
							.get_ClientID());
					params.put("desc", content);
					params.put("tel", tel);
					params.put("phone", Build.MODEL);
					params.put("image", "image");
					try {
						// Blocks this worker thread until the post finishes. The target URL comes
						// from the postimage string resource.
						PostFile.post(getString(R.string.postimage), params,
								fileMap);
						handler.sendEmptyMessage(1);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(3);
					}
				}
			}).start();
		}

	}

	/**
	 * Both the aspect ratio and the output size are 640x359. With return-data false the cropped
	 * image is written to imageUri, and request code 3 reads it back from there.
	 */
	public void startPicCut(Uri uri) {
		Intent intentCrop = new Intent("com.android.camera.action.CROP");
		intentCrop.setDataAndType(uri, "image/*");
		intentCrop.putExtra("crop", true);
		intentCrop.putExtra("aspectX", 640);
		intentCrop.putExtra("aspectY", 359);
		intentCrop.putExtra("outputX", 640);
		intentCrop.putExtra("outputY", 359);
		intentCrop.putExtra("return-data", false);
		intentCrop.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intentCrop, 3);
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ViewGroup.LayoutParams lParams = first_image
						.getLayoutParams();
				lParams.width = width;
				lParams.height = width;

				// A single LayoutParams object is shared by all four slots. Each slot is width by
				// width pixels with 16-pixel margins, which are raw pixels and not dp.
				LinearLayout.LayoutParams imagebtn_params = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				imagebtn_params.height = width;
				imagebtn_params.width = width;
				imagebtn_params.setMargins(16, 16, 16, 16);
				first_image.setLayoutParams(imagebtn_params);
				first_image2.setLayoutParams(imagebtn_params);
				first_image3.setLayoutParams(imagebtn_params);
				first_image4.setLayoutParams(imagebtn_params);
				first_image.postInvalidate();
				break;
			case 1:
				Toast.makeText(Activity_SendMessage.this, "上传成功",
						Toast.LENGTH_SHORT).show();
				if (dialog != null) {
					dialog.dismiss();
				}
				finish();
				break;
			case 2:
				// A new dialog is created for each send. It is cancelable, so Back hides it while
				// the upload keeps running, and the result still arrives as message 1 or 3.
				dialog = new ProgressDialog(Activity_SendMessage.this);
				dialog.setMessage("正在上传中...请等待");
				dialog.setCancelable(true);
				dialog.show();
				break;
			case 3:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(Activity_SendMessage.this, "上传失败,请检查网络重试",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		};
	};
}
