package norvora.util.client.bopi;

import norvora.util.client.domain.ClientDomain;
import norvora.util.client.domain.util.DomainUtils;
import norvora.util.common.domain.DomainException;

/**
 * A property of a facade method: its name (Struct$field$sub), domain and direction.
 */
public class PropertyInfo {

  /** Direction of an input property. */
  public static final int INPUT = 1;

  /** Direction of an output property. */
  public static final int OUTPUT = 2;

  private final String name;

  private final String domainName;

  private final int direction;

  public PropertyInfo(final String name, final String domainName, final int direction) {
    this.name = name;
    this.domainName = domainName;
    this.direction = direction;
  }

  public final String getName() {
    return name;
  }

  /**
   * @throws DomainException if the property's domain does not exist.
   */
  public final ClientDomain getDomain() throws DomainException {
    return DomainUtils.getDomain(domainName);
  }

  /**
   * @return INPUT or OUTPUT.
   */
  public final int getDirection() {
    return direction;
  }
}
