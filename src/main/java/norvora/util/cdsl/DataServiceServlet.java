package norvora.util.cdsl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import norvora.omega3.Omega3ServerException;
import norvora.omega3.codetable.CodeTable;
import norvora.omega3.codetable.CodeTableRepository;
import norvora.omega3.security.SidAccessCache;
import norvora.omega3.taglib.message.Omega3Messages;
import norvora.omega3.texthelper.TextHelper;
import norvora.omega3.user.UserPreferences;
import norvora.omega3.user.UserPreferencesFactory;
import norvora.omega3.util.CDEJResources;
import norvora.util.client.ClientException;
import norvora.util.client.Trace;
import norvora.util.client.bopi.PropertyInfo;
import norvora.util.client.path.util.ClientDataAccessor;
import norvora.util.client.path.util.ClientPaths;
import norvora.util.client.plugin.PlugInUtils;
import norvora.util.client.security.CSRFToken;
import norvora.util.common.JDEException;
import norvora.util.common.message.LocalizedMessage;
import norvora.util.common.path.DataAccessor;
import norvora.util.type.Date;
import norvora.util.type.DateTime;
import norvora.util.type.Money;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

/**
 * *********************************************************** * Data Service
 * servlet that executes the methods in the specified interface facade. *
 * ************************************************************
 */
public class DataServiceServlet extends HttpServlet {

  /**
   * Shared by every request. The static block at the end of this class registers the CDSL module
   * and the HTML escapes on it, and that block finishes before any instance can read or write
   * JSON.
   */
  public static final ObjectMapper JACKSON_MAPPER = new ObjectMapper();

  private static final long serialVersionUID = 1L;

  /**
   * Passed to safeReadLine as the per-line limit for each line read from the request body.
   */
  private static final int CDSL_BUFFER_READER_MAX_INPUT_SIZE = 100000;

  private static final String NORVORA_UTILITY_SERVICE;

  private static final String CUS_GET_CODETABLES;

  /**
   * Prepended to every response body, both success and error, so the client must strip these 8
   * characters before parsing. Run as script, the prefix loops forever and never reaches the JSON.
   */
  private static final String JSON_OBJECT_JUNK = "for(;;);";

  private static final String CUS_GET_PREFERENCES;

  private static final String APP_CONFIG_BUNDLE_NAME =
    "norvora.omega3.ApplicationConfiguration";

  private static final String PROP_ERRORPAGE_ST_OUTPUT =
    "errorpage.stacktrace.output";

  private static final String CSRF_TOKEN = "csrfToken";

  /**
   * -1 means not resolved yet; afterwards 0 or 1. A value of 1 makes CDSLOutput unfiltered. The
   * boolean constructor fixes it up front, otherwise initMode resolves it on the first POST.
   */
  private int devMode = -1;

  /**
   * Default constructor
   */
  public DataServiceServlet() {

    // call super
    super();
  }

  /**
   * Constructor that sets the development mode explicitly.
   */
  public DataServiceServlet(boolean devMode) {
    super();
    this.devMode = (devMode) ? 1 : 0;
  }

  /*
   * (non-Javadoc)
   *
   * @see javax.servlet.http.HttpServlet#init()
   */
  @Override
  public final void init() throws ServletException {

    // call super
    super.init();
  }

  /**
   * Reads errorpage.stacktrace.output only while devMode is -1. If the property cannot be read,
   * the mode stays 0.
   */
  private void initMode() {

    if (this.devMode == -1) {
      boolean devModeProperty = false;

      this.devMode = 0;
      try {
        // Get the configuration property
        devModeProperty = Boolean.valueOf(CDEJResources.getConfigProperty(
          APP_CONFIG_BUNDLE_NAME, PROP_ERRORPAGE_ST_OUTPUT));
      } catch (final Exception me) {
        // unable to read property or included resource is unexpected
        // type
      }
      this.devMode = (devModeProperty) ? 1 : 0;
    }

  }

