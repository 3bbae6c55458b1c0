package oracle.portal.provider.v1.http;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.portal.provider.v1.Portlet;
import oracle.portal.provider.v1.Provider;
import oracle.portal.provider.v1.ProviderException;
import oracle.portal.provider.v1.ProviderLog;
import oracle.portal.utils.v1.Initializable;

/**
  This class is and HTTP/HTML Provider utilizing the JPDK.<br>

  @see ServletProviderRequest
  @see ServletProviderContext
  @see ServletProviderResponse
  @see PortletRenderRequest
  @see PortletRendererUtil

*/
public class HttpProvider extends HttpServlet implements ProviderLog
{
    // Provider keys
  /** Request key for a servlet config object */
  public static final String SERVLET_CONFIG  = "oracle.portal.ServletConfig";
  /** Request key for a servlet context object */
  public static final String SERVLET_CONTEXT = "oracle.portal.ServletContext";
  /** Request key for a servlet request object */
  public static final String SERVLET_REQUEST = "oracle.portal.HttpServletRequest";
  /** Request key for a servlet response object */
  public static final String SERVLET_RESPONSE = "oracle.portal.HttpServletResponse";
  /** Request key for the PortletRenderRequest object */
  public static final String PORTLET_RENDER_REQUEST = "oracle.portal.PortletRenderRequest";

  /** Environment key that identifies the current user's ID */
  public static final String PROVIDER_USER = "oracle.portal.provider.user";

  // Caching parameters
  /** Header that specifies the cache expiruration time*/
  public static final String EXPIRES_HEADER = "X-ORACLE-EXPIRES";
  /** Header that specifies the cache version*/
  public static final String CACHE_VERSION_HEADER = "ETag";

  /** Header that specifies the cache level */
  public static final String CACHE_LEVEL_HEADER = "Cache-Control";
  /** Header value that declare cache level to be user-specific*/
  public static final String CACHE_LEVEL_USER = "USER";
  /**
   * Integer levels taken by setCacheExpires and setCachedVersion and returned by getCachedLevel.
   * Each maps to the text value declared beside it.
   */
  public static final int USER_LEVEL = 1;
  /** Header value that declare cache level to be global*/
  public static final String CACHE_LEVEL_SYSTEM = "SYSTEM";
  public static final int SYSTEM_LEVEL = 0;
  /** Header that specifies whether to use cached version of the content or server new one*/
  public static final String CACHE_USE_HEADER = "X-ORACLE-CACHE";
  /** Header value that will notify portal that it has to update (save) the cached version */
  public static final String CACHE_UPDATE_HEADER_VALUE = "WRITE";
  /** Header valve that will notify portal that it has to use cached version of the content */
  public static final String CACHE_USE_HEADER_VALUE = "READ";

  /** Init Argument that will notify provider to check for updates.<br>
      If auto_reload=true and the cached provider reports that a reload is required,
      reload the provider; otherwise no-op.
      If this argument is not specified, it is assumed 'false'*/
  public static final String AUTO_RELOAD   = "auto_reload";

  //Private properties
  private static String PROVIDER = "provider";
  /**
   * Resolved again on every startProvider call, so it holds the class of the last provider
   * created.
   */
  private Class    mProviderClass;
  /**
   * Providers cached by ID and shared by all requests to this servlet. Only the first
   * mProviderCount slots are filled. Both fields are written only while holding mLock, and are
   * volatile for the lookup that runs without it.
   */
  private volatile Provider[] mProviders;
  private volatile int        mProviderCount;
  /**
   * Set only from the auto_reload init parameter.
   */
  private boolean  mAutoReload = false;
  private Object   mLock = new Object();

  /**
   * Load this HTTP Provider servlet instance.
   */
  public void init(ServletConfig config)
                   throws ServletException
  {
    // getInitParameter below reads the config stored by super.init.
    super.init(config);           // ensures attributes availables
    // Starts with room for five providers and grows by five when full, e.g. the sixth provider
    // moves the cache to a ten-slot array.
    mProviders = new Provider[5]; // will expand as needed

    String s = null;
    // check if auto_reload js enabled
    if ((s = this.getInitParameter(AUTO_RELOAD)) != null) {
        // Any value other than "true", ignoring case, leaves auto reload off.
        mAutoReload = s.equalsIgnoreCase("true");
    }
  }

