/*
 * Runs the example web application in embedded Jetty on a free port and tests the data service end
 * to end over HTTP. Each test signs a user in, which keeps the session cookie and the CSRF token
 * from the sign-in answer. It then posts service, method, data and configOptions as JSON. Every
 * answer starts with for(;;);, which raw checks and strips before parsing. The tests cover facade
 * calls with fix-ups and code tables, the NorvoraService methods, validation errors chained as
 * nested errors, refusals, and dev mode served on a second path.
 */
package norvora.util.cdsl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * One test a job: the example web application in embedded Jetty, spoken to over HTTP by a user
 * signed in through the sign-in stand-in.
 */
class DataServiceServletTest {

  private static final ObjectMapper MAPPER = new ObjectMapper();

  /**
   * The name holds <, &, > and ' so the tests can check that these come back as numeric character
   * references.
   */
  private static final String VALID = "{\"name\":\"Ann <&> O'Neil\",\"title\":\"MRS\","
    + "\"dateOfBirth\":\"1990-05-17\",\"deposit\":\"1250.50\",\"dependants\":2}";

  /**
   * Each field breaks one rule: an empty name, a title missing from the table, a date in the wrong
   * form, a negative deposit and too many dependants.
   */
  private static final String INVALID = "{\"name\":\"\",\"title\":\"REV\","
    + "\"dateOfBirth\":\"17/05/1990\",\"deposit\":\"-3\",\"dependants\":21}";

  private static Server server;

  private static String base;

  /** A signed-in user's session. */
  private static final class User {
    /**
     * Each user has its own cookie manager, so two User objects are two separate sessions.
     */
    private final HttpClient client = HttpClient.newBuilder()
      .cookieHandler(new CookieManager()).build();
    /**
     * The token is sent as the csrfToken header while it is not null, and refusals sets it to a
     * wrong value or to null to test the check.
     */
    private String token;

    User(final String name, final String password) throws Exception {
      // The sign-in answer is JSON that carries the session's CSRF token.
      final HttpResponse<String> r = client.send(HttpRequest.newBuilder(URI.create(base + "/signin"))
        .header("Content-Type", "application/x-www-form-urlencoded")
        .POST(HttpRequest.BodyPublishers.ofString("user=" + name + "&password=" + password))
        .build(), HttpResponse.BodyHandlers.ofString());
      assertEquals(200, r.statusCode());
      token = MAPPER.readTree(r.body()).get("csrfToken").asText();
    }

    HttpResponse<String> send(final String method, final String path, final String body)
      throws Exception {
      final HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(base + path))
        .method(method, body == null ? HttpRequest.BodyPublishers.noBody()
          : HttpRequest.BodyPublishers.ofString(body));
      if (token != null) {
        b.header("csrfToken", token);
      }
      return client.send(b.build(), HttpResponse.BodyHandlers.ofString());
    }

    /** Posts a request to the path and returns the answer without its prefix. */
    String raw(final String path, final String service, final String method, final String data,
      final String configOptions) throws Exception {
      final String body = send("POST", path, "{\"service\":\"" + service + "\",\"method\":\""
        + method + "\",\"data\":" + data + ",\"configOptions\":" + configOptions + "}").body();
      // The prefix for(;;); is eight characters long, so substring(8) leaves the JSON.
      assertTrue(body.startsWith("for(;;);"), body);
      return body.substring(8);
    }