  @Override
  protected final void doPost(HttpServletRequest request,
    HttpServletResponse response) throws ServletException, IOException,
    IllegalArgumentException {

    HttpSession session = request.getSession();

    // The token check runs before the try block. A missing or invalid header therefore surfaces as
    // a ServletException instead of a JSON error body.
    String token = request.getHeader(CSRF_TOKEN);
    if (!(token != null && CSRFToken.validateToken(token, session))) {
      ClientException error = new ClientException(-117507);
      throw new ServletException(error.getLocalizedMessage(), error);
    }

    initMode();

    String service;
    String method;
    // Fallback for the error messages in the catch blocks if initPathsContext throws before
    // assigning a locale, and for the request if the preferences hold no locale.
    Locale locale = new Locale("en");
    try {

      locale = ObjectUtils.defaultIfNull(initPathsContext(request), locale);

      // The charset has to be set before getWriter is first called, otherwise the servlet
      // container ignores it.
      response.setContentType("application/json");
      response.setCharacterEncoding("UTF-8");

      // Add these headers in every response to prevent possibility of
      // Clickjacking
      response.addHeader("X-Frame-Options", "DENY");

      response.addHeader("X-Content-Type-Options", "nosniff");
      response.addHeader("X-XSS-Protection", "1");
      response.addHeader("Cache-Control",  "no-cache, no-store");
      
      /*
       * These methods are executed on the server so do some low level checks on
       * the input JSON to block any attempts to inject some other data
       */

      StringBuffer inputStructure = new StringBuffer();
      BufferedReader reader = request.getReader();
      String line;
      // Lines are joined without separators. JSON needs no line breaks between tokens, so the
      // parsed tree is unchanged.
      while ((line = CDSLBufferReaderUtility.safeReadLine(reader,
        CDSL_BUFFER_READER_MAX_INPUT_SIZE)) != null) {
        inputStructure.append(line);
      }

      JsonNode json = JACKSON_MAPPER.readTree(inputStructure.toString());

      service = null;
      method = null;
      JsonNode preReadValue;

      preReadValue = json.get("service");
      if (preReadValue != null) {
        // textValue returns null for non-text nodes, so a numeric or object "service" is treated
        // as missing.
        service = preReadValue.textValue();
      }

      preReadValue = json.get("method");
      if (preReadValue != null) {
        method = preReadValue.textValue();
      }

      JsonNode data = json.get("data");

      JsonNode configOptions = json.get("configOptions");

      // All four members are required. The resulting ClientException is caught below and sent as a
      // JSON error.
      if (service == null || method == null || data == null
        || configOptions == null) {
        throw new ClientException(-120601);
      }

      Trace.debugWithThreadId("norvora.cdsl.servlet.input", new String[] {
        service, method, data.toString(), configOptions.toString() });

      // By default the CDSL filter the output
      CDSLOutput output = new CDSLOutput((this.devMode == 1));

      JsonNode sendCodetablesValue = configOptions.get("send-codetables");

      // An absent flag means false. asBoolean coerces non-boolean values instead of failing.
      boolean sendCodetables = ((sendCodetablesValue == null) ? false
        : sendCodetablesValue.asBoolean());

      // These two utility calls are served here and never pass through callFacade's whitelist and
      // access checks.
      if (NORVORA_UTILITY_SERVICE.equals(service)
        && CUS_GET_CODETABLES.equals(method)) {
        // Implement a utility method for getting codetables only
        getCodetables(data, output, sendCodetables, locale);
      } else if (NORVORA_UTILITY_SERVICE.equals(service)
        && CUS_GET_PREFERENCES.equals(method)) {
          // Implement a utility method for getting preferences only
          getPreferences(output, request.getSession());
      } else {
        // All other method calls
        callFacade(service, method, data, sendCodetables, output, locale,
          request.getSession());
      }

      try {
        // The writer is closed in finally even when toJSON throws.
        response.getWriter().print(JSON_OBJECT_JUNK + output.toJSON());
      } finally {
        response.getWriter().close();
      }
    } catch (Throwable t) {
      try {
        foldErrorsIntoJsonAndSend(t, request, response, locale);
      } catch (Throwable t2) {
        Exception cause = new ClientException(-120568,
          new String[] { request.getPathInfo(), locale.toString() }, t2);
        throw new ServletException(cause.getLocalizedMessage(), cause);
      }
    }
  }

