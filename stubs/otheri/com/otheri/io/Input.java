/* Stand-in for the com.otheri library, which no registry serves: written for the SDK's calls. */
package com.otheri.io;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** An input stream that can be read whole into a string. */
public class Input extends FilterInputStream {

	public Input(InputStream in) {
		super(in);
	}

	public String readAllToString(String encoding) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new Output(bytes).writeInputStream(this);
		return bytes.toString(encoding);
	}
}
