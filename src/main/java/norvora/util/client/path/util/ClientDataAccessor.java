/*
 * Reads configuration properties by path through one shared instance: get accepts only the
 * config-resources root followed by exactly a bundle and a key, and hands those two to the
 * configuration lookup.
 */
package norvora.util.client.path.util;

import norvora.omega3.util.CDEJResources;
import norvora.util.common.path.DataAccessor;
import norvora.util.common.path.Path;

import java.util.Arrays;

/**
 * The client's DataAccessor.
 */
public final class ClientDataAccessor implements DataAccessor {

  private static final ClientDataAccessor INSTANCE = new ClientDataAccessor();

  private ClientDataAccessor() {
  }

  public static DataAccessor getInstance() {
    return INSTANCE;
  }

  /**
   * Under CONFIG_RESOURCES_PATH, {bundle, key} reads that configuration property.
   *
   * @throws IllegalArgumentException for any other path.
   */
  @Override
  public String get(final Path path) {
    final String[] root = ClientPaths.CONFIG_RESOURCES_PATH.getElements();
    final String[] elements = path.getElements();
    // For example {config-resources, b, k} passes, but a path one element shorter or longer, or
    // one with another first element, is rejected.
    if (elements.length != root.length + 2
      || !Arrays.equals(root, Arrays.copyOf(elements, root.length))) {
      throw new IllegalArgumentException(String.join("/", elements));
    }
    return CDEJResources.getConfigProperty(elements[root.length], elements[root.length + 1]);
  }
}