  /**
   * Writes one top-level error. Every exception on the getNextException chain is nested under the
   * previous one, so the result is a linked chain, not a list of siblings.
   */
  private void foldErrorsIntoJsonAndSend(Throwable t, HttpServletRequest request,
    ServletResponse response, Locale locale)
    throws JsonProcessingException, IOException {
    ClientException theError;
    if (!(t instanceof ClientException)) {
      // Non-client failures are wrapped with the request path and locale as message arguments.
      theError = new ClientException(-120568,
        new String[] { request.getPathInfo(), locale.toString() }, t);
    } else {
      theError = (ClientException)t;
    }
    CDSLOutput output = new CDSLOutput((this.devMode == 1));
    CDSLOutput.Error currentErrorObject = new CDSLOutput.Error(
      CDSLOutput.Error.Type.ERROR, theError.getMessage(locale));
    // The deepest cause's trace is the one shown, because wrapper traces only point back at this
    // servlet.
    Throwable rootCause = ExceptionUtils.getRootCause(theError);
    if (rootCause != null) {
      currentErrorObject.setStackTrace(
        ExceptionUtils.getStackTrace(rootCause));
    } else {
      currentErrorObject.setStackTrace(
        ExceptionUtils.getStackTrace(theError));
    }
    output.addError(currentErrorObject);
    for (JDEException nestedEx = theError.getNextException();
        nestedEx != null; nestedEx = nestedEx.getNextException()) {
      CDSLOutput.Error nestedErrorObject = new CDSLOutput.Error(
        CDSLOutput.Error.Type.ERROR, nestedEx.getMessage(locale));
      // Nested errors do not pass through addError, so devMode is checked here.
      if (this.devMode == 1) {
        nestedErrorObject.setStackTrace(ExceptionUtils.getStackTrace(nestedEx));
      }
      currentErrorObject.setNestedError(nestedErrorObject);
      currentErrorObject = nestedErrorObject;
    }

    try {
      response.getWriter().print(JSON_OBJECT_JUNK + output.toJSON());
    } finally {
      response.getWriter().close();
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest,
   * javax.servlet.http.HttpServletResponse)
   */
  @Override
  protected void doGet(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException {

    // GET, PUT and DELETE are all rejected with the same error; only POST is served.
    ClientException error = new ClientException(-112012);

    // we would not be generating a request
    // for the URL, at this point, it is most likely infiltration attempt
    throw new ServletException(error.getLocalizedMessage(), error);
  }

  /*
   * (non-Javadoc)
   *
   * @see javax.servlet.http.HttpServlet#doPut(javax.servlet.http.HttpServletRequest,
   * javax.servlet.http.HttpServletResponse)
   */
  @Override
  protected void doPut(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException {

    ClientException error = new ClientException(-112012);

    // do not care if it's PUT; if CDSL is not intercepting, something's wrong;
    // we would not be generating a request
    // for the URL, at this point, it is most likely infiltration attempt
    throw new ServletException(error.getLocalizedMessage(), error);
  }

  /*
   * (non-Javadoc)
   *
   * @see javax.servlet.http.HttpServlet#doDelete(javax.servlet.http.HttpServletRequest,
   * javax.servlet.http.HttpServletResponse)
   */
  @Override
  protected void doDelete(HttpServletRequest req, HttpServletResponse resp)
    throws ServletException, IOException {

    ClientException error = new ClientException(-112012);

    // do not care if it's DELETE; if CDSL is not intercepting, something's
    // wrong;
    // we would not be generating a request for the URL, at this point, it is
    // most likely
    // infiltration attempt
    throw new ServletException(error.getLocalizedMessage(), error);
  }

  /**
   * Get the user preferences.
   *
   * <p>
   * Special keyword "NorvoraService" and "getPreferences" will be checked for.
   */
  private void getPreferences(CDSLOutput output, HttpSession session) {

    Map<String, String> prefMap = new HashMap<>();

    UserPreferences prefs = UserPreferencesFactory.getUserPreferences(session);
    Locale userLocale = prefs.getLocale();

    prefMap.put("locale", userLocale.toString());

    String dateFormat = prefs.getDateFormat();

    prefMap.put("dateFormat", dateFormat);

    String timeFormat = prefs.getTimeFormat();

    prefMap.put("timeFormat", timeFormat);

    // dateFormat "dd/MM/yyyy" and timeFormat "HH:mm" give "dd/MM/yyyy HH:mm".
    prefMap.put("dateTimeFormat", dateFormat + " " + timeFormat);

    String highContrastEnabled = "false";

    // Any exception keeps the default "false". A null return is stored as is.
    try {
      highContrastEnabled = (String) prefs
        .getUserPreference("high.contrast.enabled");
    } catch (Exception e) {
      // ignore exceptions if we can't find the preference being searched for
      // it'll just mark it false since exception was thrown
    }
    prefMap.put("highContrast", highContrastEnabled);

    // Offset at the current instant, so daylight saving is included. The sign is flipped: UTC+1 is
    // 3600000 ms, which becomes 60 minutes and is sent as "-60".
    int offset = prefs.getTimeZone().getOffset(System.currentTimeMillis())
      / 60000;
    prefMap.put("timezone", Integer.toString(-offset));

    output.setData(prefMap);

  }

  /**
   * Gets codetables
   *
   * @param data A JSON array representing CDSL methods call.
   * @param output Output in which codetables are added.
   * @param sendCodetables Indicator whether codetables were requested.
   * @param locale Client locale.
   * @throws JDEException JDEException
   */
  private void getCodetables(JsonNode data, CDSLOutput output,
    boolean sendCodetables, Locale locale) throws JDEException {

    String service;
    String method;
    // data must be an array of objects that each hold "service" and "method". A missing member
    // fails here and goes through doPost's generic error path.
    for (JsonNode item : data) {
      service = item.get("service").asText();
      method = item.get("method").asText();

      TextHelper th = this.getTextHelper(service, method);

      this.handleReturningCodetableData(sendCodetables, th, locale, output,
        PropertyInfo.INPUT);
    }
  }

  /**
   * Retrieves TextHelper instance for given data service and it's method.
   *
   * @param service An interface facade class name.
   * @param method A service method name.
   * @return TextHelper instance for the facade method.
   * @throws ClientException if the TextHelper cannot be created.
   */
  private TextHelper getTextHelper(String service, String method)
    throws ClientException {

    try {

      DataAccessor da = ClientDataAccessor.getInstance();
      // Example: projectPackage "a.b", service "Foo", method "bar" load
      // "a.b.interfaces.FooPkg.Foo_bar_TH".
      String pkg = da.get(ClientPaths.CONFIG_RESOURCES_PATH.extendPath(
        new String[] { APP_CONFIG_BUNDLE_NAME, "projectPackage" }));
      // This gets the TH from the package
      Class<?> c = Class.forName(pkg + ".interfaces." + service + "Pkg."
        + service + "_" + method + "_TH");

      // A missing class, an unusable constructor, or a class that is not a TextHelper all end up
      // as ClientException -120568.
      TextHelper th = (TextHelper) c.newInstance();

      th.setInstanceName(service);

      return th;
    } catch (Exception e) {

      throw new ClientException(-120568,
        new String[] { service + "." + method, null }, e);
    }
  }

  /**
   * Calls facade methods.
   *
   * @param service An interface facade class name.
   * @param method A service method name.
   * @param data A json object containing data.
   * @param sendCodetables Indicator whether codetables were requested.
   * @param output CDSLOutput
   * @param locale Locale
   * @param session Http session.
   * @return CDSLOutput Output from a CDSL method call.
   * @throws JDEException JDEException
   */
  public final CDSLOutput callFacade(String service, String method,
    JsonNode data, boolean sendCodetables, CDSLOutput output, Locale locale,
    HttpSession session) throws JDEException {

    // Whitelist and access entries are keyed as "Service.method".
    String facadeName = service+"."+method;

    List<String> whiteListedFacades = CDSLFacadeListValidator.getInstance()
        .getWhiteListedFacades();
    TextHelper textHelper = null;
    try {
      // Runs before the access check and before any class loading, so an unlisted name never
      // reaches Class.forName.
      executeWhiteListCheck(whiteListedFacades, facadeName);

      SidAccessCache cache = new SidAccessCache(session);

      boolean hasAccess = cache.checkAccess(facadeName);

      if (!hasAccess) {
        throw new ClientException(-112012);
      }

      textHelper = getTextHelper(service, method);

      CDSLInputHandler handler = new CDSLInputHandler();
      // Input must be bound to the input structs before callServer runs.
      handler.parseInput(data, textHelper.getInputStructs());

      // This will call the implementation and handle the result
      textHelper.callServer(true);

      output.setData(textHelper.getReturnStruct());

      // BPC is dynamically populated during server call
      this.handleReturningCodetableData(sendCodetables, textHelper, locale,
        output, PropertyInfo.OUTPUT);

      generateFixUps(textHelper, output);

    } catch (JDEException e) {
      // textHelper is still null if the failure came before getTextHelper returned.
      setErrorInfo(e, textHelper, service, session, locale, output);
    }

    return output;
  }

  private void executeWhiteListCheck(List<String> whiteListedFacades,
      String facadeName) throws ClientException {
    ClientException e = new ClientException(-112012);

    // An empty list rejects every call.
    if (whiteListedFacades.isEmpty()) {

      throw e;
    }

    if (! whiteListedFacades.contains(facadeName)) {
        throw e;
      }
  }

  private void setErrorInfo(JDEException e,
    TextHelper textHelper, String service,
    HttpSession session, Locale locale, CDSLOutput output) throws JDEException {

    // Server-side application errors become informationals in an otherwise normal response. Any
    // other JDEException is rethrown and folded into an error by doPost.
    if (e instanceof Omega3ServerException) {

      Omega3Messages.addMessages(e, locale, 1, session);
      Omega3Messages sessionMessages = Omega3Messages
        .getSessionMessages(session);

      List<LocalizedMessage> messages = new ArrayList<>();

      // Per-field messages are collected only for non-runtime errors and only when a TextHelper
      // exists.
      if (!((Omega3ServerException)e).isApplicationRuntimeError() && textHelper != null) {
        // Collect messages for properties
        getFieldMessages(textHelper, service, sessionMessages, messages);
      }

      // Collect messages for the whole facade
      messages.addAll(sessionMessages.getMessages(service, null));

      output.setInformationals(messages);

      // Session messages are cleared once copied into the output.
      Omega3Messages.clear(1, session);

    } else {
      throw e;
    }
  }

  private void getFieldMessages(TextHelper textHelper, String service,
    Omega3Messages sessionMessages, List<LocalizedMessage> messages) {

    PropertyInfo[] pinfo = textHelper.getPropertiesInfo();
    for (int i = 0; i < pinfo.length; i++) {

      String fieldName = pinfo[i].getName();

      List<LocalizedMessage> m = sessionMessages.getMessages(service, fieldName);

      for (LocalizedMessage localizedMessage : m) {
        // The field name becomes the message's zero argument.
        localizedMessage.setZeroArgument(fieldName);
      }

      messages.addAll(m);
    }
  }

  /**
   * Adds code tables to CDSLOutput object.
   *
   * <p>
   * Key and description of all domains that are mapped to code table are added
   * to the CDSLOutput object.
   *
   * @param sendCodetables <code>true</code>- Codetables data should be added to
   * output. <code>false</code>- Codetables data should NOT be added to output.
   * @param th TextHelper
   * @param locale Client locale
   * @param output Output in which codetables are added
   * @param direction PropertyInfo.INPUT or PropertyInfo.OUTPUT.
   * @throws JDEException JDEException
   */
  private void handleReturningCodetableData(final boolean sendCodetables,
    final TextHelper th, final Locale locale, final CDSLOutput output,
    final int direction) throws JDEException {

    if (sendCodetables) {

      BOPIExtendedTypeInfo typeInfo = new BOPIExtendedTypeInfoImpl(th);

      List<CDSLOutput.Codetable> codetables = new ArrayList<>();
      BOPIPropertyExtendedInfo[] codetableProps = null;

      if(direction == PropertyInfo.INPUT) {
         codetableProps = typeInfo.getInputCodetableProperties();
      } else if(direction == PropertyInfo.OUTPUT) {
        codetableProps = typeInfo.getOutputCodetableProperties();
      } else {
        throw new IllegalArgumentException("direction: " + direction);
      }

      for (int i = 0; i < codetableProps.length; i++) {
        // One lookup per property. Properties that share a code table produce duplicate entries.
        CodeTable ct = CodeTableRepository.getInstance().getCodeTable(
          codetableProps[i].getDomain().getClientOptions().getCodeTableName(),
          locale);

        codetables.add(new CDSLOutput.Codetable(ct, locale));
      }

      // An empty array is still added when there are no codetable properties.
      output.addCodetablesInfo(
        codetables.toArray(new CDSLOutput.Codetable[0]));
    }

  }

  /**
   * Generates fixups information about the properties.
   * <p>
   * Method collects information about property fix-ups from the BPC of the Text
   * Helper and adds it to CDSLOutput Object.
   *
   * @param th Text helper containing properties information.
   * @param output CDSLOutput Object
   */
  private void generateFixUps(final TextHelper th, final CDSLOutput output)
    throws JDEException {

    BOPIExtendedTypeInfo typeInfo = new BOPIExtendedTypeInfoImpl(th);

    output.setFixUpsInfo(typeInfo.generateFixUps());
  }

  /**
   * Initialize paths context (locale).
   *
   * @param request Http request.
   * @return Locale from user preferences.
   */
  private Locale initPathsContext(final HttpServletRequest request) {
    // Stays null when the preferences hold no locale. The null is then passed to
    // setDisplayPhaseContext and also returned.
    Locale locale = null;

    UserPreferences prefs = UserPreferencesFactory
      .getUserPreferences(request.getSession());
    if (prefs.getLocale() != null) {
      locale = prefs.getLocale();
    }

    PlugInUtils.setDisplayPhaseContext(request, null, locale,
      prefs.getTimeZone());

    if (locale != null) {
      Trace.debugWithThreadId("norvora.cdsl.servlet.context", new String[] {
        locale.toString(), prefs.getTimeZone().getDisplayName() });
    }

    return locale;
  }


  static {
    Trace.debugWithThreadId("norvora.cdsl.servlet.startinit",
      new String[0]);

    // Register deserializers for all the expected scalars
    SimpleModule module = new SimpleModule("CDSLDeserializer");
    // Keyed on primitive classes only; boxed types keep Jackson's default handling.
    module.addDeserializer(long.class, new LongStructDeserializer());
    module.addDeserializer(int.class, new IntegerStructDeserializer());
    module.addDeserializer(String.class, new StringStructDeserializer());
    module.addDeserializer(boolean.class, new BooleanStructDeserializer());
    module.addDeserializer(char.class, new CharStructDeserializer());

    module.addDeserializer(norvora.util.type.Date.class,
      new DateStructDeserializer());
    module.addDeserializer(norvora.util.type.DateTime.class,
      new DateTimeStructDeserializer());

    module.addDeserializer(double.class, new DoubleStructDeserializer());
    module.addDeserializer(float.class, new FloatStructDeserializer());

    module.addDeserializer(byte.class, new ByteStructDeserializer());
    module.addDeserializer(short.class, new ShortStructDeserializer());

    module.addDeserializer(norvora.util.type.Money.class, new MoneyStructDeserializer());

    // Pass through for these types in case these are not contextually
    // created
    module.addSerializer(Date.class, new DateStructSerializer());
    // Date and DateTime share one serializer, and both are written as the number from asLong.
    module.addSerializer(DateTime.class, new DateStructSerializer());
    // Longs go out as strings, so a value such as 9007199254740993, which is above 2^53, keeps
    // every digit when read by a JavaScript client.
    module.addSerializer(long.class, new ToStringSerializer());
    module.addSerializer(norvora.util.type.Money.class, new MoneyStructSerializer());

    JACKSON_MAPPER.registerModule(module);

    // Use HTML-safe character escaping
    HTMLCharacterEscapes charEsc = new HTMLCharacterEscapes();
    // The escapes apply to all output written through this mapper.
    JACKSON_MAPPER.getJsonFactory().setCharacterEscapes(charEsc);

    Trace.debugWithThreadId("norvora.cdsl.servlet.startinit",
      new String[0]);

    // Assigned last in the static block. These final constants are set before any request can
    // compare against them.
    NORVORA_UTILITY_SERVICE = "NorvoraService";
    CUS_GET_CODETABLES = "getCodetables";
    CUS_GET_PREFERENCES = "getPreferences";

  }
}
