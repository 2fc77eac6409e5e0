/*
 * Lets the user attach up to twelve pictures, taken with the camera or picked from the gallery
 * depending on the "type" extra, add text, and upload them with device details. Twelve image slots
 * in three rows of four form one ordered list. picCount points at the slot the next picture goes
 * into, and each slot's TagInfo tag holds its file path. Camera and gallery results fill the slot
 * at picCount and reveal the next one, while a long press deletes a picture by moving the last one
 * into its place. Sending gathers the tagged paths into fileMap and then either posts them on a
 * worker thread, which reports back through the handler's numbered messages, or, off WiFi, may
 * hand a pipe-separated record to a background service.
 */
package com.solsadex.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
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
import com.solsadex.app.customview.CustomDialog;
import com.solsadex.app.function.GetPathFromUri4kitkat;
import com.solsadex.app.function.PostFile;
import com.solsadex.app.function.SharePerfrenceHelper;
import com.solsadex.app.function.WifiCheck;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Activity_SendMessage_ThreeLine extends Activity implements View.OnClickListener {
	private TextView btn_send;
	private TextView tv_cancel;
	private EditText editText;
	private LinearLayout layout_images;
	private ImageView first_image;
	private ImageView first_image2;
	private ImageView first_image3;
	private ImageView first_image4;
	private ImageView second_image;
	private ImageView second_image2;
	private ImageView second_image3;
	private ImageView second_image4;
	private ImageView third_image;
	private ImageView third_image2;
	private ImageView third_image3;
	private ImageView third_image4;
	/**
	 * Number of filled slots and index of the slot the next picture goes into, from 0 to 11. It
	 * stops at 11, so with all twelve filled it still points at slot 11.
	 */
	private int picCount=0;
	/**
	 * Files posted by SendPics, keyed by name or path: saveBitmap adds entries under the bare file
	 * name, SendClass under the full path, and a long-press delete removes by path.
	 */
	private Map<String,File> fileMap=new HashMap<String,File>();
	/**
	 * Form fields for the upload. The TreeMap keeps keys in alphabetical order, and a repeated
	 * send overwrites the values rather than adding new ones.
	 */
	private TreeMap<String, String> params = new TreeMap<String, String>();
	private TreeMap<String, String> fileMappath = new TreeMap<String, String>();
	private String content="";
	private String IMAGE_FILE_LOCATION = "file:///sdcard/solsadex/temp.png";
	/**
	 * Path of the current camera shot. It is replaced with a new timestamped path on every camera
	 * launch and read back in onActivityResult to decode the result, so it must not change between
	 * launch and result.
	 */
	private String IMAGE_FILE_LOCATION_NEW="//sdcard/solsadex/temp.png";
	/**
	 * File URI the camera and the cropper write to; it is rebuilt from IMAGE_FILE_LOCATION_NEW on
	 * each camera launch.
	 */
	private Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
	/**
	 * Cleared after the first automatic camera launch, so later resumes, such as returning from
	 * the camera, do not open it again.
	 */
	private Boolean isTakePhotoFirstTime=true;
	private ProgressDialog dialog;
	private Uri tempUri;
	private List<File> uploadFiles=new ArrayList<File>();
	/**
	 * The twelve slots in display order, row by row. The list index equals the slot index stored
	 * in each TagInfo and is what picCount is compared against.
	 */
	private List<ImageView> imageViews=new ArrayList<ImageView>();
	private String shareContent = "";
	private String type;
	/**
	 * Laid-out width of the first slot in pixels, read once after layout and used for both sides
	 * of every slot.
	 */
	private int width;
	private String takepicName;
	/**
	 * Runs UI work on the main thread for numbered messages: 0 sizes and hides slots after layout,
	 * 1 and 5 end an upload, 2 shows the progress dialog, 3 opens the camera automatically, and 4
	 * reveals the next slot.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				//设置控件宽度
				ViewGroup.LayoutParams lParams = first_image.getLayoutParams();
				lParams.width = width;
				lParams.height = width;
				// One LayoutParams object is shared by all twelve slots, so each becomes a square
				// of side width with 16-pixel margins.
				LinearLayout.LayoutParams imagebtn_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				imagebtn_params.height = width;
				imagebtn_params.width = width;
				
				imagebtn_params.setMargins(16, 16, 16, 16);
				first_image.setLayoutParams(imagebtn_params);
				first_image2.setLayoutParams(imagebtn_params);
				first_image3.setLayoutParams(imagebtn_params);
				first_image4.setLayoutParams(imagebtn_params);
				
				second_image.setLayoutParams(imagebtn_params);
				second_image2.setLayoutParams(imagebtn_params);
				second_image3.setLayoutParams(imagebtn_params);
				second_image4.setLayoutParams(imagebtn_params);
				
				third_image.setLayoutParams(imagebtn_params);
				third_image2.setLayoutParams(imagebtn_params);
				third_image3.setLayoutParams(imagebtn_params);
				third_image4.setLayoutParams(imagebtn_params);
				
				// Slot 0 stays visible, slot 1 is INVISIBLE so it keeps its place in the row, and
				// the rest take no space until message 4 or a gallery result reveals them.
				first_image2.setVisibility(View.INVISIBLE);
				first_image3.setVisibility(View.GONE);
				first_image4.setVisibility(View.GONE);
				second_image.setVisibility(View.GONE);
				second_image2.setVisibility(View.GONE);
				second_image3.setVisibility(View.GONE);
				second_image4.setVisibility(View.GONE);
				
				third_image.setVisibility(View.GONE);
				third_image2.setVisibility(View.GONE);
				third_image3.setVisibility(View.GONE);
				third_image4.setVisibility(View.GONE);
				
				first_image.postInvalidate();
				
				break;
			case 1:

				Toast.makeText(Activity_SendMessage_ThreeLine.this, "上传成功",
						Toast.LENGTH_SHORT).show();
				// Message 2 is sent before this one from the same worker thread, and the handler
				// delivers them in order, so the dialog already exists here.
				if (dialog != null) {
					dialog.dismiss();
				}
				// Success closes the screen. On failure (message 5) the activity stays open with
				// its pictures, so the user can send again.
				finish();
				break;

			case 2:

				dialog = new ProgressDialog(Activity_SendMessage_ThreeLine.this);
				dialog.setMessage("正在上传中...请等待");
				dialog.setCancelable(false);
				dialog.show();
				break;
			case 3:
				// Tapping slot 0 in code goes through onClick's takephoto branch, so the camera
				// opens with a fresh output path just as it does for a real tap.
				if(type.equals("takephoto")&&isTakePhotoFirstTime){
					onClick(first_image);
					isTakePhotoFirstTime=false;
				}
				break;
			case 4:
				// Reveals the slot after picCount and advances picCount. Callers send this only
				// while picCount is below 11, so picCount+1 stays within the twelve slots.
				// Example: after the first shot, picCount 0 reveals slot 1 and becomes 1.
				ImageView nextview=imageViews.get(picCount+1);
				nextview.setVisibility(View.VISIBLE);
				nextview.postInvalidate();
				nextview.requestLayout();
				picCount++;
				break;
			case 5:
				if (dialog != null) {
					dialog.dismiss();
				}
				Toast.makeText(Activity_SendMessage_ThreeLine.this,"上传失败,请检查网络重试",Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_message_threeline);
		init();
		// Read after init. This is in time because type is first used by message 3 from onResume
		// or by a tap, both of which come later.
		type=getIntent().getStringExtra("type");
		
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
		
		layout_images= (LinearLayout) findViewById(R.id.layout_images);
		first_image = (ImageView) findViewById(R.id.first_image);
		first_image2 = (ImageView) findViewById(R.id.first_image2);
		first_image3 = (ImageView) findViewById(R.id.first_image23);
		first_image4 = (ImageView) findViewById(R.id.first_image24);
		
		second_image = (ImageView) findViewById(R.id.first_image_linetwo);
		second_image2 = (ImageView) findViewById(R.id.first_image2_linetwo);
		second_image3 = (ImageView) findViewById(R.id.first_image23_linetwo);
		second_image4 = (ImageView) findViewById(R.id.first_image24_linetwo);
		
		third_image = (ImageView) findViewById(R.id.first_image_linethree);
		third_image2 = (ImageView) findViewById(R.id.first_image2_linethree);
		third_image3 = (ImageView) findViewById(R.id.first_image23_linethree);
		third_image4 = (ImageView) findViewById(R.id.first_image24_linethree);
		
		
		imageViews.add(first_image);
		imageViews.add(first_image2);
		imageViews.add(first_image3);
		imageViews.add(first_image4);
		
		imageViews.add(second_image);
		imageViews.add(second_image2);
		imageViews.add(second_image3);
		imageViews.add(second_image4);
		
		imageViews.add(third_image);
		imageViews.add(third_image2);
		imageViews.add(third_image3);
		imageViews.add(third_image4);
		
		// Each slot gets the same click handler and its own TagInfo recording its index. An empty
		// file_path marks the slot as free.
		for(int i = 0;i<imageViews.size();i++){
			ImageView imgview = imageViews.get(i);
			imgview.setOnClickListener(this);
			imgview.setOnLongClickListener(new MyLongClick());
			TagInfo info = new TagInfo();
			info.img_position = i;
			imgview.setTag(info);
		}
		// The width is known only after the first layout pass, so the listener removes itself on
		// its first call, stores the width and leaves the resizing to message 0.
		ViewTreeObserver vto = first_image.getViewTreeObserver(); 
	    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 

	        @Override 
	        public void onGlobalLayout() { 
	               first_image.getViewTreeObserver().removeGlobalOnLayoutListener(this); 
	                       width = first_image.getWidth();
	                       
	                       handler.sendEmptyMessage(0);
	        } 
	   }); 
	}
	
	/**
	 * Converts pixels to density-independent pixels, rounding to the nearest value for positive
	 * input. 100 px at density 2.0 gives 50 + 0.5, truncated to 50; 75 px at density 2.0 gives
	 * 37.5 + 0.5 = 38.
	 */
	public int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
		}

	@Override
	protected void onResume() {
		super.onResume();
		handler.sendEmptyMessageDelayed(3, 10);
		
	}
	/**
	 * Network I/O cannot run on the main thread, so the post runs on a new thread. The handler
	 * then shows the outcome: message 2 before the request, then 1 on success or 5 on IOException.
	 */
	private void SendPics() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(2);
				try {
					PostFile.post(getString(R.string.postimage) ,params, fileMap);
					handler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(5);
				}
			}
		}).start();

	}
	@Override
	public void onClick(View arg0) {
		// A slot that already has a path opens the full picture in Activity_ShowPic. An empty slot
		// starts the gallery picker, whose result arrives as request 1.
		if(type.equals("pickup")){
			File dir = new File(Environment.getExternalStorageDirectory()+"/solsadex/");   
			if (!dir.exists()) {   
			  dir.mkdirs();   
			} 
			TagInfo info = (TagInfo) arg0.getTag();
			//如果不为空并且有值
			if(info!=null&&info.file_path!=null&&info.file_path.length()>0){
				Intent intent = new Intent();
				intent.setClass(Activity_SendMessage_ThreeLine.this, Activity_ShowPic.class);
				intent.putExtra("path", info.file_path);
				startActivity(intent);
			}else{
				Intent intent = new Intent(Intent.ACTION_PICK, null);   
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");   
				startActivityForResult(intent, 1);
			}
		}else if(type.equals("takephoto")){
			
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			
			File dir = new File(Environment.getExternalStorageDirectory()+"/solsadex/");   
			if (!dir.exists()) {   
			  dir.mkdirs();   
			} 
			// A new millisecond-stamped name per launch keeps each shot in its own file instead of
			// overwriting the previous one.
			IMAGE_FILE_LOCATION_NEW = CreateFileNameByDate();
			imageUri = Uri.parse("file://"+IMAGE_FILE_LOCATION_NEW);
			TagInfo info = (TagInfo) arg0.getTag();
			if(info!=null){
				if(info.file_path!=null&&info.file_path.length()>0){
					Intent intent1 = new Intent();
					intent1.setClass(Activity_SendMessage_ThreeLine.this, Activity_ShowPic.class);
					intent1.putExtra("path", info.file_path);
					startActivity(intent1);
					return;
				}else{
					// The path is stored in the slot's tag before the camera runs. If the capture
					// is cancelled, onActivityResult clears it again.
					info.file_path = IMAGE_FILE_LOCATION_NEW;
					arg0.setTag(info);
				}
			}
			intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
			// With EXTRA_OUTPUT the camera writes the full picture to imageUri and the result
			// intent is not read. Request 0 leads to the decode in onActivityResult.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); 
			startActivityForResult(intent, 0);
			
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes: 0 is the camera, 1 the gallery and 3 the cropper from startPicCut.
		switch (requestCode) {   
        case 0:  
            if (resultCode == RESULT_OK) {  
        			  BitmapFactory.Options options = new BitmapFactory.Options();
        	           options.inJustDecodeBounds = false;

        	           // The subsampled decode keeps only a small thumbnail for the slot. The file
        	           // on disk is untouched, and that file is what gets uploaded.
        	           options.inSampleSize = 10;
        	           Bitmap bitmap = BitmapFactory.decodeFile(IMAGE_FILE_LOCATION_NEW, options);

        	           // The shot goes into the slot at picCount, whose tag already holds the path
        	           // set in onClick.
        	           ImageView currentview=imageViews.get(picCount);
        	           currentview.setImageBitmap(bitmap);
        	           
        	           if(picCount<11){
        	        	   handler.sendEmptyMessage(4);
        	           }
            }else{
            	// Cancelled or failed capture: a fresh TagInfo drops the path stored in onClick,
            	// so the slot counts as empty again and a later tap reopens the camera.
            	ImageView imView = imageViews.get(picCount);
            	if(imView!=null){
            		imView.setTag(new TagInfo());
            	}
            }  
            break;  
		case 1:
			if (resultCode == RESULT_OK) {  
				Uri uri = data.getData();   
				// Resolves the content URI to a file path, which becomes the slot's path and the
				// file that is uploaded.
				String img_path = GetPathFromUri4kitkat.getPath(this, uri);
				BitmapFactory.Options options = new BitmapFactory.Options();
		           options.inJustDecodeBounds = false;

		           options.inSampleSize = 10;
		           Bitmap bitmap = BitmapFactory.decodeFile(img_path, options);

		           ImageView currentview=imageViews.get(picCount);
		           currentview.setImageBitmap(bitmap);	
		           TagInfo tagInfo = (TagInfo) currentview.getTag();
		           tagInfo.file_path=img_path;
		           currentview.setTag(tagInfo);
		           
		           if(picCount<11){
		        	   // Unlike the camera branch, this reveals the next slot and advances
		        	   // picCount directly rather than through message 4. Both run on the main
		        	   // thread.
		        	   imageViews.get(picCount+1).setVisibility(View.VISIBLE);
		        	   picCount++;
		           }
				
			}   
			break;
		case 3:
			if(resultCode==RESULT_OK){
				
				// Uses tempUri when set and otherwise falls back to imageUri, the cropper's
				// output.
				if(tempUri!=null){
					setPicToView(tempUri,false);
				}else if(imageUri!=null){
					setPicToView(imageUri,false);
				}
				
			}
			break;
		default:
			break;
		}
	}
	
/**
 * Takes a bitmap returned inline in the "data" extra and runs the size loop on a compressed copy.
 * Only picCount 0 to 3 puts the bitmap in a first-row slot and advances the count. It is then
 * saved through saveBitmap under a millisecond timestamp name.
 */
private void setPicToView(Intent picdata) {
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap bitmap_head = bundle.getParcelable("data");
			try {
				//计算压缩比
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap_head.compress(Bitmap.CompressFormat.PNG, 100, baos);
				int options = 100;
				int resultSize= 200 ;
				// The loop stops once the whole-KB size is 200 or less, or at quality 0. Integer
				// division lets up to 205823 bytes pass. Each retry uses JPEG at quality 90, 80, and so on.
				while( baos.toByteArray().length / 1024 > resultSize && options > 0) {
					baos.reset();
					options -= 10;
					bitmap_head.compress(Bitmap.CompressFormat.JPEG, options, baos);
				}
				
				if(picCount==0){
					first_image.setImageBitmap(bitmap_head);	
					picCount++;
				}else if(picCount==1){
					first_image2.setImageBitmap(bitmap_head);
					picCount++;
				}else if(picCount==2){
					first_image3.setImageBitmap(bitmap_head);		
					picCount++;
				}else if(picCount==3){
					first_image4.setImageBitmap(bitmap_head);		
					picCount++;
				}
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
				Date date = new Date(System.currentTimeMillis());
				String picName = format.format(date)+".png";
				saveBitmap(bitmap_head,picName);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
/**
 * Loads the bitmap behind the URI and runs the same size loop as the Intent overload. istakephoto
 * only changes the starting quality from 100 to 50. Example: a 600 KB first pass retries as JPEG
 * at 40, then 30, and so on, until 200 KB or less.
 */
private void setPicToView(Uri bitmap_uri,boolean istakephoto) {
	  try {                  
		  if (bitmap_uri!=null) { 
		  Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), bitmap_uri);
		  ByteArrayOutputStream baos = new ByteArrayOutputStream();
		  if(istakephoto){
			  bitmap.compress(Bitmap.CompressFormat.PNG, 50, baos);
		        int options = 50;
		        int resultSize= 200 ;
		        //循环判断如果压缩后图片是否大于200kb,大于继续压缩         
		        while( baos.toByteArray().length / 1024 > resultSize && options > 0) { 
		        baos.reset();//重置baos即清空baos
		        options -= 10;
		        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
		        } 
			  
		  }else{
			  bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		        int options = 100;
		        int resultSize= 200 ;
		        //循环判断如果压缩后图片是否大于200kb,大于继续压缩         
		        while( baos.toByteArray().length / 1024 > resultSize && options > 0) { 
		        baos.reset();//重置baos即清空baos
		        options -= 10;
		        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
		        } 
		  }
		  
		  if(picCount==0){
				first_image.setImageBitmap(bitmap);	
				picCount++;
			}else if(picCount==1){
				first_image2.setImageBitmap(bitmap);
				picCount++;
			}else if(picCount==2){
				first_image3.setImageBitmap(bitmap);		
				picCount++;
			}else if(picCount==3){
				first_image4.setImageBitmap(bitmap);		
				picCount++;
			}
		  SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			Date date = new Date(System.currentTimeMillis());
			String picName = format.format(date)+".png";
	      saveBitmap(bitmap,picName);
	      }
	      
	     } 
	        catch (Exception e) { 
	         e.printStackTrace(); 
	        }  
	}
@SuppressLint("SimpleDateFormat")
private  String CreateFileNameByDate(){
		    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			Date date = new Date(System.currentTimeMillis());
			return Environment.getExternalStorageDirectory().getPath()+"/solsadex/"+format.format(date)+".png";
}
	@SuppressLint("SdCardPath")
	public void saveBitmap(Bitmap bm,String picName) {
	        	String url="/sdcard/"+"/solsadex/";	
	        	File f= new File(url, picName);
				if (f.exists()) {
					f.delete();
				}
				try {
					FileOutputStream out = new FileOutputStream(f);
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
	 * Asks a crop activity for a 640 by 359 image written to imageUri instead of returned inline.
	 * The result comes back as request 3.
	 */
	public void startPicCut(Uri uri) {
		Intent intentCrop = new Intent("com.android.camera.action.CROP");
		intentCrop.setDataAndType(uri, "image/*");
		// 只适合裁切指定尺寸的图片
		intentCrop.putExtra("crop", true);
		intentCrop.putExtra("aspectX", 640);
		intentCrop.putExtra("aspectY", 359);
		intentCrop.putExtra("outputX", 640);
		intentCrop.putExtra("outputY", 359);
		intentCrop.putExtra("return-data", false);
		intentCrop.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(intentCrop, 3);
	}
	
	/**
	 * A long press deletes a picture after the user confirms, keeping the filled slots contiguous
	 * from slot 0.
	 */
	class MyLongClick implements View.OnLongClickListener{
		@Override
		public boolean onLongClick(final View view)
		{
			// With no pictures, or on the empty slot, there is nothing to delete, so the long press
			// is consumed without a dialog.
			final TagInfo pressedInfo = (TagInfo) view.getTag();
			if(picCount != 0 && pressedInfo.file_path != null && pressedInfo.file_path.length() > 0)
			{
				new CustomDialog.Builder(Activity_SendMessage_ThreeLine.this).setMessage("确定要删除该图片吗?").setTitle("提示")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Removes the entry keyed by full path, the same key SendClass
								// uses. SendClass re-adds every slot that still holds a path on
								// the next send.
								fileMap.remove(pressedInfo.file_path);
								// With one picture, the pressed slot must be slot 0, since only
								// that slot holds a path. It is cleared and slot 1, the empty
								// slot, is hidden.
								if(picCount == 1)
								{
									ImageView currentImageView = (ImageView) view;
									currentImageView.setImageBitmap(null);
									TagInfo tagInfo = new TagInfo();
									tagInfo.img_position = 0;
									currentImageView.setTag(tagInfo);
									
									ImageView nextImageView = imageViews.get(1);
									nextImageView.setVisibility(View.GONE);
									picCount--;
								}else{
									ImageView currentImageView = (ImageView) view; 
									
									// Keeps filled slots contiguous from slot 0. The picture and
									// tag of the last filled slot (picCount-1) move into the
									// pressed slot, then the empty trailing slot at picCount is
									// hidden. Example: with 3 pictures and slot 0 pressed, slot 2
									// moves into slot 0 and slot 3 is hidden. With all 12 slots
									// filled picCount stays 11, so slot 11 moves and stays shown
									// as the empty slot.
									TagInfo lastInfo = (TagInfo) imageViews.get(picCount).getTag();
									boolean full = lastInfo.file_path != null && lastInfo.file_path.length() > 0;
									// When the pressed slot is itself the last filled one, both
									// views are the same: its bitmap is set on itself, then
									// cleared, and the slot ends up empty.
									ImageView changeImageView=imageViews.get(full ? picCount : picCount-1);
									currentImageView.setImageBitmap(((BitmapDrawable) changeImageView.getDrawable()).getBitmap());
									changeImageView.setImageBitmap(null);
									
									currentImageView.setTag(changeImageView.getTag());
									changeImageView.setTag(new TagInfo());
									
									if(!full){
										ImageView nextImageView = imageViews.get(picCount);
										nextImageView.setVisibility(View.GONE);
										picCount--;
									}
								}
								
								dialog.dismiss();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
			}
			// Returning true consumes the press in every case, so no click is delivered after it.
			return true;
		}
	}
	
	class SendClass implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// Sending is refused until at least one picture is in place.
			if(picCount!=0){
				TelephonyManager tm = (TelephonyManager) Activity_SendMessage_ThreeLine.this
						.getSystemService(Context.TELEPHONY_SERVICE);
				tm.getDeviceId();
				 
				// The phone number as the telephony service returns it goes into both the form and
				// the record.
				String tel = tm.getLine1Number();
				tm.getSimSerialNumber();
				tm.getSubscriberId();
				content = editText.getText().toString().trim();
				params.put("ip", "ip");
				params.put("os", "Android");
				params.put("cid", MyApplication.getInstance().get_ClientID());
				params.put("desc",content);
				params.put("tel", tel);
				params.put("phone", Build.MODEL);
				params.put("image", "image");
				// A pipe-separated record in the fixed order ip, os, client id, text, phone
				// number, model, "image", followed by one path per filled slot. It is saved for
				// the background upload when sending waits for WiFi. A "|" in the text becomes "｜",
				// so it cannot split a field.
				shareContent = "ip|"+"Android|"+MyApplication.getInstance().get_ClientID()+"|"+content.replace("|", "｜")+"|"+tel+"|"+Build.MODEL+"|image";
				// Walks all twelve slots in order, so paths appear in slot order. Example:
				// pictures in slots 0 and 1 give a record ending in "|image|" followed by the two
				// paths, joined by "|".
				for(int i = 0;i<imageViews.size();i++){
					TagInfo tInfo = (TagInfo) imageViews.get(i).getTag();
					if(tInfo!=null&&tInfo.file_path!=null&&tInfo.file_path.length()>0){
						File tempFile = new File(tInfo.file_path);
						if(tempFile!=null){
							fileMap.put(tInfo.file_path, tempFile);
							shareContent += "|"+tInfo.file_path;
						}
					}
				}
				// On WiFi the upload starts at once. Otherwise the user chooses between using
				// mobile data now and a deferred background upload.
				if(WifiCheck.IsWifi(Activity_SendMessage_ThreeLine.this)){
					SendPics();
				}else{
					CustomDialog.Builder builder = new CustomDialog.Builder(Activity_SendMessage_ThreeLine.this);
					builder.setTitle("提示");
					builder.setMessage("目前在非WIFI情况下,要使用你的流量上传吗?<确定:继续上传 >       <取消 ：将在网络切换到WIFI情况后,进行后台上传>");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									SendPics();
								}
							});

					builder.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// Stores the record, starts the service by its action name
									// within this package, and closes the screen without uploading
									// from here.
									SharePerfrenceHelper.SavePerfrence(Activity_SendMessage_ThreeLine.this, shareContent);
									startService(new Intent(  
					                "com.solsadex.app.function.AutoUploadService").setPackage(getPackageName()));  
									
									finish();
								}
							});
							builder.create().show();	
				}
			}else{
				Toast.makeText(Activity_SendMessage_ThreeLine.this, "请拍照后再上传", Toast.LENGTH_SHORT).show();
			}
			
		}


	}
	/**
	 * img_position is the slot index in imageViews. A null or empty file_path means the slot is
	 * empty.
	 */
	class TagInfo{
		public int img_position;
		public String file_path;
	}
		
}
