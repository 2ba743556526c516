package norvora.util.cdsl;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;

import norvora.omega3.codetable.CodeTable;
import norvora.util.common.message.LocalizedMessage;
import norvora.util.common.message.MessageException;
import norvora.util.common.util.CodeItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Java representation of the CDSL output.
 * 
 */
public class CDSLOutput implements Serializable {

  private static final long serialVersionUID = 16705L;

  /**
   * Contains the information reported from debug annotations.
   */
  @JsonInclude(JsonInclude.Include.NON_DEFAULT)
  public static class Metadata implements Serializable {
    /**
     * NON_DEFAULT leaves null codetables and fixups and a false devMode out of the JSON.
     */
    private static final long serialVersionUID = -226952969126810815L;

    /** contains all the associated code tables for the property attributes */
    private Set<Codetable> codetables;

    /** contains the fix-ups of the output properties */
    private List<FixUp> fixups;

    /**
     * Devmode enables external disclosure of metadata in a way that would
     * otherwise violate the principal of encapsulation.
     */
    private boolean devMode;

    /**
     * @param theCts The theCts to set.
     */
    public final void setCodetables(final Set<Codetable> theCts) {
      // Stores the set as given; addCodetablesInfo keeps adding to whatever set is here.
      this.codetables = theCts;
    }

    /**
     * @return Returns the codetables.
     */
    public final Set<Codetable> getCodetables() {
      return this.codetables;
    }

    /**
     * @return Returns the fixups.
     */
    public final List<FixUp> getFixups() {
      return this.fixups;
    }

    /**
     * @param fixups The fixups to set.
     */
    public final void setFixUps(final List<FixUp> fixups) {
      // Replaces any earlier list; nothing is merged.
      this.fixups = fixups;
    }

    /**
     * Devmode that denotes whether stack traces should be disclosed in the
     * output.
     * 
     * @return true if devmode is enabled for this data service servlet.
     */
    public boolean getDevMode() {
      return this.devMode;
    }

    /**
     * @param devModeInd - set pass true if devMode is enabled.
     */
    public void setDevMode(boolean devModeInd) {
      this.devMode = devModeInd;
    }

  }

  /**
   * Java representation of a codetable which contains the name of the
   * codetable and a list of associated items.
   */
  public static class Codetable implements Serializable {

    private static final long serialVersionUID = -3012528243226236660L;

    /** codetable name */
    private String name;

    /** default code name */
    private String defaultCode;

    /**
     * Codetable items are represented by their code and description in the
     * format [code]:[description]
     */
    private String[] codes;

    /**
     * Constructor
     * 
     * @param ct
     * @param locale
     */
    public Codetable(CodeTable ct, Locale locale) {
      // Only enabled items in exactly the given locale are kept, each as "code:description"; a
      // colon inside a description is not escaped.
      setName(ct.getName());
      setDefaultCode(ct.getDefaultCode());
      final List<String> theCodes = new ArrayList<String>();
      for (CodeItem codeItem : ct) {
        if (codeItem.isEnabled()
          && codeItem.getLocale().equals(locale)) {
          theCodes.add(codeItem.getCode() + ":" + codeItem.getDescription());
        }
      }
      setCodes(theCodes.toArray(new String[0]));
    }

    /**
     * @return name
     */
    public final String getName() {
      return name;
    }

    /**
     * @param theName set the codetable name.
     */
    public final void setName(final String theName) {
      this.name = theName;
    }

    /**
     * @return defaultCode
     */
    public final String getDefaultCode() {
      return defaultCode;
    }

    /**
     * @param theDefaultCode set the default code.
     */
    public final void setDefaultCode(final String theDefaultCode) {
      this.defaultCode = theDefaultCode;
    }

    /**
     * @return codes
     */
    public final String[] getCodes() {
      // Copies on get and on set, so callers cannot change the stored array.
      return Arrays.copyOf(this.codes, this.codes.length);
    }

    /**
     * @param theCodes set the codes.
     */
    public final void setCodes(final String[] theCodes) {
      this.codes = Arrays.copyOf(theCodes, theCodes.length);
    }

    /**
     * Codetables are compared by name. Any codetable of the same
     * name is equivalent.
     */
    @Override
    public final boolean equals(final Object other) {
      // Equality and hash use only the name, so a hashed set keeps one codetable per name; name
      // must not be null.
      if (other instanceof Codetable) {
        return getName().equals(((Codetable) other).getName());
      }
      return false;
    }

    /**
     * @return a hashcode.
     */
    @Override
    public final int hashCode() {
      return getName().hashCode();
    }

  }

  /**
   * CDSL error type.
   */
  public static class Error implements Serializable {

    private static final long serialVersionUID = -6073046089212175099L;

    /**
     * Types of errors possible.
     */
    public enum Type {
      /**
       * These strings are what the type field of an error carries in the JSON.
       */
      ERROR("error"), VALIDATION("validation"), INFORMATIONAL("informational");

      private String value;

      private Type(String value) {
        this.value = value;
      }

      public String getValue() {
        return value;
      }
    }

    /** string name of error type */
    private String type;

