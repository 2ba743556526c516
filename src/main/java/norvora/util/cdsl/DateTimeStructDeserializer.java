package norvora.util.cdsl;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;

import norvora.util.client.Trace;
import norvora.util.client.domain.util.DomainUtils;
import norvora.util.common.JDEException;
import norvora.util.resources.StringUtil;
import norvora.util.type.DateTime;

import java.io.IOException;

/**
 * Custom deserializer for dateTime field.
 */
public class DateTimeStructDeserializer extends JsonDeserializer<DateTime>
implements ContextualDeserializer {

  /**
   * The domain definition that should be used to validate the dateTime.
   */
  private final String domain;

  /**
   * Tracks whether the field deserialized by instances of this class is
   * mandatory.
   */
  private final boolean mandatory;

  /**
   * Constructs a deserializer with no domain and a non-mandatory field.
   * Instances for annotated fields are created by
   * {@link DateTimeStructDeserializer#createContextual(DeserializationContext, BeanProperty)}.
   */
  public DateTimeStructDeserializer() {

    // Fields are final, so each instance is fixed to one domain and flag; this instance validates
    // against no domain.
    domain = null;
    mandatory = false;
  }

  /**
   * Constructor used to indicate which field (and document class) is
   * being deserialized.
   *
   * @param domain
   *          the String representation of the field (and document class) which
   *          is used to validate this date
   * @param mandatory
   *          whether the field (and document class) to be deserialized is
   *          mandatory
   */
  protected DateTimeStructDeserializer(final String domain, boolean mandatory) {

    this.domain = domain;
    this.mandatory = mandatory;
  }

  /** {@inheritDoc} */
  @Override
  public DateTime deserialize(final JsonParser parser,
      final DeserializationContext ctxt) throws IOException,
      JsonProcessingException {

    try {
      // getText returns the current token's text, so JSON strings and JSON numbers both arrive
      // here as text.
      final String dateTimeString = parser.getText();
      Trace.debugWithThreadId("norvora.cdsl.servlet.contextual.deserialize",
          new String[] { "DateTimeStructDeserializer", dateTimeString,
              domain });
      
      // Empty strings are converted to the zero date time
      if (StringUtil.isNullOrEmpty(dateTimeString))
        return DateTime.kZeroDateTime;
      // Empty input returns before the domain is consulted, so the mandatory flag is never checked
      // for an empty value.
      try {
        // A purely numeric string is taken as milliseconds and skips domain validation, e.g.
        // "1500" becomes new DateTime(1500L).
        return new DateTime(Long.parseLong(dateTimeString));
      } catch (NumberFormatException e) {
        // not a millisecond value, parse it using the domain instead
      }
      // Only non-numeric text reaches the domain; the cast assumes the domain produces a DateTime.
      return (DateTime) DomainUtils.parseAndValidate(dateTimeString, domain,
          mandatory);
    } catch (JDEException e) {
      // set field name as first arg in exception
      e.getMessageObject().setZeroArgument(parser.getCurrentName());
      // Failures are queued rather than thrown, so the rest of the document is still read and all
      // errors can be reported together.
      CDSLInputHandler.getValidationExceptions().add(e);
      return DateTime.kZeroDateTime;
    }
  }

  @Override
  public JsonDeserializer<?> createContextual(
      final DeserializationContext ctxt, final BeanProperty property)
      throws JsonMappingException {

    property.getMember().getAnnotated();
    final DomainDefinitionAnnotation annotation = property
        .getAnnotation(DomainDefinitionAnnotation.class);

    Trace.debugWithThreadId("norvora.cdsl.servlet.contextual.deserialiazer",
        new String[] { "DateTimeStructDeserializer", annotation.main(),
            Boolean.toString(annotation.mandatory()) });

    // Each annotated property gets its own instance carrying that property's domain and mandatory
    // flag.
    return new DateTimeStructDeserializer(annotation.main(),
        annotation.mandatory());
  }
}
