package norvora.util.common.message;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A message code with its arguments, rendered from the message catalogs: the framework's first,
 * then the application's. In a pattern {0} is the zero argument (usually the field name) and the
 * arguments follow from {1}.
 */
public class LocalizedMessage implements Serializable {

  private static final long serialVersionUID = 1L;

  private static final String[] CATALOGS = { "norvora.util.common.message.Messages",
    "norvora.omega3.ApplicationMessages" };

  private final int code;

  private final String[] args;

  private String severity = "0";

  private String zeroArgument;

  private Locale locale;

  public LocalizedMessage(final int code, final String[] args) {
    this.code = code;
    this.args = (args == null) ? new String[0] : args.clone();
  }

  public final int getCode() {
    return code;
  }

  /**
   * @return "0" error, "1" validation or "2" informational.
   */
  public final String getSeverity() {
    return severity;
  }

  public final void setSeverity(final String theSeverity) {
    this.severity = theSeverity;
  }

  public final String getZeroArgument() {
    return zeroArgument;
  }

  public final void setZeroArgument(final String theZeroArgument) {
    this.zeroArgument = theZeroArgument;
  }

  /**
   * @param theLocale the locale getMessage() renders in.
   */
  public final void setLocale(final Locale theLocale) {
    this.locale = theLocale;
  }

  /**
   * Renders in the locale set on this message, or the default locale.
   */
  public String getMessage() throws MessageException {
    return getMessage((locale == null) ? Locale.getDefault() : locale);
  }

  public String getMessage(final Locale theLocale) throws MessageException {
    final String key = String.valueOf(code);
    for (final String catalog : CATALOGS) {
      try {
        final ResourceBundle bundle = ResourceBundle.getBundle(catalog, theLocale);
        if (bundle.containsKey(key)) {
          final Object[] all = new Object[args.length + 1];
          all[0] = (zeroArgument == null) ? "" : zeroArgument;
          System.arraycopy(args, 0, all, 1, args.length);
          return new MessageFormat(bundle.getString(key), theLocale).format(all);
        }
      } catch (MissingResourceException e) {
        // no such catalog: try the next one
      }
    }
    throw new MessageException(-117520, key);
  }
}
