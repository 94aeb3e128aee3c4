/* Stand-in for the com.otheri library, which no registry serves: written for the SDK's calls. */
package com.otheri.http;

import com.otheri.io.Input;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** An HTTP GET, or a POST when it has a body, run on its own thread. */
public class HttpTask implements Runnable {
	private final String url;
	private final HttpListener listener;
	protected ByteArrayOutputStream body;
	private volatile boolean canceled;
	private volatile HttpURLConnection connection;

	public HttpTask(String url, HttpListener listener) {
		this.url = url;
		this.listener = listener;
	}

	public static HttpPostTask newHttpPostTask(String url, HttpListener listener) {
		return new HttpPostTask(url, listener);
	}

	public void execute() {
		new Thread(this, "HttpTask").start();
	}

	public void cancel() {
		canceled = true;
		if (connection != null) {
			connection.disconnect();
		}
		listener.onCancel(this);
	}

	public void run() {
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			if (body != null) {
				connection.setDoOutput(true);
				connection.getOutputStream().write(body.toByteArray());
			}
			Input input = new Input(connection.getInputStream());
			try {
				Object obj = listener.onConnect(this, input);
				if (!canceled) {
					listener.onSuccess(this, obj);
				}
			} finally {
				input.close();
			}
		} catch (Exception e) {
			if (!canceled) {
				listener.onFailure(this, e.toString());
			}
		}
	}
}
