/*
 * Records a video while the record button is held, shows the elapsed time on a progress bar, and
 * then opens the send screen with the file path. Touch down and touch up post THREAD_START and
 * THREAD_STOP to a Handler that runs on the main thread. START resets the tick count, starts a
 * worker thread that adds one tick every 50 ms, and sets up a MediaRecorder on a newly opened
 * camera. A release that comes too early stops the recording and shows a toast; a later release,
 * or the worker reaching progressMax, stops the recorder and posts THREAD_SEND. The worker and the
 * handler share isRecording and procount, and both call the synchronized StopRecording.
 */
package com.solsadex.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solsadex.app.common.MyApplication;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class Activity_VideoRecord extends Activity implements View.OnClickListener,SurfaceHolder.Callback {
	
	private ImageButton img_recordvideo;
	private TextView tv_cancel;
	private SurfaceView surfaceview;
	private ProgressBar progree_video;
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private MediaRecorder mediarecorder;
	private int procount=0;
	/**
	 * Volatile because the worker thread reads it while the main thread and the touch handler
	 * write it.
	 */
	private volatile boolean isRecording=true;
	/**
	 * Set once in init, so every recording made by one instance of this screen uses the same
	 * output path.
	 */
	private String filename="";
	private int settingtime=10;//单位秒
	private int THREAD_SPIT_TIME=50;//每次进度增长  间隔50milliseconds
	/**
	 * 10 s times 1000 divided by 50 ms per tick gives 200 ticks.
	 */
	private int progressMax=200;//settingtime*1000/THREAD_SPIT_TIME
	
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_record);
		init();
		camera=Camera.open();
		camera.setDisplayOrientation(90);
		
		// A setting of 15 s gives 15 * 20 = 300 ticks of 50 ms; settings of 10 s or less keep the
		// default of 200.
		if(MyApplication.getInstance().get_video_length()>settingtime){//判断设置是否大于10S 如果大于10S就按设置的时长设置进度条最大值
			progressMax=MyApplication.getInstance().get_video_length()*20;
			progree_video.setMax(progressMax);
		}
		
	}
	
	
	/**
	 * 初始化
	 */
	private void init(){
		img_recordvideo=(ImageButton)findViewById(R.id.img_recordvideo);//录制按钮
		// Returning true consumes ACTION_DOWN, so the view goes on to receive the ACTION_UP that
		// stops the recording.
		img_recordvideo.setOnTouchListener(new View.OnTouchListener(){//触摸录制的时候开始录制 停止触摸的时候停止录制并且跳转到视频发送页面
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN){
					try {
						handler.sendEmptyMessage(THREAD_START);
					} catch (Exception e) {
						e.printStackTrace();
						isRecording=false;
					}
				}else if (event.getAction() == MotionEvent.ACTION_UP){
					try {
						handler.sendEmptyMessage(THREAD_STOP);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return true;
			}
			
		});
		
		progree_video=(ProgressBar)findViewById(R.id.progree_video);//此进度条就是用了显示时间和视频长度的
		
		surfaceview=(SurfaceView)findViewById(R.id.sv_video);//录制视频页面
		surfaceHolder=surfaceview.getHolder();
		surfaceHolder.addCallback(this);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		tv_cancel=(TextView)findViewById(R.id.tv_cancel);//取消按钮
		tv_cancel.setOnClickListener( new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");//格式化  来自日期模板类
		Date curDate = new Date(System.currentTimeMillis());	//获取当前时间  便于生成唯一视频文件名
		filename = formatter.format(curDate);//获取当前时间字符串
		
	}

	@Override
	public void onClick(View arg0) {
		 switch (arg0.getId()) {
		case R.id.img_recordvideo:
			
			SetProgressGrow();//这个实际上重新定义了一个线程 以免阻塞线程
			break;

		default:
			break;
		}
	}

	private void SetProgressGrow(){//进度条增长       
		new Thread(new Runnable(){
			@Override
			public void run() {
				// The loop ends when isRecording is cleared by a release or by reaching the
				// maximum; a release during the sleep sets no more progress over the reset to 0.
				while(isRecording){
					procount++;
					try {
						Thread.sleep(THREAD_SPIT_TIME);
						if(!isRecording) break;
						progree_video.setProgress(procount);
						
						// When the limit is reached, the worker itself stops the recorder and
						// posts THREAD_SEND. The later release then finds isRecording false and
						// does nothing.
						if(procount>=progressMax){
							isRecording=false;
							StopRecording();
							handler.sendEmptyMessage(THREAD_SEND);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@SuppressLint({"NewApi","SdCardPath"})
	private void StartRecording(){//开始录制
		// The preview camera is released and opened again, then unlocked, because
		// MediaRecorder.setCamera needs an unlocked camera.
		mediarecorder=new MediaRecorder();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		camera=Camera.open();
		camera.setDisplayOrientation(90);
		camera.unlock();
		mediarecorder.setCamera(camera);
		mediarecorder.setOrientationHint(90);
		// MediaRecorder requires this order: the source before the output format, and the format
		// before the encoder, size, frame rate and output file. All of them must be set before
		// prepare.
		mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mediarecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		
		// Only the frame size comes from the high-quality profile; the frame rate is fixed at 20.
		CamcorderProfile mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
		mediarecorder.setVideoSize(mProfile.videoFrameWidth,mProfile.videoFrameHeight);
		
		mediarecorder.setVideoFrameRate(20);
		mediarecorder.setPreviewDisplay(surfaceHolder.getSurface());
		File file=new File("/sdcard/solsadex/");
		if(!file.exists()){
			file.mkdirs();
		}
		
		mediarecorder.setOutputFile("/sdcard/solsadex/"+"ykn"+filename+".mp4");
		try {
			mediarecorder.prepare();
			mediarecorder.start();
		} catch (Exception e) {
			// prepare throws IOException and start RuntimeException when the recorder cannot
			// record; the hold then ends here and sends nothing.
			e.printStackTrace();
			isRecording=false;
			StopRecording();
		}
	}
	/**
	 * 停止录制
	 */
	private synchronized void StopRecording(){
		// The null check makes a second call do nothing, so the worker and the handler can both
		// call this method; synchronized keeps them from releasing the recorder at the same time.
		if(mediarecorder!=null){
			mediarecorder.setOnErrorListener(null);
			try {
				// stop throws a RuntimeException if no valid data was recorded. Reset and release
				// still follow.
				mediarecorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mediarecorder.reset();
			mediarecorder.release();
			mediarecorder=null;
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,	int height) {
		// Keeps the latest holder, whose surface StartRecording passes to the recorder.
		surfaceHolder=holder;
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder=holder;
		// onStop and surfaceDestroyed release the camera, so a screen that comes back opens it again.
		if (camera == null) {
			camera=Camera.open();
			camera.setDisplayOrientation(90);
		}
		try {
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceview=null;
		surfaceHolder=null;
		// The recorder is stopped before the camera it uses is released.
		StopRecording();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
	
	
	private final static int THREAD_START = 0;  
	private final static int THREAD_SEND = 1;  
	private final static int THREAD_STOP = 2;
	private final static int THREAD_PROGRESS=3;
	
	/**
	 * The field is initialised on the main thread, so messages posted by the worker thread are
	 * also handled there.
	 */
	private Handler handler = new Handler() {  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case THREAD_START:  
            	procount=0;
            	isRecording=true;
            	// The worker starts before the recorder; if StartRecording fails, it clears
            	// isRecording, which ends the worker loop.
            	SetProgressGrow();
            	StartRecording();
                break;
            case THREAD_STOP:  
            	// The tick count is compared with 50, so a hold of fewer than 50 ticks, about 2.5
            	// s, counts as too short and the bar is reset.
            	if(procount<THREAD_SPIT_TIME){
            		isRecording=false;
            		StopRecording();
            		Toast.makeText(Activity_VideoRecord.this, "录制时间太短,请重新录制", Toast.LENGTH_SHORT).show();
            		handler.sendEmptyMessage(THREAD_PROGRESS);
            		break;
            	}else if(isRecording){
            		 if(procount>=THREAD_SPIT_TIME){//防止手抖 
         				isRecording=false;
         				StopRecording();
         				handler.sendEmptyMessage(THREAD_SEND);
            		 }
            	} 
            	break;
            case THREAD_SEND:
            	Intent intent=new Intent();
				intent.setClass(Activity_VideoRecord.this, Activity_SendVideo.class);
				// The extra holds the path without the /sdcard prefix used when the file was
				// written.
				intent.putExtra("path", "/solsadex/"+"ykn"+filename+".mp4");
				startActivity(intent);
				// Finishing this screen leads to onStop and surfaceDestroyed, which release the
				// camera.
				finish();
            	break;
            case THREAD_PROGRESS://进度条重置为零
            	new Thread(new Runnable(){
					@Override
					public void run() {
						progree_video.setProgress(0);
						progree_video.postInvalidate();
					}
				}).start();
            	break;
            }  
        }  
    }; 
}
