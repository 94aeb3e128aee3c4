/* Stand-in for the com.otheri library, which no registry serves: written for the SDK's calls. */
package com.otheri.http;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/** An HTTP POST whose body is written to getOutput() before execute(). */
public class HttpPostTask extends HttpTask {

	HttpPostTask(String url, HttpListener listener) {
		super(url, listener);
	}

	public OutputStream getOutput() {
		body = new ByteArrayOutputStream();
		return body;
	}
}
