/*
 * Tests CDSLOutput: how informational messages become typed errors, that stack traces are dropped
 * outside dev mode, and that an output amount whose domain cannot format it makes JSON writing
 * fail.
 */
package norvora.util.cdsl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.JsonMappingException;

import norvora.util.common.message.LocalizedMessage;
import norvora.util.type.Money;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CDSLOutputTest {

  private static LocalizedMessage message(final String severity, final String field) {
    // Every message shares this code, so only the severity and the field change what the output
    // shows.
    final LocalizedMessage m = new LocalizedMessage(-112012, null);
    m.setSeverity(severity);
    m.setZeroArgument(field);
    return m;
  }

  @Test
  void informationalsBecomeErrorsByTheirSeverityPrefixedByTheirField() throws Exception {
    final CDSLOutput output = new CDSLOutput(false);
    output.setInformationals(List.of(message("0", null), message("1", "amount"),
      message("2", null), message("9", null)));
    final List<String> got = new ArrayList<>();
    for (CDSLOutput.Error e : output.getErrors()) {
      got.add(e.getType() + " " + e.getMessage());
    }
    assertEquals(List.of("error The request is not allowed.",
      "validation amount: The request is not allowed.",
      "informational The request is not allowed."), got);
    assertEquals(1, output.getCode());
  }

  @Test
  void stackTracesAreDroppedOutsideDevMode() {
    final CDSLOutput.Error error = new CDSLOutput.Error(CDSLOutput.Error.Type.ERROR, "x");
    error.setStackTrace("trace");
    // An output built with false clears the stack trace on the same error object that is passed to
    // addError.
    new CDSLOutput(false).addError(error);
    assertNull(error.getStackTrace());
  }

  /** An output struct whose amount has a domain that does not exist. */
  public static class Unformattable {
    /**
     * No domain has this name, so the amount cannot be formatted and toJSON throws a
     * JsonMappingException.
     */
    @DomainDefinitionAnnotation(main = "NO_SUCH_DOMAIN")
    public Money amount = new Money(BigDecimal.ONE);
  }

  @Test
  void anAmountItsDomainCannotFormatFailsTheOutput() {
    final CDSLOutput output = new CDSLOutput(false);
    output.setData(new Unformattable());
    assertThrows(JsonMappingException.class, output::toJSON);
  }
}
