package norvora.util.type;

import java.io.Serializable;

/**
 * A date, held as the milliseconds of its midnight since the epoch.
 */
public class Date implements Serializable {

  private static final long serialVersionUID = 1L;

  /** The empty date. */
  public static final Date kZeroDate = new Date(0L);

  private final long millis;

  public Date(final long millis) {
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
