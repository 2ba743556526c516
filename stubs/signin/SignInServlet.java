/*
 * STAND-IN for the framework's sign-in service, which is not part of this project: it signs in
 * the users of its own small users file (users.properties beside it), leaves the user's SIDs in
 * the session and answers the session's CSRF token.
 */
package signin;

import norvora.omega3.security.SidAccessCache;
import norvora.util.client.security.CSRFToken;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * POST user and password: answers {"csrfToken":"..."}, or 401 for an unknown user or a wrong
 * password.
 */
public class SignInServlet extends HttpServlet {

  private static final long serialVersionUID = 1L;

  private final Properties users = new Properties();

  @Override
  public void init() throws ServletException {
    try (InputStream in = getClass().getResourceAsStream("users.properties")) {
      users.load(in);
    } catch (IOException e) {
      throw new ServletException(e);
    }
  }

  @Override
  protected void doPost(final HttpServletRequest request, final HttpServletResponse response)
    throws IOException {
    final String user = request.getParameter("user");
    final String password = users.getProperty(user + ".password");
    if (password == null || !password.equals(request.getParameter("password"))) {
      response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
      return;
    }
    final HttpSession session = request.getSession();
    session.setAttribute(SidAccessCache.SIDS_ATTRIBUTE, new HashSet<>(
      Arrays.asList(users.getProperty(user + ".sids", "").split(","))));
    response.setContentType("application/json");
    response.getWriter().print("{\"csrfToken\":\"" + CSRFToken.getToken(session) + "\"}");
  }
}
