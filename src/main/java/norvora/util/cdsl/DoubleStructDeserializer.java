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
 * Custom deserializer for double field.
 */
public class DoubleStructDeserializer extends JsonDeserializer<Double>
    implements ContextualDeserializer {

  /**
   * The domain definition that should be used to validate the double.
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
   * {@link DoubleStructDeserializer#createContextual(DeserializationContext, BeanProperty)}.
   */
  public DoubleStructDeserializer() {

    domain = null;
    mandatory = false;
  }

  /**
   * Constructor used to indicate which field (and document class) is
   * being deserialized.
   *
   * @param domain
   *          the String representation of the field (and document class) which
   *          is used to validate this double value
   * @param mandatory
   *          whether the field (and document class) to be deserialized is
   *          mandatory
   */
  protected DoubleStructDeserializer(final String domain, boolean mandatory) {

    this.domain = domain;
    this.mandatory = mandatory;
  }

  /** {@inheritDoc} */
  @Override
  public Double deserialize(final JsonParser parser,
      final DeserializationContext ctxt) throws IOException,
      JsonProcessingException {

    try {
      // getText returns the current token's text, so quoted and unquoted JSON numbers both reach
      // the domain as text.
      final String valueString = parser.getText();
      Trace.debugWithThreadId("norvora.cdsl.servlet.contextual.deserialize",
          new String[] { "DoubleStructDeserializer", valueString, domain });

      // Parsing, range checks and the mandatory check are all left to the domain; the cast assumes
      // it yields a Double.
      final Double value = (Double) DomainUtils.parseAndValidate(
          valueString, domain, mandatory);

      return value;
    } catch (JDEException e) {
      // set field name as first arg in exception
      e.getMessageObject().setZeroArgument(parser.getCurrentName());
      // The error is added to the handler's list instead of propagating, so deserialization
      // continues with the next field.
      CDSLInputHandler.getValidationExceptions().add(e);
      // A failed field reads as 0.0, so callers must check the collected exceptions rather than
      // the value.
      return Double.valueOf(0d);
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
        new String[] { "DoubleStructDeserializer", annotation.main(),
            Boolean.toString(annotation.mandatory()) });
    // A new instance per property keeps each field's domain and mandatory flag separate.
    return new DoubleStructDeserializer(annotation.main(),
        annotation.mandatory());
  }
}
