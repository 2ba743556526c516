/*
 * Tests DomainUtils.parseAndValidate, which turns text into the Java value of a named domain. Each
 * test goes through the helper parse, which reads the value's class and text, or error, which
 * reads the English message of the ClientException thrown. The display-phase context set through
 * PlugInUtils chooses the locale for code descriptions and the time zone for dates. It is reset
 * before every test because some tests change it.
 */
package norvora.util.client.domain.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import norvora.util.client.ClientException;
import norvora.util.client.plugin.PlugInUtils;
import norvora.util.common.JDEException;
import norvora.util.common.domain.DomainException;
import norvora.util.common.util.CodeItem;

import java.util.Locale;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DomainUtilsTest {

  @BeforeEach
  void english() {
    // Resetting here means a test that switches to French or to Paris time leaves no effect on the
    // next test.
    PlugInUtils.setDisplayPhaseContext(null, null, Locale.ENGLISH, TimeZone.getTimeZone("UTC"));
  }

  /** The value's class and its text, as one string. */
  private static String parse(final String text, final String domain) throws JDEException {
    // The false here means the value is not mandatory, so every call through parse accepts empty
    // text.
    final Object value = DomainUtils.parseAndValidate(text, domain, false);
    return value.getClass().getSimpleName() + " " + value;
  }

  private static String error(final String text, final String domain, final boolean mandatory) {
    final JDEException e = assertThrows(ClientException.class,
      () -> DomainUtils.parseAndValidate(text, domain, mandatory));
    // Sets the message's first argument to "f", so every expected message below starts with "f: "
    // instead of a real field name.
    e.getMessageObject().setZeroArgument("f");
    return e.getMessage(Locale.ENGLISH);
  }

  @Test
  void eachBaseDomainParsesToItsJavaType() throws Exception {
    assertEquals("String x", parse("x", "SVR_STRING"));
    assertEquals("Boolean true", parse("true", "SVR_BOOLEAN"));
    assertEquals("Character c", parse("c", "SVR_CHAR"));
    assertEquals("Byte -128", parse("-128", "SVR_INT8"));
    assertEquals("Short 32767", parse("32767", "SVR_INT16"));
    assertEquals("Integer 7", parse("7", "SVR_INT32"));
    // The value is above 2^53, so reading it through a double would lose its last digit; the exact
    // text checks that it is read as a whole number.
    assertEquals("Long 9007199254740993", parse("9007199254740993", "SVR_INT64"));
    assertEquals("Float 1.5", parse("1.5", "SVR_FLOAT"));
    assertEquals("Double 2.5", parse("2.5", "SVR_DOUBLE"));
    assertEquals("Money 12.30", parse("12.30", "SVR_MONEY"));
    // The expected value is the UTC midnight of that day in epoch milliseconds. The next line adds
    // 10 h 30 min (37800000 ms), and the line after it adds a further 15 s (15000 ms).
    assertEquals("Date 642902400000", parse("1990-05-17", "SVR_DATE"));
    assertEquals("DateTime 642940200000", parse("1990-05-17T10:30", "SVR_DATETIME"));
    assertEquals("DateTime 642940215000", parse("1990-05-17T10:30:15", "SVR_DATETIME"));
    assertEquals("String 0 0 1 * *", parse("0 0 1 * *", "FREQUENCY_PATTERN"));
  }

  @Test
  void emptyTextIsTheTypesEmptyValueUnlessMandatory() throws Exception {
    assertEquals("String ", parse("", "SVR_STRING"));
    assertEquals("Boolean false", parse("", "SVR_BOOLEAN"));
    // An empty character is read as a space, which is why two spaces follow "Character".
    assertEquals("Character  ", parse("", "SVR_CHAR"));
    assertEquals("Byte 0", parse("", "SVR_INT8"));
    assertEquals("Long 0", parse("", "SVR_INT64"));
    assertEquals("Double 0.0", parse("", "SVR_DOUBLE"));
    assertEquals("Money 0", parse("", "SVR_MONEY"));
    assertEquals("Date 0", parse("", "SVR_DATE"));
    assertEquals("DateTime 0", parse("", "SVR_DATETIME"));
    assertEquals("String ", parse("", "PERSON_TITLE"));
    // The same empty text that gives 0 for the other integer domains is refused only when
    // mandatory is true.
    assertEquals("f: a value is required.", error("", "SVR_INT32", true));
  }

  @Test
  void textThatDoesNotParseIsRefused() {
    assertEquals("f: yes is not a valid value.", error("yes", "SVR_BOOLEAN", false));
    assertEquals("f: ab is not a valid value.", error("ab", "SVR_CHAR", false));
    assertEquals("f: 128 is not a valid value.", error("128", "SVR_INT8", false));
    assertEquals("f: 1.5 is not a valid value.", error("1.5", "SVR_INT32", false));
    assertEquals("f: 1,5 is not a valid value.", error("1,5", "SVR_MONEY", false));
    assertEquals("f: NaN is not a valid value.", error("NaN", "PERSON_DEPOSIT", false));
    assertEquals("f: 1990-02-30 is not a valid value.", error("1990-02-30", "SVR_DATE", false));
    // A date of the wrong form gets a form message, as here, while a well-formed but impossible
    // date such as 1990-02-30 above gets "not a valid value".
    assertEquals("f: 1990-5-17 does not have the form yyyy-MM-dd.",
      error("1990-5-17", "SVR_DATE", false));
    assertEquals("f: 1990-05-17 10:30 does not have the form yyyy-MM-ddTHH:mm[:ss].",
      error("1990-05-17 10:30", "SVR_DATETIME", false));
  }

  @Test
  void applicationDomainsKeepTheirRange() throws Exception {
    assertEquals("Integer 0", parse("0", "PERSON_DEPENDANTS"));
    assertEquals("Integer 20", parse("20", "PERSON_DEPENDANTS"));
    assertEquals("f: -1 is below the minimum 0.", error("-1", "PERSON_DEPENDANTS", false));
    assertEquals("f: 21 is above the maximum 20.", error("21", "PERSON_DEPENDANTS", false));
    // PERSON_DEPOSIT has a minimum of 0 and also refuses NaN, so even one cent below zero fails.
    assertEquals("f: -0.01 is below the minimum 0.", error("-0.01", "PERSON_DEPOSIT", false));
  }

  @Test
  void codeTableDomainsTakeEnabledCodesOfTheDisplayLocale() throws Exception {
    assertEquals("Mrs", ((CodeItem) DomainUtils.parseAndValidate("MRS", "PERSON_TITLE", true))
      .getDescription());
    assertEquals("f: REV is not a code of the table PersonTitle.",
      error("REV", "PERSON_TITLE", false));
    assertEquals("f: XX is not a code of the table PersonTitle.",
      error("XX", "PERSON_TITLE", false));
    // Switching the locale changes the description of MRS, and MS is refused under French.
    PlugInUtils.setDisplayPhaseContext(null, null, Locale.FRENCH, TimeZone.getTimeZone("UTC"));
    assertEquals("Madame", ((CodeItem) DomainUtils.parseAndValidate("MRS", "PERSON_TITLE",
      true)).getDescription());
    assertEquals("f: MS is not a code of the table PersonTitle.",
      error("MS", "PERSON_TITLE", false));
  }

  @Test
  void datesAreReadInTheDisplayPhaseTimeZone() throws Exception {
    PlugInUtils.setDisplayPhaseContext(null, null, Locale.ENGLISH,
      TimeZone.getTimeZone("Europe/Paris"));
    // Midnight in Paris on that day is two hours (7200000 ms) before UTC midnight, so the value is
    // the UTC result minus that offset.
    assertEquals("Date " + (642902400000L - 7200000L), parse("1990-05-17", "PERSON_DATE_OF_BIRTH"));
  }

  @Test
  void anUnknownDomainIsRefused() {
    // An unknown domain name gives a DomainException, not the ClientException that the error
    // helper expects.
    assertThrows(DomainException.class,
      () -> DomainUtils.parseAndValidate("x", "NO_SUCH_DOMAIN", false));
  }
}
