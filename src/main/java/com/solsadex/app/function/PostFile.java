/*
 * Sends form fields and files to a URL as one multipart request and returns the reply text.
 * readText is also the reply reader that RequsetBase uses for its JSON requests.
 */
package com.solsadex.app.function;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Uploads text fields and files in one multipart/form-data POST.
 */
public class PostFile {
	/**
	 * One boundary is fixed when the class loads and is shared by every request. It must not occur
	 * inside any field or file content, or the server would split the body there.
	 */
	private static final String BOUNDARY = "----solsadex" + System.currentTimeMillis();

	/**
	 * Each param becomes a UTF-8 text field, each file a part named by its key. Returns the
	 * reply; throws IOException when the server cannot be reached or answers with an error.
	 */
	public static String post(String url, Map<String, String> params, Map<String, File> files) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		con.setConnectTimeout(5 * 1000);
		// Enabling output makes HttpURLConnection send a POST instead of a GET.
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(con.getOutputStream());
		for (Map.Entry<String, String> param : params.entrySet()) {
			// A null value is sent as an empty field, not as the text "null".
			String value = param.getValue() == null ? "" : param.getValue();
			// Each part is --boundary, its headers, a blank line and then the body. The CRLF line
			// ends are required by the multipart format.
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
					+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + value + "\r\n").getBytes("UTF-8"));
		}
		byte[] buffer = new byte[8192];
		// All files follow all text fields. Each file is streamed in 8 KB chunks, so a large video
		// is never held in memory whole.
		for (Map.Entry<String, File> file : files.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
					+ "\"; filename=\"" + file.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file.getValue());
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			// Ends the file body so the next boundary starts on a line of its own.
			out.writeBytes("\r\n");
		}
		// The closing boundary carries two trailing dashes. Without it the server cannot tell that
		// the body has ended.
		out.writeBytes("--" + BOUNDARY + "--\r\n");
		out.close();
		// Closing the output completes the request; reading the reply then blocks until the server
		// answers.
		return readText(con);
	}

	/**
	 * The reply's text as UTF-8; an error status throws IOException.
	 */
	public static String readText(HttpURLConnection con) throws IOException {
		InputStream in = con.getInputStream();
		// The whole body is collected as bytes before decoding. A multi-byte UTF-8 character that
		// is split across two 1 KB reads therefore still decodes correctly.
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		while ((len = in.read(buffer)) != -1) {
			reply.write(buffer, 0, len);
		}
		in.close();
		return reply.toString("UTF-8");
	}
}
