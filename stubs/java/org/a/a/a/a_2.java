package org.a.a.a;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Replacement for commons-io's stream reading, whose name was scrambled: hands on to IOUtils.
 */
public class a_2 {
	public static byte[] a(InputStream input) throws IOException {
		return IOUtils.toByteArray(input);
	}
}
