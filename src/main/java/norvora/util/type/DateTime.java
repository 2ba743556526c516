package norvora.util.type;

import java.io.Serializable;

/**
 * A date and time, held as milliseconds since the epoch.
 */
public class DateTime implements Serializable {

  private static final long serialVersionUID = 1L;

  /** The empty date time. */
  public static final DateTime kZeroDateTime = new DateTime(0L);

  private final long millis;

  public DateTime(final long millis) {
    this.millis = millis;
  }

  public final long asLong() {
    return millis;
  }

  @Override
  public String toString() {
    return Long.toString(millis);
  }
}
