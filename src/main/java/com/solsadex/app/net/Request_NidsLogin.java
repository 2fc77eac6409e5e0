/*
 * Sends a QR-login request carrying a user id and auth string, then turns the server's JSON reply
 * into a ResultPacket. DoBeforeSendData builds the request body and DoResponseData reads the
 * reply.
 */
package com.solsadex.app.net;

import android.content.Context;

import com.solsadex.app.common.AndroidUtils;
import com.solsadex.app.common.ResultPacket;

import org.json.JSONObject;

public class Request_NidsLogin extends RequsetBase {

	private String _uid;
	private String _auth;
	
	public Request_NidsLogin(Context context, String nid, String auth) {
		super(context);
		_uid = nid;
		_auth = auth;
		// Appends the login path to the base URL that the superclass sets up.
		_url += "/user/loginqr";
	}

	@Override
	public JSONObject DoBeforeSendData() {

		_requestJson = new JSONObject();
		try {
			_requestJson.put("uid", _uid);
			_requestJson.put("auth", _auth);
		} catch (Exception e) {}
		
		return _requestJson;
	}

	@Override
	public ResultPacket DoResponseData(String jsonText) {
        ResultPacket info = new ResultPacket();
        try 
        {
            //将返回结果转化为JSON对象
            JSONObject jsonObject = new JSONObject(jsonText);

            //返回值
            int error = jsonObject.getInt("err");

            //登陆错误
            if (error != 0)
            {
            	// Any nonzero "err" counts as a failure, reported with code "99" and the server's
            	// "msg", or "" if that key is absent.
            	info.setIsError(true);
    			info.setResultCode("99");
    			info.setDescription(AndroidUtils.getJsonString(jsonObject, "msg", ""));
            }            
            //正确返回
            else
            {
            	info.setDescription(AndroidUtils.getJsonString(jsonObject, "msg", ""));
    		}
        }
        catch (Exception ex)
        {
        	// Malformed JSON or a missing "err" key also lands here, and is reported as a network
        	// failure with the same code "99".
        	info.setIsError(true);
        	info.setResultCode("99");
			info.setDescription("连接服务器失败，请检查网络是否正常");
        }
		
		return info;
	}

}
