package oracle.portal.provider.v1.http;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.portal.provider.v1.ManagedRenderer;
import oracle.portal.provider.v1.PortletException;
import oracle.portal.provider.v1.PortletRenderRequest;
import oracle.portal.provider.v1.PortletRendererUtil;
import oracle.webdb.utils.SimpleStringBuffer;

/**
 * Maintains common attributes and behavior used to locate and use
 * pages associated with the Page-based provider APIs.
 */
public abstract class PortletPageLocator
{
    // Indexes to different managed renderers
    // - each index equals the render mode it serves.
    private static final int SHOW_PAGE_INDEX                = 1;
    /**
     * Each index is used directly as a render mode in getManagedRenderer. Every index must stay
     * within 0..8, the size of mManagedRendererVectors and the bounds checked in putEntry and
     * getEntry.
     */
    private static final int SHOW_DETAILS_PAGE_INDEX        = 6;
    private static final int EDIT_PAGE_INDEX                = 3;
    private static final int EDIT_DEFAULTS_PAGE_INDEX       = 5;
    private static final int HELP_PAGE_INDEX                = 4;
    private static final int PREVIEW_PAGE_INDEX             = 7;
    private static final int LINK_PAGE_INDEX                = 8;
	private static final int ABOUT_PAGE_INDEX				= 2;
    /**
     * Slot 0 is the last fallback for every mode in getManagedRenderer.
     */
    private static final int DEFAULT_PAGE_INDEX             = 0;

    private String mCharSet = "utf-8";
    /**
     * Only the no-argument name getters such as getShowPage() use this type. getManagedRenderer
     * uses the request's preferred type instead.
     */
    private String mContentType = "text/html";
    /**
     * Starts at 0 because it is never initialised.
     */
    private int mPageExpires;
    private String mParamName;
    private String mAppPath;
    private String mAppRoot;
    /**
     * One Vector per slot, created on first putEntry. A null slot means nothing is registered for
     * that mode.
     */
    private Vector[] mManagedRendererVectors = new Vector[9];

    /**
     * Sets the content type for the response.
     */
    public void setContentType(String type) {
        mContentType = type;
    }

    /**
     * Returns the content type for the response.
     */
    public String getContentType() {
        return mContentType;
    }

    /**
     * Sets the content expires for the response.  Defaults to 0, unless modified
     * with this method call.
     */
    public void setPageExpires(int expires) {
        mPageExpires = expires;
    }

    /**
     * Sets the content expires for the response from a string.  A value that
     * is not a number sets it to 0.
     */
    public void setPageExpires(String expires) {
        // Integer.parseInt throws NumberFormatException for null as well, so null, "abc" and " 5"
        // all store 0.
        int ex = 0;
        try {
            ex = Integer.parseInt(expires);
        }
        catch(NumberFormatException ex2) {
            ; // fall back to zero if nfe
        }
        setPageExpires(ex);
    }

    /**
     * Returns the content expires for the response.
     */
    public int getPageExpires() {
        return mPageExpires;
    }

    /**
     * Sets the application's context path.
     *
     * @see #getAppPath
     */
    public void setAppPath(String appPath) {
        mAppPath = appPath;
    }

    /**
     * Returns the application's context path.
     *
     * @see #setAppPath
     */
    public String getAppPath() {
        return mAppPath;
    }

    /**
     * Sets the application root.
     *
     * @see #getAppRoot
     */
    public void setAppRoot(String appRoot) {
        mAppRoot = appRoot;
    }

    /**
     * Returns the application's root.
     *
     * @see #setAppRoot
     */
    public String getAppRoot() {
        return mAppRoot;
    }

    /**
     * Sets the character encoding of a Content-Type header containing a media-type.
     *
     * @param charSet the value to use in the Content-Type header.
     */
    public void setCharSet(String charSet) {
        mCharSet = charSet;
    }

    /**
     * Returns the character encoding of a Content-Type header containing a media-type.
     *
     */
    public String getCharSet() {
        return mCharSet;
    }

    /**
     * Stores the name of the parameter used to fetch a page.
     *
     * @param paramName the name of the parameter.
     */
    public void setPageParameterName(String paramName) {
        mParamName = paramName;
    }

    /**
     * Returns the name of the parameter used to fetch a page.
     *
     */
    public String getPageParameterName() {
        return mParamName;
    }

    /**
     * Sets the page associated with the show mode.  The
     * method constructPage is used to construct the page.
     *
     */
    public void setShowPage(String page) throws PortletException {
        // constructPage lower-cases the name, so a null name fails there before anything is
        // stored.
        setShowPage(constructPage(page));
    }

