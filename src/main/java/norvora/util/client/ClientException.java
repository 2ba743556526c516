package norvora.util.client;

import norvora.util.common.JDEException;
import norvora.util.common.message.LocalizedMessage;

/**
 * An error raised on the client side of the framework, with a catalog code and its arguments.
 */
public class ClientException extends JDEException {

  private static final long serialVersionUID = 1L;

  public ClientException(final int code) {
    this(code, new String[0]);
  }

  public ClientException(final int code, final String arg) {
    this(code, new String[] { arg });
  }

  public ClientException(final int code, final String[] args) {
    this(code, args, null);
  }

  public ClientException(final int code, final String[] args, final Throwable cause) {
    super(new LocalizedMessage(code, args), cause);
  }
}
