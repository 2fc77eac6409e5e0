/*
 * A plain mutable holder with a getter and a setter for each field. RequsetBase.DoResponseData
 * returns one as the outcome of a request.
 */
package com.solsadex.app.common;

/**
 * The outcome of a server request: whether it failed, its code and its message.
 */
public class ResultPacket {
	/**
	 * Until the setters run, this defaults to false and the two strings to null, so a new packet
	 * reads as "no error".
	 */
	private boolean _isError;
	private String _resultCode;
	private String _description;

	public boolean getIsError() {
		return _isError;
	}

	public void setIsError(boolean isError) {
		_isError = isError;
	}

	public String getResultCode() {
		return _resultCode;
	}

	public void setResultCode(String resultCode) {
		_resultCode = resultCode;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}
}