    /** message provided for the error */
    private String message;

    /** string formatted stack trace */
    private String stackTrace;

    private Error nestedError;

    public Error(Type type, String message) {
      // Stores the string value, so setType can later hold any text, not only these three.
      this.type = type.getValue();
      this.message = message;
    }

    public final String getType() {
      return type;
    }

    public final void setType(final String theType) {
      this.type = theType;
    }

    public final String getMessage() {
      return message;
    }

    public final void setMessage(final String theMessage) {
      this.message = theMessage;
    }

    public final String getStackTrace() {
      return stackTrace;
    }

    public final void setStackTrace(final String stackTrace) {
      this.stackTrace = stackTrace;
    }

    /**
     * @return Returns the nestedError.
     */
    public Error getNestedError() {
      return nestedError;
    }

    /**
     * @param theNestedError The nestedError to set.
     */
    public final void setNestedError(final Error theNestedError) {
      this.nestedError = theNestedError;
    }
  }

  /** opaque object containing the actual output */
  private Object data;

  /** meta data object */
  private Metadata metadata;

  /** set of errors */
  private ArrayList<Error> errors;

  /** output code, either OK or an ERROR code */
  private int code;

  /** developmental mode */
  @JsonIgnore
  private final boolean devMode;

  /**
   * In devMode metadata exists from the start so the flag reaches the output; otherwise it is
   * created only when codetables or fix-ups are added.
   */
  public CDSLOutput(boolean devMode) {
    this.devMode = devMode;
    if (devMode) {
      initMetadata();
    }
  }

  public final Object getData() {
    return data;
  }

  public final ArrayList<Error> getErrors() {
    return errors;
  }

  /**
   * Severities other than "0", "1" and "2" are dropped. A zero argument, when present, prefixes
   * the message, e.g. "amount: " followed by the text.
   */
  public void
    setInformationals(List<LocalizedMessage> infos) throws MessageException {

    for (int i = 0; i < infos.size(); i++) {
      LocalizedMessage infoMessage = infos.get(i);
      String fieldName = infoMessage.getZeroArgument();
      String message = (fieldName != null ? fieldName + ": " : "")
        + infoMessage.getMessage();
      String severity = infoMessage.getSeverity();

      // severity codes: "1" validation, "2" informational, "0" error
      if ("1".equals(severity)) {
        addError(new Error(Error.Type.VALIDATION, message));
      } else if ("2".equals(severity)) {
        addError(new Error(Error.Type.INFORMATIONAL, message));
      } else if ("0".equals(severity)) {
        addError(new Error(Error.Type.ERROR, message));
      }
    }
  }

  public Metadata getMetadata() {
    return metadata;
  }

  public final int getCode() {
    return code;
  }

  public final void setData(final Object theData) {
    this.data = theData;
  }

  public final void setMetadata(final Metadata theMetadata) {
    this.metadata = theMetadata;
  }

  public void addError(Error theError) {
    if (errors == null) {
      errors = new ArrayList<Error>();
    }

    /*
     * If devMode is off, then we do not provide stack trace information, which
     * prevents information disclosure for clients.
     */
    if (!devMode) {
      theError.setStackTrace(null);
    }

    errors.add(theError);
    // Any added error sets code to 1, including validation and informational ones from
    // setInformationals.
    code = 1;
  }

  public final void setCode(final int theCode) {
    this.code = theCode;
  }

  /**
   * The CDSL output can be rendered as JSON data using jackson.
   * 
   * @return JSON representation of the output data.
   * @throws JsonProcessingException if data cannot be written as json.
   */
  public final String toJSON() throws JsonProcessingException {
    // Uses the shared mapper, so the Metadata inclusion rule and JsonIgnore on devMode apply.
    return DataServiceServlet.JACKSON_MAPPER.writeValueAsString(this);
  }

  /**
   * Because associated code tables are determined automatically by below StUM
   * methods they are added outside of client code.
   *
   * @param codetables contains code tables that are referenced in the
   *          implementation and that will appear on output struct.
   */
  public final void addCodetablesInfo(final Codetable[] codetables) {
    // Merges into any set already present. The comparator orders by name and, since it returns 0
    // for equal names, a second codetable of the same name is dropped.
    initMetadata();
    Set<Codetable> cts = metadata.getCodetables();

    if (cts == null) {
      cts = new TreeSet<Codetable>(new Comparator<Codetable>() {
        @Override
        public int compare(Codetable o1, Codetable o2) {
          return o1.getName().compareTo(o2.getName());
        }
      });
    }

    for (int i = 0; i < codetables.length; i++) {
      cts.add(codetables[i]);
    }

    metadata.setCodetables(cts);
  }

  /**
   * Idempotent: later calls keep the existing metadata and everything already in it.
   */
  private void initMetadata() {
    if (metadata == null) {
      metadata = new Metadata();
      metadata.setDevMode(devMode);
    }
  }

  /**
   * Replaces any earlier fix-up list rather than appending to it.
   */
  public final void setFixUpsInfo(final List<FixUp> fixUps) {
    initMetadata();
    metadata.setFixUps(fixUps);
  }

}
