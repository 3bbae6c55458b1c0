package oracle.portal.provider.v1.event;

import oracle.portal.provider.v1.AccessControlException;
import oracle.portal.provider.v1.PortletNotFoundException;
import oracle.portal.provider.v1.PortletRenderRequest;

/**
 * The PortletEventHandler class is abstract class that can be used by
 * other objects to handle more customized tasks, such
 * as testing, handling Edit and Customize forms, etc.
 */
public abstract class PortletEventHandler
{
    /**
     * EventManager reads the same name as a literal "_event", so the two must stay in step.
     */
    public static final String EVENT_NAME_PARAMETER = "_event";
    
    public abstract void processEvent (PortletRenderRequest request)
	throws EventException, PortletNotFoundException, 
	    AccessControlException;
}
