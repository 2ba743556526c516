package norvora.util.common.message;

import norvora.util.common.JDEException;

/**
 * Thrown when a message cannot be rendered from the catalogs.
 */
public class MessageException extends JDEException {

  private static final long serialVersionUID = 1L;

  public MessageException(final int code, final String arg) {
    super(new LocalizedMessage(code, new String[] { arg }));
  }
}
