package norvora.omega3.taglib.message;

import norvora.omega3.Omega3ServerException;
import norvora.util.common.JDEException;
import norvora.util.common.message.LocalizedMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.servlet.http.HttpSession;

/**
 * A session's store of messages for display, each kept under a scope, a facade instance and a
 * field (null for the facade as a whole).
 */
public final class Omega3Messages {

  private static final String ATTRIBUTE = Omega3Messages.class.getName();

  private static final class Entry {
    private final int scope;
    private final String instance;
    private final String field;
    private final LocalizedMessage message;

    private Entry(final int scope, final String instance, final String field,
      final LocalizedMessage message) {
      this.scope = scope;
      this.instance = instance;
      this.field = field;
      this.message = message;
    }
  }

  private final List<Entry> entries = new ArrayList<>();

  private Omega3Messages() {
  }

  /**
   * @return the session's store, made on the first call.
   */
  public static synchronized Omega3Messages getSessionMessages(final HttpSession session) {
    Omega3Messages messages = (Omega3Messages) session.getAttribute(ATTRIBUTE);
    if (messages == null) {
      messages = new Omega3Messages();
      session.setAttribute(ATTRIBUTE, messages);
    }
    return messages;
  }

  /**
   * Keeps the message of each exception of e's chain, rendered in the locale, under its facade
   * instance and field; an exception that is no Omega3ServerException names neither.
   */
  public static void addMessages(final JDEException e, final Locale locale, final int scope,
    final HttpSession session) {
    final Omega3Messages messages = getSessionMessages(session);
    synchronized (messages) {
      for (JDEException x = e; x != null; x = x.getNextException()) {
        final LocalizedMessage message = x.getMessageObject();
        message.setLocale(locale);
        final boolean server = x instanceof Omega3ServerException;
        messages.entries.add(new Entry(scope,
          server ? ((Omega3ServerException) x).getInstanceName() : null,
          server ? ((Omega3ServerException) x).getFieldName() : null, message));
      }
    }
  }

  /**
   * @param field a property name, or null for the messages of the facade as a whole.
   * @return the messages kept under the instance and field, in the order they were added.
   */
  public synchronized List<LocalizedMessage> getMessages(final String instance,
    final String field) {
    final List<LocalizedMessage> result = new ArrayList<>();
    for (final Entry entry : entries) {
      if (Objects.equals(entry.instance, instance) && Objects.equals(entry.field, field)) {
        result.add(entry.message);
      }
    }
    return result;
  }

  /**
   * Drops the session's messages of the scope.
   */
  public static void clear(final int scope, final HttpSession session) {
    final Omega3Messages messages = getSessionMessages(session);
    synchronized (messages) {
      messages.entries.removeIf(entry -> entry.scope == scope);
    }
  }
}
