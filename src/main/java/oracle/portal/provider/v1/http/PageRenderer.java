/*
 * Decides whether portlet header and footer chrome is drawn around page-based output, and
 * otherwise leaves drawing it to the inherited RenderManager code. The no-argument header and
 * footer calls look up the request's managed renderer, note whether it is a JspRenderer, and pass
 * that flag with chrome turned on to the three-argument versions. Chrome is skipped when it is
 * hidden, or when a JSP renderer serves about or help mode.
 */
package oracle.portal.provider.v1.http;

import java.io.IOException;

import oracle.portal.provider.v1.AccessControlException;
import oracle.portal.provider.v1.PortletException;
import oracle.portal.provider.v1.PortletRenderRequest;
import oracle.portal.provider.v1.PortletRenderer;
import oracle.portal.provider.v1.PortletRendererUtil;
import oracle.portal.provider.v1.RenderManager;

/** RenderManager implementation for Page-based Provider APIs.
 */
public class PageRenderer extends RenderManager
{
    /** Default constructor.
    */
    public PageRenderer() {
        // Every new instance starts with customize rendering turned off.
        setRenderCustomize(false);
    }

    /** Returns true if a ManagedRenderer can be found for the request.
        Returns false if none is found or the lookup fails.
        @param  request     valid instance of PortletRenderRequest.
    */
    public boolean isPage(PortletRenderRequest request) {
        try {
            // A failed lookup is swallowed here, so callers get false instead of an exception.
            return (getManagedRenderer(request) != null);
        }
        catch (PortletException ex) {}
        return false;
    }



    public void renderPortletHeader(PortletRenderRequest request)
    throws PortletException, IOException, AccessControlException {
        boolean renderedByJspRenderer = false;
        try {
            // If the lookup throws, the flag stays false, so the header is drawn as it would be
            // for a non-JSP renderer.
            renderedByJspRenderer = getManagedRenderer(request) instanceof JspRenderer;
        }
        catch(PortletException ex) {
            ;
        }
        renderPortletHeader(request, renderedByJspRenderer, true);
    }



    public void renderPortletHeader(PortletRenderRequest request, boolean renderedByJspRenderer, boolean showPortletChrome)
    throws PortletException, IOException, AccessControlException {
        if (!showPortletChrome) {
            return;
        }
        // JSP renderers skip the header in modes 2 and 4
        switch (request.getMode()) {
            case PortletRenderer.MODE_ABOUT:
            case PortletRenderer.MODE_HELP:
                if (renderedByJspRenderer) {
                    return;
                }
        }

        super.renderPortletHeader(request);
    }

    public void renderPortletFooter(PortletRenderRequest request)
    throws PortletException, IOException, AccessControlException {
        boolean renderedByJspRenderer = false;
        try {
            // As with the header, a failed lookup leaves the flag false and the footer is still
            // drawn.
            renderedByJspRenderer = getManagedRenderer(request) instanceof JspRenderer;
        }
        catch(PortletException ex) {
            ;
        }
        renderPortletFooter(request, renderedByJspRenderer, true);
    }



    public void renderPortletFooter(PortletRenderRequest request, boolean renderedByJspRenderer, boolean showPortletChrome)
    throws PortletException, IOException, AccessControlException {
        if (!showPortletChrome) {
            return;
        }
        // JSP renderers skip the footer in modes 2 and 4
        switch (request.getMode()) {
            case PortletRenderer.MODE_ABOUT:
            case PortletRenderer.MODE_HELP:
                if (renderedByJspRenderer) {
                    return;
                }
        }

        super.renderPortletFooter(request);
    }

    protected String getTitle(PortletRenderRequest request)
    throws AccessControlException {
        // The title comes from the shared utility rather than from the inherited lookup.
        return PortletRendererUtil.getTitle(request);
    }
}
