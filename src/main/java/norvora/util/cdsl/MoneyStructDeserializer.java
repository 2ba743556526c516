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
import norvora.util.type.Money;

import java.io.IOException;

/**
 * Custom deserializer for money field.
 */
public class MoneyStructDeserializer extends JsonDeserializer<Money>
implements ContextualDeserializer {

  /**
   * The domain definition that should be used to validate the money.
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
   * {@link MoneyStructDeserializer#createContextual(DeserializationContext, BeanProperty)}.
   */
  public MoneyStructDeserializer() {

    domain = null;
    mandatory = false;
  }

  /**
   * Constructor used to indicate which field (and document class) is
   * being deserialized.
   *
   * @param domain
   *          the String representation of the field (and document class) which
   *          is used to validate this money value
   * @param mandatory
   *          whether the field (and document class) to be deserialized is
   *          mandatory
   */
  protected MoneyStructDeserializer(final String domain, boolean mandatory) {

    this.domain = domain;
    this.mandatory = mandatory;
  }

  /** {@inheritDoc} */
  @Override
  public Money deserialize(final JsonParser parser,
      final DeserializationContext ctxt) throws IOException,
      JsonProcessingException {

    try {
      // Quoted and unquoted JSON numbers both reach the domain as the token's text.
      final String valueString = parser.getText();
      Trace.debugWithThreadId("norvora.cdsl.servlet.contextual.deserialize",
          new String[] { "MoneyStructDeserializer", valueString, domain });

      // The domain parses, validates and applies the mandatory flag; the cast assumes it yields a
      // Money.
      final Money value = (Money) DomainUtils.parseAndValidate(valueString,
          domain, mandatory);

      return value;
    } catch (JDEException e) {
      // set field name as first arg in exception
      e.getMessageObject().setZeroArgument(parser.getCurrentName());
      // The error is queued instead of thrown, so the other fields are still read and validated.
      CDSLInputHandler.getValidationExceptions().add(e);
      // NOTE: this makes the deserialised money field null if this exception
      // is thrown
      return null;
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
        new String[] { "MoneyStructDeserializer", annotation.main(),
            Boolean.toString(annotation.mandatory()) });

    // Each annotated property gets its own instance carrying that property's domain and mandatory
    // flag.
    return new MoneyStructDeserializer(annotation.main(),
        annotation.mandatory());
  }
}
