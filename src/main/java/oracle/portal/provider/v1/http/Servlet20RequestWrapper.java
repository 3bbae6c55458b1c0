package oracle.portal.provider.v1.http;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import oracle.portal.provider.v1.PortletRenderRequest;

/**
 * Wraps each request that HttpProvider serves. Renderers add parameters to it and point it at the
 * page that the JSP engine is to run, as a Servlet 2.0 container let them do.
 */
public class Servlet20RequestWrapper extends HttpServletRequestWrapper
{
  private String mVirtualPath;
  private String mRealPath;
  /** Added parameter values by name, each a Vector of Strings. */
  private Hashtable mLocalParameters = new Hashtable();

  public Servlet20RequestWrapper(HttpServletRequest request)
  {
    super(request);
  }

  /**
   * Makes the render request available as the HttpProvider.PORTLET_RENDER_REQUEST attribute.
   */
  public void setPortletRenderRequest(PortletRenderRequest request)
  {
    setAttribute(HttpProvider.PORTLET_RENDER_REQUEST, request);
  }

  /**
   * While set, the request looks as if it asked for this path in the web application.
   */
  public void setVirtualPath(String path)
  {
    mVirtualPath = path;
  }

  public void setRealPath(String path)
  {
    mRealPath = path;
  }

  public String getServletPath()
  {
    return mVirtualPath != null ? mVirtualPath : super.getServletPath();
  }

  public String getPathInfo()
  {
    return mVirtualPath != null ? null : super.getPathInfo();
  }

  public String getRequestURI()
  {
    return mVirtualPath != null ? getContextPath() + mVirtualPath : super.getRequestURI();
  }

  public String getPathTranslated()
  {
    return mVirtualPath != null ? mRealPath : super.getPathTranslated();
  }

  /**
   * Adds a value to the named parameter; the added values come before the request's own.
   */
  public void addLocalParameter(String name, String value)
  {
    Vector values = (Vector) mLocalParameters.get(name);
    if (values == null)
      mLocalParameters.put(name, values = new Vector());
    if (value != null)
      values.addElement(value);
  }

  public Map getParameterMap()
  {
    Map map = new LinkedHashMap(super.getParameterMap());
    for (Enumeration e = mLocalParameters.keys(); e.hasMoreElements(); )
    {
      String name = (String) e.nextElement();
      String[] values = getParameterValues(name);
      if (values != null)
        map.put(name, values);
    }
    return map;
  }

  public String getParameter(String name)
  {
    String[] values = getParameterValues(name);
    return values == null ? null : values[0];
  }

  public String[] getParameterValues(String name)
  {
    String[] own = super.getParameterValues(name);
    Vector local = (Vector) mLocalParameters.get(name);
    if (local == null || local.isEmpty())
      return own;
    Vector values = new Vector(local);
    for (int i = 0; own != null && i < own.length; i++)
      values.addElement(own[i]);
    return (String[]) values.toArray(new String[values.size()]);
  }

  public Enumeration getParameterNames()
  {
    return Collections.enumeration(getParameterMap().keySet());
  }

  /**
   * The character set of parameters in URLs: the portal's content charset header, else the
   * request's encoding, else UTF-8.
   */
  public String getURLCharSet()
  {
    String charSet = getHeader(HttpProviderConstants.HTTP_PORTAL_CONTENT_CHARSET);
    if (charSet == null)
      charSet = getCharacterEncoding();
    return charSet != null ? charSet : "UTF-8";
  }
}
