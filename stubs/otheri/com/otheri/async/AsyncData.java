/* Stand-in for the com.otheri library, which no registry serves: written for the SDK's calls. */
package com.otheri.async;

import android.os.Handler;
import android.os.Looper;

import com.otheri.cache.FileCache;
import com.otheri.io.Input;

import java.io.IOException;

/**
 * Data loaded in the background: answered from the file cache while its entry is younger than
 * cacheTime, else by doAsyncLoad, which ends in success or failure.
 */
public abstract class AsyncData {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	protected final String strUri;
	protected final FileCache fileCache;
	protected final long cacheTime;
	private AsyncListener listener;
	private Object syncHolder;
	private volatile boolean canceled;

	public AsyncData(String strUri, FileCache fileCache, long cacheTime) {
		this.strUri = strUri;
		this.fileCache = fileCache;
		this.cacheTime = cacheTime;
	}

	protected abstract void doAsyncLoad();

	protected abstract void doCancel();

	protected abstract Object deserialize(Input in) throws IOException;

	public void getAsyncData(AsyncListener listener, Object syncHolder) {
		this.listener = listener;
		this.syncHolder = syncHolder;
		canceled = false;
		post(1, null);
		if (fileCache != null) {
			try {
				Input in = fileCache.streamGet(strUri, cacheTime);
				if (in != null) {
					try {
						success(3, deserialize(in));
						return;
					} finally {
						in.close();
					}
				}
			} catch (IOException e) {
				// an unreadable entry is loaded again
			}
		}
		doAsyncLoad();
	}

	public void cancel() {
		canceled = true;
		doCancel();
	}

	protected void success(int state, Object data) {
		post(state, data);
	}

	protected void failure(String msg) {
		post(4, msg);
	}

	private void post(final int state, final Object data) {
		MAIN.post(new Runnable() {
			public void run() {
				if (!canceled) {
					listener.onStateChange(AsyncData.this, state, data,
							syncHolder);
				}
			}
		});
	}
}
