/*
 * Fetches a settings document from the settingurl resource in an AsyncTask, copies three tagged
 * values into the MyApplication singleton and announces the result by broadcast. Either GetSetting
 * overload stores the singleton before the task starts, since doInBackground writes to it. The
 * two-argument form also picks which broadcast action is sent. The raw body is kept in
 * resultString.
 */
package com.solsadex.app.function;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.solsadex.app.R;
import com.solsadex.app.common.MyApplication;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class SettingReader {
	public MyApplication application; 
	public String resultString;
	public boolean isNewest = false;
	public void GetSetting(Context cont){
		application = MyApplication.getInstance();
		new GetSetTask(cont).execute("");
	}
	
	public void GetSetting(Context cont, boolean isNew){
		// The one-argument overload leaves isNewest as it was, which is false unless an earlier
		// call set it.
		isNewest = isNew;
		application = MyApplication.getInstance();
		new GetSetTask(cont).execute("");
	}
	
	private void GetWeb(final Context cont){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String pathString = cont.getResources().getString(R.string.settingurl);

					URL setUrl = new URL(pathString);
					HttpURLConnection con = (HttpURLConnection) setUrl.openConnection();
					con.setConnectTimeout(5 * 1000);
					con.connect();
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream istream = con.getInputStream();
						byte[] temp = new byte[1024];
						StringBuffer resultBuffer = new StringBuffer();
						int len;
						while ((len = istream.read(temp, 0, 1024)) != -1) {
							resultBuffer.append(new String(temp, 0, len));
						}
						resultString = resultBuffer.toString();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	
	class GetSetTask extends AsyncTask<String, Integer , String>{
		Context context;
		
		public GetSetTask(Context context){
			this.context = context; 
		}
		
		@Override
		protected String doInBackground(String... params) {
			try {
				String pathString = context.getResources().getString(R.string.settingurl);
				URL setUrl = new URL(pathString);
				HttpURLConnection con = (HttpURLConnection) setUrl.openConnection();
				// The five-second limit applies only to connecting. A non-200 reply skips parsing
				// and the broadcast, and the task returns whatever resultString already held.
				con.setConnectTimeout(5 * 1000);
				con.connect();
				if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream istream = con.getInputStream();
					byte[] temp = new byte[1024];
					StringBuffer resultBuffer = new StringBuffer();
					int len;
					while ((len = istream.read(temp, 0, 1024)) != -1) {
						// Each chunk of up to 1024 bytes is decoded on its own with the default
						// charset.
						resultBuffer.append(new String(temp, 0, len));
					}
					istream.close();
					resultString = resultBuffer.toString();
					// extract the settings from their XML-like tags
					String android_url = resultString.substring(resultString.indexOf("<android_url>") + 13, resultString.indexOf("</android_url>"));
					application.set_android_url(android_url);
					String android_version = resultString.substring(resultString.indexOf("<android_version>") + 17, resultString.indexOf("</android_version>"));
					application.set_version(android_version);
					String video_length = resultString.substring(resultString.indexOf("<video_length>") + 14, resultString.indexOf("</video_length>"));
					// A non-numeric value throws here after the URL and version are already
					// stored. The catch then skips both the broadcast and the disconnect.
					application.set_video_length(Integer.parseInt(video_length));
					if(isNewest){
						Intent intent =new Intent();
						intent.setAction("updateAppNewest");  
						context.sendBroadcast(intent); 
					} else {
						Intent intent =new Intent();
						intent.setAction("updateApp");  
						context.sendBroadcast(intent); 
					}
				}
				con.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return resultString;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
}
