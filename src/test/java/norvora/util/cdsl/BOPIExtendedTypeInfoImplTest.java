/*
 * Checks the extended type information built from a text helper whose input struct is In and whose
 * output struct is Out. Fix-ups come only from output fields of date-time and frequency-pattern
 * domains, and code-table properties are split into an input list and an output list.
 */
package norvora.util.cdsl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import norvora.omega3.texthelper.TextHelper;
import norvora.util.type.Date;
import norvora.util.type.DateTime;
import norvora.util.type.struct.Struct;

import java.util.List;

import org.junit.jupiter.api.Test;

class BOPIExtendedTypeInfoImplTest {

  public static class In extends Struct<In> {
    private static final long serialVersionUID = 1L;
    /**
     * A server-date field of the input struct gets no fix-up, because fix-ups come from output
     * fields only.
     */
    @DomainDefinitionAnnotation(main = "SVR_DATE")
    public Date from;
    /**
     * The only code-table field in either struct, so it yields the one input code-table property.
     */
    @DomainDefinitionAnnotation(main = "PERSON_TITLE")
    public String title;
  }

  public static class Out extends Struct<Out> {
    private static final long serialVersionUID = 1L;
    @DomainDefinitionAnnotation(main = "SVR_DATETIME")
    public DateTime when;
    @DomainDefinitionAnnotation(main = "FREQUENCY_PATTERN")
    public String every;
    /**
     * An int output field, which gets neither a fix-up nor a code-table property.
     */
    @DomainDefinitionAnnotation(main = "SVR_INT32")
    public int count;
  }

  /**
   * runServer is overridden to answer a fresh, empty Out.
   */
  private final BOPIExtendedTypeInfo info = new BOPIExtendedTypeInfoImpl(
    new TextHelper(Out.class, new In()) {
      @Override
      protected Struct<?> runServer() {
        return new Out();
      }
    });

  @Test
  void fixUpsAreMadeForOutputDateTimeAndFrequencyPatternFieldsOnly() throws Exception {
    final List<FixUp> fixUps = info.generateFixUps();
    assertEquals(2, fixUps.size());
    assertArrayEquals(new String[] { "when" }, fixUps.get(0).getPath());
    assertArrayEquals(new String[] { "datetime" }, fixUps.get(0).getType());
    assertArrayEquals(new String[] { "every" }, fixUps.get(1).getPath());
    assertArrayEquals(new String[] { "frequencypattern" }, fixUps.get(1).getType());
  }

  @Test
  void codetablePropertiesAreSplitByDirection() throws Exception {
    final BOPIPropertyExtendedInfo[] input = info.getInputCodetableProperties();
    assertEquals(1, input.length);
    assertEquals("In$title", input[0].getName());
    // The property name is the struct's simple name, a dollar sign and the field name, and the
    // PERSON_TITLE domain leads to the code table PersonTitle.
    assertEquals("PersonTitle", input[0].getDomain().getClientOptions().getCodeTableName());
    assertEquals(0, info.getOutputCodetableProperties().length);
  }
}
