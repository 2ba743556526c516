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

import java.io.IOException;

/**
 * Custom deserializer for integer field.
 */
public class IntegerStructDeserializer extends JsonDeserializer<Integer>
    implements ContextualDeserializer {

  /**
   * The domain definition that should be used to validate the integer.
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
   * {@link IntegerStructDeserializer#createContextual(DeserializationContext, BeanProperty)}.
   */
  public IntegerStructDeserializer() {

    domain = null;
    mandatory = false;
  }

  /**
   * Constructor used to indicate which field (and document class) is
   * being deserialized.
   *
   * @param domain
   *          the String representation of the field (and document class) which
   *          is used to validate this integer value
   * @param mandatory
   *          whether the field (and document class) to be deserialized is
   *          mandatory
   */
  protected IntegerStructDeserializer(final String domain,
      boolean mandatory) {

    this.domain = domain;
    this.mandatory = mandatory;
  }

  /** {@inheritDoc} */
  @Override
  public Integer deserialize(final JsonParser parser,
      final DeserializationContext ctxt) throws IOException,
      JsonProcessingException {

    try {
      // Quoted and unquoted JSON values both reach the domain as the token's text.
      final String valueString = parser.getText();
      Trace.debugWithThreadId("norvora.cdsl.servlet.contextual.deserialize",
          new String[] { "IntegerStructDeserializer", valueString, domain });

      // The domain parses, range-checks and applies the mandatory flag; the cast assumes it yields
      // an Integer.
      final Integer value = (Integer) DomainUtils.parseAndValidate(valueString,
          domain,mandatory);

      return value;
    } catch (JDEException e) {
      // set field name as first arg in exception
      e.getMessageObject().setZeroArgument(parser.getCurrentName());
      // Queuing the error instead of throwing lets the remaining fields still be read and
      // validated.
      CDSLInputHandler.getValidationExceptions().add(e);
      // A failed field reads as 0, so a zero value alone does not show whether input was valid.
      return Integer.valueOf(0);
    }
  }

  @Override
  public JsonDeserializer<?> createContextual(
      final DeserializationContext ctxt, final BeanProperty property)
      throws JsonMappingException {

    // Only JDEException is caught, so any other exception from parsing or the cast propagates to
    // Jackson.
    property.getMember().getAnnotated();
    final DomainDefinitionAnnotation annotation = property
        .getAnnotation(DomainDefinitionAnnotation.class);

    Trace.debugWithThreadId("norvora.cdsl.servlet.contextual.deserialiazer",
        new String[] { "IntegerStructDeserializer", annotation.main(),
            Boolean.toString(annotation.mandatory()) });

    // Each annotated property gets its own instance carrying that property's domain and mandatory
    // flag.
    return new IntegerStructDeserializer(annotation.main(),
        annotation.mandatory());
  }
}
