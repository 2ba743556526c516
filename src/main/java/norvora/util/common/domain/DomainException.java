package norvora.util.common.domain;

import norvora.util.common.JDEException;
import norvora.util.common.message.LocalizedMessage;

/**
 * Raised when a domain cannot be found or used.
 */
public class DomainException extends JDEException {

  private static final long serialVersionUID = 1L;

  public DomainException(final int code, final String arg) {
    super(new LocalizedMessage(code, new String[] { arg }));
  }
}
