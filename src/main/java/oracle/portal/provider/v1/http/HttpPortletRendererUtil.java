package oracle.portal.provider.v1.http;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.portal.provider.v1.AccessControlException;
import oracle.portal.provider.v1.PortletRenderRequest;
import oracle.portal.provider.v1.PortletRendererUtil;

/**
 * Static helpers for servlets and JSPs that render a portlet. Most of them look up the
 * PortletRenderRequest stored as a request attribute and hand the work to PortletRendererUtil.
 * When that attribute is absent, render methods write nothing and link methods return null.
 */
public class HttpPortletRendererUtil extends PortletRendererUtil {

    /**
    Render an HTML header at the top of the portlet.
    @param request the servlet request
    @param out the ourput writer
    @param style the Style class used to do the rendering
    @throws IOException when writing through the output writer fails
    */
    public static void renderPortletHeader(HttpServletRequest request,
                                           Writer out,
                                           String style)
      throws IOException
    {
        // This attribute is null when the request carries no PortletRenderRequest, and then no
        // header is written.
        PortletRenderRequest providerRequest = (PortletRenderRequest)
                      request.getAttribute(HttpProvider.PORTLET_RENDER_REQUEST);
        if (providerRequest != null) {
            PortletRendererUtil.renderPortletHeader(providerRequest, out, style);
        }
    }

    /**
    Render an HTML footer at the bottom of the portlet.
    @param request the servlet request
    @param out the output writer
    @throws IOException when writing through the output writer fails
    */
    public static void renderPortletFooter(HttpServletRequest request,
                                           Writer out)
      throws IOException
    {
        PortletRenderRequest providerRequest = (PortletRenderRequest)
                      request.getAttribute(HttpProvider.PORTLET_RENDER_REQUEST);
        if (providerRequest != null) {
            PortletRendererUtil.renderPortletFooter(providerRequest, out);
        }
    }

    /**
    Render an HTML title bar above the portlet.
    @param request the servlet request
    @param out the output writer
    @param style the Style class used to do the rendering
    @throws IOException when writing through the output writer fails
    */
    public static void renderPortletTitlebar(HttpServletRequest request,
                                             Writer out,
                                             String style)
      throws IOException
    {
        PortletRenderRequest providerRequest = (PortletRenderRequest)
                      request.getAttribute(HttpProvider.PORTLET_RENDER_REQUEST);
        if (providerRequest != null) {
            PortletRendererUtil.renderPortletTitlebar(providerRequest, out, style);
        }
    }

    /**
    Return a parameterized link to the portlet identified by index.
    Add the id of the portlet instance to the portlet's parameters and return as an href.
    @param request the servlet request
    @param index index of the portlet to display
    @param portletArgs portlet parameters in urlencoded form
    @throws IllegalArgumentException if the portlet_args is not url encoded
    @return link to the portlet
    */
    public static String parameterizeLink(HttpServletRequest request,
                                          int index,
                                          String portletArgs)
      throws IllegalArgumentException
    {
        PortletRenderRequest providerRequest = (PortletRenderRequest)
                      request.getAttribute(HttpProvider.PORTLET_RENDER_REQUEST);
        if (providerRequest != null) {
            return PortletRendererUtil.parameterizeLink(providerRequest, index, portletArgs);
        }
        // Returns null rather than an empty string when there is no PortletRenderRequest, so
        // callers building HTML from the result must check for it.
        return null;
    }

    /**
    Convert parameterized links to use an absolute URL
    @param request provider's request object
    @param pathArgs either a portlet URL, click or an absolute URL
    @return fully qualified URL
    Example:
    <PRE>
    return absoluteLink(request, path);
    </PRE>
    */
    public static String absoluteLink(HttpServletRequest request,
                                      String pathArgs)
    {
        String base = new StringBuffer(
             String.valueOf(request.getScheme())).append("://").append(request.getServerName()).append(":").append(request.getServerPort()).append(request.getRequestURI()).toString();

        base = base.substring(0, base.lastIndexOf("/"));
        return concatPaths(base, pathArgs, "/");
    }


    /**
    Return a parameterized Form Post link for a portlet with no parameters.
    @param request provider's request object
    @param index index into portlets of the portlet to display
    @throws IllegalArgumentException if the portlet_args is not url encoded
    @return link to the portlet
    */
    public static String htmlFormActionLink(HttpServletRequest request,
                                            int index)
      throws IllegalArgumentException
    {
        PortletRenderRequest providerRequest = (PortletRenderRequest)
                      request.getAttribute(HttpProvider.PORTLET_RENDER_REQUEST);
        if (providerRequest != null) {
            return PortletRendererUtil.htmlFormActionLink(providerRequest, index);
        }
        return null;
    }