    /**
     * Sets the Page used to render this portlet when in show mode.
     *
     * @param page the Page object.  Throws PortletException
     * if the object is not a ManagedRenderer.
     */
    public void setShowPage(Object page) throws PortletException {
        // putEntry appends rather than replaces. If two renderers share a content type, getEntry
        // keeps returning the first one registered.
        if ((page instanceof ManagedRenderer))
            putEntry(SHOW_PAGE_INDEX, (ManagedRenderer)page);
        else
            throw new PortletException("setShowPage requires a ManagedRenderer object");
    }

    /**
     * Returns the name of the page used to render this portlet when in show mode,
     * or null if the renderer for the current content type is not a Page.
     *
     */
    public String getShowPage() {
        // Unlike getManagedRenderer, there is no fallback to another slot or to the default page.
        // The result is null when only the default is set.
        ManagedRenderer r = getShowPage(getContentType());
        String ret = null;
        if ((r != null) && (r instanceof Page))
            ret = ((Page)r).getName();
        return ret;
    }

    /**
     * Returns the page used to render this portlet when in show mode.
     *
     * @param contentType the supported content type
     *
     * @see #setShowPage
     */
    public ManagedRenderer getShowPage(String contentType) {
        return getEntry(SHOW_PAGE_INDEX, contentType);
    }

    /**
     * Sets the page associated with the show details mode.  The constructPage
     * method is used to construct the page.
     *
     */
    public void setShowDetailsPage(String page) throws PortletException {
        setShowDetailsPage(constructPage(page));
    }

    /**
     * Sets the Page used to render this portlet when in show details mode.
     *
     * @param page the Page object.  Throws PortletException
     * if the object is not a ManagedRenderer.
     */
    public void setShowDetailsPage(Object page) throws PortletException {
        if ((page instanceof ManagedRenderer))
            putEntry(SHOW_DETAILS_PAGE_INDEX, (ManagedRenderer)page);
        else
            throw new PortletException("setShowDetailsPage requires a ManagedRenderer object");
    }

    /**
     * Returns the name of the page used to render this portlet when in show details mode,
     * or null if the renderer for the current content type is not a Page.
     *
     */
    public String getShowDetailsPage() {
        ManagedRenderer r = getShowDetailsPage(getContentType());
        String ret = null;
        if ((r != null) && (r instanceof Page))
            ret = ((Page)r).getName();
        return ret;
    }

    /**
     * Returns the page used to render this portlet when in show details mode.
     *
     * @param contentType the supported content type
     *
     * @see #setShowDetailsPage
     */
    public ManagedRenderer getShowDetailsPage(String contentType) {
        return getEntry(SHOW_DETAILS_PAGE_INDEX, contentType);
    }

    /**
     * Sets the page associated with the edit mode.  The constructPage
     * method is used to construct the page.
     *
     */
    public void setEditPage(String page) throws PortletException {
        setEditPage(constructPage(page));
    }

    /**
     * Sets the Page used to render this portlet when in edit mode.
     *
     * @param page the Page object.  Throws PortletException
     * if the object is not a ManagedRenderer.
     */
    public void setEditPage(Object page) throws PortletException {
        if ((page instanceof ManagedRenderer))
            putEntry(EDIT_PAGE_INDEX, (ManagedRenderer)page);
        else
            throw new PortletException("setEditPage requires a ManagedRenderer object");
    }

    /**
     * Returns the name of the page used to render this portlet when in edit mode,
     * or null if the renderer for the current content type is not a Page.
     *
     */
    public String getEditPage() {
        ManagedRenderer r = getEditPage(getContentType());
        String ret = null;
        if ((r != null) && (r instanceof Page))
            ret = ((Page)r).getName();
        return ret;
    }

    /**
     * Returns the page used to render this portlet when in edit mode.
     *
     * @param contentType the supported content type
     *
     * @see #setEditPage
     */
    public ManagedRenderer getEditPage(String contentType) {
        return getEntry(EDIT_PAGE_INDEX, contentType);
    }

    /**
     * Sets the page associated with the edit defaults mode.  The constructPage
     * method is used to construct the page.
     *
     */
    public void setEditDefaultsPage(String page) throws PortletException {
        setEditDefaultsPage(constructPage(page));
    }

    /**
     * Sets the Page used to render this portlet when in edit defaults mode.
     *
     * @param page the Page object.  Throws PortletException
     * if the object is not a ManagedRenderer.
     */
    public void setEditDefaultsPage(Object page) throws PortletException {
        if ((page instanceof ManagedRenderer))
            putEntry(EDIT_DEFAULTS_PAGE_INDEX, (ManagedRenderer)page);
        else
            throw new PortletException("setEditDefaultsPage requires a ManagedRenderer object");
    }

