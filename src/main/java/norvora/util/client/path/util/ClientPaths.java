package norvora.util.client.path.util;

import norvora.util.common.path.Path;

/**
 * Root paths of the client's data.
 */
public final class ClientPaths {

  /** Extended by {bundle, key}, reads a configuration property. */
  public static final Path CONFIG_RESOURCES_PATH = new Path("config-resources");

  private ClientPaths() {
  }
}
