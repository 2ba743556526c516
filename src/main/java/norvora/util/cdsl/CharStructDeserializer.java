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
 * class CharStructDeserializer implements the validation of
 * character fields against their domain definition when mapping between
 * the input json and server fields.
 *
 */
public class CharStructDeserializer extends JsonDeserializer<Character> implements
  ContextualDeserializer {

  /** domain definition for current field */
  private final String domain;
  /** true if field is mandatory */
  private final boolean mandatory;

  /** Default constructor for the final step: deserialize step */
  public CharStructDeserializer() {
    // Jackson uses this instance only to call createContextual, which replaces the null domain per
    // property.
    this.domain = null;
    this.mandatory = false;
  }

  /**
   * This is the bridge constructor for the second method in the
   * sequence steps of magic (createContextual())
   *
   * @param domain that characterizes the JSON field analyzed
   * @param mandatory is true if field is mandatory
   */
  protected CharStructDeserializer(final String domain,
    final boolean mandatory) {
    this.domain = domain;
    this.mandatory = mandatory;
  }

  @Override
  public Character deserialize(final JsonParser parser,
    final DeserializationContext context)
    throws IOException, JsonProcessingException {
    // A space is returned when validation fails, so conversion goes on and the error is reported
    // later instead of thrown here.
    Character newChar = ' ';
    try {
      final String charStr = parser.getText();

      Trace.debugWithThreadId("norvora.cdsl.servlet.contextual.deserialize",
        new String[] {"CharStructDeserializer", charStr, domain});

      // A value outside the domain, or a missing mandatory value, arrives as JDEException.
      newChar = (Character) DomainUtils.parseAndValidate(charStr, domain,
        mandatory);
    } catch (JDEException e) {
      // Names the field in the message, then queues it on this thread; CDSLInputHandler throws the
      // queued errors after conversion.
      e.getMessageObject().setZeroArgument(parser.getCurrentName());
      CDSLInputHandler.getValidationExceptions().add(e);
    }

    return newChar;
  }

  /**
   * This method will collect the domain and mandatory property. During
   * deserialize step it will validate if the value match the domain
   * definition.
   */
  public JsonDeserializer<?> createContextual(
    final DeserializationContext context, final BeanProperty property)
    throws JsonMappingException {
    property.getMember().getAnnotated();
    // Precondition: the property carries DomainDefinitionAnnotation, otherwise annotation is null
    // here.
    final DomainDefinitionAnnotation annotation = property
      .getAnnotation(DomainDefinitionAnnotation.class);

    Trace.debugWithThreadId("norvora.cdsl.servlet.contextual.deserialiazer",
      new String[] {"CharStructDeserializer", annotation.main(),
      (Boolean.toString(annotation.mandatory()))});

    // A new instance per property, since the fields are final and each field needs its own domain
    // and mandatory flag.
    return new CharStructDeserializer(annotation.main(), annotation.mandatory());
  }
}
