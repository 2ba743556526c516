package norvora.util.type;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A decimal amount of money.
 */
public class Money implements Serializable {

  private static final long serialVersionUID = 1L;

  private final BigDecimal amount;

  public Money(final BigDecimal amount) {
    this.amount = amount;
  }

  /**
   * @return the amount as plain number text, for example "1250.50".
   */
  @Override
  public String toString() {
    return amount.toPlainString();
  }
}
