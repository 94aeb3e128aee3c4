/* Stand-in for the com.otheri library, which no registry serves: written for the SDK's calls. */
package com.otheri.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** An output stream that can copy a whole input stream into itself. */
public class Output extends FilterOutputStream {

	public Output(OutputStream out) {
		super(out);
	}

	public void writeInputStream(InputStream in) throws IOException {
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
	}
}
