package norvora.util.common.path;

import java.util.Arrays;

/**
 * A path of named elements into the data a DataAccessor serves.
 */
public final class Path {

  private final String[] elements;

  public Path(final String... elements) {
    this.elements = elements.clone();
  }

  /**
   * @return a new path: this one followed by the given elements.
   */
  public Path extendPath(final String[] more) {
    final String[] all = Arrays.copyOf(elements, elements.length + more.length);
    System.arraycopy(more, 0, all, elements.length, more.length);
    return new Path(all);
  }

  public String[] getElements() {
    return elements.clone();
  }
}
