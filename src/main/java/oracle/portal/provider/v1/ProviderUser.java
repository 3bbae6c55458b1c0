package oracle.portal.provider.v1;

import java.security.Principal;
import java.util.Calendar;

/**
 * Holds all the information about the portal end-user of the Provider's
 * portlet(s).
 */

public abstract class ProviderUser
{
  /**
   * Name of the portal_public user.
   */
  public static final String PUBLIC =          "portal_public";
  /**
   * Name of the portal_public user.
   */
  public static final String PORTAL_PUBLIC =   "portal_public";
  /**
   * Name of the wdbsvr public user.
   */
  public static final String PUBLIC_USERNAME = "public";
  /**
   * Authentication level not determined.
   */
  public static final int    AUTH_NOT_DETERMINED        = -99;
  /**
   * Authentication levels not supported.
   */
  public static final int    AUTH_LEVEL_NOT_SUPPORTED   = -1;
  /**
   * User not authenticated.
   */
  public static final int    NOT_AUTHENTICATED          = 0;
  /** 
   * Public user and weak authentication.
   */
  public static final int    PUBLIC_WEAK_AUTH           = 2;
  /**
   * The values rise from NOT_AUTHENTICATED (0) to USER_STRONG_AUTH (10), so a greater-or-equal
   * test against one level also admits every stronger one. The two negative constants are markers,
   * not levels, and must be kept out of such tests.
   */
  public static final int    USER_WEAK_AUTH             = 5;
  /**
   * Ranks above USER_WEAK_AUTH: 7 against 5.
   */
  public static final int    PUBLIC_STRONG_AUTH         = 7;
  /**
   * The highest level defined here.
   */
  public static final int    USER_STRONG_AUTH           = 10;

  /**
   * @return The native Principal associated with the portal session.
   */
  public abstract Principal  getPrincipal();
  public abstract Principal  getMappedPrincipal();

  /**
   * @return The name of this user.
   */

  public abstract String getName();

  /**
   * @return The portal-assigned subscriber ID for this portal session.
   */

  public abstract String getSubscriberId();

  /**
   * @return The subscriber name for this portal session.
   */

  public abstract String getCompanyName();
  
  public abstract String getMappedName ();
  public abstract String getQualifiedName ();
  public abstract Calendar getLoginTime ();
  public abstract String getPortalSessionId ();
  /**
   * Expected to be one of the level constants above, including the negative markers.
   */
  public abstract int getAuthenticationLevel();
  public abstract boolean isLoggedOn();
  public abstract boolean isWeaklyAuthenticated();
  public abstract boolean isPublicUser();

  /**
   * Returns the current session associated with this user, or if the session 
   * does not exist, create one.
   *
   * @param create True to create a new session for this request if necessary;
   *   false to return null if there is no current session.
   *
   * @return the session associated with this user.
   *
   * @throws IllegalStateException: If you call this method after the session
   *   has been invalidated.
   */
  
  public abstract ProviderSession getSession(boolean create)
    throws IllegalStateException;

  /**
   * Returns the session associated with this user, or create a new one
   * if necessary. 
   */

  public abstract ProviderSession getSession()
    throws IllegalStateException;
}
