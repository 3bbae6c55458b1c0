package oracle.portal.provider.v1;

import oracle.portal.utils.xml.v1.DefaultNodeHandler;
import oracle.portal.utils.xml.v1.NodeHandlerException;

/**
 * This extension to DefaultNodeHandler initializes a Portlet before
 * its attributes or children are set. For all other classes inherits
 * the default NodeHandler behavior.
 */
public class ProviderNodeHandler extends DefaultNodeHandler
{
    /**
     * Runs the default pre-initialization first, then gives a Portlet its Provider and a
     * PortletPersonalizationManager its Portlet, before any attributes or children are set.
     */
    public void invokePreInitialize (Object node, Object parent)
	 throws NodeHandlerException
    {
	super.invokePreInitialize(node, parent);
	if (node instanceof Portlet)
	{
	    // The cast below depends on this check, so a wrong XML nesting fails with
	    // NodeHandlerException rather than ClassCastException.
	    if (!(parent instanceof Provider))
		throw new 
		    NodeHandlerException("Parent of a Portlet " +
					 "must be a Provider");
	    Portlet portlet = (Portlet) node;
	    portlet.init((Provider) parent);
	}
        // Not an else-if: a node that is both a Portlet and a PortletPersonalizationManager gets
        // both initializations.
        if (node instanceof PortletPersonalizationManager)
        {
	    if (!(parent instanceof Portlet))
		throw new 
		    NodeHandlerException("Parent of a PortletPersonalizationManager " +
					 "must be a Portlet");
            PortletPersonalizationManager portletmanager = (PortletPersonalizationManager) node;
            portletmanager.initInstance((Portlet)parent);
        }

    }

}