    /**
     * Returns the name of the page used to render this portlet when in edit defaults mode,
     * or null if the renderer for the current content type is not a Page.
     *
     */
    public String getEditDefaultsPage() {
        ManagedRenderer r = getEditDefaultsPage(getContentType());
        String ret = null;
        if ((r != null) && (r instanceof Page))
            ret = ((Page)r).getName();
        return ret;
    }

    /**
     * Returns the page used to render this portlet when in edit defaults mode.
     *
     * @param contentType the supported content type
     *
     * @see #setEditDefaultsPage
     */
    public ManagedRenderer getEditDefaultsPage(String contentType) {
        return getEntry(EDIT_DEFAULTS_PAGE_INDEX, contentType);
    }

    /**
     * Sets the page associated with the preview mode.  The constructPage
     * method is used to construct the page.
     *
     */
    public void setPreviewPage(String page) throws PortletException {
        setPreviewPage(constructPage(page));
    }

    /**
     * Sets the Page used to render this portlet when in preview mode.
     *
     * @param page the Page object.  Throws PortletException
     * if the object is not a ManagedRenderer.
     */
    public void setPreviewPage(Object page) throws PortletException {
        if ((page instanceof ManagedRenderer))
            putEntry(PREVIEW_PAGE_INDEX, (ManagedRenderer)page);
        else
            throw new PortletException("setPreviewPage requires a ManagedRenderer object");
    }

    /**
     * Returns the name of the page used to render this portlet when in preview mode,
     * or null if the renderer for the current content type is not a Page.
     *
     */
    public String getPreviewPage() {
        ManagedRenderer r = getPreviewPage(getContentType());
        String ret = null;
        if ((r != null) && (r instanceof Page))
            ret = ((Page)r).getName();
        return ret;
    }

    /**
     * Returns the page used to render this portlet when in preview mode.
     *
     * @param contentType the supported content type
     *
     * @see #setPreviewPage
     */
    public ManagedRenderer getPreviewPage(String contentType) {
        return getEntry(PREVIEW_PAGE_INDEX, contentType);
    }

    /**
     * Sets the page associated with the about mode.  The constructPage
     * method is used to construct the page.
     *
     */
    public void setAboutPage(String page) throws PortletException {
        setAboutPage(constructPage(page));
    }

    /**
     * Sets the Page used to render this portlet when in about mode.
     *
     * @param page the Page object.  Throws PortletException
     * if the object is not a ManagedRenderer.
     */
    public void setAboutPage(Object page) throws PortletException {
        if ((page instanceof ManagedRenderer))
            putEntry(ABOUT_PAGE_INDEX, (ManagedRenderer)page);
        else
            throw new PortletException("setAboutPage requires a ManagedRenderer object");
    }

    /**
     * Returns the name of the page used to render this portlet when in about mode,
     * or null if the renderer for the current content type is not a Page.
     *
     */
    public String getAboutPage() {
        ManagedRenderer r = getAboutPage(getContentType());
        String ret = null;
        if ((r != null) && (r instanceof Page))
            ret = ((Page)r).getName();
        return ret;
    }

    /**
     * Returns the page used to render this portlet when in about mode.
     *
     * @param contentType the supported content type
     *
     * @see #setAboutPage
     */
    public ManagedRenderer getAboutPage(String contentType) {
        return getEntry(ABOUT_PAGE_INDEX, contentType);
    }

    /**
     * Sets the page associated with the help mode.  The constructPage
     * method is used to construct the page.
     *
     */
    public void setHelpPage(String page) throws PortletException {
        setHelpPage(constructPage(page));
    }

    /**
     * Sets the Page used to render this portlet when in help mode.
     *
     * @param page the Page object.  Throws PortletException
     * if the object is not a ManagedRenderer.
     */
    public void setHelpPage(Object page) throws PortletException {
        if ((page instanceof ManagedRenderer))
            putEntry(HELP_PAGE_INDEX, (ManagedRenderer)page);
        else
            throw new PortletException("setHelpPage requires a ManagedRenderer object");
    }

    /**
     * Returns the name of the page used to render this portlet when in help mode,
     * or null if the renderer for the current content type is not a Page.
     *
     */
    public String getHelpPage() {
        ManagedRenderer r = getHelpPage(getContentType());
        String ret = null;
        if ((r != null) && (r instanceof Page))
            ret = ((Page)r).getName();
        return ret;
    }

