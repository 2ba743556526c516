/*
 * Writes Money values as JSON numbers formatted through a domain definition. Jackson calls
 * createContextual for each property, which reads the property's DomainDefinitionAnnotation and
 * returns a new serializer holding that annotation's main domain. serialize then passes the value
 * and that domain to DomainUtils.format and writes the result. A JDEException from formatting is
 * rethrown as JsonMappingException, so the whole serialization fails.
 */
package norvora.util.cdsl;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.ContextualSerializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import norvora.util.client.Trace;
import norvora.util.client.domain.util.DomainUtils;
import norvora.util.common.JDEException;
import norvora.util.type.Money;

import java.io.IOException;

/**
 * Custom serializer for Money.
 */
public class MoneyStructSerializer extends StdSerializer<Money> implements
    ContextualSerializer {
  
  /**
   * Domain handed to DomainUtils.format; the first two constructors leave it null, and only the
   * contextual path sets it.
   */
  private final String domain;
  
  protected MoneyStructSerializer() {
    super(Money.class);
    domain = null;
  }
  
  protected MoneyStructSerializer(Class<Money> t) {
    super(t);
    domain = null;
  }
  
  protected MoneyStructSerializer(Class<Money> t, final String moneyDomain) {
    super(t);
    domain = moneyDomain;
  }
  
  /** {@inheritDoc} */
  @Override
  public void serialize(final Money value, final JsonGenerator generator,
      final SerializerProvider provider) throws IOException,
      JsonProcessingException {
    
    try {
      // Traces the value and domain before formatting, so the log shows the input even when
      // formatting then fails.
      Trace.debugWithThreadId("norvora.cdsl.servlet.contextual.serialize",
          new String[] { "MoneyStructSerializer", value.toString(), domain });
      // The formatted result is written as a JSON number token, not a quoted string.
      generator.writeNumber(DomainUtils.format(value, domain));
    } catch (JDEException e) {
      // A formatting failure fails the serialization, so the caller reports it.
      throw JsonMappingException.from(generator, e.getLocalizedMessage(), e);
    }
  }
  
  @Override
  public JsonSerializer<?> createContextual(SerializerProvider prov,
      BeanProperty property) throws JsonMappingException {
    property.getMember().getAnnotated();
    // main() supplies the domain; mandatory() is only traced here and does not affect
    // serialization.
    final DomainDefinitionAnnotation annotation = property
        .getAnnotation(DomainDefinitionAnnotation.class);
    
    Trace.debugWithThreadId("norvora.cdsl.servlet.contextual.deserialiazer",
        new String[] { "MoneyStructSerializer", annotation.main(),
            Boolean.toString(annotation.mandatory()) });
    // domain is final, so each annotated property gets its own instance rather than mutating this
    // one.
    return new MoneyStructSerializer(Money.class, annotation.main());
  }


  /**
   * {@inheritDoc}
   *
   * @see com.fasterxml.jackson.databind.ser.std.StdSerializer#serializeWithType
   */
  @Override
  public void serializeWithType(Money value, JsonGenerator gen,
    SerializerProvider serializers, TypeSerializer typeSer)
    throws IOException, JsonProcessingException {

    // Type-aware serialization is left to StdSerializer unchanged.
    super.serializeWithType(value, gen, serializers, typeSer);
  }
}
