/*
 * Checks StringUtil's escaping, its stack-trace formatting and its readAll for streams, including
 * the null and failure cases.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

class StringUtilTest {

    @Test
    void escapeAndUnescapeRoundTripTheSpecialCharacters() {
        String s = "a\"b<c>d\\e_f|g";
        String escaped = StringUtil.escape(s);
        // Each of the characters " < > \ _ | gets a backslash in front. Other characters stay as
        // they are.
        assertEquals("a\\\"b\\<c\\>d\\\\e\\_f\\|g", escaped);
        assertEquals(s, StringUtil.unescape(escaped));
        String plain = "plain text";
        // Input with nothing to escape comes back as the very same instance, in both directions.
        assertSame(plain, StringUtil.escape(plain));
        assertSame(plain, StringUtil.unescape(plain));
        assertNull(StringUtil.escape(null));
        // A backslash before an ordinary character is dropped, and so is a lone trailing
        // backslash.
        assertEquals("ab", StringUtil.unescape("a\\b\\"));
    }

    @Test
    void stackTracesAndReadAll() throws Exception {
        Exception e = new IllegalStateException("boom");
        String trace = StringUtil.stackTraceToString(e);
        assertTrue(trace.startsWith(e.toString() + System.lineSeparator()));
        String[] parts = StringUtil.splitStackTrace(e);
        assertEquals(e.toString(), parts[0]);
        assertTrue(parts[1].startsWith("at unnamed.StringUtilTest.stackTracesAndReadAll"), parts[1]);
        // Only the header stays in parts[0]. parts[1] holds the rest of the trace from after the
        // first tab, so joining them back gives the trimmed full trace.
        assertEquals(trace.trim(), parts[0] + System.lineSeparator() + "\t" + parts[1]);
        assertNull(StringUtil.stackTraceToString(null));

        byte[] data = new byte[1000];
        // 1000 bytes whose values wrap from 0 to 255, so order and content are both checked.
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        boolean[] closed = new boolean[1];
        InputStream in = new ByteArrayInputStream(data) {
            public void close() {
                closed[0] = true;
            }
        };
        assertArrayEquals(data, StringUtil.readAll(in));
        // readAll closes the stream it reads.
        assertTrue(closed[0]);
        // A stream whose read throws IOException yields null instead of an exception.
        assertNull(StringUtil.readAll(new InputStream() {
            public int read() throws IOException {
                throw new IOException("test: unreadable");
            }
        }));
    }
}
