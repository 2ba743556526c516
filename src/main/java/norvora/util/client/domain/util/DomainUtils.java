/*
 * Keeps a static registry of domains and turns text into typed values by domain. Static
 * initialization registers the base domains as roots, then two string subdomains, then every
 * application domain with a .parent key, parents first. parseAndValidate walks a domain's parent
 * chain to its root, whose name picks the parser, then applies the domain's inherited range or
 * code table. Dates and code lookups use the display-phase time zone and locale from PlugInUtils.
 */
package norvora.util.client.domain.util;

import norvora.omega3.codetable.CodeTableRepository;
import norvora.util.client.ClientException;
import norvora.util.client.domain.ClientDomain;
import norvora.util.client.domain.ClientDomain.ClientOptions;
import norvora.util.client.plugin.PlugInUtils;
import norvora.util.common.JDEException;
import norvora.util.common.domain.Domain;
import norvora.util.common.domain.DomainException;
import norvora.util.common.util.CodeItem;
import norvora.util.resources.StringUtil;
import norvora.util.type.Date;
import norvora.util.type.DateTime;
import norvora.util.type.Money;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * The domain registry, and parsing, validation and formatting of values by domain. The base
 * domains are built in; the application's domains are read from DOMAINS_RESOURCE, each as
 * NAME.parent and, where they apply, NAME.codetable, NAME.min and NAME.max.
 */
public final class DomainUtils {

  static final String DOMAINS_RESOURCE = "norvora/omega3/Domains.properties";

  private static final String[] BASE_DOMAINS = { "SVR_STRING", "SVR_BOOLEAN", "SVR_CHAR",
    "SVR_INT8", "SVR_INT16", "SVR_INT32", "SVR_INT64", "SVR_FLOAT", "SVR_DOUBLE", "SVR_MONEY",
    "SVR_DATE", "SVR_DATETIME" };

  private static final Pattern DATE_PATTERN = Pattern.compile("\\d{4}-\\d{2}-\\d{2}");

  private static final Pattern DATETIME_PATTERN =
    Pattern.compile("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}(:\\d{2})?");

  private static final Map<String, ClientDomain> DOMAINS = new HashMap<>();

