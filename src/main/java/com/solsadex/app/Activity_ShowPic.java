/*
 * Shows one image file from the "path" extra, full screen. The image is decoded at a reduced
 * sample size so its pixel count roughly matches the screen, and the cancel text closes the
 * screen.
 */
package com.solsadex.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

public class Activity_ShowPic extends Activity {
	private TextView tv_piccancel;
	private ImageView img_pic;
	private String picpath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_pic);
		init();
		// Read before ShowPic, which skips decoding if the path is null or empty.
		picpath=getIntent().getStringExtra("path");
		ShowPic();
	}

	private void init() {
		tv_piccancel = (TextView) findViewById(R.id.tv_piccancel);
		tv_piccancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		img_pic = (ImageView) findViewById(R.id.img_pic);
	}

	private void ShowPic() {
		if(picpath!=null&&picpath.length()>0){
			try {
			calculatePic();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	// 按屏幕尺寸计算采样率后加载图片,返回采样率
	private int calculatePic(){
		// Stays 1, meaning full resolution, unless both dimensions exceed the screen.
		int size=1;
		WindowManager wm = this.getWindowManager(); 
		int swidth = wm.getDefaultDisplay().getWidth(); 
		int sheight = wm.getDefaultDisplay().getHeight();
		BitmapFactory.Options options=new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating any pixels.
		options.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(picpath, options);
		// Example with a 4000x3000 image on a 1080x1920 screen: ceil(3.70)=4 and ceil(1.56)=2,
		// both above 1, so size is 4. A 2000x1000 image gives 2 and 1, so size stays 1.
		int widthRatio=(int) Math.ceil(options.outWidth/(float)swidth);
		int heightRatio=(int) Math.ceil(options.outHeight/(float)sheight);
		if(widthRatio>1&&heightRatio>1){
			if(widthRatio>heightRatio){
				size=widthRatio;
			}else{
				size=heightRatio;
			}
		}
		// The second decode loads the real pixels using the chosen sample size.
		options.inJustDecodeBounds=false;
		options.inSampleSize=size;
		Bitmap bm=BitmapFactory.decodeFile(picpath, options);
		img_pic.setImageBitmap(bm);
		return size;
	}
}
