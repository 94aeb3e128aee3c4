/* Stand-in for the com.otheri library, which no registry serves: written for the SDK's calls. */
package com.otheri.http;

import com.otheri.io.Input;

/** Callbacks of an HttpTask, all on its worker thread. */
public interface HttpListener {
	/** Reads the answer; what it returns goes to onSuccess. */
	Object onConnect(HttpTask httpTask, Input input) throws Exception;

	void onCancel(HttpTask httpTask);

	void onSuccess(HttpTask httpTask, Object obj);

	void onFailure(HttpTask httpTask, String strMsg);
}