  /**
   * Handles test requests by:
   * <ul>
   * <li>Checking registered components</li>
   * <li>Checking for Oracle JSP</li>
   * <li>Listing init parameters</li>
   * </ul>
   * @param debugLevel Debug level for this web page
   * @param res The response to use to generate the test page.
   * @param provider The Provider running this instance of the test servlet
   * @param e The error message shown when there is no provider
   * @throws IOException
   */
  private void showTestPage(int debugLevel, HttpServletResponse res, Provider provider, String e) throws IOException {
    // A debug level of 0 or less answers 403 before anything else is written, even when provider
    // setup failed.
    if(debugLevel <= 0) {
      res.sendError(HttpServletResponse.SC_FORBIDDEN);//403
      return;
    }
    res.setContentType("text/html");
    PrintWriter out;
    try {
      // If the writer can't be obtained, the failure is only logged and the response is left
      // empty.
      out = res.getWriter();
    } catch(Throwable t) {
      log("IO problems: ");
      log(t.getMessage());
      return;
    }
    out.println("<html><head><title>JPDK Test Page</title><body>");
    if(provider != null) {
      out.println("<h3>Congratulations!  You have successfully reached your Provider's Test Page. </h3>");
      out.println("Checking for components:<br>");
      // A ProviderException is reported on the page and the remaining checks still run.
      try {
        Portlet []ps = provider.getPortlets(0, 99, false, null);
        if(ps != null) {
          out.println("Portlets are:<br>");
          out.println("<blockquote>");
          for(int i = 0; i < ps.length; i++) {
            out.println(ps[i].getName(ps[i].getDefaultLocale()));
            out.println("<br>");
          }
          out.print("</blockquote>");
        }
      } catch(ProviderException re) {
        out.println("<i> couldn't get portlet names</i>");
      }
      out.print("<br>Oracle JSP: ");
      try {
        // Any Throwable here, including a servlet that is absent, is reported as a failed
        // detection and logged. The page continues.
        getServletContext().getServlet("oracle.jsp.JspServlet");
        out.println("<i>detected</i><br>");
      } catch(Throwable t) {
        out.println("<i>failed .. check log for more information.</i>");
        getServletContext().log("Problems detecting Oracle JSP. ");
        getServletContext().log(t.getMessage());
      }
      out.println("<br>Recognizing initArgs: Usual initArgs are <i>provider_root</i> and <i>sessiontimeout</i>.<br>");
      out.println("<blockquote>");
      // Every init parameter and its value are written into the page as they are.
      Enumeration s = getServletConfig().getInitParameterNames();
      while(s.hasMoreElements()) {
        String key = (String)s.nextElement();
        String value = getServletConfig().getInitParameter(key);
        out.println(key);
        out.println(": ");
        out.println(value);
        out.println("<br>");
      }
      out.println("</blockquote>");
    } else {
      out.println("<h3> Error! </h3><h4>");
      out.println( e );
      out.println("</h4>");
    }
    out.println("</body></head></html>");
  }

  /**
   * Handle an HTTP Provider Servlet request by doing the following:
   *   <ul>
   *   <li>Create the ServletProviderRequest and ServletProviderResponse</li>
   *   <li>Create or retrieve the appropriate Provider</li>
   *   <li>Dispatch the appropriate action to the appropriate Provider method,
   *   or show the test page for test requests</li>
   *   </ul>
   *
   *   @param request the servlet request issued by the Portal
   *   @param response the servlet response sent by this HTTP Provider
 */
  public void service(HttpServletRequest request,HttpServletResponse response)
                      throws ServletException,IOException
  {
      ServletProviderRequest  xpr = null;
      ServletProviderResponse xpres = null;

      try {
          // Construction errors are logged with the full stack trace and rethrown, so the
          // container handles them and nothing is dispatched.
          xpr = new ServletProviderRequest(getServletConfig(), new Servlet20RequestWrapper(request), response);
          xpres = new ServletProviderResponse(xpr);
      } catch (Exception e) {
          log(translateException(e));
          throw new ServletException(e.toString());
      }

      try {
        Provider provider = getProvider(xpr, xpres);

        if (xpr.isTest()) {
          showTestPage(xpr.getDebugLevel(), response, provider, null);
        } else {
          dispatchProviderAction(xpr.getAction(), provider, xpres);
        }

      } catch (Exception e) {

          // Exceptions after construction are not rethrown. In test mode they become the error
          // page. Otherwise they are only logged, and the response keeps whatever was already set,
          // such as a fault from startProvider.
          if (xpr.isTest()) {
            String message = e.toString();
                showTestPage(xpr.getDebugLevel(), response, null , message);
            } else {
              log(translateException(e));
            }

      }

  }

