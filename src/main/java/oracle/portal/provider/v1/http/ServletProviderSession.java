package oracle.portal.provider.v1.http;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import oracle.portal.provider.v1.ProviderSession;

/**
 * ServletProviderSession is a Provider Session implementation
 * used to store user defined data in the user's HTTP session.
 *
 */
public class ServletProviderSession implements ProviderSession
{
  /**
   * Key under which the provider session object is stored in the HTTP session itself.
   */
  public static final String SESSION_ID =
      "oracle.portal.provider.http.v1.ServletProviderSession";

  /**
   * Lock used for synchronizing our session initialization.
   */
  private static Object sLock = new Object();

  public static ServletProviderSession getAttachedSession(HttpServletRequest sr)
  {
    ServletProviderSession pSes = null;
    // Passing false means looking up never creates an HTTP session.
    HttpSession httpSes = sr.getSession(false);
    if (httpSes != null)
    {
      try
      {
        pSes = (ServletProviderSession)httpSes.getValue(SESSION_ID);
      }
      catch (IllegalStateException e)
      {
        // An invalidated HTTP session reads as having no provider session.
        pSes = null;
      }
    }
    return pSes;
  }

  /**
   * If an attached session does not already exist in this request and
   * create is true, then a new session is created and properly attached
   * and returned to the caller.  If create is false and and an existing
   * session does not already exist in this request then null is
   * returned.
   *
   * @param sr       the servlet request
   * @param create   whether a new session should be created
   * @param timeout  the inactive interval reported by new sessions
   */
  public static ServletProviderSession getAttachedSession(HttpServletRequest sr,
                                                          boolean create,
                                                          int timeout)
  {
    ServletProviderSession pSes = getAttachedSession(sr);
    if (pSes != null)
    {
      return pSes;
    }

    if (create)
    {
      // The second lookup under the lock stops two concurrent requests from each attaching their
      // own object. The lock is static, so creation is serialized across all sessions.
      synchronized (sLock)
      {
        pSes = getAttachedSession(sr); // Test again
        if (pSes == null)
        {
          pSes = new ServletProviderSession(sr, timeout);
          // Storing it in the HTTP session lets later requests find it through getAttachedSession.
          pSes.putValue(SESSION_ID, pSes);
        }
      }
    }
    return pSes;
  }

  private ServletProviderSession(HttpServletRequest sr, int timeout)
  {
    // Creates the HTTP session if the request has none yet.
    mSession = sr.getSession(true);
    mSessionTimeout = timeout;
  }

  private HttpSession mSession;
  private int mSessionTimeout;

  /*============================================================
   *      Most methods simply delegate to our http session
   *============================================================*/

  public long getCreationTime() throws IllegalStateException
  {
    return mSession.getCreationTime();
  }

  public String getId() throws IllegalStateException
  {
    return mSession.getId();
  }

  public long getLastAccessedTime() throws IllegalStateException
  {
    return mSession.getLastAccessedTime();
  }

  public int getMaxInactiveInterval()
  {
    // Reports the timeout given at creation, not the HTTP session's own interval, which nothing
    // here sets.
    return mSessionTimeout;
  }

  public Object getAttribute(String name) throws IllegalStateException
  {
    return getValue(name);
  }

  public Object getValue(String name) throws IllegalStateException
  {
    return mSession.getValue(name);
  }

  public Enumeration getAttributeNames() throws IllegalStateException
  {
    String[] names = getValueNames();
    // No names gives null rather than an empty enumeration. The names include SESSION_ID itself.
    if (names == null || names.length == 0)
    {
      return null;
    }
    Vector namesV = new Vector(names.length);
    for (int i = 0; i < names.length; ++i)
    {
      namesV.addElement(names[i]);
    }
    return namesV.elements();
  }

  public String[] getValueNames() throws IllegalStateException
  {
    return mSession.getValueNames();
  }

  public void setAttribute(String name, Object value) throws IllegalStateException
  {
    putValue(name, value);
  }

  public void putValue(String name, Object value) throws IllegalStateException
  {
    mSession.putValue(name, value);
  }

  public void removeAttribute(String name) throws IllegalStateException
  {
    removeValue(name);
  }

  public void removeValue(String name) throws IllegalStateException
  {
    mSession.removeValue(name);
  }

  public void invalidate() throws IllegalStateException
  {
    mSession.invalidate();
  }

  public boolean isNew() throws IllegalStateException
  {
    return mSession.isNew();
  }

}
