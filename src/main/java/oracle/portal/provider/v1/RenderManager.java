/*
 * Renders one portlet request in a fixed order. It checks access with the request's security
 * manager, if there is one, and picks a ManagedRenderer for the request. Only if that renderer's
 * prepareResponse succeeds is output written. A request without the edit-form parameter gets the
 * body, wrapped in a container header and footer when mRenderContainer is set. A request carrying
 * that parameter gets the body and then handleEditAction, which may redirect. The header and
 * footer methods build the same attribute map and use the portlet's own container renderer when it
 * supplies one, or a DefaultContainerRenderer otherwise.
 */
package oracle.portal.provider.v1;

import java.io.IOException;

import oracle.portal.provider.v1.http.HttpPortletRendererUtil;
import oracle.portal.provider.v1.http.PortletPageLocator;
import oracle.portal.utils.v1.SimpleParameterMap;
import oracle.portal.utils.xml.v1.InitializableXMLObject;
import oracle.portal.utils.xml.v1.NodeHandlerException;
import oracle.portal.utils.xml.v1.XMLUtil;
import oracle.webdb.utils.SimpleStringBuffer;

/**
 * The RenderManager class is an implementation of the PortletRenderer
 * interface that calls other ManagedRenderer classes. ManagedRenderers
 * are the building blocks of the Portlet's Body. Each managed renderer
 * handles a single portion of the multi-part communication between the
 * portal and the Portlet.
 */
public class RenderManager extends PortletPageLocator 
    implements PortletRenderer, InitializableXMLObject
{
    /**
     * Name of the request parameter that marks an edit or customize action; preInitialize sets it,
     * so it stays null until that runs.
     */
    private String	mEditFormParameter;
    /**
     * When false, render emits the body with no header or footer around it.
     */
    private boolean	mRenderContainer = true;
    /**
     * Only passed to the container renderer as the _renderCustomize attribute.
     */
    private boolean	mRenderCustomize = true;


    
    public void render (PortletRenderRequest request)
	throws PortletException, PortletNotFoundException, 
	    AccessControlException
    {
	// Call the security manager
	PortletSecurityManager securityManager = 
	    request.getSecurityManager();
	
	// With no security manager, no access check is made at all.
	if (securityManager != null)
	    if (!securityManager.hasAccess(request.getPortletReference(),
					   request.getUser()))
		throw new AccessControlException();

	ManagedRenderer managedRenderer = getManagedRenderer(request);
	
	// When prepareResponse returns false, render returns without writing anything.
	if (managedRenderer.prepareResponse(request))
	{
	    // Is this an edit or customize event?
	    try
	    {
		String portletAction = 
		    request.getParameter(getEditFormParameter());
		
		// No action value means plain display, so the container is drawn around the body.
		if (portletAction == null)
		{
		    if (mRenderContainer)
			renderPortletHeader(request);
		    managedRenderer.renderBody(request);
		    if (mRenderContainer)
			renderPortletFooter(request);
		} 
		else
		{
		    // The edit path draws the body with no container around it, then lets the action
		    // decide on a redirect.
		    managedRenderer.renderBody(request);
		    handleEditAction(request, portletAction);
		}
	    } 
	    catch (IOException ex)
	    {
		// Write failures from the renderers surface to callers as PortletException.
		throw new PortletException(ex);
	    }
	}
    }

    public void setEditFormParameter (String value)
    {
	mEditFormParameter = value;
    }
	
    public String getEditFormParameter ()
    {
	return mEditFormParameter;
    }
    
    public void setRenderContainer (boolean value)
    {
	mRenderContainer = value;
    }

    public void setRenderContainer (String value)
    {
	// String form for XML configuration, converted with XMLUtil.getBooleanValue.
	setRenderContainer(XMLUtil.getBooleanValue(value));
    }

    public boolean getRenderContainer ()
    {
	return mRenderContainer;
    }    

    public void setRenderCustomize (boolean value)
    {
	mRenderCustomize = value;
    }

    public void setRenderCustomize (String value)
    {
	setRenderCustomize(XMLUtil.getBooleanValue(value));
    }

    public boolean getRenderCustomize ()
    {
	return mRenderCustomize;
    }

    public void  preInitialize (Object parent) throws NodeHandlerException
    {
	if (!(parent instanceof Portlet))
	    throw new NodeHandlerException("Parent of a PortletRenderer " + 
					   "must be a Portlet");
	Portlet portlet = (Portlet) parent;
	// The parameter name is tied to the portlet's id; for example, portlet id 42 gives "JPDK_42".
	SimpleStringBuffer param = new SimpleStringBuffer("JPDK_");
	param.append(Long.toString(portlet.getId()));
	mEditFormParameter = param.toString();
    }

    public void postInitialize ()
	throws NodeHandlerException
    {
    }
    
    protected void renderPortletHeader (PortletRenderRequest request)
	throws PortletException, AccessControlException, IOException
    {
	SimpleParameterMap attributes = new SimpleParameterMap();
	attributes.putParameterValue("_portletTitle", 
				     PortletRendererUtil.getTitle(request));
	attributes.putParameterValue("_renderCustomize", 
				     new Boolean(getRenderCustomize()));
	attributes.putParameterValue("_editFormName", "custform");
	attributes.putParameterValue("_actionParamName",
				     getEditFormParameter());
	PortletContainerRenderer renderer = null;
        Portlet portlet = request.getPortlet();
        // A portlet that is a PortletXtra3 may supply its own renderer; a null from it still falls
        // back to the default.
        if (portlet instanceof PortletXtra3)
          renderer = ((PortletXtra3)portlet).getContainerRenderer();
        if (renderer == null)
          renderer = new DefaultContainerRenderer();
        renderer.renderPortletHeader(request, attributes);
    }

    protected void renderPortletFooter (PortletRenderRequest request)
	throws PortletException, AccessControlException, IOException
    {
	SimpleParameterMap attributes = new SimpleParameterMap();
	attributes.putParameterValue("_portletTitle", 
				     PortletRendererUtil.getTitle(request));
	attributes.putParameterValue("_renderCustomize", 
				     new Boolean(getRenderCustomize()));
	attributes.putParameterValue("_editFormName", "custform");
	attributes.putParameterValue("_actionParamName",
				     getEditFormParameter());
	
	PortletContainerRenderer renderer = null;
        Portlet portlet = request.getPortlet();
        if (portlet instanceof PortletXtra3)
          renderer = ((PortletXtra3)portlet).getContainerRenderer();
        if (renderer == null)
          renderer = new DefaultContainerRenderer();
        renderer.renderPortletFooter(request, attributes);
    }

  protected void handleEditAction(PortletRenderRequest request, 
                                  String portletAction) 
    throws IOException 
  {
    // Matching ignores case, so "ok" and "Apply" both redirect; any other value leaves the
    // response as the body already written.
    if (portletAction.equalsIgnoreCase("OK"))
      HttpPortletRendererUtil.sendRedirect(request, request.getBackURL());
    else
      if (portletAction.equalsIgnoreCase("APPLY"))
        HttpPortletRendererUtil.sendRedirect(request, request.getPageURL());
     
  }

}
