package oracle.portal.provider.v1;

/**
 * prepareResponse runs before the response stream is taken, and renderBody writes the content
 * afterwards.
 */
public interface ManagedRenderer {

    /**
     * Returns the HTTP content type to be set for this renderer
     */
    public String getContentType();

    /**
     * Configures the response settings for this renderer (such as character
     * set encoding, etc) before the response stream is retrieved.
     * 
     * @return True if settings of current response object should be reset.
     */
    public boolean prepareResponse(PortletRenderRequest request)
    throws PortletException;
    
    /**
     * Renders the body (inner section) of this renderer.
     */
    public void renderBody(PortletRenderRequest request)
    throws PortletException;
}
