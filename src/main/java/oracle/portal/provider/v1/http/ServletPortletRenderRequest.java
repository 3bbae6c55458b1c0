package oracle.portal.provider.v1.http;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.servlet.ServletResponse;

import oracle.portal.provider.v1.Portlet;
import oracle.portal.provider.v1.PortletPersonalizationManager;
import oracle.portal.provider.v1.PortletReference;
import oracle.portal.provider.v1.PortletRenderRequest;
import oracle.portal.provider.v1.PortletRendererUtil;
import oracle.portal.provider.v1.PortletSecurityManager;
import oracle.portal.provider.v1.Provider;
import oracle.portal.provider.v1.ProviderSession;
import oracle.portal.provider.v1.ProviderUser;
import oracle.webdb.utils.SimpleStringBuffer;

/**
 * Render request for one portlet reference. Request details come from the wrapped servlet request,
 * portal page details from the provider request, and content type and writer go straight to the
 * servlet response.
 */
public class ServletPortletRenderRequest implements PortletRenderRequest
{
  private PortletReference mRef;
  private ServletProviderRequest mProviderRequest;
  private Servlet20RequestWrapper mServletRequest;
  private Hashtable attributes;
  private String mContentType;
  private String mCharacterEncoding;
  private PrintWriter mWriter;

  /**
   * Class constructor:
   * User only needs to build an Instance of ServletProviderRequest. This will
   * be delegated to in order to access this pub interface.
   *
   * @param ref A reference object for the portlet being rendered.
   * @param pr  An instance of a ServletProviderRequest.
   */
  public ServletPortletRenderRequest(PortletReference ref, ServletProviderRequest pr)
  {
    mRef = ref;
    mProviderRequest = pr;
    // The provider request must hold a Servlet20RequestWrapper; any other request type fails here
    // with a ClassCastException.
    mServletRequest = (Servlet20RequestWrapper)pr.getRequest();
    // Created before the standard attributes below are stored. Those attributes shadow request
    // attributes of the same name in getAttribute.
    attributes = new Hashtable();

    // Set up a standard set of attributes
    setAttribute("oracle.portal.ServletConfig", mProviderRequest.getServletConfig());
    setAttribute("oracle.portal.ServletContext", mProviderRequest.getServletContext());
    setAttribute("oracle.portal.HttpServletRequest", mServletRequest);
    setAttribute("oracle.portal.HttpServletResponse", mProviderRequest.getResponse());
    setAttribute("oracle.portal.PortletRenderRequest", this);
  }

  // All the PageRequest methods below return their value by delegating to the
  // provider request.
  /**
   * Design URL of the request.
   */
  public String getDesignURL() throws IllegalStateException
  {
    return mProviderRequest.getDesignURL();
  }

  /**
   * Page URL of the request.
   */
  public String getPageURL() throws IllegalStateException
  {
    return mProviderRequest.getPageURL();
  }

  /**
   * Back URL of the request.
   */
  public String getBackURL() throws IllegalStateException
  {
    return mProviderRequest.getBackURL();
  }

  /**
   * The full requestURL; useful...
   */
  public String getRequestURL() throws IllegalStateException
  {
    // Manufacture the URL from its parts; for non-GET requests the parameters form the query
    String url = getScheme() + "://" + getServerName() + ":" + getServerPort() + mServletRequest.getRequestURI();
    if (mServletRequest.getMethod().equalsIgnoreCase("GET"))
    {
      String query = mServletRequest.getQueryString();
      if ((query != null) && (query.length() > 0))
        url = url + "?" + query;
    }
    else
    {
      // Only the very first pair gets "?" and all later ones "&". A parameter with several values
      // adds one pair per value, e.g. a=1, a=2 and b="x y" give "?a=1&a=2&b=x+y".
      boolean first = true;
      String sep = null;
      for (Enumeration en = mServletRequest.getParameterNames(); (en != null) && en.hasMoreElements(); )
      {
        String key = (String)en.nextElement();
        String[] values = mServletRequest.getParameterValues(key);
        for (int i = 0; i < values.length; i++)
        {
          if (first)
          {
            first = false;
            sep = "?";
          }
          else
            sep = "&";
          url = url + sep + URLEncoder.encode(key) + "=" + URLEncoder.encode(values[i]);
        }
      }
    }
    return url;
  }

