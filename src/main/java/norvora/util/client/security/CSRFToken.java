package norvora.util.client.security;

import java.security.SecureRandom;
import java.util.HexFormat;

import javax.servlet.http.HttpSession;

/**
 * The session's token against cross-site request forgery: made once per session, at sign-in, and
 * sent back by the client in every request.
 */
public final class CSRFToken {

  private static final String ATTRIBUTE = CSRFToken.class.getName();

  private static final SecureRandom RANDOM = new SecureRandom();

  private CSRFToken() {
  }

  /**
   * @return the session's token, made on the first call.
   */
  public static synchronized String getToken(final HttpSession session) {
    String token = (String) session.getAttribute(ATTRIBUTE);
    if (token == null) {
      final byte[] bytes = new byte[32];
      RANDOM.nextBytes(bytes);
      token = HexFormat.of().formatHex(bytes);
      session.setAttribute(ATTRIBUTE, token);
    }
    return token;
  }

  /**
   * @return true if the token equals the session's token.
   */
  public static boolean validateToken(final String token, final HttpSession session) {
    final String expected = (String) session.getAttribute(ATTRIBUTE);
    return expected != null && expected.equals(token);
  }
}
