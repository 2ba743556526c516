package norvora.omega3;

import norvora.util.common.JDEException;
import norvora.util.common.message.LocalizedMessage;

/**
 * An error raised by a facade's server side. It names the facade instance and, where the message
 * concerns one field, that field as a property name (Struct$field$sub).
 */
public class Omega3ServerException extends JDEException {

  private static final long serialVersionUID = 1L;

  private final String instanceName;

  private final String fieldName;

  private final boolean applicationRuntimeError;

  /**
   * An application error.
   *
   * @param fieldName the field the message concerns, or null for the facade as a whole.
   */
  public Omega3ServerException(final String instanceName, final String fieldName,
    final int code, final String[] args) {
    super(new LocalizedMessage(code, args));
    this.instanceName = instanceName;
    this.fieldName = fieldName;
    this.applicationRuntimeError = false;
  }

  /**
   * An unexpected failure of the server side, reported for the facade as a whole.
   */
  public Omega3ServerException(final String instanceName, final RuntimeException cause) {
    super(new LocalizedMessage(-120568, new String[] { instanceName, cause.toString() }),
      cause);
    this.instanceName = instanceName;
    this.fieldName = null;
    this.applicationRuntimeError = true;
  }

  public final String getInstanceName() {
    return instanceName;
  }

  public final String getFieldName() {
    return fieldName;
  }

  /**
   * @return true if the server side failed unexpectedly rather than on a rule of its own.
   */
  public final boolean isApplicationRuntimeError() {
    return applicationRuntimeError;
  }
}