    /**
     * Returns the page used to render this portlet when in help mode.
     *
     * @param contentType the supported content type
     *
     * @see #setHelpPage
     */
    public ManagedRenderer getHelpPage(String contentType) {
        return getEntry(HELP_PAGE_INDEX, contentType);
    }

    /**
     * Sets the page associated with the link mode.  The constructPage
     * method is used to construct the page.
     *
     */
    public void setLinkPage(String page) throws PortletException {
        setLinkPage(constructPage(page));
    }

    /**
     * Sets the Page used to render this portlet when in link mode.
     *
     * @param page the Page object.  Throws PortletException
     * if the object is not a ManagedRenderer.
     */
    public void setLinkPage(Object page) throws PortletException {
        if ((page instanceof ManagedRenderer))
            putEntry(LINK_PAGE_INDEX, (ManagedRenderer)page);
        else
            throw new PortletException("setLinkPage requires a ManagedRenderer object");
    }

    /**
     * Returns the name of the page used to render this portlet when in link mode,
     * or null if the renderer for the current content type is not a Page.
     *
     */
    public String getLinkPage() {
        ManagedRenderer r = getLinkPage(getContentType());
        String ret = null;
        if ((r != null) && (r instanceof Page))
            ret = ((Page)r).getName();
        return ret;
    }

    /**
     * Returns the page used to render this portlet when in link mode.
     *
     * @param contentType the supported content type
     *
     * @see #setLinkPage
     */
    public ManagedRenderer getLinkPage(String contentType) {
        return getEntry(LINK_PAGE_INDEX, contentType);
    }

    /**
     * Sets the page associated with any mode for which
     * a page has not be assigned.
     */
    public void setDefaultPage(String page) throws PortletException {
        setDefaultPage(constructPage(page));
    }

    /**
     * Sets the Page used to render this portlet for any mode for which a page has
     * not be assigned.
     *
     * @param page the Page object.  Throws PortletException
     * if the object is not a ManagedRenderer.
     */
    public void setDefaultPage(Object page) throws PortletException {
        if ((page instanceof ManagedRenderer))
            putEntry(DEFAULT_PAGE_INDEX, (ManagedRenderer)page);
        else
            throw new PortletException("setDefaultPage requires a ManagedRenderer object");
    }

    /**
     * Returns the name of the default page used to render this portlet in any
     * mode for which a different page has not been assigned, or null if the
     * renderer for the current content type is not a Page.
     *
     */
    public String getDefaultPage() {
        ManagedRenderer r = getDefaultPage(getContentType());
        String ret = null;
        if ((r != null) && (r instanceof Page))
            ret = ((Page)r).getName();
        return ret;
    }

    /**
     * Returns the default page used to render this portlet in any
     * mode for which a different page has not been assigned.
     *
     * @param contentType the supported content type
     *
     * @see #setDefaultPage
     */
    public ManagedRenderer getDefaultPage(String contentType) {
        return getEntry(DEFAULT_PAGE_INDEX, contentType);
    }

    /**
     * Returns the page path of the renderer for the request's mode.
     * Throws PortletException if that renderer is not a Page.
     *
     * @param request a valid instance of PortletRenderRequest.
     */
    public String getPagePath(PortletRenderRequest request) throws PortletException {
        // This goes through the same fallback chain as getManagedRenderer, so the path may come
        // from the edit partner, show or default page. A failed lookup propagates unchanged.
        ManagedRenderer r = getManagedRenderer(request);
        if (r instanceof Page)
            return ((Page)r).getPagePath(request);
        else {
            // Names the requested mode, not the slot the renderer was actually taken from.
            String pageModeName = getTagNameForMode(request.getMode());
            throw new PortletException("Unable to get page path: "
                                       +pageModeName+" renderer is not a Page");
        }
    }

    /**
     * Returns the real page path of the renderer for the request's mode.
     * Throws PortletException if that renderer is not a Page.
     *
     * @param request a valid instance of PortletRenderRequest.
     */
    public String getPageRealPath(PortletRenderRequest request) throws PortletException {
        ManagedRenderer r = getManagedRenderer(request);
        if (r instanceof Page)
            return ((Page)r).getPageRealPath(request);
        else {
            String pageModeName = getTagNameForMode(request.getMode());
            throw new PortletException("Unable to get page real path: "
                                       +pageModeName+" renderer is not a Page");
        }
    }

