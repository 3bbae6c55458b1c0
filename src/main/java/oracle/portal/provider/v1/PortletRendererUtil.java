/*
 * Static helpers that portlet renderers call to draw container chrome, build and rewrite URLs,
 * emit HTML form pieces, map render modes, and read or store personalization data for the current
 * PortletRenderRequest. Rendering helpers pack options into a SimpleParameterMap under
 * underscore-prefixed keys. They hand that map, and usually a PrintWriter, to the portlet's own
 * PortletContainerRenderer or to one shared DefaultContainerRenderer, and turn a PortletException
 * into an IOException. URL helpers pick one of the request's URLs by link-type constant, split it
 * at the first '?', drop query parameters whose names are being replaced, and append the new ones.
 * Edit-data helpers walk from the user's instance to the language default to the plain default,
 * creating the plain default record when it is absent.
 */
package oracle.portal.provider.v1;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import oracle.portal.provider.v1.http.BaseCustomization;
import oracle.portal.utils.v1.MultiByteDecoder;
import oracle.portal.utils.v1.MultiByteEncoder;
import oracle.portal.utils.v1.NameValuePair;
import oracle.portal.utils.v1.SimpleParameterMap;
import oracle.webdb.utils.SimpleStringBuffer;

/**
 * Holds no per-instance state; the only shared state is the static sContainerRenderer, used by
 * every request whose portlet supplies no container renderer of its own.
 */
public class PortletRendererUtil
{

    /**
     * Link-type selectors for parameterizeLink, htmlFormActionLink and htmlFormHiddenFields, which
     * map them in this order to the request's page, design, request, login-server and back URLs;
     * any other int throws IllegalArgumentException.
     */
    public static final int PAGE_LINK    = 0;
    public static final int DESIGN_LINK  = 1;
    public static final int REQUEST_LINK = 2;
    public static final int LOGIN_LINK   = 3;
    public static final int BACK_LINK    = 4;

    public static final String CUSTOMIZE_FORM_NAME = "custform";

    /**
     * Writes the edit-mode header through the container renderer with _renderCustomize set to
     * true. Title, action parameter name and help URL go into the map only when non-null, so the
     * renderer sees absent keys rather than null values. A null portletContent sends output to
     * request.getWriter().
     */
    public static void renderCustomizeFormHeader(PortletRenderRequest request,
                                                 Writer portletContent,
                                                 String portletTitle,
                                                 String actionParamName,
                                                 String editFormParameter,
                                                 String helpLink)
        throws IOException
    {
        PrintWriter out = PortletRendererUtil.getPrintWriter(request, portletContent);

        SimpleParameterMap propertiesMap = new SimpleParameterMap();
        propertiesMap.putParameterValue("_renderCustomize", new Boolean(true));
        if (portletTitle != null)
            propertiesMap.putParameterValue("_portletTitle", portletTitle);
        if (actionParamName != null)
            propertiesMap.putParameterValue("_actionParamName", actionParamName);
        if (helpLink != null)
            propertiesMap.putParameterValue("_helpURL", helpLink);
            
        try
        {
            getContainerRenderer(request).renderEditHeader(request, out, propertiesMap);
        }
        catch (PortletException e)
        {
            e.printStackTrace();
            // The stack trace is printed and the exception is rethrown as an IOException carrying
            // only its message, so callers see the declared IOException but not the original
            // cause.
            throw new IOException(e.getMessage());
        }
    }


    /**
     * Counterpart of renderCustomizeFormHeader, called after the form body on the same writer; the
     * map holds only _renderCustomize=true so the renderer can close what the header opened.
     */
    public static void renderCustomizeFormFooter(PortletRenderRequest request,
                                                 Writer portletContent)
        throws IOException

