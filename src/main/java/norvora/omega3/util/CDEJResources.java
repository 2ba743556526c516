package norvora.omega3.util;

import java.util.ResourceBundle;

/**
 * Reads configuration properties from resource bundles.
 */
public final class CDEJResources {

  private CDEJResources() {
  }

  /**
   * @return the value of key in the bundle.
   * @throws java.util.MissingResourceException if the bundle or the key is missing.
   */
  public static String getConfigProperty(final String bundle, final String key) {
    return ResourceBundle.getBundle(bundle).getString(key);
  }
}
