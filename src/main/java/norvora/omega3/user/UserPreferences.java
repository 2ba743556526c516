package norvora.omega3.user;

import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

/**
 * A user's preferences: locale, date and time formats, time zone and named preferences.
 */
public class UserPreferences {

  private final Properties preferences;

  UserPreferences(final Properties preferences) {
    this.preferences = preferences;
  }

  public Locale getLocale() {
    final String tag = preferences.getProperty("locale");
    return (tag == null) ? null : Locale.forLanguageTag(tag);
  }

  public String getDateFormat() {
    return preferences.getProperty("date.format");
  }

  public String getTimeFormat() {
    return preferences.getProperty("time.format");
  }

  public TimeZone getTimeZone() {
    return TimeZone.getTimeZone(preferences.getProperty("time.zone"));
  }

  /**
   * @return the named preference, or null if it is not set.
   */
  public Object getUserPreference(final String name) {
    return preferences.getProperty(name);
  }
}