  /**
   * returns a Provider class according to the following precidence list:
   * <ul>
   * <li> provider servlet init parameter </li>
   * <li> provider class defined in provider.xml </li>
   * </ul>
   * if a provider class could not be found, then a ServletException is thrown
   * to indicate a configuration error
   * @throws ServletException when a provider class is not found.
   * @return java.lang.Class
   */
  public Class getProviderClass() throws ServletException {
    // The init parameter wins, and provider.xml is read only when it is absent. If both are
    // missing, or the named class can't be loaded, a ServletException is thrown.
    String name = getInitParameter( PROVIDER );
    if(name == null) {
        try {
            name = DefaultProvider.getProviderClassFromXml(this);
        } catch(oracle.portal.provider.v1.ProviderException e) {
            throw new ServletException("Failed to parse provider.xml: " + e.getMessage());
        }
    }
    if(name == null)
      throw new ServletException("No Provider class defined via this servlet's initArgs or provider.xml");
    try {
      return Class.forName( name );
    } catch(java.lang.ClassNotFoundException e) {
      throw new ServletException("Unable to find Provider class " + name);
    }
  }

  /**
    Write a messge to the servlet context log
    @param message message to be recorded
  */
  public void log(String message) {
       getServletContext().log(message);
  }

  /**
    Write a message, along with the stack trace; only exceptions are logged
    @param message message to be recorded
    @param t represents exception to include in log
  */
  public void log(String message, Throwable t) {
     if(t instanceof Exception)
        getServletContext().log((Exception)t, message);
  }

//
// private methods
//

  /**
   * If in test mode, then always return a new provider instance.
   *
   * Otherwise, try to get a Provider from the cached pool.
   *
   * If the req is not in test mode, and there is no cached provider,
   * then create a new provider and add it to the cache.
   *
   * @param  req                 the request object
   * @param  res                 the response
   * @return Provider            the Provider for this request
   * @throws ServletException    if there is a problem insantiating or restoring state
   * @see    #getCachedProvider
   */
  private Provider getProvider(ServletProviderRequest req, ServletProviderResponse res)
                               throws ServletException
  {
      // Test requests get a fresh provider with ID -1 that is never added to the cache.
      if (req.isTest())
          return startProvider(-1L, req, res);
      long id = req.getProviderId();
      // This first lookup runs without mLock, so a cache hit needs no locking.
      Provider p = getCachedProvider(id);
      if (p != null) {
          if (mAutoReload && (p instanceof DefaultProvider)) {
              // The check is repeated under mLock before a new instance is started and swapped in.
              if (((DefaultProvider)p).isReloadRequired(req.getAction())) {
                  synchronized (mLock) {
                      if (((DefaultProvider)p).isReloadRequired(req.getAction())) {
                          p = startProvider(id, req, res);
                          // Replaces the slot holding this ID, so mProviderCount is unchanged. If
                          // startProvider throws, the old instance stays cached.
                          for (int i = 0; i < mProviderCount; i++) {
                              if (mProviders[i].getProviderId() == id) {
                                  mProviders[i] = p;
                                  break;
                              }
                          }
                      }
                  }
              }
          }
          return p;
      }
      synchronized (mLock) {
          // Another request may have cached this ID between the unlocked lookup and taking the
          // lock. Without this retry the ID would be cached twice.
          p = getCachedProvider(id);  // retry in case someone else created it
          if (p != null) return p;
          p = startProvider(id, req, res);
          // Array is full. Copy into a larger one before appending.
          if (mProviderCount == mProviders.length) {
              // need to allocate more room
              Provider[] pa = new Provider[mProviders.length+5];
              System.arraycopy(mProviders, 0, pa, 0, mProviders.length);
              mProviders = pa;
          }
          // Reached only if startProvider returned. On failure nothing is cached, and the next
          // request for this ID tries again.
          mProviders[mProviderCount] = p;
          mProviderCount++;
          return p;
      }
    }

    //
    // Helper method
    //

