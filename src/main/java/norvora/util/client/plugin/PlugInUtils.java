package norvora.util.client.plugin;

import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.http.HttpServletRequest;

/**
 * Keeps the display-phase context (locale and time zone) of the current thread's request.
 */
public final class PlugInUtils {

  private static final ThreadLocal<Locale> LOCALE = new ThreadLocal<>();

  private static final ThreadLocal<TimeZone> TIME_ZONE = new ThreadLocal<>();

  private PlugInUtils() {
  }

  /**
   * Sets the display-phase locale and time zone for the current thread.
   *
   * @param request the request being served.
   * @param pageName the page being displayed, null outside a page.
   */
  public static void setDisplayPhaseContext(final HttpServletRequest request,
    final String pageName, final Locale locale, final TimeZone timeZone) {
    LOCALE.set(locale);
    TIME_ZONE.set(timeZone);
  }

  /**
   * @return the display-phase locale, or the default locale when none is set.
   */
  public static Locale getDisplayPhaseLocale() {
    return (LOCALE.get() == null) ? Locale.getDefault() : LOCALE.get();
  }

  /**
   * @return the display-phase time zone, or the default time zone when none is set.
   */
  public static TimeZone getDisplayPhaseTimeZone() {
    return (TIME_ZONE.get() == null) ? TimeZone.getDefault() : TIME_ZONE.get();
  }
}
