/*
 * Offers a null-safe test for strings that are null or empty.
 */
package norvora.util.resources;

/**
 * String helpers.
 */
public final class StringUtil {

  private StringUtil() {
  }

  public static boolean isNullOrEmpty(final String s) {
    return s == null || s.isEmpty();
  }
}