  /**
   * The Login Server URL.
   */
  public String getLoginServerURL() throws IllegalStateException
  {
    return mProviderRequest.getLoginServerURL();
  }

  public String[] getAcceptContentTypes() throws IllegalStateException
  {
    return mProviderRequest.getAcceptContentTypes();
  }

  public String getPreferredContentType() throws IllegalStateException
  {
    return mProviderRequest.getPreferredContentType();
  }

  /**
   * If true user requested title via URL.
   *
   * @return whether title was requested
   */
  public boolean hasTitle() throws IllegalStateException
  {
    return mProviderRequest.hasTitle();
  }

  /**
   * If true user requested border via URL.
   *
   * @return whether border was requested
   */
  public boolean hasBorder() throws IllegalStateException
  {
    return mProviderRequest.hasBorder();
  }


  /**
   * flag indicating whether default customization settings should be translated into personalize mode
   */
  public boolean translateDefaultCustomizations()
  {
    return mProviderRequest.getTranslateMode();
  }

  /**
   * Specifies in what mode the portlet is to be rendered.
   *
   * @return defines mode for request
   */
  public int getMode() throws IllegalStateException
  {
    return mProviderRequest.getMode();
  }

  /**
   * The portlet reference object being rendered.
   *
   * @return the reference for which getRender was called
   */
  public PortletReference getPortletReference()
  {
    return mRef;
  }

  /**
   * For convenience - delegate upwards
   */
  public ProviderUser getUser()
  {
    return mProviderRequest.getProviderUser();
  }

  /**
   * For convenience - delegate upwards
   */
  public Provider getProvider()
  {
    // The provider is reached through the reference's portlet, not through the provider request.
    return getPortlet().getProvider();
  }


  /**
   * For convenience - delegate upwards
   */
  public Portlet getPortlet()
  {
    return mRef.getPortlet();
  }

  /**
   * For convenience - delegate upwards
   */
  public PortletSecurityManager getSecurityManager()
  {
    return getPortlet().getSecurityManager();
  }

  /**
   * For convenience - delegate upwards
   */
  public PortletPersonalizationManager getPersonalizationManager()
  {
    return getPortlet().getPersonalizationManager();
  }

  //Getter for scheme  property.

  /**
   * The scheme part of the request
   *
   * @return the scheme
   */
  public String getScheme()
  {
    return mServletRequest.getScheme();
  }

  //Getter for userAgent  property.

  /**
   * User agent string.
   *
   * @return the userAgent
   */
  public String getUserAgent()
  {
    return mServletRequest.getHeader("User-Agent");
  }

  //Getter for serverName  property.

  /**
   * The server's name.
   *
   * @return the server name
   */
  public String getServerName()
  {
    return mServletRequest.getServerName();
  }

  //Getter for serverPort  property.

  /**
   * The server's port.
   *
   * @return the server port
   */
  public int getServerPort()
  {
    return mServletRequest.getServerPort();
  }

  /**
   * Returns the value of a request-scoped parameter as indicated by the parameter's name.
   * All parameter names are valid. If the parameter does not have a value but
   * exists then the empty string ( "" ) is returned.
   *
   * @param name  the parameter's name
   * @return The parameter's value or null if the parameter does not exist
   */
  public String getParameter(String name)
  {
    return mServletRequest.getParameter(name);
  }

  //
  // These will use the request details and add some portlet and provider qualification to them
  //

  /**
   * Returns the value of a request-scoped parameter as indicated by the parameter's name. The name
   * is qualified to ensure that it is unique across all displayed portlets so that parameters intended
   * for one portlet will not overlap with those intended for another.
   * All parameter names are valid. If the parameter does not have a value but
   * exists then the empty string ("") is returned.
   *
   * @param name  the parameter's name
   * @return The parameter's value or null if the parameter does not exist
   */
  public String getQualifiedParameter(String name)
  {
    // The name is qualified by PortletRendererUtil.portletParameter, so parameters meant for other
    // portlets on the page are not seen.
    String pName = PortletRendererUtil.portletParameter(mRef, name);
    return getParameter(pName);
  }


