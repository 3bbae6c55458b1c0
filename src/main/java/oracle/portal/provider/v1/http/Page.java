package oracle.portal.provider.v1.http;

import java.io.File;
import java.util.StringTokenizer;

import oracle.portal.provider.v1.PortletRenderRequest;
import oracle.portal.provider.v1.PortletRendererUtil;

/**
 * A Page object represents a jsp page as a configuration file
 * resource for an HTTP provider.
 * 
 * If the application path, application root or page parameter name
 * is not defined for the page, it is inherited from the parent.
 */
public abstract class Page extends BaseManagedRenderer
{
  private String mAppPath;
  private String mAppRoot;
  private String mPageName;
  private String mPagePath;  // Used in the temp construction
  private String mPageRealPath;  // Used in the temp construction
  private String mPageParam; // the name of the parameter containing page path

  /**
   * Name of the file containing the supporting code
   */
  public void setName(String name)
  {
    mPageName = name;
  }

  /**
   * Name of the file containing the supporting code
   * 
   * @return String
   */
  public String getName()
  {
    return mPageName;
  }

  /**
   * Path to the working directory used by the portlet to look for pages
   */
  public void setAppPath(String aPath)
  {
    mAppPath = aPath;
  }

  /**
   * Path to the working directory used by the portlet to look for pages
   * 
   * @return String
   */
  public String getAppPath()
  {
    // A null local value defers to mParent on every call, so later changes in the parent are seen
    // here.
    return mAppPath == null ? mParent.getAppPath() : mAppPath;
  }

  /**
   * Real path to the working directory used by the portlet to look for pages
   */
  public void setAppRoot(String aPath)
  {
    mAppRoot = aPath;
  }

  /**
   * Path to the working directory used by the portlet to look for pages
   * 
   * @return String
   */
  public String getAppRoot()
  {
    return mAppRoot == null ? mParent.getAppRoot() : mAppRoot;
  }

  /**
   * The name of the request parameter which specifies
   * the jsp file that needs to be rendered.
   */
  public void setPageParameterName(String paramName)
  {
    mPageParam = paramName;
  }


  public String getPageParameterName()
  {
    return mPageParam == null ? mParent.getPageParameterName() : mPageParam;
  }


  /**
   * Contructs the path to the page
   * 
   * @param request the render request
   * @return String the path to the Jsp file
   */
  public String getPagePath(PortletRenderRequest request)
  {
    // The configured path is built once, from getAppPath() and mPageName as they are on the first
    // call. Later changes to either are not reflected.
    if (mPagePath == null)
    {
      mPagePath = concatPaths(getAppPath(), mPageName, "/");
    }
   
    String pageName = getPage(request);
    
    // A page named in the request replaces the configured one for this call only and is not
    // cached.
    return pageName == null ? mPagePath : concatPaths(getAppPath(), pageName, "/"); 
  }


  public String getPageRealPath(PortletRenderRequest request)
  {
    if (mPageRealPath == null)
    {
      // '/' in the page name becomes the platform separator, so "a/b.jsp" becomes "a\b.jsp" on
      // Windows. A null mPageName throws NullPointerException here.
      mPageRealPath = concatPaths(getAppRoot(), mPageName.replace('/', File.separatorChar), File.separator);
    }
    
    String pageName = getPage(request);
    
    return pageName == null ? mPageRealPath : concatPaths(getAppRoot(), pageName.replace('/', File.separatorChar), File.separator);
  }


  /**
   * Concats two paths - a parent and a child, trying to ensure that
   * all rules for the file/URL paths are fulfilled. 
   * 
   * @param parent
   * @param child
   * @param seperator
   * @return String
   */
  protected String concatPaths(String parent, String child, String seperator)
  {
    // Both parent and child must be non-empty, or charAt throws StringIndexOutOfBoundsException.
    // Only the first character of the separator is compared.
    int parentLen = parent.length();
    boolean parentEndsWithSeparator = (parent.charAt(parentLen - 1) == seperator.charAt(0));
    boolean childStartsWithSeparator = (child.charAt(0) == seperator.charAt(0));

    // Exactly one separator is kept at the join. ("/", "/x") gives "/x", ("/app/", "x") and
    // ("/app", "/x") give "/app/x", ("/app", "x") gives "/app/x", and ("/app/", "/x") gives
    // "/app/x".
    return parentLen == 1 && parentEndsWithSeparator && childStartsWithSeparator ? child :
	   parentEndsWithSeparator && !childStartsWithSeparator ||
	   !parentEndsWithSeparator && childStartsWithSeparator ? new StringBuffer(parent).append(child).toString() :
       !parentEndsWithSeparator && !childStartsWithSeparator ? new StringBuffer(parent).append(seperator).append(child).toString() :
	   new StringBuffer(parent.substring(0, parentLen - 1)).append(child).toString();
  }


  /**
   * This method retrieves the name/path of the page passed in the request,
   * which overrides the page specified in the configuration file.
   * 
   * @param request
   * @return String
   */
  protected String getPage(PortletRenderRequest request)
  {
    String pageHTML = null;
    String pageParam = getPageParameterName();

    if (pageParam != null)
    {
      // The name scoped to this portlet is tried first, and the plain parameter name is the
      // fallback.
      pageHTML = request.getParameter( PortletRendererUtil.portletParameter(request, pageParam) );
      if (pageHTML == null)
      {
        pageHTML = request.getParameter(pageParam);
      }
      // A value with a ".." segment is dropped, so the configured page is used instead.
      if (pageHTML != null && hasParentSegment(pageHTML))
      {
        pageHTML = null;
      }
    }
    return pageHTML;
  }

  /**
   * Returns true if the path contains a ".." segment, which would lead
   * outside of the application path or root.
   */
  private static boolean hasParentSegment(String path)
  {
    // Both "/" and "\" split segments, so "..\x" is caught as well. "a..b" and "..." are not ".."
    // segments and pass.
    StringTokenizer st = new StringTokenizer(path, "/\\");
    while (st.hasMoreTokens())
    {
      if ("..".equals(st.nextToken()))
      {
        return true;
      }
    }
    return false;
  }
}
