/* Stand-in for the com.otheri library, which no registry serves: written for the SDK's calls. */
package com.otheri.async;

/**
 * Told of an AsyncData's states on the main thread: 1 started, 3 result from the file cache, 5
 * result from http, 4 failed (data is the message).
 */
public interface AsyncListener {
	void onStateChange(AsyncData asyncData, int state, Object data,
			Object syncHolder);
}