  /**
   * Returns the values of a request-scoped parameter as indicated by the parameter's name.
   *
   * @param name  the parameter's name
   * @return An array of the parameter's values or null if the parameter does not exist
   */
  public String[] getParameterValues(String name)
  {
    return mServletRequest.getParameterValues(name);
  }

  /**
   * Returns the values of a request-scoped parameter as indicated by the parameter's name. The name
   * is qualified to ensure that it is unique across all displayed portlets so that parameters intended
   * for one portlet will not overlap with those intended for another.
   *
   * @param name  the parameter's name
   * @return An array of the parameter's values or null if the parameter does not exist
   */
  public String[] getQualifiedParameterValues(String name)
  {
    String pName = PortletRendererUtil.portletParameter(mRef, name);
    return getParameterValues(pName);
  }


  /**
   * Returns an enumeration of the request-scoped parameter names
   *
   * @return The request-scoped parameter names as an enumeration of Strings or null
   */
  public Enumeration getParameterNames()
  {
    return mServletRequest.getParameterNames();
  }


  /**
   * Returns an enumeration of the QUALIFIED request-scoped parameter names.
   * Qualified means that the names begin with the format 'providerid.portletid.referencename.'
   *
   * @return The qualified request-scoped parameter names as an enumeration of Strings
   */
  public Enumeration getQualifiedParameterNames()
  {
    Enumeration pe = getParameterNames();
    Vector v = new Vector(20);
    // Provider id 12, portlet id 3 and reference name "r1" give the prefix "12.3.r1.". Matching
    // names are returned with the prefix still on.
    String nm = mRef.getProviderId() + "." + mRef.getPortletId() + "." + mRef.getName() + ".";
    while (pe.hasMoreElements())
    {
      String s = (String)pe.nextElement();
      if (s.startsWith(nm))
      {
        v.addElement(s);
      }
    }
    return v.elements();
  }

  public void setContentType(String contentType)
  {
    // Null leaves the stored type and the response header as they are.
    if ((contentType == null))
      return;
    // "text/html; charset=iso-8859-1" stores "text/html" as the type and "iso-8859-1" as the
    // encoding.
    mContentType = removeCharsetFromContentType(contentType);
    String charset = getCharsetFromContentType(contentType);
    if (charset != null)
      setCharacterEncoding(charset);
    // The response header is rewritten after every change so it carries the latest type and
    // encoding.
    writeResponseContentType();
  }


  public String getContentType()
  {
    // An unset or empty type becomes text/html. The default is stored, so later calls return it
    // directly.
    if (mContentType == null)
    {
      mContentType = "";
    }
    if (mContentType.equals(""))
    {
      mContentType = "text/html";
    }
    return mContentType;
  }

  public void setCharacterEncoding(String characterEncoding)
  {
    // if the passed value is null then keep the current value, or the default when none is set
    if (characterEncoding == null)
    {
      characterEncoding = getCharacterEncoding();
    }
    mCharacterEncoding = characterEncoding;
    writeResponseContentType();
  }

  public String getCharacterEncoding()
  {
    // Fallback order is the explicit encoding, then the portal's accepted charset, then utf-8. The
    // result is cached, so the accepted charset is read only once.
    if (mCharacterEncoding == null)
    {
      mCharacterEncoding = "";
    }
    if (mCharacterEncoding.equals(""))
    {
      mCharacterEncoding = mProviderRequest.getAcceptCharset();
      if ((mCharacterEncoding == null) || mCharacterEncoding.equals(""))
      {
        mCharacterEncoding = "utf-8";
      }
    }
    return mCharacterEncoding;
  }


  public PrintWriter getWriter(String contentType, String charSet) throws IOException
  {
    // Once a writer exists, its encoding is fixed. Later calls return the same writer and ignore
    // their arguments.
    if (mWriter != null)
    {
      return mWriter;
    }
    setContentType(contentType);
    setCharacterEncoding(charSet);
    return getWriter();
  }

  public PrintWriter getWriter(String contentType) throws IOException
  {
    if (mWriter != null)
    {
      return mWriter;
    }
    setContentType(contentType);
    return getWriter();
  }

