/* Stand-in for the com.otheri library, which no registry serves: written for the SDK's calls. */
package com.otheri.cache;

import com.otheri.io.Input;
import com.otheri.io.Output;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Comparator;

/** Entries kept as files in one folder, at most maxFiles of them; the oldest go first. */
public class FileCache {
	private final File dir;
	private final int maxFiles;

	public FileCache(String dir, int maxFiles) {
		this.dir = new File(dir);
		this.maxFiles = maxFiles;
	}

	private File file(String key) throws IOException {
		return new File(dir, URLEncoder.encode(key, "UTF-8"));
	}

	/** The entry, or null when it is missing or older than cacheTime milliseconds. */
	public Input streamGet(String key, long cacheTime) throws IOException {
		File f = file(key);
		if (!f.isFile()
				|| System.currentTimeMillis() - f.lastModified() > cacheTime) {
			return null;
		}
		return new Input(new FileInputStream(f));
	}

	public void remove(String key) {
		try {
			file(key).delete();
		} catch (IOException e) {
			// UTF-8 is always supported
		}
	}

	public Output streamPut(String key) throws IOException {
		dir.mkdirs();
		File[] files = dir.listFiles();
		if (files != null && files.length >= maxFiles) {
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File a, File b) {
					return Long.compare(a.lastModified(), b.lastModified());
				}
			});
			for (int i = 0; i <= files.length - maxFiles; i++) {
				files[i].delete();
			}
		}
		return new Output(new FileOutputStream(file(key)));
	}
}
