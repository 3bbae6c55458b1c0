package oracle.portal.provider.v1;

/**
 * The DefaultSecurityManager class is an implementation of the
 * PortletSecurityManager interface.  It grants access to a portlet when
 * the user's authentication level is at least the configured security
 * level.
 *
 * @see PortletSecurityManager
 */
public class DefaultSecurityManager implements PortletSecurityManager
{
  /**
   * Accepted, in any letter case, by setSecurityLevel(String).
   */
  public static final String STRONG = "strong";
  public static final String WEAK = "weak";
  public static final String PUBLIC = "public";

  private int mSecurityLevel;

  /**
   * Default constructor.
   */
  public DefaultSecurityManager()
  {
    // Until a setter is called, hasAccess grants only users whose authentication level is 10 or
    // more.
    mSecurityLevel = ProviderUser.USER_STRONG_AUTH;
  }

  /**
   * Used to check if a user can use a portlet.
   *
   * @param portlet Portlet reference used by the security manager to
   *                to check if the user can access the portlet.
   *
   * @param user ProviderUser object that contains user information.
   *
   * @return boolean, true if the user can access the portlet.
   */
  public boolean hasAccess(Portlet portlet,
                           ProviderUser user)
  {
    // Only the user's level is compared. The portlet argument does not affect the result, and a
    // level equal to the threshold is enough.
    if (user.getAuthenticationLevel() >= mSecurityLevel)
      return true;
    else
      return false;
  }

  /**
   * Used to check if a user can use a portlet.
   *
   * @param p PortletReference used by the security manager to
   *                check if the user can access the portlet.
   *
   * @param user ProviderUser object that contains user information.
   *
   * @return boolean, true if the user can access the portlet.
   */
  public boolean hasAccess(PortletReference p,
                           ProviderUser user)
                 throws PortletNotFoundException
  {
    // Same rule as the Portlet overload. The reference is not looked up.
    if (user.getAuthenticationLevel() >= mSecurityLevel)
      return true;
    else
      return false;
  }

  /**
   * This method lets the security manager know the minimum security
   * level that the user must have in order to access the portlet.
   *
   * @param securityLevel "strong", "weak" or "public" (case insensitive).
   */
  public void setSecurityLevel(String securityLevel)
         throws IllegalStateException
  {
    // Null and unknown names throw and leave the current level unchanged.
    if (securityLevel == null)
      throw new IllegalStateException("Security level cannot be NULL");

    if (securityLevel.equalsIgnoreCase(STRONG))
      mSecurityLevel = ProviderUser.PUBLIC_STRONG_AUTH;
    else if (securityLevel.equalsIgnoreCase(WEAK))
      mSecurityLevel = ProviderUser.PUBLIC_WEAK_AUTH;
    else if (securityLevel.equalsIgnoreCase(PUBLIC))
      mSecurityLevel = ProviderUser.NOT_AUTHENTICATED;
    else
      throw new IllegalStateException("Invalid security level: " +
                                      securityLevel);
  }

  public void setSecurityLevel(int level)
         throws IllegalStateException
  {
    // Accepts 5, which no name in setSecurityLevel(String) maps to. Any value outside these five
    // throws and the level stays as it was.
    if ( level != ProviderUser.USER_STRONG_AUTH &&
         level != ProviderUser.PUBLIC_STRONG_AUTH &&
         level != ProviderUser.USER_WEAK_AUTH &&
         level != ProviderUser.PUBLIC_WEAK_AUTH &&
         level != ProviderUser.NOT_AUTHENTICATED)
      throw new IllegalStateException("Invalid security level: " +
                                       level);

    mSecurityLevel = level;
  }

}