    {
        PrintWriter out = PortletRendererUtil.getPrintWriter(request, portletContent);

        SimpleParameterMap propertiesMap = new SimpleParameterMap();
        propertiesMap.putParameterValue("_renderCustomize", new Boolean(true));

        try
        {
            getContainerRenderer(request).renderEditFooter(request, out, propertiesMap);
        }
        catch (PortletException e)
        {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Renders the header of an information form; unlike the customize header it sets no
     * _renderCustomize key and also passes the edit form name when one is given.
     */
    public static void renderInformationFormHeader(PortletRenderRequest request,
                                                   Writer portletContent,
                                                   String editFormName,
                                                   String portletTitle,
                                                   String actionParamName,
                                                   String helpLink)
        throws IOException
    {
        PrintWriter out = PortletRendererUtil.getPrintWriter(request, portletContent);

        SimpleParameterMap propertiesMap = new SimpleParameterMap();
        if (portletTitle != null)
            propertiesMap.putParameterValue("_portletTitle", portletTitle);
        if (editFormName != null)
            propertiesMap.putParameterValue("_editFormName", editFormName);
        if (actionParamName != null)
            propertiesMap.putParameterValue("_actionParamName", actionParamName);
        if (helpLink != null)
            propertiesMap.putParameterValue("_helpURL", helpLink);

        try
        {
            PortletContainerRenderer containerRenderer = getContainerRenderer(request);
            // renderInformationFormHeader is called only on DefaultContainerRenderer, so a
            // portlet-supplied renderer of another type is bypassed and the shared default
            // instance draws the header instead.
            if (containerRenderer instanceof DefaultContainerRenderer)
                ((DefaultContainerRenderer)containerRenderer).renderInformationFormHeader(request, out, propertiesMap);
            else
                sContainerRenderer.renderInformationFormHeader(request, out, propertiesMap);
        }
        catch (PortletException e)
        {
            e.printStackTrace();

            throw new IOException(e.getMessage());
        }
    }


    /**
     * Closes the information form with an empty map and the same DefaultContainerRenderer fallback
     * as the header, so both halves are drawn by the same renderer.
     */
    public static void renderInformationFormFooter(PortletRenderRequest request,
                                                   Writer portletContent)
        throws IOException
    {
        PrintWriter out = PortletRendererUtil.getPrintWriter(request, portletContent);

        SimpleParameterMap propertiesMap = new SimpleParameterMap();

        try
        {
            PortletContainerRenderer containerRenderer = getContainerRenderer(request);
            if (containerRenderer instanceof DefaultContainerRenderer)
                ((DefaultContainerRenderer)containerRenderer).renderInformationFormFooter(request, out, propertiesMap);
            else
                sContainerRenderer.renderInformationFormFooter(request, out, propertiesMap);
        }
        catch (PortletException e)
        {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }


    /**
     * Shortcut that renders the header in PortletRenderer.MODE_SHOW.
     */
    public static void renderPortletHeader(PortletRenderRequest request,
                                           Writer portletContent,
                                           String portletTitle)
        throws IOException
    {
        PortletRendererUtil.renderPortletHeader(request,
                                                portletContent,
                                                portletTitle,
                                                PortletRenderer.MODE_SHOW);
    }


    /**
     * The writer is not passed as a separate argument here: a PrintWriter travels inside the map
     * as _printWriter, and only when portletContent is non-null. The render mode is always stored,
     * boxed as an Integer.
     */
    public static void renderPortletHeader(PortletRenderRequest request,
                                           Writer portletContent,
                                           String portletTitle,
                                           int renderMode)
        throws IOException
    {
        SimpleParameterMap propertiesMap = new SimpleParameterMap();
        if (portletContent != null)
            propertiesMap.putParameterValue("_printWriter",
                                            PortletRendererUtil.getPrintWriter(portletContent));
        if (portletTitle != null)
            propertiesMap.putParameterValue("_portletTitle", portletTitle);
        propertiesMap.putParameterValue("_renderMode", new Integer(renderMode));

        try
        {
            getContainerRenderer(request).renderPortletHeader(request, propertiesMap);
        }
        catch (PortletException e)
        {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Mirrors renderPortletHeader: the writer, if any, goes into the map as _printWriter, and no
     * title or mode is sent.
     */
    public static void renderPortletFooter(PortletRenderRequest request,
                                           Writer portletContent)
        throws IOException
    {
        SimpleParameterMap propertiesMap = new SimpleParameterMap();
        if (portletContent != null)
            propertiesMap.putParameterValue("_printWriter",
                                            PortletRendererUtil.getPrintWriter(portletContent));

        try
        {
            getContainerRenderer(request).renderPortletFooter(request, propertiesMap);
        }
        catch (PortletException e)
        {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Shortcut for the titlebar in MODE_SHOW.
     */
    public static void renderPortletTitlebar(PortletRenderRequest request,
                                             Writer portletContent,
                                             String portletTitle)
        throws IOException
    {
        renderPortletTitlebar(request,
                              portletContent,
                              portletTitle,
                              PortletRenderer.MODE_SHOW);
    }

    /**
     * Draws only the titlebar through the resolved PrintWriter, falling back to the shared
     * DefaultContainerRenderer when the portlet's renderer is of another type, as the
     * information-form helpers do.
     */
    public static void renderPortletTitlebar(PortletRenderRequest request,
                                             Writer portletContent,
                                             String portletTitle,
                                             int renderMode)
        throws IOException
    {
        PrintWriter out = PortletRendererUtil.getPrintWriter(request, portletContent);
        SimpleParameterMap propertiesMap = new SimpleParameterMap();

        try 
        {
            if (portletTitle != null)
                propertiesMap.putParameterValue("_portletTitle", portletTitle);

            PortletContainerRenderer containerRenderer = getContainerRenderer(request);
            if (containerRenderer instanceof DefaultContainerRenderer)
                ((DefaultContainerRenderer)containerRenderer).renderPortletTitlebar(request, out, propertiesMap);
            else
                sContainerRenderer.renderPortletTitlebar(request, out, propertiesMap);
        }
        catch (ContainerException e)
        {
            // Here ContainerException, not PortletException, is the type converted to IOException.
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }


    /**
     * Builds a design-URL link carrying the caller's parameters plus _mode with the literal value
     * 6 and _title set to the instance title from getTitle. Any exception, including one from a
     * null parameters array, comes back wrapped in PortletException.
     */
    public static String constructDetailLink(PortletRenderRequest request, NameValuePair[] parameters,
                                             boolean encodeSpecialCharacters, boolean removeExisting)
        throws PortletException
    {
        try
        {
            // The copy is two slots longer than parameters; after the loop paramIndex equals
            // parameters.length, so the two extra pairs fill the last two slots.
            NameValuePair[] newParams = new NameValuePair[parameters.length + 2];
            int paramIndex;
            for (paramIndex = 0; paramIndex < parameters.length; paramIndex++)
            {
                newParams[paramIndex] = parameters[paramIndex];
            }
            // paramIndex++ steps past the _mode slot so that _title lands in the final slot: with
            // 2 caller parameters the array has 4 slots, filled 0 and 1 by the caller's pairs, 2
            // by _mode and 3 by _title.
            newParams[paramIndex++] = new NameValuePair("_mode", Integer.toString(6));
            newParams[paramIndex] =  new NameValuePair("_title", getTitle(request));

            // Because _mode and _title are in newParams, removeExisting=true also strips any _mode
            // or _title already present in the design URL's query string.
            return PortletRendererUtil.constructLink(request, request.getDesignURL(), newParams, encodeSpecialCharacters, removeExisting);
        }
        catch(Exception e)
        {
            throw new PortletException(e);
        }
    }


    /**
     * Built the same way as constructDetailLink, except that _mode carries the literal value 4.
     */
    public static String constructHelpLink(PortletRenderRequest request, NameValuePair[] parameters,
                                           boolean encodeSpecialCharacters, boolean removeExisting)
        throws PortletException
    {
        try
        {
            NameValuePair[] newParams = new NameValuePair[parameters.length + 2];
            int paramIndex;
            for (paramIndex = 0; paramIndex < parameters.length; paramIndex++)
            {
                newParams[paramIndex] = parameters[paramIndex];
            }
            newParams[paramIndex++] = new NameValuePair("_mode", Integer.toString(4));
            newParams[paramIndex] =  new NameValuePair("_title", getTitle(request));

            return PortletRendererUtil.constructLink(request, request.getDesignURL(), newParams, encodeSpecialCharacters, removeExisting);
        }
        catch(Exception e)
        {
            throw new PortletException(e);
        }
    }

    /**
     * Appends name=value pairs to baseURL. Example: baseURL x?a=1&b=2 with parameter a=9 gives
     * x?b=2&a=9 when removeExisting is true and x?a=1&b=2&a=9 when it is false; a baseURL without
     * '?' gives x?a=9. An empty parameterArray leaves the result ending in a bare '?' or '&'.
     */
    public static String constructLink(PortletRenderRequest request, String baseURL, NameValuePair[] parameterArray,
                                       boolean encodeSpecialCharacters, boolean removeExisting)
        throws IllegalArgumentException, IOException
    {
        SimpleStringBuffer sb = new SimpleStringBuffer(200);
        String parameterString;

        // Check to see if query string present
        int qIndex = baseURL.indexOf('?');
        if (qIndex == -1)
        {
            // No query string present; just append '?' to the base URL
            sb.append(baseURL);
            sb.append("?");
        }
        else
        {
            // removeExisting matters only when baseURL already has a query string.
            if (removeExisting)
            {
                // Query string present; strip parameters in the parameterArray
                sb.append(baseURL.substring(0, qIndex + 1));
                // The text after '?' is filtered by the names in parameterArray, so a replaced
                // parameter does not appear twice in the result.
                parameterString = removeQueryStringParams(baseURL.substring(qIndex + 1), parameterArray);
                // Null or empty means every existing parameter was removed, so no separator is
                // added; otherwise the '&' prepares for the new pairs.
                if (parameterString != null && !parameterString.equals(""))
                {
                    sb.append(parameterString);
                    sb.append("&");
                }
            }
            else
            {
                // Don't remove parameters; just append to the existing query string
                sb.append(baseURL);
                sb.append("&");
            }
        }

        // Append parameters from input into the URL, escaping them if required
        for (int i = 0; i < parameterArray.length; i++)
        {
            String paramName = parameterArray[i].getName();
            // Every name must be non-null; a null name throws IllegalArgumentException and the
            // partly built URL is discarded.
            if (paramName == null)
            {
                throw new IllegalArgumentException("Parameter name cannot be NULL");
            }
            // The separator goes before every pair except the first, because the prefix built
            // above already ends in '?' or '&'.
            if (i > 0) sb.append("&");

            // When encoding is on, both name and value pass through encodeParameter with the
            // request's URL character set; otherwise they are appended exactly as given.
            if (encodeSpecialCharacters)
            {
                sb.append(encodeParameter(paramName, request));
                sb.append("=");
                sb.append(encodeParameter(parameterArray[i].getValue(), request));
            }
            else
            {
                sb.append(paramName);
                sb.append("=");
                sb.append(parameterArray[i].getValue());
            }
        }
        return sb.toString();
    }

    /**
     * Chooses the request URL for linkType and delegates to parameterizeLink(String, String);
     * parameterString is appended as given, so any encoding is the caller's job.
     */
    public static String parameterizeLink(PortletRenderRequest request, int linkType, String parameterString)
        throws IllegalArgumentException
    {
        String rawLink = null;
        switch(linkType)
        {
        case PAGE_LINK:
            rawLink = request.getPageURL();
            return parameterizeLink(rawLink, parameterString);

        case DESIGN_LINK:
            rawLink = request.getDesignURL();
            return parameterizeLink(rawLink, parameterString);

        case REQUEST_LINK:
            rawLink = request.getRequestURL();
            return parameterizeLink(rawLink, parameterString);

        case LOGIN_LINK:
            rawLink = request.getLoginServerURL();
            return parameterizeLink(rawLink, parameterString);

        case BACK_LINK:
            rawLink = request.getBackURL();
            return parameterizeLink(rawLink, parameterString);

        default:
            throw new IllegalArgumentException("Invalid linkType: " + linkType);
        }
    }

    /**
     * Example: rawLink p?x=1&y=2 with parameterString x=5 yields p?y=2&x=5, and rawLink p yields
     * p?x=5. A null rawLink throws NullPointerException at indexOf.
     */
    public static String parameterizeLink(String rawLink, String parameterString)
    {
        SimpleStringBuffer sb = new SimpleStringBuffer(200);
        String paramString;
        int qIndex = rawLink.indexOf('?');

        if (qIndex == -1)
        {
            // No query string present; just append '?' to the base URL
            sb.append(rawLink);
            sb.append("?");
        }
        else
        {
            // Query string present; strip parameters named in parameterString
            sb.append(rawLink.substring(0, qIndex + 1));
            // The names to strip are read from parameterString itself, so each of its tokens must
            // contain '='; the overload that parses it throws StringIndexOutOfBoundsException
            // otherwise.
            paramString = removeQueryStringParams(rawLink.substring(qIndex + 1), parameterString);
            if (paramString != null && !paramString.equals(""))
            {
                sb.append(paramString);
                sb.append("&");
            }
        }

        sb.append(parameterString);
        return(sb.toString());
    }


    public static String absoluteLink(PortletRenderRequest request, String relativeLink)
    {
        int lastSlash;
        String requestURL = request.getRequestURL();

        // Search for the last slash before the query string, if any
        int qIndex = requestURL.indexOf('?');
        if (qIndex == -1)
            qIndex = requestURL.length();

        // lastIndexOf with qIndex as the start index searches backwards from the '?', so slashes
        // inside query values are ignored.
        lastSlash = requestURL.lastIndexOf('/',
                                           qIndex);

        // A leading slash is kept from relativeLink and dropped from the prefix, so exactly one
        // slash joins the two parts.
        if (relativeLink.charAt(0) == '/')
            return (requestURL.substring(0, lastSlash) + relativeLink);
        else
            return (requestURL.substring(0, lastSlash+1) + relativeLink);
    }

    /**
     * Returns the URL up to the first '?', or null for null input. It pairs with
     * htmlFormHiddenFields: the form action gets the bare URL, and the query's parameters are
     * re-sent as hidden inputs.
     */
    public static String htmlFormActionLink(String rawLink)
    {
        if (rawLink == null)
            return null;

        int questionMark = rawLink.indexOf('?');

        if (questionMark != -1)
            return rawLink.substring(0, questionMark);

        return(rawLink);
    }

    /**
     * Same link-type dispatch as parameterizeLink; a null URL from the request yields null.
     */
    public static String htmlFormActionLink(PortletRenderRequest request, int linkType)
        throws IllegalArgumentException
    {
        String rawLink = null;
        switch(linkType)
        {
        case PAGE_LINK:
            rawLink = request.getPageURL();
            return htmlFormActionLink(rawLink);

        case DESIGN_LINK:
            rawLink = request.getDesignURL();
            return htmlFormActionLink(rawLink);

        case REQUEST_LINK:
            rawLink = request.getRequestURL();
            return htmlFormActionLink(rawLink);

        case LOGIN_LINK:
            rawLink = request.getLoginServerURL();
            return htmlFormActionLink(rawLink);

        case BACK_LINK:
            rawLink = request.getBackURL();
            return htmlFormActionLink(rawLink);

        default:
            throw new IllegalArgumentException("Invalid linkType: " + linkType);
        }
    }


    /**
     * Same link-type dispatch, producing hidden INPUT elements for the chosen URL's query
     * parameters.
     */
    public static String htmlFormHiddenFields(PortletRenderRequest request, int linkType)
        throws IllegalArgumentException
    {
        String rawLink = null;
        switch(linkType)
        {
        case PAGE_LINK:
            rawLink = request.getPageURL();
            return htmlFormHiddenFields(rawLink);

        case DESIGN_LINK:
            rawLink = request.getDesignURL();
            return htmlFormHiddenFields(rawLink);

        case REQUEST_LINK:
            rawLink = request.getRequestURL();
            return htmlFormHiddenFields(rawLink);

        case LOGIN_LINK:
            rawLink = request.getLoginServerURL();
            return htmlFormHiddenFields(rawLink);

        case BACK_LINK:
            rawLink = request.getBackURL();
            return htmlFormHiddenFields(rawLink);

        default:
            throw new IllegalArgumentException("Invalid linkType: " + linkType);
        }
    }

    /**
     * Returns an empty string for a null link or one without '?'; otherwise it returns one hidden
     * field per query parameter.
     */
    public static String htmlFormHiddenFields(String rawLink)
    {
        String hiddenFields = "";

        if (rawLink != null)
        {
            int questionMarkIndex = rawLink.indexOf('?');

            if (questionMarkIndex != -1)
                hiddenFields = emitHiddenFields(rawLink.substring(questionMarkIndex + 1));
        }
        return hiddenFields;
    }

    /**
     * Maps a PortletRenderer mode constant to the lower-case name that getModeValue parses back,
     * so getModeValue(getModeName(m)) returns m for each of the eight modes. Any other value
     * throws IllegalArgumentException.
     */
    public static String getModeName(int mode)
        throws IllegalArgumentException
    {
        String modeName = null;
        switch(mode)
        {
        case PortletRenderer.MODE_ABOUT:
            modeName = "about";
            break;
        case PortletRenderer.MODE_EDIT:
            modeName = "edit";
            break;
        case PortletRenderer.MODE_EDIT_DEFAULTS:
            modeName = "edit_defaults";
            break;
        case PortletRenderer.MODE_HELP:
            modeName = "help";
            break;
        case PortletRenderer.MODE_SHOW_DETAILS:
            modeName = "details";
            break;
        case PortletRenderer.MODE_PREVIEW:
            modeName = "preview";
            break;
        case PortletRenderer.MODE_SHOW:
            modeName = "show";
            break;
        case PortletRenderer.MODE_LINK:
            modeName = "link";
            break;

        default:
            throw new IllegalArgumentException("Invalid render mode parameter");

        }

        return modeName;
    }


    /**
     * Case-insensitive inverse of getModeName, so SHOW and show both give MODE_SHOW. A null name
     * throws NullPointerException from equalsIgnoreCase rather than IllegalArgumentException.
     */
    public static int getModeValue(String modeName)
        throws IllegalArgumentException
    {
        if (modeName.equalsIgnoreCase("show"))
        {
            return PortletRenderer.MODE_SHOW;
        }
        else if (modeName.equalsIgnoreCase("about"))
        {
            return PortletRenderer.MODE_ABOUT;
        }
        else if (modeName.equalsIgnoreCase("edit"))
        {
            return PortletRenderer.MODE_EDIT;
        }
        else if (modeName.equalsIgnoreCase("help"))
        {
            return PortletRenderer.MODE_HELP;
        }
        else if (modeName.equalsIgnoreCase("edit_defaults"))
        {
            return PortletRenderer.MODE_EDIT_DEFAULTS;
        }
        else if (modeName.equalsIgnoreCase("details"))
        {
            return PortletRenderer.MODE_SHOW_DETAILS;
        }
        else if (modeName.equalsIgnoreCase("preview"))
        {
            return PortletRenderer.MODE_PREVIEW;
        }
        else if (modeName.equalsIgnoreCase("link"))
        {
            return PortletRenderer.MODE_LINK;
        }
        else
        {
            throw new IllegalArgumentException(modeName + " isn't a valid render mode name.");
        }
    }


    /**
     * Reads the personalization object to edit for the request's portlet reference, returning null
     * when there is no personalization manager. A non-default reference goes to getUserEditData, a
     * language default to getLanguageDefaultEditData, and any other reference to
     * getDefaultEditData. Each of these falls back to the next broader level when its record does
     * not exist.
     */
    public static Object getEditData(PortletRenderRequest request)
        throws IOException, AccessControlException
    {
        PortletPersonalizationManager personalizationManager =
          request.getPersonalizationManager();
        if (personalizationManager == null)
            return null;

        ProviderUser user = request.getUser();
        PortletReference pref = request.getPortletReference();

        // If we are not editing for the default case, get the instance data
        if (!pref.isDefault())
        {
            return getUserEditData(personalizationManager, pref, user);
        }

        // Reached only when pref.isDefault() is true; the language-default check comes before the
        // plain default, so a locale-specific default is preferred.
        if (pref.isLanguageDefault())
        {
            return getLanguageDefaultEditData(personalizationManager, pref, user);
        }

        return getDefaultEditData(personalizationManager, pref, user);
    }

    /**
     * Writes a one-row error table. Header, line and footer must run in this order because the
     * header opens the TABLE that the footer closes. A null writer sends all three parts to
     * request.getWriter().
     */
    public static void renderError(PortletRenderRequest request,
                                   Writer portletContents,
                                   Locale userLocale,
                                   String errorMessage)
        throws IOException
    {
        renderErrorHeader(request, portletContents);
        renderErrorLine(request, portletContents, userLocale, errorMessage);
        renderErrorFooter(request, portletContents);
    }

    public static void renderErrorHeader(PortletRenderRequest request,
                                         Writer portletContents)
        throws IOException
    {
        // PrintWriter.println never throws IOException and only records write failures for
        // checkError, so the declared IOException here can come only from obtaining the writer.
        PrintWriter out = PortletRendererUtil.getPrintWriter(request, portletContents);

        out.println( "<BR>");
        out.println( "<TABLE BORDER=\"0\" CELLPADDING=\"0\" CELLSPACING=\"0\" WIDTH=\"60%\" ALIGN=\"CENTER\">");
    }

    /**
     * Emits one TR holding a right-aligned red bold Error: label and the message in a left-aligned
     * cell. It can be called several times between renderErrorHeader and renderErrorFooter to list
     * several messages.
     */
    public static void renderErrorLine(PortletRenderRequest request,
                                       Writer portletContents,
                                       Locale userLocale,
                                       String errorMessage)
        throws IOException
    {
        PrintWriter out = PortletRendererUtil.getPrintWriter(request, portletContents);

        out.println( "<TR>"           );
        out.println( "<TD ALIGN=\"RIGHT\">"   );
        out.println( "<FONT color=\"#FF0000\" face=\"arial,helvetica\">"   );
        out.println( "<B>"                    );
        out.println( "Error:"                 );
        out.println( "</B>"                   );
        out.println( "&nbsp");
        out.println( "</FONT>"                );
        out.println( "</TD>"                  );
        out.println( "<TD ALIGN=\"LEFT\">"    );
        out.println( "<FONT face=\"arial,helvetica\">"                 );
        out.println( errorMessage             );
        out.println(  "</FONT>" );
        out.println(  "</TD>" );
        out.println(  "</TR>" );
    }

    /**
     * Closes the table opened by renderErrorHeader and adds a line break.
     */
    public static void renderErrorFooter(PortletRenderRequest request,
                                         Writer portletContents)
        throws IOException
    {
        PrintWriter out = PortletRendererUtil.getPrintWriter(request, portletContents);

        out.println( "</TABLE>" );
        out.println( "<BR>" );
    }

    /**
     * Looks up a label key in the provider's ResourceBundle by the request's mode. EDIT and
     * EDIT_DEFAULTS share CustomizeLabel, and any mode without its own case, such as SHOW or
     * PREVIEW, gets GeneralLabel. A missing key makes ResourceBundle.getString throw
     * MissingResourceException.
     */
    public static String getModeTitle(PortletRenderRequest request)
    {
        String title;
        ResourceBundle resources = request.getProviderResource();
        switch(request.getMode())
        {
        case PortletRenderer.MODE_ABOUT:
            title = resources.getString("AboutLabel");
            break;
        case PortletRenderer.MODE_EDIT:
        case PortletRenderer.MODE_EDIT_DEFAULTS:
            title = resources.getString("CustomizeLabel");
            break;
        case PortletRenderer.MODE_HELP:
            title = resources.getString("HelpLabel");
            break;
        default:
            title = resources.getString("GeneralLabel");
            break;
        }
        return title;
    }

    /**
     * Stores data for the request's portlet reference, creating the record if the first write
     * reports it missing. If create then finds the record already exists because it appeared after
     * the write, the write is retried once. A PortletNotFoundException on that retry is swallowed,
     * so the data can go unstored without any error reaching the caller. Without a personalization
     * manager nothing is stored.
     */
    public static void submitEditData(PortletRenderRequest request, Object data)
        throws IOException, AccessControlException
    {
        PortletPersonalizationManager personalizationManager =
          request.getPersonalizationManager();
        if (personalizationManager == null)
        {
            return;
        }

        ProviderUser user = request.getUser();
        PortletReference pref = request.getPortletReference();

        try
        {
            personalizationManager.write(pref, data, user);
        }
        catch (PortletNotFoundException e)
        {
            try
            {
                personalizationManager.create(pref, data, user);
            }
            catch (PortletAlreadyExistsException e1)
            {
                try
                {
                    personalizationManager.write(pref, data, user);
                }
                catch (PortletNotFoundException e2)
                {
                }
            }
        }
    }

    public static String portletParameter(PortletRenderRequest request, String param)
    {
        return portletParameter(request.getPortletReference(), param);
    }

    /**
     * Builds a parameter name scoped to one portlet instance by joining provider id, portlet id,
     * instance name and param with dots. For example, provider 12, portlet 3, instance inst and
     * param color give 12.3.inst.color, so portlets on one page can use the same param without
     * their names clashing.
     */
    public static String portletParameter(PortletReference pref, String param)
    {
        return pref.getProviderId() + "." +
          pref.getPortletId() + "." + pref.getName() + "." +
          param;
    }

    /**
     * Only a RenderManager renderer supplies an edit form parameter; any other renderer type
     * yields null.
     */
    public static String getEditFormParameter(PortletRenderRequest request)
    {
        PortletRenderer renderer = request.getPortlet().getRenderer();
        if (!(renderer instanceof RenderManager))
            return null;

        return ((RenderManager)renderer).getEditFormParameter();
    }

    /**
     * Variant without a writer: no _printWriter key is set, and _renderCustomize carries the
     * caller's flag rather than a fixed true.
     */
    public static void renderPortletHeader(PortletRenderRequest request,
                                           boolean renderCustomizeForm,
                                           String actionParamName)
        throws AccessControlException, IOException
    {
        SimpleParameterMap propertiesMap = new SimpleParameterMap();
        propertiesMap.putParameterValue("_renderCustomize", new Boolean(renderCustomizeForm));
        if (actionParamName != null)
            propertiesMap.putParameterValue("_actionParamName", actionParamName);

        try
        {
            getContainerRenderer(request).renderPortletHeader(request, propertiesMap);
        }
        catch (PortletException e)
        {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Writer-less footer matching the boolean header variant; _renderCustomize carries the
     * caller's flag.
     */
    public static void renderPortletFooter(PortletRenderRequest request,
                                           boolean renderCustomizeForm)
        throws AccessControlException, IOException
    {
        SimpleParameterMap propertiesMap = new SimpleParameterMap();
        propertiesMap.putParameterValue("_renderCustomize", new Boolean(renderCustomizeForm));

        try
        {
            getContainerRenderer(request).renderPortletFooter(request, propertiesMap);
        }
        catch (PortletException e)
        {
            e.printStackTrace();
            throw new IOException(e.getMessage());
        }
    }

    // Determine from Personalization the title of the instance
    public static String getTitle(PortletRenderRequest request)
        throws AccessControlException
    {
        // The portlet's localized title is the fallback when no personalization data exists, when
        // the data is of neither known type, or when reading it throws IOException;
        // AccessControlException is not caught and reaches the caller.
        Locale locale = request.getLocale();

        try
        {
            // Retrieve the customized title.
            Object data = getEditData(request);
            if (data == null)
                return request.getPortlet().getTitle(locale);

            // PersonalizationObject is tested before BaseCustomization, so data that is both uses
            // getPortletTitle.
            if (data instanceof PersonalizationObject)
                return ( (PersonalizationObject) data).getPortletTitle();

            if (data instanceof BaseCustomization)
                return ( (BaseCustomization) data).getTitle();
        }
        catch (IOException ioe)
        {
            // if there is an issue retrieving the customized title, do not
            // allow the portlet's rendering to be aborted
        }

        return request.getPortlet().getTitle(locale);
    }


    /**
     * Encodes with the character set from request.getURLCharSet(), so the same text can encode
     * differently for requests with different URL charsets.
     */
    public static String encodeParameter(String param, PortletRenderRequest request)
        throws IOException
    {
        return MultiByteEncoder.encode(param, request.getURLCharSet());
    }

    // Return URL minus the query string portion, if any
    public static String getURLPrefix(String url)
        throws IOException
    {
        String prefix;
        // The check below uses qIndex > 0 rather than != -1, so a URL that begins with '?' is
        // returned whole, whereas htmlFormActionLink returns an empty string for it.
        int qIndex = url.indexOf('?');

        // Set the prefix to the portion of the URL
        // up to, but not including the '?' that
        // marks the start of the query string.
        if (qIndex > 0)
            prefix = url.substring(0, qIndex);
        else
            prefix = url;

        return prefix;
    }


    /**
     * Splits the query string on '&' and emits one hidden field per token, named by the text
     * before its first '='. Every token must contain '=', since otherwise indexOf returns -1 and
     * substring(0, -1) throws StringIndexOutOfBoundsException. StringTokenizer skips empty tokens,
     * so a=1&&b=2 still gives two fields.
     */
    public static String emitHiddenFields(String queryString)
    {
        SimpleStringBuffer sb  = new SimpleStringBuffer(256);
        StringTokenizer currentToken = new StringTokenizer(queryString, "&");
        String     token;

        // iterate over all query string token's
        while (currentToken.hasMoreTokens())
        {
            token = currentToken.nextToken();
            int equalsIndex = token.indexOf('=');
            sb.append(emitHiddenField(token.substring(0, equalsIndex),
                                      token.substring(equalsIndex + 1)));
        }

        return sb.toString();
    }

    /**
     * Returns an empty string if either part is null. The value is run through
     * MultiByteDecoder.decodeUTF and then escaped, while the name is only escaped; each field ends
     * with a carriage return.
     */
    public static String emitHiddenField(String name, String value)
    {
        if (name == null || value == null)
            return "";

        SimpleStringBuffer sb = new SimpleStringBuffer(100);
        sb.append("<INPUT TYPE=\"hidden\" name=\"");
        sb.append(escapeAttribute(name));
        sb.append("\" value=\"");
        sb.append(escapeAttribute(MultiByteDecoder.decodeUTF(value)));
        sb.append("\" />");
        sb.append('\r');

        return sb.toString();
    }

    // Escape characters that would end or break an HTML attribute value
    private static String escapeAttribute(String value)
    {
        // Works in one pass over the input, so the '&' inside an emitted entity is never escaped
        // again; for example a"b<c becomes a&quot;b&lt;c. Single quotes pass through unchanged,
        // which matches the double-quoted attributes that emitHiddenField writes.
        if (value == null)
            return value;

        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
            case '&': sb.append("&amp;"); break;
            case '"': sb.append("&quot;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // Given a query string portion of a URL and an '&'-delimited
    // list of parameter=value pairs, return a new query string from
    // which the parameters named in that list have been removed.
    private static String removeQueryStringParams(String queryString,
                                                  String parameterString)
    {
        // Each token's name is the text before its first '=', so a token without '=' throws
        // StringIndexOutOfBoundsException. The array is sized by countTokens before iteration, so
        // it is filled exactly.
        StringTokenizer st = new StringTokenizer(parameterString, "&");
        String[] stopList = new String[st.countTokens()];

        // Extract stop list of query string parameters and put into the
        // stopList array
        int paramIndex = 0;
        while (st.hasMoreTokens())
        {
            String param = st.nextToken();
            int equalsIndex = param.indexOf('=');
            stopList[paramIndex++] = param.substring(0, equalsIndex);
        }

        return removeQueryStringParams(queryString, stopList);
    }

    private static String removeQueryStringParams(String queryString, NameValuePair[] parameterArray)
    {

        // The stop list holds parameter names only; values play no part in matching.
        String[] stopList = new String[parameterArray.length];

        // Extract stop list of query string parameters and put into the
        // stopList array
        for (int i=0; i < parameterArray.length; i++)
        {
            stopList[i] = parameterArray[i].getName();
        }

        return removeQueryStringParams(queryString, stopList);
    }


    /**
     * Rebuilds the query string, keeping in their original order only the pairs whose name matches
     * no stop-list entry exactly and case-sensitively; every occurrence of a stopped name is
     * removed. Example: a=1&b=2&a=3 with stop list [a] gives b=2. Every query token needs an '=',
     * and every stop-list entry must be non-null for equals to be called on it.
     */
    private static String removeQueryStringParams(String queryString, String[] stopList)

    {
        StringTokenizer st    = new StringTokenizer(queryString, "&");
        SimpleStringBuffer sb = new SimpleStringBuffer(200);
        boolean      first    = true;
        String       nameValuePair;
        String       currentToken;
        String       currentTokenName;
        int          index;
        boolean      stopListEntryFound;

        // Iterate through query string. Only if the next parameter in
        // queryString is not part of the stop list do we append it to
        // the result stringbuffer.
        while (st.hasMoreTokens())
        {
            nameValuePair     = st.nextToken();
            currentTokenName = nameValuePair.substring(0, nameValuePair.indexOf('='));
            stopListEntryFound = false;

            index = 0;
            while (index < stopList.length) 
            { 
                if (stopList[index].equals(currentTokenName)) 
                { 
                    stopListEntryFound = true;
                    break; 
                } 
                index++; 
            } 

            if (stopListEntryFound == false)
            {
                // first keeps the '&' off the front of the result, so separators appear only
                // between kept pairs and the result is empty when everything is removed.
                if (first)
                {
                    sb.append(nameValuePair);
                    first = false;
                }
                else
                {
                    sb.append("&");
                    sb.append(nameValuePair);
                }
            }
        }
        currentToken = sb.toString();
        if (sb == null)
            return "";

        return currentToken;
    }

    /**
     * A null writer means writing to the request's own writer; otherwise the given writer is used,
     * wrapped if needed.
     */
    private static PrintWriter getPrintWriter(PortletRenderRequest request, Writer writer)
    throws IOException
    {
        return ((writer == null) ? request.getWriter() : getPrintWriter(writer));
    }

    /**
     * An existing PrintWriter is reused as is; any other writer gets a new PrintWriter around it,
     * without autoflush, on each call.
     */
    private static PrintWriter getPrintWriter(Writer writer)
    {
        return (writer instanceof PrintWriter) ?
          (PrintWriter) writer :
          new PrintWriter(writer);
    }

    /**
     * Makes sure the default record exists by creating it when exists reports it missing, then
     * reads it. A PortletAlreadyExistsException from create, raised when the record appears
     * between the check and the create, is ignored because the read below picks the record up. A
     * PortletNotFoundException on read yields null.
     */
    private static Object getDefaultEditData(PortletPersonalizationManager personalizationManager,
                                             PortletReference pref,
                                             ProviderUser user)
    throws IOException, AccessControlException
    {
        if (!personalizationManager.exists(pref, user))
        {
            try
            {
                personalizationManager.create(pref, user);
            }
            catch (PortletAlreadyExistsException e)
            {
                // Already exists; read it below
            }
        }

        try
        {
            return personalizationManager.read(pref, user);
        }
        catch (PortletNotFoundException e)
        {
            return null;
        }
    }

    /**
     * Reads the language-specific default if it exists. Otherwise it builds a reference that keeps
     * provider, portlet, name and user customization, puts the default locale in both locale
     * positions and passes false as the last argument, then reads or creates that record through
     * getDefaultEditData.
     */
    private static Object getLanguageDefaultEditData(PortletPersonalizationManager personalizationManager,
                                                     PortletReference pref,
                                                     ProviderUser user)
    throws IOException, AccessControlException
    {
        // If no language defaults found, read the default-default data
        if (!personalizationManager.exists(pref, user))
        {
            PortletReference nonLanguageDefault = new PortletReference(pref.getProvider(),
                                                                       pref.getPortlet(),
                                                                       pref.getName(),
                                                                       pref.getUserCustomization(),
                                                                       pref.getDefaultLocale(),
                                                                       pref.getDefaultLocale(),
                                                                       false);
            return getDefaultEditData(personalizationManager,
                                      nonLanguageDefault,
                                      user);
        }

        // language defaults found, return them
        try
        {
            return personalizationManager.read(pref, user);
        }
        catch (PortletNotFoundException e)
        {
            return null;
        }
    }

    /**
     * Finds the most specific set of data to edit
     */
    private static Object getUserEditData(PortletPersonalizationManager personalizationManager,
                                          PortletReference pref,
                                          ProviderUser user)
    throws IOException, AccessControlException
    {
        // If this instance doesn't exist, fall back to the language
        // default data

        if (!personalizationManager.exists(pref, user))
        {
            // Note that default will be false.
            PortletReference languageDefaultRef =
                new PortletReference(pref.getProvider(),
                                     pref.getPortlet(),
                                     pref.getName(),
                                     null,
                                     pref.getLocale(),
                                     pref.getDefaultLocale(),
                                     false);
            // The fallback reference drops the user customization by passing null but keeps the
            // instance's locale and default locale, so the language default for this locale is
            // tried before the plain default.
            return getLanguageDefaultEditData(personalizationManager, languageDefaultRef, user);
        }

        // the instance does exist, get its data
        try
        {
            // The exists check and the read are separate calls; if the record vanishes in between,
            // read throws PortletNotFoundException and null is returned instead of falling back.
            return personalizationManager.read(pref, user);
        }
        catch (PortletNotFoundException e)
        {
            return null;
        }
    }

    /**
     * Portlets implementing PortletXtra3 supply their own container renderer; all others share
     * sContainerRenderer.
     */
    private static PortletContainerRenderer getContainerRenderer(PortletRenderRequest request)
    {
        Portlet portlet = request.getPortlet();
        if (portlet instanceof PortletXtra3)
            return ((PortletXtra3)portlet).getContainerRenderer();

        return sContainerRenderer;
    }

    /**
     * A single DefaultContainerRenderer shared by every call and thread. It also serves the
     * information-form and titlebar helpers when a portlet's own renderer is not a
     * DefaultContainerRenderer.
     */
    private static DefaultContainerRenderer sContainerRenderer = new DefaultContainerRenderer();
}