    /**
     * create and initialize a new provider instance
     * @param id the provider ID
     * @param req the request object
     * @param res the response object
     * @return the new provider
     * @throws ServletException if the provider can't be created or initialized
     */
    private Provider startProvider(long id, ServletProviderRequest req, ServletProviderResponse res)
      throws ServletException
    {
      // report failures as a fault unless this is a test or show-portlet (11) request
      boolean reportFault;
        // true means a failure is reported as a provider fault. Show-portlet failures get an HTTP
        // status instead, and test requests get neither because their page shows the message.
        if (req.isTest())
            reportFault = false;
        else
            reportFault = (req.getAction() != HttpProviderConstants.ACTION_SHOW_PORTLET);
      Provider provider = null;
      // The class is looked up again for each new instance, through the init parameter or
      // provider.xml.
      mProviderClass = getProviderClass();
      String message;
      try {
          provider = (Provider)mProviderClass.newInstance();
      } catch (Exception e) {
          message = "HttpProvider.startProvider: Unable to create new provider instance: " + e.toString();
          log(message, e);
          if (reportFault) {
              // Fault code 2 for provider actions and HTTP 500 for show-portlet. Either way a
              // ServletException follows.
              res.setFault(HttpProviderConstants.SOAP_FAULT_TYPE_SERVER, message);
          } else if (!req.isTest()) {
              res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message);
          }
          throw new ServletException(message);
      }

      try {
          // If the new provider class is Initializable, pass
          // it an initialized provider context
          if (provider instanceof Initializable) {
              Initializable ip = (Initializable)provider;
              ServletProviderContext pc = new ServletProviderContext(req.getServletConfig());
              // Initializable providers receive the ID, this servlet as the log and the request
              // through the context. Other providers receive only the ID and log through init(id,
              // this).
              pc.putParameter("oracle.portal.PROVIDER_ID", new Long(id));
              pc.putParameter("oracle.portal.PROVIDER_LOG", this);
              pc.putParameter(SERVLET_REQUEST, req.getRequest());
              ip.init(pc);
          }
          else
              provider.init(id, this);
      } catch (Exception e) {
          message = "HttpProvider.startProvider: Unable to initialize new provider instance: " + e.toString();
          log(message, e);
          if (reportFault) {
              res.setFault(HttpProviderConstants.SOAP_FAULT_TYPE_SERVER, message);
          } else if (!req.isTest()) {
              res.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message);
          }
          throw new ServletException(message);
      }

      return provider;
    }

    /**
     * locate a cached provider
     * @param id the provider ID
     * @return the provider or null if no cached provider is found
     */
    private Provider getCachedProvider(long id) {
       // The count is read before the array: a slot is filled, and a larger array is in place,
       // before the count that covers it is raised, so every slot below n is filled. If a
       // concurrent grow replaces the field, this loop keeps scanning the array it read. The
       // first slot with a matching ID wins.
       int n = mProviderCount;
       Provider[] p = mProviders;
       for (int i = 0; i < n; i++) {
           if (p[i].getProviderId() == id)
               return p[i];
       }
       return null;
    }

    /**
     * Dispatch the appropriate action
     * @param action        the provider action to dispatch
     * @param p             the Provider to recieve the request
     * @param res           the response object
     */
    private void dispatchProviderAction( int action,
                                        Provider p,
                                        ServletProviderResponse res )
    {
      // Action codes run from 1 to 11. Any other value is answered with fault code 3.
      switch(action)
      {
        case HttpProviderConstants.ACTION_REGISTER_PROVIDER:    res.registerProvider(p);          break;
        case HttpProviderConstants.ACTION_DEREGISTER_PROVIDER:  res.deregisterProvider(p);        break;
        case HttpProviderConstants.ACTION_GET_PORTLETS:         res.getPortlets(p);               break;
        case HttpProviderConstants.ACTION_GET_PORTLET:          res.getPortlet(p);                break;
        case HttpProviderConstants.ACTION_IS_PORTLET_RUNNABLE:  res.isPortletRunnable(p);         break;
        case HttpProviderConstants.ACTION_GET_API_VERSION:      res.getAPIVersion(p);             break;
        case HttpProviderConstants.ACTION_REGISTER_PORTLET:     res.registerPortlet(p);           break;
        case HttpProviderConstants.ACTION_DEREGISTER_PORTLET:   res.deregisterPortlet(p);         break;
        case HttpProviderConstants.ACTION_COPY_PORTLET:         res.copyPortlet(p);               break;
        case HttpProviderConstants.ACTION_INIT_SESSION:         res.initSession(p);               break;
        case HttpProviderConstants.ACTION_SHOW_PORTLET:         res.showPortlet(p);               break;
        default:                            res.setFault(HttpProviderConstants.SOAP_FAULT_TYPE_CLIENT,
                                                         "Unrecognized action.");
      }
    }

    /**
     * Returns the full stack trace as text for the servlet log.
     */
    private String translateException(Throwable t) {
        // Generate the stack trace message
        CharArrayWriter writer = new CharArrayWriter();
        t.printStackTrace( new PrintWriter( writer ) );
        return writer.toString();
    }

}
