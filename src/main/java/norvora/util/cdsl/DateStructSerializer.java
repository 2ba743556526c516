/*
 * Writes Date and DateTime values as JSON numbers taken from their asLong form. DataServiceServlet
 * registers it on its shared mapper for both types. createContextual reads the property's
 * DomainDefinitionAnnotation and returns an instance holding that domain. Here the domain only
 * appears in trace output and does not change what is written.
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
import norvora.util.type.Date;
import norvora.util.type.DateTime;

import java.io.IOException;

public class DateStructSerializer
  extends StdSerializer<Object>
  implements ContextualSerializer {

  private final String domain;

  protected DateStructSerializer() {
    super(Object.class);
    this.domain = null;
  }

  protected DateStructSerializer(Class<Object> t) {
    super(t);
    this.domain = null;
  }

  protected DateStructSerializer(Class<Object> t, String domain) {
    super(t);
    this.domain = domain;
  }

  @Override
  public void serialize(Object object, JsonGenerator generator,
    SerializerProvider provider) throws IOException, JsonProcessingException {

    Trace.debugWithThreadId("norvora.cdsl.servlet.contextual.serialize",
      new String[] { "DateStructSerializer", object.toString(), this.domain });

    // Only Date and DateTime are converted through asLong. Any other object is written as 0, so
    // the client still receives a number for the field.
    if (object instanceof Date) {
      generator.writeNumber(((Date) object).asLong());
    } else if (object instanceof DateTime) {
      generator.writeNumber(((DateTime) object).asLong());
    } else {
      generator.writeNumber(0);
    }
  }

  @Override
  public JsonSerializer<?> createContextual(SerializerProvider provider,
    BeanProperty beanProperty) throws JsonMappingException {

    beanProperty.getMember().getAnnotated();

    DomainDefinitionAnnotation domainAnnotation = beanProperty
      .getAnnotation(DomainDefinitionAnnotation.class);

    Trace.debugWithThreadId("norvora.cdsl.servlet.contextual.deserialiazer",
      new String[] { "DateStructSerializer", domainAnnotation.main(),
        Boolean.toString(domainAnnotation.mandatory()) });

    // Only the annotation's main domain is passed on. The mandatory flag is traced here but not
    // kept.
    return new DateStructSerializer(Object.class, domainAnnotation.main());

  }

  @Override
  public void serializeWithType(Object value, JsonGenerator gen,
    SerializerProvider serializers, TypeSerializer typeSer)
    throws IOException, JsonProcessingException {

    // Delegates to StdSerializer, so values that need type information are written the way
    // Jackson's default handling does.
    super.serializeWithType(value, gen, serializers, typeSer);
  }

}
