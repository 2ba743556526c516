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
 * class ByteStructDeserializer implements the validation of
 * byte fields against their domain definition when mapping between
 * the input json and server fields.
 * 
 * 
 */
public class ByteStructDeserializer extends JsonDeserializer<Byte> implements
  ContextualDeserializer {

  /** domain definition for current field */
  private final String domain;
  /** true if field is mandatory */
  private final boolean mandatory;

  /** Default constructor for the final step: deserialize step */
  public ByteStructDeserializer() {
    // Jackson uses this instance only to call createContextual, which replaces the null domain per
    // property.
    this.domain = null;
    this.mandatory = false;
  }

  /**
   * Internal constructor that will be called during the contextual step
   * 
   * @param domain domain definition for the field
   * @param mandatory true if field is mandatory
   */
  protected ByteStructDeserializer(final String domain,
    final boolean mandatory) {
    this.domain = domain;
    this.mandatory = mandatory;
  }

  @Override
  public Byte deserialize(final JsonParser parser,
    final DeserializationContext context)
    throws IOException, JsonProcessingException {
    // Zero is returned when validation fails, so conversion goes on and the error is reported
    // later instead of thrown here.
    Byte newByte = (byte) 0;

    try {
      String byteStr = parser.getText();

      Trace.debugWithThreadId("norvora.cdsl.servlet.contextual.deserialize",
        new String[] {"ByteStructDeserializer", byteStr, domain});

      // A value outside the domain, or a missing mandatory value, arrives as JDEException.
      newByte = (Byte) DomainUtils.parseAndValidate(byteStr, domain,
        mandatory);
    } catch (JDEException e) {
      // Names the field in the message, then queues it on this thread; CDSLInputHandler throws the
      // queued errors after conversion.
      e.getMessageObject().setZeroArgument(parser.getCurrentName());
      CDSLInputHandler.getValidationExceptions().add(e);
    }

    return newByte;
  }

  /**
   * This method will collect the domain and mandatory property. DUring
   * deserialize step it will validate if the value match the domain
   * definition.
   */
  public JsonDeserializer<?> createContextual(
    final DeserializationContext context, final BeanProperty property)
    throws JsonMappingException {
    property.getMember().getAnnotated();
    // Precondition: the property carries DomainDefinitionAnnotation, otherwise annotation is null
    // here.
    DomainDefinitionAnnotation annotation = property
      .getAnnotation(DomainDefinitionAnnotation.class);

    Trace.debugWithThreadId("norvora.cdsl.servlet.contextual.deserialiazer",
      new String[] {"ByteStructDeserializer", annotation.main(),
      (Boolean.toString(annotation.mandatory()))});

    // A new instance per property, since the fields are final and each field needs its own domain
    // and mandatory flag.
    return new ByteStructDeserializer(annotation.main(), annotation.mandatory());
  }
}
