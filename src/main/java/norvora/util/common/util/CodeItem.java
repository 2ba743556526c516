/*
 * Holds one code of a code table in one locale as a value fixed at construction: the code, its
 * description, the locale and an enabled flag, all set once by the constructor and only read
 * afterwards.
 */
package norvora.util.common.util;

import java.io.Serializable;
import java.util.Locale;

/**
 * One code of a code table in one locale.
 */
public class CodeItem implements Serializable {

  private static final long serialVersionUID = 1L;

  private final String code;

  private final String description;

  private final Locale locale;

  private final boolean enabled;

  public CodeItem(final String code, final String description, final Locale locale,
    final boolean enabled) {
    this.code = code;
    this.description = description;
    this.locale = locale;
    this.enabled = enabled;
  }

  public final String getCode() {
    return code;
  }

  public final String getDescription() {
    return description;
  }

  public final Locale getLocale() {
    return locale;
  }

  public final boolean isEnabled() {
    return enabled;
  }
}
