/*
 * Runs one HTTP request per call on a new background thread and hands the outcome back on the
 * activity's UI thread through a RequestListener, together with the caller's tag. The whole body
 * is read into memory and decoded as UTF-8. Any exception goes to onErrorResponse with its message
 * instead; this includes an error status, because getInputStream throws for codes of 400 and
 * above.
 */
package com.obretra.lokar;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class RequestNetwork {
	
	private final Activity activity;
	
	public RequestNetwork(Activity activity) {
		this.activity = activity;
	}
	
	/** Sends the request off the main thread and answers the listener on the main thread. */
	public void startRequestNetwork(String method, String url, String tag, RequestListener listener) {
		new Thread(() -> {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setRequestMethod(method);
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				try (InputStream in = connection.getInputStream()) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
				}
				String response = body.toString("UTF-8");
				// Copies the header map into a HashMap of Object values; its null key carries the
				// status line.
				HashMap<String, Object> headers = new HashMap<>(connection.getHeaderFields());
				activity.runOnUiThread(() -> listener.onResponse(tag, response, headers));
			} catch (Exception e) {
				activity.runOnUiThread(() -> listener.onErrorResponse(tag, e.getMessage()));
			}
		}).start();
	}
	
	public interface RequestListener {
		void onResponse(String tag, String response, HashMap<String, Object> responseHeaders);
		void onErrorResponse(String tag, String message);
	}
}
