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
import norvora.util.common.util.CodeItem;

import java.io.IOException;

/**
 * Custom deserializer for string field.
 */
public class StringStructDeserializer extends JsonDeserializer<String>
    implements ContextualDeserializer {

  /**
   * The domain definition that should be used to validate the string.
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
   * {@link StringStructDeserializer#createContextual(DeserializationContext, BeanProperty)}.
   */
  public StringStructDeserializer() {

    domain = null;
    mandatory = false;
  }

  /**
   * Constructor used to indicate which field (and document class) is
   * being deserialized.
   *
   * @param domain
   *          the String representation of the field (and document class) which
   *          is used to validate this string value
   * @param mandatory
   *          whether the field (and document class) to be deserialized is
   *          mandatory
   */
  protected StringStructDeserializer(final String domain, boolean mandatory) {

    this.domain = domain;
    this.mandatory = mandatory;
  }

  /** {@inheritDoc} */
  @Override
  public String deserialize(final JsonParser parser,
      final DeserializationContext ctxt) throws IOException,
      JsonProcessingException {

    try {
      // The domain receives the token's text whether the JSON value was quoted or not.
      final String valueString = parser.getText();
      Trace.debugWithThreadId("norvora.cdsl.servlet.contextual.deserialize",
          new String[] { "StringStructDeserializer", valueString, domain });

      // The domain may return a plain String, a CodeItem or another type depending on its
      // definition.
      final Object value = DomainUtils.parseAndValidate(valueString,
          domain, mandatory);
      if (value instanceof String) {
        return (String) value;
      } else if (value instanceof CodeItem) {
        // Code-table values are stored as their code rather than the CodeItem itself.
        return ((CodeItem) value).getCode();
      } else {
        // Any other domain type is kept as its toString form.
        return value.toString();
      }
    } catch (JDEException e) {
      // set field name as first arg in exception
      e.getMessageObject().setZeroArgument(parser.getCurrentName());
      // The error is queued instead of thrown, so the remaining fields are still processed.
      CDSLInputHandler.getValidationExceptions().add(e);
      // A failed field becomes an empty string, not null.
      return "";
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
        new String[] { "StringStructDeserializer", annotation.main(),
            Boolean.toString(annotation.mandatory()) });

    // Each annotated property gets its own instance carrying that property's domain and mandatory
    // flag.
    return new StringStructDeserializer(annotation.main(),
        annotation.mandatory());
  }
}
