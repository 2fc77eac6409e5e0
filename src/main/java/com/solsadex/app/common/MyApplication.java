/*
 * Makes the running Application reachable through a static accessor and carries a few mutable
 * settings. Startup code fills these through the setters, and other code reads them through the
 * getters.
 */
package com.solsadex.app.common;

import android.app.Application;

import com.solsadex.app.function.SettingReader;

/**
 * Holds the app-wide values: the push client id and what SettingReader reads from the server.
 */
public class MyApplication extends Application {
	private static MyApplication instance;
	// Nothing in this app obtains a push client id, so it stays empty.
	private String _ClientID = "";
	private String _android_url;
	private String _version;
	private int _video_length;

	@Override
	public void onCreate() {
		super.onCreate();
		// This is assigned before GetSetting runs, so getInstance already returns this object
		// during that call. Before onCreate it returns null.
		instance = this;
		new SettingReader().GetSetting(this);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public String get_ClientID() {
		return _ClientID;
	}

	/**
	 * Stays 0 until set_video_length is called.
	 */
	public int get_video_length() {
		return _video_length;
	}

	public void set_android_url(String android_url) {
		_android_url = android_url;
	}

	public void set_version(String version) {
		_version = version;
	}

	public void set_video_length(int video_length) {
		_video_length = video_length;
	}
}
