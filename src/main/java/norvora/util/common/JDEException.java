package norvora.util.common;

import norvora.util.common.message.LocalizedMessage;
import norvora.util.common.message.MessageException;

import java.util.Locale;

/**
 * Base checked exception of the framework. It carries a catalog message and may head a chain of
 * further exceptions, so that several errors travel in one throw.
 */
public class JDEException extends Exception {

  private static final long serialVersionUID = 1L;

  private final LocalizedMessage message;

  private JDEException nextException;

  public JDEException(final LocalizedMessage message) {
    this(message, null);
  }

  public JDEException(final LocalizedMessage message, final Throwable cause) {
    super(cause);
    this.message = message;
  }

  /**
   * @return the message object, for example to set its zero argument.
   */
  public final LocalizedMessage getMessageObject() {
    return message;
  }

  /**
   * Renders the message in the given locale. A code with no text in the catalogs is rendered as
   * the code itself.
   */
  public String getMessage(final Locale locale) {
    try {
      return message.getMessage(locale);
    } catch (MessageException e) {
      return String.valueOf(message.getCode());
    }
  }

  @Override
  public String getLocalizedMessage() {
    return getMessage(Locale.getDefault());
  }

  /**
   * Appends an exception at the end of this chain.
   */
  public final void addException(final JDEException exception) {
    JDEException last = this;
    while (last.nextException != null) {
      last = last.nextException;
    }
    last.nextException = exception;
  }

  /**
   * @return the next exception of the chain, or null at its end.
   */
  public final JDEException getNextException() {
    return nextException;
  }
}
