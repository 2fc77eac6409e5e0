package com.solsadex.app.function;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Queues entries in the "upload" preferences under keys "0", "1", and so on. Save writes at the
 * current count and Get uses count - 1, so the newest entry is read first. Remove takes out the
 * entry it is given, and the newest entry fills its key, so the keys stay "0" to count - 1.
 */
public class SharePerfrenceHelper {
	public static synchronized void SavePerfrence(Context context, String data){
		//保存
		SharedPreferences pre = context.getSharedPreferences("upload", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		// With keys "0" and "1" present, the new entry goes to "2".
		Map<String, ?> allsets = pre.getAll();
		int index = allsets.size();
		editor.putString(String.valueOf(index), data);
		editor.commit();
	}
	
	public static synchronized void RemovePerfrence(Context context, String data){
		SharedPreferences pre = context.getSharedPreferences("upload", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pre.edit();
		Map<String, ?> allsets = pre.getAll();
		int index = allsets.size();
		if(index > 0){
			// An entry saved while data was uploading is now the newest; it takes data's key.
			for(int i = index - 1; i >= 0; i--){
				if(data.equals(pre.getString(String.valueOf(i), null))){
					editor.putString(String.valueOf(i), pre.getString(String.valueOf(index - 1), null));
					break;
				}
			}
			editor.remove(String.valueOf(index - 1));
			editor.commit();
		}
	}	
	
	public static String Getparameter(Context context){
		SharedPreferences pre = context.getSharedPreferences("upload", Context.MODE_PRIVATE);
		Map<String, ?> allsets = pre.getAll();
		if(allsets.size() > 0){
			return pre.getString(String.valueOf(allsets.size() - 1), null);
		} else {
			return null;
		}
	}
}
