/*
 * Turns a JSON value into a Date for one property. DataServiceServlet registers it on its shared
 * mapper. The default instance has no domain. Jackson calls createContextual for each property,
 * which reads the property's DomainDefinitionAnnotation and returns an instance bound to that
 * domain and its mandatory flag. deserialize first tries to read the text as a long. If that
 * fails, it falls back to domain validation. A validation failure is recorded for CDSLInputHandler
 * instead of being thrown, so the rest of the input is still parsed.
 */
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
import norvora.util.type.Date;

import java.io.IOException;

/**
 * Implementation of deserializer for Date scalar.
 *
 */
public class DateStructDeserializer
  extends JsonDeserializer<Date>
  implements ContextualDeserializer {

  private final String domain;

  private final boolean mandatory;

  public DateStructDeserializer() {
    this.domain = null;
    this.mandatory = false;
  }

  protected DateStructDeserializer(String domain, boolean mandatory) {
    this.domain = domain;
    this.mandatory = mandatory;
  }

  public Date deserialize(final JsonParser parser,
    final DeserializationContext context)
    throws IOException, JsonProcessingException {

    try {

      String date = parser.getText();

      Trace.debugWithThreadId("norvora.cdsl.servlet.contextual.deserialize",
        new String[] { "DateStructDeserializer", date, this.domain });

      // Null or empty text yields the zero date without an error, so absent dates never reach
      // domain validation.
      if (StringUtil.isNullOrEmpty(date)) {
        return Date.kZeroDate;
      }

      try {

        // A purely numeric string such as "1700000000000" is taken as the long form of the date.
        // Any other text raises NumberFormatException and goes to the domain parser with this
        // instance's domain and mandatory flag.
        return new Date(Long.parseLong(date));

      } catch (NumberFormatException e) {

        // Because in the current domain validation framework the
        // DateStructured validator test for regular expression
        // before actually parsing it to a date instance this call
        // will throw JDEException which we'll handle right here

        return (Date) DomainUtils.parseAndValidate(date, this.domain,
          this.mandatory);
      }
    } catch (JDEException e) {
      // The field name becomes the message's zero argument so the collected error can be tied to
      // its property. The zero date is then returned so deserialization carries on.
      e.getMessageObject().setZeroArgument(parser.getCurrentName());
      CDSLInputHandler.getValidationExceptions().add(e);
    }
    return Date.kZeroDate;
  }

  public JsonDeserializer<?> createContextual(
    DeserializationContext deserializationContext, BeanProperty beanProperty)
    throws JsonMappingException {

    beanProperty.getMember().getAnnotated();

    DomainDefinitionAnnotation domainAnnotation = beanProperty
      .getAnnotation(DomainDefinitionAnnotation.class);

    Trace.debugWithThreadId("norvora.cdsl.servlet.contextual.deserialiazer",
      new String[] { "DateStructDeserializer", domainAnnotation.main(),
        Boolean.toString(domainAnnotation.mandatory()) });

    // Each annotated property gets its own instance carrying the annotation's main domain and
    // mandatory flag.
    return new DateStructDeserializer(domainAnnotation.main(),
      domainAnnotation.mandatory());
  }
}
