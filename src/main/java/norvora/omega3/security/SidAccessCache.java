package norvora.omega3.security;

import java.util.Set;

import javax.servlet.http.HttpSession;

/**
 * Answers whether the session's signed-in user holds a security identifier (SID).
 */
public class SidAccessCache {

  /** Session attribute under which sign-in leaves the user's SIDs, a Set of String. */
  public static final String SIDS_ATTRIBUTE = SidAccessCache.class.getName() + ".sids";

  private final HttpSession session;

  public SidAccessCache(final HttpSession session) {
    this.session = session;
  }

  /**
   * @param sid for a facade method, "Service.method".
   * @return true if the signed-in user holds the SID; false if nobody is signed in.
   */
  public boolean checkAccess(final String sid) {
    final Set<?> sids = (Set<?>) session.getAttribute(SIDS_ATTRIBUTE);
    return sids != null && sids.contains(sid);
  }
}