    /**
    Return parameterized set of text input(s).
    @param request provider's request object
    @param index index into portlets of the portlet to display
    @throws IllegalArgumentException if portlet_args is not url encoded
    @return a set of text input(s)
    */
    public static String htmlFormHiddenFields(HttpServletRequest request,
                                              int index)
      throws IllegalArgumentException
    {
        PortletRenderRequest providerRequest = (PortletRenderRequest)
                      request.getAttribute(HttpProvider.PORTLET_RENDER_REQUEST);
        if (providerRequest != null) {
            return PortletRendererUtil.htmlFormHiddenFields(providerRequest, index);
        }
        return null;
    }


    /**
    When retrieving link parameters that may or may not be portlet parameters,
    it may be necessary to know if they are coming from within this portlet or from somewhere else.
    This method simplifies retrieval of such parameters.
    @param name name of parameter
    @return portlet param unless there is a request argument with same name - i.e
    request arguments take precedence over portlet parameters
    such precedence is necessary to accomate link to link behavior
    */
    public static String portletParameter(HttpServletRequest request,
                                          String name)
    {
        PortletRenderRequest providerRequest = (PortletRenderRequest)
                      request.getAttribute(HttpProvider.PORTLET_RENDER_REQUEST);
        if (providerRequest != null) {
            return PortletRendererUtil.portletParameter(providerRequest, name);
        }
        return name;
    }


    public static Object getEditData(HttpServletRequest request)
      throws IOException, AccessControlException
    {
        PortletRenderRequest providerRequest = (PortletRenderRequest)
                      request.getAttribute(HttpProvider.PORTLET_RENDER_REQUEST);
        if (providerRequest != null) {
            return PortletRendererUtil.getEditData(providerRequest);
        }
        return null;
    }

    /**
     * Does nothing when the request carries no PortletRenderRequest, so the data is dropped
     * without an error.
     */
    public static void submitEditData(HttpServletRequest request, Object data)
      throws IOException, AccessControlException
    {
        PortletRenderRequest providerRequest = (PortletRenderRequest)
                      request.getAttribute(HttpProvider.PORTLET_RENDER_REQUEST);
        if (providerRequest != null) {
            PortletRendererUtil.submitEditData(providerRequest, data);
        }
    }

    public static void setCacheExpires(HttpServletResponse response, int level, int minutes)
      throws IllegalArgumentException
    {
        // Accepts 0 through 525600 inclusive. 525600 is 365 days times 24 hours times 60 minutes.
        if (minutes < 0 || minutes > 525600) {
            throw new IllegalArgumentException("setCacheExpires failed: The numbers of minutes must be positive and less then 1 year (525600)");
        }

        // The minutes are sent as a plain integer header, not a date. This header is set before
        // the level is checked, so an unrecognized level throws with it already on the response.
        response.setIntHeader(HttpProvider.EXPIRES_HEADER, minutes);
        // Only USER_LEVEL (1) and SYSTEM_LEVEL (0) are accepted. The level is sent as its text
        // form, USER or SYSTEM, in Cache-Control.
        if(level == HttpProvider.USER_LEVEL)
          response.setHeader(HttpProvider.CACHE_LEVEL_HEADER, HttpProvider.CACHE_LEVEL_USER);
        else if(level == HttpProvider.SYSTEM_LEVEL)
          response.setHeader(HttpProvider.CACHE_LEVEL_HEADER, HttpProvider.CACHE_LEVEL_SYSTEM);
        else
          throw new IllegalArgumentException("setCacheExpires failed: unrecognized level.");
    }

    /**
     * Does nothing when the render request holds no servlet response, and then level and minutes
     * are not validated either.
     */
    public static void setCacheExpires(PortletRenderRequest providerRequest, int level, int minutes)
      throws IllegalArgumentException
    {
        HttpServletResponse response = (HttpServletResponse)providerRequest.getAttribute(HttpProvider.SERVLET_RESPONSE);
        if (response != null) {
            setCacheExpires(response, level, minutes);
        }
    }

    public static void setCachedVersion(HttpServletResponse response, String ver, int level)
      throws IllegalArgumentException
    {
        // The version string is sent as the ETag. The level is handled as in setCacheExpires.
        response.setHeader(HttpProvider.CACHE_VERSION_HEADER, ver);
        if(level == HttpProvider.USER_LEVEL)
          response.setHeader(HttpProvider.CACHE_LEVEL_HEADER, HttpProvider.CACHE_LEVEL_USER);
        else if(level == HttpProvider.SYSTEM_LEVEL)
          response.setHeader(HttpProvider.CACHE_LEVEL_HEADER, HttpProvider.CACHE_LEVEL_SYSTEM);
        else
          throw new IllegalArgumentException("setCacheExpires failed: unrecognized level.");
        // Reached only with a valid level. WRITE tells the portal to store this content as the new
        // cached version.
        response.setHeader(HttpProvider.CACHE_USE_HEADER, HttpProvider.CACHE_UPDATE_HEADER_VALUE);
    }

