/*
 * Holds one servlet user's identity for a provider request. Each getter returns its cached field
 * or, when that field is null, asks the provider request once and stores the answer, so later
 * calls skip the request. Principals are built from those cached values and kept. The
 * authentication level is taken from the provider request, or worked out from the user name when
 * the request reports it is not supported. Sessions go through ServletProviderSession, keyed on
 * the wrapped HTTP request.
 */
package oracle.portal.provider.v1.http;

import java.security.Principal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import oracle.portal.provider.v1.ProviderSession;
import oracle.portal.provider.v1.ProviderUser;
import oracle.webdb.utils.SimpleStringBuffer;

/**
 * Basic ProviderUser implementation for use with Servlet actions.
 */
public class ServletProviderUser extends ProviderUser
{
  private ServletProviderRequest mProviderRequest;
  private HttpServletRequest mHttpRequest;
  private Cookie[] mCookies;
  private String mName;
  private String mUser308;
  private String mUser309;
  private String mMappedName;
  private String mSubscriberId;
  private String mCompanyName;
  private String mQualifiedName;
  /**
   * Raw login time text, given to the constructor or fetched on demand; getLoginTime parses it
   * into mLoginTime and keeps the result.
   */
  private String mLoginTimeString;
  private String mPortalSessionId;

  /**
   * Simple Principle class to impl the interface.
   * Here so that this class can limit access to it.
   */
  private class ProviderPrincipal implements Principal
  {
    public ProviderPrincipal(String name, String subscriberId, String companyName)
    {
      // These assignments set the principal's own fields, which shadow the outer user's fields of
      // the same names, so the user object is not changed.
      mName = name;
      mSubscriberId = subscriberId;
      mCompanyName = companyName;
    }

    public boolean equals(Object o)
    {
      // Equality looks only at the name and accepts any Principal, so subscriber id and company
      // name play no part; hashCode is also built from the name alone, which keeps the two
      // consistent.
      if (!(o instanceof Principal))
        return false;

      Principal p = (Principal)o;
      return mName.equals(p.getName());
    }

    public String toString()
    {
      return mName;
    }

    public int hashCode()
    {
      return mName.hashCode();
    }

    public String getName()
    {
      return mName;
    }

    public String getSubscriberId()
    {
      return mSubscriberId;
    }

    public String getCompanyName()
    {
      return mCompanyName;
    }

    private String mName;
    private String mSubscriberId;
    private String mCompanyName;
  }

  private Principal mUser;
  private Principal mMappedUser;

  /**
   * Authentication level.  Non standard codes for the servlet version.
   *
   * -99: not yet determined
   * -1: derive the level from the user name
   * 0: no authentication (public user)
   * 7: public login
   * 10: logged on
   */
  private int mAuthenticationLevel = AUTH_NOT_DETERMINED;
  private Calendar mLoginTime;
  private int mServletSessionTimeout;

  /**
   * Initialize user in context of servlet.
   */
  public ServletProviderUser(ServletProviderRequest apr, int servletSessionTimeout)
  {
    mProviderRequest = apr;
    mHttpRequest = mProviderRequest.getRequest();
    mServletSessionTimeout = servletSessionTimeout;
  }

  /**
   * Initialize user in context of servlet with the user details supplied up front.
   */
  public ServletProviderUser(ServletProviderRequest apr, String user308, String user309,
                             String subscriberId, String companyName, int authLevel, String mappedName,
                             String loginTime, String portalSessionId, int servletSessionTimeout)
  {
    this(apr, servletSessionTimeout);
    mUser308 = user308;
    mUser309 = user309;
    mSubscriberId = subscriberId;
    mCompanyName = companyName;
    mAuthenticationLevel = authLevel;
    mMappedName = mappedName;
    mLoginTimeString = loginTime;
    mPortalSessionId = portalSessionId;
    mServletSessionTimeout = servletSessionTimeout;
  }

  /**
   * Initialize user with only the 309 user name.
   */
  public ServletProviderUser(String user309)
  {
    // Only the 309 name is set, and it serves as the user's name. The provider and HTTP requests
    // stay null, so values not already set cannot be fetched later.
    mUser309 = user309;
    mName = user309;
  }

  public Principal getPrincipal()
  {
    if (mUser != null)
      return mUser;

    // Built once from the current name, subscriber id and company name; if those are changed
    // later, the cached principal keeps the old values.
    mUser = new ProviderPrincipal(getName(), getSubscriberId(), getCompanyName());
    return mUser;
  }

  public Principal getMappedPrincipal()
  {
    if (mMappedUser != null)
      return mMappedUser;

    // The mapped principal carries only the mapped name, with no subscriber id or company name.
    mMappedUser = new ProviderPrincipal(getMappedName(),
                                        null,
                                        null);
    return mMappedUser;
  }

  public String getName()
  {
    // A null result from the provider request is not remembered, so the next call asks the request
    // again; the other lazy getters work the same way.
    if (mName != null)
      return mName;
    mName = mProviderRequest.getUser();
    return mName;
  }