    /**
     * Called fetch the appropriate ManagedRenderer for the current mode and
     * the request's preferred content type.
     *
     * @param request a valid instance of PortletRenderRequest.
     *
     * @return the ManagedRenderer for the specified mode.  Throws
     * PortletException if none is found.
     */
    public ManagedRenderer getManagedRenderer(PortletRenderRequest request) throws PortletException {

        // The mode is used as the slot index. A mode outside 0..8 yields null from getEntry and
        // falls through to the default slot.
        int mode = request.getMode();
        // Get the content type for this request. Use the content
        // type that was determined by the RenderManager.
        // If one was not passed in by the RenderManager set it
        // to text/html.
        String contentType = request.getPreferredContentType();

        // The fallback is always "text/html", independent of the value set by setContentType.
        if (contentType == null)
            contentType = "text/html";

        ManagedRenderer r = getEntry(mode, contentType);

        // If null, switch between the two edit modes, or from show details to show
        if (r == null) {
            // Fallback order is: exact mode, then partner mode, then default. The edit modes fall
            // back to each other. Show details falls back to show, but show does not fall back to
            // show details.
            switch  (mode)  {
                case EDIT_PAGE_INDEX:             r = getEntry(EDIT_DEFAULTS_PAGE_INDEX, contentType);
                                                  break;
                case EDIT_DEFAULTS_PAGE_INDEX:    r = getEntry(EDIT_PAGE_INDEX, contentType);
                                                  break;
                case SHOW_DETAILS_PAGE_INDEX:     r = getEntry(SHOW_PAGE_INDEX, contentType);
                                                  break;
            }
        }
        // If null, switch to default for any mode
        if (r == null)
            r = getEntry(DEFAULT_PAGE_INDEX, contentType);

        // If slot was not setup correctly
        if (r == null) {
            // For a mode that PortletRendererUtil cannot name, this throws its own
            // PortletException first, replacing the configuration message.
            String tagName = getTagNameForMode(mode);
            throw new PortletException("Renderer improperly configured. It's missing a "+tagName+"for type "+contentType);
        }
        return r;
    }

    /**
     * Constructs a JspRenderer for ".jsp" and ".sqljsp" pages and a
     * FileRenderer for any other page.
     */
    protected Page constructPage(String page) throws PortletException {
        // The extension test ignores case, so "Foo.JSP" and "a.SqlJsp" become JspRenderers and
        // "a.html" a FileRenderer. The renderer keeps the name as given.
        String lowerPage = page.toLowerCase();
        if (!lowerPage.endsWith(".jsp") && !lowerPage.endsWith(".sqljsp"))
            return new FileRenderer(this, page);
        return new JspRenderer(this, page);
    }


    /**
     * Turns an underscore-separated mode name into a camel-case tag name ending in "Page", for
     * example "EDIT_DEFAULTS" becomes "editDefaultsPage".
     */
    private String getTagNameForMode(int mode) throws PortletException {
        String modeName = null;
        try
        {
            modeName = PortletRendererUtil.getModeName(mode);
        }
        catch(IllegalArgumentException ex) {
            // An unknown mode surfaces as PortletException, so callers handle one exception type.
            throw new PortletException(ex);
        }

        // StringTokenizer never returns empty tokens, so charAt(0) below always has a character.
        // For example, "A__B" gives "aBPage".
        StringTokenizer st = new StringTokenizer(modeName.toLowerCase(), "_");
        SimpleStringBuffer buff = new SimpleStringBuffer();
        if (st.hasMoreTokens())
            buff.append(st.nextToken());
        while (st.hasMoreTokens()) {
            String token = st.nextToken();
            buff.append(Character.toUpperCase(token.charAt(0)));
            buff.append(token.substring(1));
        }
        buff.append("Page");
        return buff.toString();
    }

    private void putEntry(int index, ManagedRenderer r) {
        // An out-of-range index is ignored silently; every caller here passes one of the constants
        // above.
        if ((index < 0) || (index > 8))
            return;
        else {
            Vector entryVector = mManagedRendererVectors[index];
            if (entryVector == null) {
                entryVector = new Vector();
                mManagedRendererVectors[index] = entryVector;
            }
            entryVector.addElement(r);
        }
    }

    private ManagedRenderer getEntry(int index, String contentType) {
        // Out of range reads as "nothing registered", letting getManagedRenderer fall through to
        // the default slot.
        if ((index < 0) || (index > 8))
            return null;
        else {
            ManagedRenderer r = null;
            Vector entryVector = mManagedRendererVectors[index];
            if (entryVector != null) {
                Enumeration e = entryVector.elements();
                while (e.hasMoreElements()) {
                    r = (ManagedRenderer)e.nextElement();
                    // The match is exact and case-sensitive. Every registered renderer must report
                    // a non-null content type, or this throws NullPointerException. A null
                    // contentType argument matches nothing.
                    if (r.getContentType().equals(contentType))
                        return r;
                }
            }
        }
        return null;
    }

}
