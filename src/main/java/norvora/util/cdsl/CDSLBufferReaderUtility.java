package norvora.util.cdsl;

import norvora.util.client.ClientException;

import java.io.BufferedReader;
import java.io.IOException;

/**
 *
 * CDSLBufferReader provides utility methods to obtain input from a file or an
 * input stream - include methods to read with a line length limit.
 *
 */
public final class CDSLBufferReaderUtility {

  /**
   * Sole private constructor.
   */
  private CDSLBufferReaderUtility() {
  }

  /**
   * Reads a line of text. A line is considered to be terminated by any one of a
   * line feed ('\n') or a carriage return ('\r'). This method will read the
   * just to a maximum of line length before an exception is thrown.
   *
   * @param in buffered reader supplied for input
   * @param maxLineLength maximum number of characters that are allowed on a
   *          line
   * @return string containing the contents of the line, not including any
   *         line-termination characters, or null if the end of the stream has
   *         been reached
   */
  public static String safeReadLine(BufferedReader in, int maxLineLength) {
    // A limit of zero or less could never accept a character, so it is rejected up front.
    if (maxLineLength <= 0) {
      throw new IllegalArgumentException(new ClientException(-136026));
    }

    StringBuilder sb = new StringBuilder();
    int count = 0;
    while (true) {
      int c;
      try {
        c = in.read();
      } catch (IOException e) {
        throw new IllegalArgumentException(new ClientException(-136027));
      }
      // At end of stream null is returned only when nothing was read; otherwise the unterminated
      // last line is returned.
      if (c == -1) {
        if (sb.length() == 0) {
          return null;
        }
        break;
      }
      // A "\r\n" pair ends the line at '\r' and leaves '\n' in the reader, so the next call
      // returns an empty line.
      if (c == '\n' || c == '\r') {
        break;
      } else {
        count++;
        // Checked before appending, so memory stays bounded: with maxLineLength 3, "abcd" fails on
        // 'd'.
        if (count > maxLineLength) {
          throw new IllegalArgumentException(
            new ClientException(-136028, String.valueOf(maxLineLength)));
        }
        sb.append((char) c);
      }
    }
    return sb.toString();
  }
}