    JsonNode call(final String service, final String method, final String data,
      final String configOptions) throws Exception {
      return MAPPER.readTree(raw("/dataservice", service, method, data, configOptions));
    }
  }

  @BeforeAll
  static void start() throws Exception {
    // Port 0 lets the system pick a free port, which is read back after start to build base.
    server = new Server(0);
    final WebAppContext app = new WebAppContext("example/webapp", "/");
    // Classes load from the test's class path first, so the webapp and the test use the same
    // framework classes.
    app.setParentLoaderPriority(true);
    // A second servlet, built with true, serves /devdata in dev mode beside the /dataservice that
    // the webapp itself maps.
    app.addServlet(new ServletHolder(new DataServiceServlet(true)), "/devdata/*");
    server.setHandler(app);
    server.start();
    base = "http://localhost:" + server.getURI().getPort();
  }

  @AfterAll
  static void stop() throws Exception {
    server.stop();
  }

  /**
   * Walks the nestedError chain from the given error and collects each message, stopping at a
   * missing or JSON null link.
   */
  private static List<String> messages(final JsonNode error) {
    final List<String> result = new ArrayList<>();
    for (JsonNode e = error; e != null && !e.isNull(); e = e.get("nestedError")) {
      result.add(e.get("message").asText());
    }
    return result;
  }

  @Test
  void facadeCallAnswersItsOutputStructWithFixUps() throws Exception {
    final String raw = new User("alice", "alice-secret").raw("/dataservice", "Person",
      "register", "[" + VALID + "]", "{}");
    final JsonNode out = MAPPER.readTree(raw);
    assertEquals(0, out.get("code").asInt());
    assertTrue(out.at("/data/id").isTextual(), raw);
    // The name's special characters come back as numeric character references.
    assertTrue(raw.contains("\"name\":\"Ann &#60;&#38;&#62; O&#39;Neil\""), raw);
    // The date goes out as milliseconds: 7441 days after the epoch times 86,400,000 gives
    // 642902400000, which is midnight UTC on 1990-05-17.
    assertTrue(raw.contains("\"dateOfBirth\":642902400000"), raw);
    // The deposit keeps both of its decimals and is written as a plain JSON number.
    assertTrue(raw.contains("\"deposit\":1250.50"), raw);
    // Fix-ups mark the title as a PersonTitle code table and the date of birth as a date, both
    // under the output field details. Code tables are absent unless requested.
    assertEquals("[{\"path\":[\"details\",\"title\"],\"type\":[\"codetable\",\"PersonTitle\"]},"
      + "{\"path\":[\"details\",\"dateOfBirth\"],\"type\":[\"date\"]}]",
      out.at("/metadata/fixups").toString());
    assertTrue(out.at("/metadata/codetables").isMissingNode());
  }

  @Test
  void sendCodetablesAddsTheEnabledCodesOfTheUsersLocale() throws Exception {
    final JsonNode out = new User("alice", "alice-secret").call("Person", "register",
      "[" + VALID + "]", "{\"send-codetables\":true}");
    // MR is the table's default code, and each code is sent as code:description.
    assertEquals("[{\"name\":\"PersonTitle\",\"defaultCode\":\"MR\","
      + "\"codes\":[\"MR:Mr\",\"MRS:Mrs\",\"MS:Ms\"]}]", out.at("/metadata/codetables").toString());
  }

  @Test
  void getCodetablesAnswersTheInputCodetablesOfEachMethod() throws Exception {
    // getCodetables takes a list of service and method pairs and answers the input code tables of
    // each pair.
    final JsonNode out = new User("alice", "alice-secret").call("NorvoraService",
      "getCodetables", "[{\"service\":\"Person\",\"method\":\"register\"}]",
      "{\"send-codetables\":true}");
    assertEquals(0, out.get("code").asInt());
    assertEquals("PersonTitle", out.at("/metadata/codetables/0/name").asText());
    assertEquals(3, out.at("/metadata/codetables/0/codes").size());
  }

  @Test
  void getPreferencesAnswersTheSessionsPreferences() throws Exception {
    final JsonNode out = new User("alice", "alice-secret").call("NorvoraService",
      "getPreferences", "[]", "{}");
    // Every preference comes back as a string, including false and 0.
    assertEquals(MAPPER.readTree("{\"locale\":\"en\",\"dateFormat\":\"dd/MM/yyyy\","
      + "\"timeFormat\":\"HH:mm\",\"dateTimeFormat\":\"dd/MM/yyyy HH:mm\","
      + "\"highContrast\":\"false\",\"timezone\":\"0\"}"), out.get("data"));
  }

  @Test
  void invalidFieldsComeAsOneErrorWithTheOthersNested() throws Exception {
    final JsonNode out = new User("alice", "alice-secret").call("Person", "register",
      "[" + INVALID + "]", "{}");
    // The five invalid fields give code 1 and a single error, with the other messages chained
    // through nestedError in field order.
    assertEquals(1, out.get("code").asInt());
    assertEquals(1, out.get("errors").size());
    assertEquals(List.of("name: a value is required.",
      "title: REV is not a code of the table PersonTitle.",
      "dateOfBirth: 17/05/1990 does not have the form yyyy-MM-dd.",
      "deposit: -3 is below the minimum 0.", "dependants: 21 is above the maximum 20."),
      messages(out.at("/errors/0")));
  }

  @Test
  void facadeRuleFailingAnswersItsMessagesByTypeAndField() throws Exception {
    final User alice = new User("alice", "alice-secret");
    final String future = VALID.replace("1990-05-17", "2990-05-17");
    for (int i = 0; i < 2; i++) {
      // the session's messages are cleared after each answer, so the second one is the same
      final JsonNode out = alice.call("Person", "register", "[" + future + "]", "{}");
      assertEquals(1, out.get("code").asInt());
      assertTrue(out.get("data").isNull());
      // A failing rule answers null data and lists its messages as separate errors. The validation
      // message is prefixed by struct and field, and the informational message has the name
      // escaped.
      assertEquals(MAPPER.readTree("[{\"type\":\"validation\",\"message\":"
        + "\"PersonDetails$dateOfBirth: The date of birth must lie in the past.\","
        + "\"stackTrace\":null,\"nestedError\":null},{\"type\":\"informational\","
        + "\"message\":\"Ann &#60;&#38;&#62; O&#39;Neil was not registered.\",\"stackTrace\":null,"
        + "\"nestedError\":null}]"), out.get("errors"));
    }
  }

  @Test
  void refusals() throws Exception {
    final User alice = new User("alice", "alice-secret");
    // Only POST is served; the other methods get status 500.
    for (String method : new String[] { "GET", "PUT", "DELETE" }) {
      assertEquals(500, alice.send(method, "/dataservice", null).statusCode(), method);
    }
    final String body = "{\"service\":\"Person\",\"method\":\"register\",\"data\":[" + VALID
      + "],\"configOptions\":{}}";
    final String token = alice.token;
    // A wrong token and then no token are both refused, and the right token is accepted again on
    // the same session.
    alice.token = token + "x";
    assertEquals(500, alice.send("POST", "/dataservice", body).statusCode());
    alice.token = null;
    assertEquals(500, alice.send("POST", "/dataservice", body).statusCode());
    alice.token = token;
    assertEquals(200, alice.send("POST", "/dataservice", body).statusCode());

    // A body without configOptions is refused with a message that names the four required members.
    final String missing = alice.send("POST", "/dataservice",
      "{\"service\":\"Person\",\"method\":\"register\",\"data\":[]}").body();
    assertTrue(missing.contains("The request lacks one of service, method, data and "
      + "configOptions."), missing);
    final List<String> notAllowed = List.of("The request is not allowed.");
    // Calling remove as alice, or register as bob, gives the single error The request is not
    // allowed.
    assertEquals(notAllowed, messages(alice.call("Person", "remove", "[]", "{}")
      .at("/errors/0")));
    assertEquals(notAllowed, messages(new User("bob", "bob-secret").call("Person", "register",
      "[" + VALID + "]", "{}").at("/errors/0")));
  }

  @Test
  void devModeShowsStackTracesAndMetadataOnlyWhenOn() throws Exception {
    final User alice = new User("alice", "alice-secret");
    final JsonNode on = MAPPER.readTree(alice.raw("/devdata", "Person", "register",
      "[" + INVALID + "]", "{}"));
    assertTrue(on.at("/metadata/devMode").asBoolean());
    for (JsonNode e = on.at("/errors/0"); !e.isNull(); e = e.get("nestedError")) {
      // In dev mode, metadata holds devMode true and each error in the chain carries a stack trace
      // that names ClientException.
      assertTrue(e.get("stackTrace").asText().contains("ClientException"), e.toString());
    }
    final JsonNode off = alice.call("Person", "register", "[" + INVALID + "]", "{}");
    // Without dev mode, metadata is null, every stack trace is null, and devMode appears nowhere
    // in the answer.
    assertTrue(off.get("metadata").isNull());
    for (JsonNode e = off.at("/errors/0"); !e.isNull(); e = e.get("nestedError")) {
      assertTrue(e.get("stackTrace").isNull(), e.toString());
    }
    assertFalse(off.toString().contains("devMode"));
  }
}
