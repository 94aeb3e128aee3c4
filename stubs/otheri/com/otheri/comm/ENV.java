/* Stand-in for the com.otheri library, which no registry serves: written for the SDK's calls. */
package com.otheri.comm;

import android.os.Environment;

import com.otheri.cache.FileCache;

/** Where the library keeps its files; needs no Context. */
public class ENV {
	private static final FileCache GLOBAL_FILE_CACHE = new FileCache(getRootCache() + "files/", 256);

	public static String getRootCache() {
		return Environment.getExternalStorageDirectory() + "/otheri/";
	}

	public static FileCache getGolbalFileCache() {
		return GLOBAL_FILE_CACHE;
	}
}
