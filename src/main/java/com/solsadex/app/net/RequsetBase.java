/*
 * A template for a JSON POST. The constructor seeds _url from the mainurl string. DoRequest sends
 * the object that DoBeforeSendData builds, reads the reply with PostFile.readText and hands the
 * text to DoResponseData. Subclasses supply only the request body and the reply parsing.
 */
package com.solsadex.app.net;

import android.content.Context;

import com.solsadex.app.R;
import com.solsadex.app.common.ResultPacket;
import com.solsadex.app.function.PostFile;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A JSON request to the app's server: subclasses add their path to _url, build the request in
 * DoBeforeSendData and read the reply in DoResponseData.
 */
public abstract class RequsetBase {
	protected String _url;
	protected JSONObject _requestJson;

	public RequsetBase(Context context) {
		_url = context.getString(R.string.mainurl);
	}

	public abstract JSONObject DoBeforeSendData();

	public abstract ResultPacket DoResponseData(String jsonText);

	/**
	 * Posts the request and returns what DoResponseData makes of the reply. Without a reply, as
	 * when the server cannot be reached, DoResponseData gets null.
	 */
	public ResultPacket DoRequest() {
		String reply = null;
		try {
			// Runs on the calling thread and blocks on the network, so Android requires it to be
			// called off the main thread.
			HttpURLConnection con = (HttpURLConnection) new URL(_url).openConnection();
			con.setConnectTimeout(5 * 1000);
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = con.getOutputStream();
			out.write(DoBeforeSendData().toString().getBytes("UTF-8"));
			out.close();
			reply = PostFile.readText(con);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return DoResponseData(reply);
	}
}
