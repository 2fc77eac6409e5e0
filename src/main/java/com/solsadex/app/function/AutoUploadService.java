/*
 * Waits in the background for a WiFi connection, then uploads every queued entry from
 * SharePerfrenceHelper and stops itself. onCreate starts a polling thread. When that thread ends,
 * it posts message 0 to the handler, which starts an upload thread. The upload thread reports back
 * through the same handler with 1 (all sent), 2 (failed) or 3 (nothing sent). needFinish, set in
 * onDestroy, is read by both threads to end their loops.
 */
package com.solsadex.app.function;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.solsadex.app.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AutoUploadService extends Service {
	private Boolean isUploaded = false;
	private Boolean isRuning = true;
	private boolean isWIFI = false; 
	private boolean needFinish = false;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		CheckWIFI();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both worker loops check this flag. The WiFi loop then still posts message 0, but the
		// upload loop exits at once and message 3 stops the service.
		needFinish = true;
	}
	
	public void CheckWIFI(){
		new Thread(new  Runnable() {
			
			@Override
			public void run() {
				// poll every 10 seconds until WiFi is available or the service is stopped
				while(!isWIFI && !needFinish){
					try {
						Thread.sleep(10000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					isWIFI = WifiCheck.IsWifi(AutoUploadService.this);
				}
				handler.sendEmptyMessage(0);
			}
		}).start();	
	}
	
	/**
	 * Built while the service is constructed on the main thread, so messages from the worker
	 * threads are handled there, where Toasts can be shown.
	 */
	Handler handler =new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case 0:
				//文件上传
				Upload();
				break;
			case 1:
				//文件上传成功后，结束
				Toast.makeText(AutoUploadService.this, "后台上传内容完毕", Toast.LENGTH_SHORT).show();
				stopSelf();
				stopService(new Intent("com.solsadex.app.function.AutoUploadService").setPackage(getPackageName()));			
				break;
			case 2:
				//文件上传失败
				Toast.makeText(AutoUploadService.this, "后台上传内容失败", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				stopSelf();
				stopService(new Intent("com.solsadex.app.function.AutoUploadService").setPackage(getPackageName()));
				break;
			}
		}
	};
	
	public void Upload(){
		new Thread(new Runnable() {		
			@Override
			public void run() {
				try{
					//获取保存的文件参数
					while (SharePerfrenceHelper.Getparameter(AutoUploadService.this) != null && !needFinish) {
						String parameters = SharePerfrenceHelper.Getparameter(AutoUploadService.this);
						Map<String, File> fileMap = new HashMap<String, File>();
						Map<String,String> params = new HashMap<String,String>();	
						//文件拆分
						String[] param = parameters.split("\\|");
						if(param.length > 7){
							params.put("ip", param[0]);
							params.put("os", param[1]);
							params.put("cid", param[2]);
							params.put("desc", param[3]);
							params.put("tel", param[4]);
							params.put("phone", param[5]);
							params.put("video", param[6]);
						}
						for(int i = 7 ; i < param.length; i++){	
							fileMap.put(param[i], new File(param[i]));
						}
						if(param[6].equals("video")){
							//上传视频
							PostFile.post(getString(R.string.postvideo), params, fileMap);
						} else {
							//上传图像
							PostFile.post(getString(R.string.postimage), params, fileMap);
						}
						//上传成功，之后清除相关内容
						SharePerfrenceHelper.RemovePerfrence(AutoUploadService.this, parameters);
						isUploaded = true;
					}
					if(isUploaded){
						handler.sendEmptyMessage(1);
					} else{
						handler.sendEmptyMessage(3);
					}
					}catch (Exception e) {
						e.printStackTrace();
						//出现崩溃情况，上传失败
						handler.sendEmptyMessage(2);
					}
				}
		}).start();
		}
	}
