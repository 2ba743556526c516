package norvora.util.client.domain;

import norvora.util.common.domain.Domain;

import java.math.BigDecimal;

/**
 * A domain as the client side uses it: with its code table and its range.
 */
public class ClientDomain extends Domain {

  /**
   * Client options of a domain; a value not set on the domain is inherited from its parent.
   */
  public static class ClientOptions {

    private final String codeTableName;

    private final BigDecimal minimum;

    private final BigDecimal maximum;

    public ClientOptions(final String codeTableName, final BigDecimal minimum,
      final BigDecimal maximum) {
      this.codeTableName = codeTableName;
      this.minimum = minimum;
      this.maximum = maximum;
    }

    public final String getCodeTableName() {
      return codeTableName;
    }

    public final BigDecimal getMinimum() {
      return minimum;
    }

    public final BigDecimal getMaximum() {
      return maximum;
    }
  }

  private final ClientOptions clientOptions;

  public ClientDomain(final String name, final ClientDomain parent,
    final ClientOptions own) {
    super(name, parent);
    final ClientOptions inherited = (parent == null) ? new ClientOptions(null, null, null)
      : parent.clientOptions;
    this.clientOptions = new ClientOptions(
      own.codeTableName != null ? own.codeTableName : inherited.codeTableName,
      own.minimum != null ? own.minimum : inherited.minimum,
      own.maximum != null ? own.maximum : inherited.maximum);
  }

  public final ClientOptions getClientOptions() {
    return clientOptions;
  }

  /**
   * @return true if values of this domain are codes of a code table.
   */
  public final boolean isCodeTable() {
    return isDescendant("CODETABLE_CODE");
  }
}