  static {
    final ClientOptions none = new ClientOptions(null, null, null);
    for (final String name : BASE_DOMAINS) {
      DOMAINS.put(name, new ClientDomain(name, null, none));
    }
    // Both sit under SVR_STRING, so application domains derived from them resolve to string
    // handling at the root.
    for (final String name : new String[] { "CODETABLE_CODE", "FREQUENCY_PATTERN" }) {
      DOMAINS.put(name, new ClientDomain(name, DOMAINS.get("SVR_STRING"), none));
    }
    final Properties props = new Properties();
    try (InputStream in = DomainUtils.class.getClassLoader()
      .getResourceAsStream(DOMAINS_RESOURCE)) {
      if (in != null) {
        props.load(in);
      }
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    // Only keys ending in .parent start a definition; define reads the .codetable, .min and .max
    // keys for its domain.
    for (final String key : props.stringPropertyNames()) {
      if (key.endsWith(".parent")) {
        define(key.substring(0, key.length() - ".parent".length()), props);
      }
    }
  }

  private DomainUtils() {
  }

  /**
   * Returns a known domain as it is; otherwise it defines the parent first by recursion, so order
   * in the file does not matter. With AGE.parent=SVR_INT32, AGE.max=150, ADULT.parent=AGE and
   * ADULT.min=18, defining ADULT first defines AGE, and ADULT ends with min 18 and max 150.
   */
  private static ClientDomain define(final String name, final Properties props) {
    ClientDomain domain = DOMAINS.get(name);
    if (domain == null) {
      final String parentName = props.getProperty(name + ".parent");
      if (parentName == null) {
        // A domain that is named as a parent, is not built in and has no .parent key of its own
        // throws during class initialization.
        throw new IllegalStateException(DOMAINS_RESOURCE + ": " + name);
      }
      final String min = props.getProperty(name + ".min");
      final String max = props.getProperty(name + ".max");
      domain = new ClientDomain(name, define(parentName, props), new ClientOptions(
        props.getProperty(name + ".codetable"), min == null ? null : new BigDecimal(min),
        max == null ? null : new BigDecimal(max)));
      DOMAINS.put(name, domain);
    }
    return domain;
  }

  /**
   * @return the domain of that name.
   * @throws DomainException if there is none.
   */
  public static ClientDomain getDomain(final String name) throws DomainException {
    final ClientDomain domain = (name == null) ? null : DOMAINS.get(name);
    if (domain == null) {
      throw new DomainException(-117522, name);
    }
    return domain;
  }

  /**
   * Parses text as a value of the domain and checks it against the domain's rules. Empty text is
   * an error when mandatory, else the empty value of the domain's type.
   *
   * @return a String, Boolean, Character, Byte, Short, Integer, Long, Float, Double, Money, Date,
   *         DateTime, or for a code table domain the enabled CodeItem of the display-phase locale.
   * @throws JDEException if the text is no valid value of the domain.
   */
  public static Object parseAndValidate(final String text, final String domainName,
    final boolean mandatory) throws JDEException {
    final ClientDomain domain = getDomain(domainName);
    // Every chain ends at a base domain, because define needs each parent to be built in or
    // defined; ADULT above resolves to SVR_INT32.
    Domain base = domain;
    while (base.getParent() != null) {
      base = base.getParent();
    }
    final String type = base.getName();
    // This check comes before the code table test, so empty optional text for a code table domain
    // yields its root type's empty value rather than a lookup.
    if (StringUtil.isNullOrEmpty(text)) {
      if (mandatory) {
        throw new ClientException(-117523);
      }
      return emptyValue(type);
    }
    if (domain.isCodeTable()) {
      return codeItem(text, domain.getClientOptions().getCodeTableName());
    }
    try {
      switch (type) {
        case "SVR_BOOLEAN":
          // Only the exact lowercase words are accepted; Boolean.valueOf alone would turn any
          // other text, such as yes, into false.
          if (!"true".equals(text) && !"false".equals(text)) {
            throw new ClientException(-117524, text);
          }
          return Boolean.valueOf(text);
        case "SVR_CHAR":
          if (text.length() != 1) {
            throw new ClientException(-117524, text);
          }
          return Character.valueOf(text.charAt(0));
        case "SVR_DATE":
          // The pattern gives a format error that names the expected form; well-formed text that
          // is no real date, such as 2023-02-30, fails in LocalDate.parse and reaches the catch
          // below.
          checkPattern(text, DATE_PATTERN, "yyyy-MM-dd");
          // Stored as the epoch millis of the day's start in the display-phase time zone, so the
          // value depends on that zone.
          return new Date(LocalDate.parse(text)
            .atStartOfDay(PlugInUtils.getDisplayPhaseTimeZone().toZoneId())
            .toInstant().toEpochMilli());
        case "SVR_DATETIME":
          checkPattern(text, DATETIME_PATTERN, "yyyy-MM-ddTHH:mm[:ss]");
          return new DateTime(LocalDateTime.parse(text)
            .atZone(PlugInUtils.getDisplayPhaseTimeZone().toZoneId())
            .toInstant().toEpochMilli());
        case "SVR_STRING":
          return text;
        default:
          // Every remaining root is numeric or SVR_MONEY. Text outside the type's range, such as
          // 300 for SVR_INT8, throws NumberFormatException in parseNumber.
          return checkRange(text, parseNumber(type, text), domain.getClientOptions());
      }
    } catch (NumberFormatException | DateTimeParseException e) {
      // ClientExceptions thrown above pass through unchanged; only parse failures are rewrapped
      // here with the text and the cause.
      throw new ClientException(-117524, new String[] { text }, e);
    }
  }

  /**
   * Formats an amount of the domain as plain number text.
   *
   * @throws JDEException if the domain does not exist.
   */
  public static String format(final Money value, final String domainName)
    throws JDEException {
    getDomain(domainName);
    return value.toString();
  }

  /**
   * Empty values skip checkRange, so empty optional text gives zero even for a domain whose
   * minimum is above zero.
   */
  private static Object emptyValue(final String type) {
    switch (type) {
      case "SVR_BOOLEAN":
        return Boolean.FALSE;
      case "SVR_CHAR":
        return Character.valueOf(' ');
      case "SVR_DATE":
        return Date.kZeroDate;
      case "SVR_DATETIME":
        return DateTime.kZeroDateTime;
      case "SVR_STRING":
        return "";
      default:
        return parseNumber(type, "0");
    }
  }

  private static Object parseNumber(final String type, final String text) {
    switch (type) {
      case "SVR_INT8":
        return Byte.valueOf(text);
      case "SVR_INT16":
        return Short.valueOf(text);
      case "SVR_INT32":
        return Integer.valueOf(text);
      case "SVR_INT64":
        return Long.valueOf(text);
      case "SVR_FLOAT":
        return Float.valueOf(text);
      case "SVR_DOUBLE":
        return Double.valueOf(text);
      default:
        return new Money(new BigDecimal(text));
    }
  }

  private static Object checkRange(final String text, final Object value,
    final ClientOptions options) throws ClientException {
    // Each numeric result is compared through its decimal text; a float NaN or Infinity has no
    // BigDecimal form, so it throws NumberFormatException and ends as the invalid-value error.
    final BigDecimal number = new BigDecimal(value.toString());
    // Both bounds are inclusive: with min 18, text 17 throws with arguments 17 and 18, while 18
    // passes.
    if (options.getMinimum() != null && number.compareTo(options.getMinimum()) < 0) {
      throw new ClientException(-117525,
        new String[] { text, options.getMinimum().toPlainString() });
    }
    if (options.getMaximum() != null && number.compareTo(options.getMaximum()) > 0) {
      throw new ClientException(-117526,
        new String[] { text, options.getMaximum().toPlainString() });
    }
    return value;
  }

  private static void checkPattern(final String text, final Pattern pattern,
    final String form) throws ClientException {
    if (!pattern.matcher(text).matches()) {
      throw new ClientException(-117528, new String[] { text, form });
    }
  }

  private static CodeItem codeItem(final String code, final String tableName)
    throws JDEException {
    // An item must be enabled and must match this locale exactly by Locale.equals, so an item
    // stored under en does not serve a user whose locale is en-GB.
    final Locale locale = PlugInUtils.getDisplayPhaseLocale();
    for (final CodeItem item : CodeTableRepository.getInstance().getCodeTable(tableName,
      locale)) {
      if (item.isEnabled() && item.getCode().equals(code) && item.getLocale().equals(locale)) {
        return item;
      }
    }
    throw new ClientException(-117527, new String[] { code, tableName });
  }
}
