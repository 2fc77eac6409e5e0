package com.solsadex.app.function;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Queues entries in the "upload" preferences under keys "0", "1", and so on. Save writes at the
 * current count and Get/Remove use count - 1, so the newest entry is read and removed first.
 */
public class SharePerfrenceHelper {
	public static void SavePerfrence(Context context, String data){
		//保存
		SharedPreferences pre = context.getSharedPreferences("upload", 0);
		SharedPreferences.Editor editor = pre.edit();
		// With keys "0" and "1" present, the new entry goes to "2".
		HashMap<String, Set<String>> allsets = (HashMap<String, Set<String>>) pre.getAll();
		int index = allsets.size();
		editor.putString(String.valueOf(index), data);
		editor.commit();
	}
	
	public static void RemovePerfrence(Context context){
		SharedPreferences pre = context.getSharedPreferences("upload", 0);
		SharedPreferences.Editor editor = pre.edit();
		HashMap<String, LinkedHashSet<String>> allsets = (HashMap<String, LinkedHashSet<String>>) pre.getAll();
		int index = allsets.size();
		if(index > 0){
			editor.remove(String.valueOf(index - 1));
			editor.commit();
		}
	}	
	
	public static String Getparameter(Context context){
		SharedPreferences pre = context.getSharedPreferences("upload", 0);
		HashMap<String, LinkedHashSet<String>> allsets = (HashMap<String, LinkedHashSet<String>>) pre.getAll();
		if(allsets.size() > 0){
			return pre.getString(String.valueOf(allsets.size() - 1), null);
		} else {
			return null;
		}
	}
}
