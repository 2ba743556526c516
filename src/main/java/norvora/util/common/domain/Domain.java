package norvora.util.common.domain;

/**
 * A named domain and its parent; a domain inherits the type and the rules of its ancestors.
 */
public class Domain {

  private final String name;

  private final Domain parent;

  public Domain(final String name, final Domain parent) {
    this.name = name;
    this.parent = parent;
  }

  public final String getName() {
    return name;
  }

  public final Domain getParent() {
    return parent;
  }

  /**
   * @return true if this domain or one of its ancestors has the given name.
   */
  public final boolean isDescendant(final String domainName) {
    for (Domain d = this; d != null; d = d.parent) {
      if (d.name.equals(domainName)) {
        return true;
      }
    }
    return false;
  }
}
