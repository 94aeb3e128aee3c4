/* Stand-in for the com.otheri library, which no registry serves: written for the SDK's calls. */
package com.otheri.async;

import android.graphics.BitmapFactory;

import com.otheri.cache.FileCache;
import com.otheri.http.HttpListener;
import com.otheri.http.HttpTask;
import com.otheri.io.Input;
import com.otheri.io.Output;

import java.io.IOException;

/** An image fetched by HTTP GET and kept in a file cache with no time limit. */
public class AsyncBitmap extends AsyncData {
	private HttpTask httpTask;

	public AsyncBitmap(String url, FileCache fileCache) {
		super(url, fileCache, Long.MAX_VALUE);
	}

	@Override
	protected void doAsyncLoad() {
		httpTask = new HttpTask(strUri, new HttpListener() {
			public Object onConnect(HttpTask httpTask, Input input)
					throws Exception {
				Output output = fileCache.streamPut(strUri);
				try {
					output.writeInputStream(input);
				} finally {
					output.close();
				}
				Input cached = fileCache.streamGet(strUri, cacheTime);
				try {
					return deserialize(cached);
				} finally {
					cached.close();
				}
			}

			public void onCancel(HttpTask httpTask) {
			}

			public void onSuccess(HttpTask httpTask, Object obj) {
				success(5, obj);
			}

			public void onFailure(HttpTask httpTask, String strMsg) {
				failure(strMsg);
			}
		});
		httpTask.execute();
	}

	@Override
	protected void doCancel() {
		if (httpTask != null) {
			httpTask.cancel();
		}
	}

	@Override
	protected Object deserialize(Input in) throws IOException {
		return BitmapFactory.decodeStream(in);
	}
}
