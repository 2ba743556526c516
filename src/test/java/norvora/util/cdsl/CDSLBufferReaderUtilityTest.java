/*
 * Tests safeReadLine, which returns one line of at most a given number of characters, or null at
 * the end of the input. Each way it fails throws an IllegalArgumentException whose cause carries
 * the localized message.
 */
package norvora.util.cdsl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import org.junit.jupiter.api.Test;

class CDSLBufferReaderUtilityTest {

  @Test
  void readsEachLineOfAtMostTheLimit() {
    final BufferedReader in = new BufferedReader(new StringReader("abc\r\nde\nxyz"));
    assertEquals("abc", CDSLBufferReaderUtility.safeReadLine(in, 3));
    // With a limit of 3, the line ending that follows "abc" comes back on the next call as an
    // empty line, before "de" is read.
    assertEquals("", CDSLBufferReaderUtility.safeReadLine(in, 3));
    assertEquals("de", CDSLBufferReaderUtility.safeReadLine(in, 3));
    assertEquals("xyz", CDSLBufferReaderUtility.safeReadLine(in, 3));
    assertNull(CDSLBufferReaderUtility.safeReadLine(in, 3));
  }

  @Test
  void refusesLongLinesBadLimitsAndReadFailures() {
    // A four-character line against a limit of 3 is refused, not cut short.
    final IllegalArgumentException tooLong = assertThrows(IllegalArgumentException.class,
      () -> CDSLBufferReaderUtility.safeReadLine(
        new BufferedReader(new StringReader("abcd")), 3));
    assertEquals("A line of the input is longer than 3 characters.",
      tooLong.getCause().getLocalizedMessage());
    // A limit of zero is refused outright.
    assertThrows(IllegalArgumentException.class, () -> CDSLBufferReaderUtility.safeReadLine(
      new BufferedReader(new StringReader("a")), 0));
    // Every read from this reader throws, so the test can check that an IOException is wrapped the
    // same way.
    final Reader failing = new Reader() {
      @Override
      public int read(final char[] buf, final int off, final int len) throws IOException {
        throw new IOException();
      }

      @Override
      public void close() {
      }
    };
    final IllegalArgumentException failed = assertThrows(IllegalArgumentException.class,
      () -> CDSLBufferReaderUtility.safeReadLine(new BufferedReader(failing), 3));
    assertEquals("The input could not be read.", failed.getCause().getLocalizedMessage());
  }
}
