/*
 * Gives each HTTP session one UserPreferences, built on its first request from the defaults
 * resource and kept as a session attribute, so later calls return that same object.
 */
package norvora.omega3.user;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.http.HttpSession;

/**
 * Gives each session its user preferences, first made from the defaults in DEFAULTS_RESOURCE.
 */
public final class UserPreferencesFactory {

  static final String DEFAULTS_RESOURCE = "norvora/omega3/user/DefaultUserPreferences.properties";

  private static final String ATTRIBUTE = UserPreferences.class.getName();

  private UserPreferencesFactory() {
  }

  /**
   * Static synchronization serializes the first calls of all sessions, so one session never gets
   * two separately loaded objects.
   */
  public static synchronized UserPreferences getUserPreferences(final HttpSession session) {
    UserPreferences prefs = (UserPreferences) session.getAttribute(ATTRIBUTE);
    if (prefs == null) {
      final Properties defaults = new Properties();
      try (InputStream in = UserPreferencesFactory.class.getClassLoader()
        .getResourceAsStream(DEFAULTS_RESOURCE)) {
        defaults.load(in);
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
      prefs = new UserPreferences(defaults);
      session.setAttribute(ATTRIBUTE, prefs);
    }
    return prefs;
  }
}