    /**
     * Does nothing when the render request holds no servlet response.
     */
    public static void setCachedVersion(PortletRenderRequest providerRequest, String ver, int level)
      throws IllegalArgumentException
    {
        HttpServletResponse response = (HttpServletResponse)providerRequest.getAttribute(HttpProvider.SERVLET_RESPONSE);
        if (response != null) {
            setCachedVersion(response, ver, level);
        }
    }

    public static void useCachedVersion(HttpServletResponse response)
    {
        // READ tells the portal to serve its stored copy instead of new content.
        response.setHeader(HttpProvider.CACHE_USE_HEADER, HttpProvider.CACHE_USE_HEADER_VALUE);
    }

    public static void useCachedVersion(PortletRenderRequest providerRequest)
    {
        HttpServletResponse response = (HttpServletResponse)providerRequest.getAttribute(HttpProvider.SERVLET_RESPONSE);
        if (response != null) {
            useCachedVersion(response);
        }
    }

    public static String getCachedVersion(HttpServletRequest request)
    {
        // Null when the portal sent no ETag.
        return request.getHeader(HttpProvider.CACHE_VERSION_HEADER);
    }

    public static String getCachedVersion(PortletRenderRequest providerRequest)
    {
        HttpServletRequest request = (HttpServletRequest)providerRequest.getAttribute(HttpProvider.SERVLET_REQUEST);
        if (request != null) {
            return getCachedVersion(request);
        }
        return null;
    }

    /**
     * Reads Cache-Control and matches USER or SYSTEM ignoring case, so "user" gives USER_LEVEL. A
     * missing header throws, and so does any other value, including standard directives such as
     * "no-cache".
     */
    public static int getCachedLevel(HttpServletRequest request)
      throws IllegalStateException
    {
        String level = request.getHeader(HttpProvider.CACHE_LEVEL_HEADER);
        if(level == null)
          throw new IllegalStateException("getCacheLevel failed: cache level doesn't exist");
        if(level.equalsIgnoreCase(HttpProvider.CACHE_LEVEL_USER))
          return HttpProvider.USER_LEVEL;
        if(level.equalsIgnoreCase(HttpProvider.CACHE_LEVEL_SYSTEM))
          return HttpProvider.SYSTEM_LEVEL;
        throw new IllegalStateException("getCacheLevel failed: invalid cache level value.");
    }

    /**
     * Unlike the other PortletRenderRequest overloads, a missing servlet request throws instead of
     * being ignored.
     */
    public static int getCachedLevel(PortletRenderRequest providerRequest)
      throws IllegalStateException
    {
        HttpServletRequest request = (HttpServletRequest)providerRequest.getAttribute(HttpProvider.SERVLET_REQUEST);
        if (request != null) {
            return getCachedLevel(request);
        }
        throw new IllegalStateException("getCacheLevel failed: can't access servlet request." );
    }

    /**
     * Needs the servlet response stored on the render request and throws IllegalStateException
     * without it. The servlet API's sendRedirect also throws IllegalStateException once the
     * response is committed.
     */
    public static void sendRedirect(PortletRenderRequest request, String location)
      throws IllegalStateException, IOException
    {
        HttpServletResponse res = 
                 (HttpServletResponse)request.getAttribute(HttpProvider.SERVLET_RESPONSE);
        if (res != null) {
            res.sendRedirect(location);
        } else {
            throw new IllegalStateException("HttpServletResponse not accessible");
        }
    }

    /**
    This is a helper function that will make sure that the two parts of the url will
    be concatenated with exactly one separator character in the middle.
    Example: (for '/' -s.)<br>
        concatPaths("/provider", "red.gif", "/")<br>
    will give "/provider/red.gif"<br>

    The second parameter can contain a separator at the beginning - it will still do (only one is kept)<br>
    Example: concatPaths("/provider", "/red.gif", "/") will give exactly the same result "/provider/red.gif"<br>

    @param file_path base path
    @param portlet_args url to concatinate
    @param separator the separator character
    @return concatinated url
    */
    protected static String concatPaths(String file_path, String portlet_args, String separator){

        // Both strings must be non-empty, since charAt on an empty one throws
        // StringIndexOutOfBoundsException. Only the first character of separator is compared.
        int length = file_path.length();
        boolean last_slash = file_path.charAt(length-1) == separator.charAt(0) ? true : false;
        boolean first_slash = portlet_args.charAt(0) == separator.charAt(0) ? true : false;

        // "/" joined with "/red.gif" gives "/red.gif". The last branch would give the same result.
        if (length == 1 && last_slash && first_slash)
            return portlet_args;  // simple case .. only one separator

        // Exactly one side has the separator, so plain concatenation leaves one, e.g. "/provider/"
        // + "red.gif".
        if ((last_slash && !first_slash) || (!last_slash && first_slash))
            return file_path + portlet_args;
        // When neither side has it, one is inserted. When both have it, a single character is
        // dropped from file_path only, so "/a//" + "/b" gives "/a//b".
        if (!last_slash && !first_slash)
            return file_path + separator + portlet_args;
        // do both slashes present
        return file_path.substring(0, length-1) + portlet_args;
    }

}
