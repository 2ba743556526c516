package norvora.util.client;

import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Debug tracing through java.util.logging, at level FINE, each entry with the thread id.
 */
public final class Trace {

  private static final Logger LOGGER = Logger.getLogger("norvora.trace");

  private Trace() {
  }

  /**
   * Traces a key and its arguments.
   */
  public static void debugWithThreadId(final String key, final String[] args) {
    if (LOGGER.isLoggable(Level.FINE)) {
      LOGGER.fine("[" + Thread.currentThread().getId() + "] " + key + " "
        + Arrays.toString(args));
    }
  }

  /**
   * Traces a text as it is.
   */
  public static void debugNoLocalization(final String text) {
    if (LOGGER.isLoggable(Level.FINE)) {
      LOGGER.fine("[" + Thread.currentThread().getId() + "] " + text);
    }
  }
}
