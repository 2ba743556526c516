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
 * Custom deserializer for float (single precision floating-point) field.
 */
public class FloatStructDeserializer extends JsonDeserializer<Float>
    implements ContextualDeserializer {

  /**
   * The domain definition that should be used to validate the float.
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
   * {@link FloatStructDeserializer#createContextual(DeserializationContext, BeanProperty)}.
   */
  public FloatStructDeserializer() {

    domain = null;
    mandatory = false;
  }

  /**
   * Constructor used to indicate which field (and document class) is
   * being deserialized.
   *
   * @param domain
   *          the String representation of the field (and document class) which
   *          is used to validate this float value
   * @param mandatory
   *          whether the field (and document class) to be deserialized is
   *          mandatory
   */
  protected FloatStructDeserializer(final String domain, boolean mandatory) {

    this.domain = domain;
    this.mandatory = mandatory;
  }

  /** {@inheritDoc} */
  @Override
  public Float deserialize(final JsonParser parser,
      final DeserializationContext ctxt) throws IOException,
      JsonProcessingException {

    try {
      final String valueString = parser.getText();
      // Quoted and unquoted JSON numbers both reach the domain as the token's text.
      Trace.debugWithThreadId("norvora.cdsl.servlet.contextual.deserialize",
          new String[] { "FloatStructDeserializer", valueString, domain });

      // The domain parses, range-checks and applies the mandatory flag; the cast assumes it yields
      // a Float.
      final Float value = (Float) DomainUtils.parseAndValidate(valueString,
          domain, mandatory);

      return value;
    } catch (JDEException e) {
      // set field name as first arg in exception
      e.getMessageObject().setZeroArgument(parser.getCurrentName());
      CDSLInputHandler.getValidationExceptions().add(e);
      // A failed field reads as 0.0f; the queued exception, not the value, signals the failure.
      return Float.valueOf(0f);
    }
  }

  @Override
  public JsonDeserializer<?> createContextual(
      final DeserializationContext ctxt, final BeanProperty property)
      throws JsonMappingException {

    // Only JDEException is caught above, so any other exception from parsing or the cast reaches
    // Jackson.
    property.getMember().getAnnotated();
    final DomainDefinitionAnnotation annotation = property
        .getAnnotation(DomainDefinitionAnnotation.class);
    Trace.debugWithThreadId("norvora.cdsl.servlet.contextual.deserialiazer",
        new String[] { "FloatStructDeserializer", annotation.main(),
            Boolean.toString(annotation.mandatory()) });
    // Each annotated property gets its own instance with that property's domain and mandatory
    // flag.
    return new FloatStructDeserializer(annotation.main(),
        annotation.mandatory());
  }
}