  public PrintWriter getWriter() throws IOException
  {
    if (mWriter != null)
    {
      return mWriter;
    }

    // Type and charset must reach the response before getWriter, because the servlet writer takes
    // its encoding from the response at that moment.
    writeResponseContentType();
    mWriter = ((ServletResponse)mProviderRequest.getResponse()).getWriter();

    return mWriter;
  }

  public java.util.Locale getLocale()
  {
    return mProviderRequest.getAcceptLanguage();
  }

  public Enumeration getLocales()
  {
    // Returns null, not an empty enumeration, when the provider request has no accepted languages.
    Vector locales = mProviderRequest.getAcceptLanguages();
    if (locales != null)
      return locales.elements();
    else
      return null;
  }

  public Locale getDefaultLocale()
  {
    return mProviderRequest.getDefaultLanguage();
  }

  public String getParameterCharacterEncoding()
  {
    return mProviderRequest.getContentCharset();
  }

  public java.util.Locale getParameterLocale()
  {
    return mProviderRequest.getContentLanguage();
  }


  public ResourceBundle getProviderResource()
  {
    return mProviderRequest.getProviderResource();
  }

  /**
   * Allows to set and get values
   */
  public ProviderSession getSession()
  {
    // Only finds a provider session that is already attached and never creates one, so the result
    // can be null.
    return ServletProviderSession.getAttachedSession(mServletRequest);
  }

  /**
   * Get the cookies available
   *
   * @return cookies as specified by servlet spec
   */
  public Object[] getCookies()
  {
    return mServletRequest.getCookies();
  }

  /**
   * Attributes:
   * <p/>
   * A standard set of attributes is set at class construction time; lookups
   * fall back to the underlying servlet request.
   */

  public void setAttribute(String name, Object o)
  {
    // Because the store is a Hashtable, a null name or value throws NullPointerException.
    attributes.put(name, o);
  }

  public Object getAttribute(String name)
  {
    if (attributes == null)
    {
      return mServletRequest.getAttribute(name);
    }
    // Local attributes shadow request attributes of the same name. A name not held here is looked
    // up on the servlet request.
    Object o = attributes.get(name);
    if (o == null)
    {
      o = mServletRequest.getAttribute(name);                 // get underlying value
    }
    return o;
  }

  public Enumeration getAttributeNames()
  {
    // Lists only attributes held by this object, not the servlet request attributes that
    // getAttribute also falls back to.
    return attributes.keys();
  }

  public void removeAttribute(String name)
  {
    // Only local attributes are removed. A request attribute of the same name then shows through
    // getAttribute.
    if (attributes != null)
    {
      attributes.remove(name);
    }
  }

  public String getURLCharSet()
  {
    return mServletRequest.getURLCharSet();
  }


  private void writeResponseContentType()
  {
    // Type text/html and encoding utf-8 give "text/html;charset=utf-8". Going through the getters
    // applies their defaults.
    SimpleStringBuffer resp = new SimpleStringBuffer();
    resp.append(getContentType());
    resp.append(";charset=");
    resp.append(getCharacterEncoding());
    ((ServletResponse)mProviderRequest.getResponse()).setContentType(resp.toString());
  }

  private String getCharsetFromContentType(String contentType)
  {
    String charSet = null;

    int index;
    // The match ignores case but must not start at position 0. The value runs up to the first
    // space, e.g. "text/html; charset=utf-8 x" gives "utf-8".
    if ((index = contentType.toLowerCase().indexOf("charset=")) > 0)
    {
      charSet = contentType.substring(index + 8);
      if ((index = charSet.indexOf(" ")) > 0)
        charSet = charSet.substring(0, index);
    }
    return charSet;
  }

  private String removeCharsetFromContentType(String contentType)
  {
    String initialType = null;

    int index;
    // Keeps the part before the first ";", cut again at its first space, e.g. "text/html ;
    // charset=utf-8" gives "text/html". Without a ";" the whole string is kept unchanged.
    if ((index = contentType.toLowerCase().indexOf(";")) > 0)
    {
      initialType = contentType.substring(0, index);
      if ((index = initialType.indexOf(" ")) > 0)
        initialType = initialType.substring(0, index);
    }
    else
      initialType = contentType;

    return initialType;
  }
}
