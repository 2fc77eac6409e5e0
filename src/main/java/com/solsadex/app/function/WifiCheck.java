/*
 * Reports whether the active network is WiFi. With no active network, getActiveNetworkInfo gives
 * null and the result is false. AutoUploadService polls this before uploading.
 */
package com.solsadex.app.function;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WifiCheck {
	 public static boolean IsWifi(Context context) {   
	        ConnectivityManager connectivityManager = (ConnectivityManager) context  
	                .getSystemService(Context.CONNECTIVITY_SERVICE);   
	        NetworkInfo wInfo = connectivityManager.getActiveNetworkInfo();   
	        return wInfo != null && wInfo.getType() == ConnectivityManager.TYPE_WIFI;   
	}
}