  public String getSubscriberId()
  {
    if (mSubscriberId != null)
      return mSubscriberId;
    mSubscriberId = mProviderRequest.getSubscriberId();

    return mSubscriberId;
  }

  public String getCompanyName()
  {
    if (mCompanyName != null)
      return mCompanyName;
    mCompanyName = mProviderRequest.getCompanyName();
    return mCompanyName;
  }

  public String getMappedName()
  {
    if (mMappedName != null)
      return mMappedName;

    mMappedName = mProviderRequest.getMappedUser();
    return mMappedName;
  }

  public String getQualifiedName()
  {
    // See if one already exists
    if (mQualifiedName != null)
    {
      return mQualifiedName;
    }

    // If not then formulate one.
    SimpleStringBuffer ssb = new SimpleStringBuffer(getName());
    ssb.append("@@").append(getCompanyName());
    mQualifiedName = ssb.toString();
    return mQualifiedName;
  }


  public Calendar getLoginTime()
  {
    if (mLoginTime != null)
    {
      return mLoginTime;
    }
    if (mLoginTimeString == null)
      mLoginTimeString = mProviderRequest.getLoginTime();
    if (mLoginTimeString == null)
      return null;
    // Parsing with a ParsePosition returns null on bad text instead of throwing. Only a leading
    // yyyy-MM-dd date is read and any text after it is ignored, so the calendar holds that day
    // with no time of day. When parsing fails, mLoginTime stays null and every later call parses
    // the string again.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    java.util.Date date = sdf.parse(mLoginTimeString, new ParsePosition(0));
    if (date != null)
    {
      mLoginTime = new GregorianCalendar();
      mLoginTime.setTime(date);
    }
    return mLoginTime;
  }

  public String getPortalSessionId()
  {
    if (mPortalSessionId != null)
      return mPortalSessionId;
    mPortalSessionId = mProviderRequest.getSessionId();
    return mPortalSessionId;
  }

  public int getAuthenticationLevel()
  {
    // AUTH_NOT_DETERMINED marks a level that has not been worked out yet; any other value,
    // including one set in the constructor, is returned as it is.
    if (mAuthenticationLevel != AUTH_NOT_DETERMINED)
      return mAuthenticationLevel;

    mAuthenticationLevel = mProviderRequest.getAuthenticationLevel();
    if (mAuthenticationLevel == AUTH_LEVEL_NOT_SUPPORTED)
    {
      // Fallback on the user name, ignoring case: no name or "portal_public" gives
      // NOT_AUTHENTICATED, "public" gives PUBLIC_STRONG_AUTH, and any other name, such as "SCOTT",
      // gives USER_STRONG_AUTH.
      String userName = getUser308();
      if (userName == null)
        mAuthenticationLevel = NOT_AUTHENTICATED;
      else if (userName.equalsIgnoreCase("portal_public"))
        mAuthenticationLevel = NOT_AUTHENTICATED;
      else if (userName.equalsIgnoreCase("public"))
        mAuthenticationLevel = PUBLIC_STRONG_AUTH;
      else
        mAuthenticationLevel = USER_STRONG_AUTH;
    }
    return mAuthenticationLevel;
  }


  public boolean isLoggedOn()
  {
    // Counts as logged on only when the level is above USER_WEAK_AUTH, so a weakly authenticated
    // user is not logged on.
    if (getAuthenticationLevel() > USER_WEAK_AUTH)
      return true;
    return false;
  }

  public boolean isWeaklyAuthenticated()
  {
    if (getAuthenticationLevel() > NOT_AUTHENTICATED)
      return true;
    return false;
  }

  public boolean isPublicUser()
  {
    // A user is public only when the level is exactly NOT_AUTHENTICATED.
    if (getAuthenticationLevel() != NOT_AUTHENTICATED)
      return false;
    return true;
  }


  /**
   * Returns the session for this user, creating it if requested.
   */
  public ProviderSession getSession(boolean create) throws IllegalStateException
  {
    // The timeout is only stored in a newly created session and reported as its inactive interval;
    // an existing session is returned as it is.
    return ServletProviderSession.getAttachedSession(mHttpRequest, create, mServletSessionTimeout);
  }

  /**
   * Returns the existing session for this user, or null if there is none.
   */
  public ProviderSession getSession() throws IllegalStateException
  {
    return ServletProviderSession.getAttachedSession(mHttpRequest);
  }

  public Cookie[] getCookies()
  {
    return mHttpRequest.getCookies();
  }

  private String getUser308()
  {
    if (mUser308 != null)
      return mUser308;
    mUser308 = mProviderRequest.getUser308();
    return mUser308;
  }

  private String getUser309()
  {
    if (mUser309 != null)
      return mUser309;
    mUser309 = mProviderRequest.getUser309();
    return mUser309;
  }

}
