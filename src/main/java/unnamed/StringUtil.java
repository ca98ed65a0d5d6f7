/*
 * Static helpers for backslash escaping of six special characters and its inverse, for turning a
 * throwable's stack trace into text or a two-part split of it, and for reading an InputStream to
 * its end as bytes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class StringUtil {

	/**
	 * Returns the input instance itself when none of the six characters occurs. Otherwise each of
	 * them gets a backslash in front: a_b becomes a\_b. Null stays null.
	 */
	public static String escape(String input) {
		if (null == input) return null;
		if (0 > input.indexOf('\"') && 0 > input.indexOf('<') && 0 > input.indexOf('>') && 0 > input.indexOf('\\') && 0 > input.indexOf('_') && 0 > input.indexOf('|')) return input;
		int len = input.length();
		StringBuffer b = new StringBuffer(len + 3);
		char c;
		for (int i = 0; i < len; i++) {
			c = input.charAt(i);
			switch (c) {
				case '\"':
				case '>':
				case '<':
				case '\\':
				case '_':
				case '|':
					b.append('\\');
			}
			b.append(c);
		}
		return b.toString();
	}
	/**
	 * Any backslash is dropped and the character after it kept as it is, so a\\b gives a\b; a
	 * trailing lone backslash is dropped. Unlike escape, the input must not be null.
	 */
	public static String unescape(String input) {
		if (0 > input.indexOf('\\')) return input;
		int len = input.length();
		StringBuffer b = new StringBuffer(len);
		char c;
		for (int i = 0; i < len; i++) {
			c = input.charAt(i);
			if (c == '\\') {
				i++;
				if (i < len) b.append(input.charAt(i));
			} else b.append(c);
		}
		return b.toString();
	}
	/**
	 * Relies on CodeViewPanel.splitOnce returning at least two parts around '\n'; both parts are
	 * trimmed.
	 */
	public static String[] splitStackTrace(Throwable t) {
		String[] result = CodeViewPanel.splitOnce(stackTraceToString(t), '\n', false);
		result[0] = result[0].trim();
		result[1] = result[1].trim();
		return result;
	}

	public static String stackTraceToString(Throwable t) {
		if (null == t) return null;
		StringWriter sw = new StringWriter();
		t.printStackTrace(new PrintWriter(sw));
		return sw.getBuffer().toString();
	}
	/**
	 * Reads in 256-byte chunks until read returns -1; the stream must be non-null.
	 */
	public static byte[] readAll(InputStream is) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream(128);
			byte[] buffer = new byte[256];
			int bytesRead = 0;
			// The stream is closed either way; on an IO error the error is reported and null is
			// returned.
			while ((bytesRead = is.read(buffer)) >= 0)
				baos.write(buffer, 0, bytesRead);
			is.close();
			return baos.toByteArray();
		} catch (IOException e) {
			AppContext.reportError(e);
			try {
				is.close();
			} catch (IOException ignored) {
			}
			return null;
		}
	}
}
