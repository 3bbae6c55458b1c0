package oracle.portal.provider.v1.event;

import java.io.IOException;
import java.util.Hashtable;

import oracle.portal.provider.v1.AccessControlException;
import oracle.portal.provider.v1.PortletNotFoundException;
import oracle.portal.provider.v1.PortletRenderRequest;
import oracle.portal.provider.v1.PortletSecurityManager;
import oracle.portal.provider.v1.http.HttpPortletRendererUtil;

/**
 * The EventManager class is an implementation of the PortletEventHandler class
 * that dispatches events to the ManagedEventHandlers registered for them.
 */
public class EventManager extends PortletEventHandler
{
    /**
     * Handlers keyed by event name. A second handler with the same name replaces the first.
     */
    private Hashtable	mNamedHandlers = new Hashtable(5);
    private ManagedEventHandler mDefaultEventHandler;
    
    public EventManager ()
    {
    }
    
    /**
     * After the access check, dispatches on the _event request parameter. It then always redirects
     * to the back URL, whether or not a handler ran.
     */
    public void processEvent (PortletRenderRequest request)
	throws EventException, PortletNotFoundException, 
	AccessControlException
    {
	// Call the security manager
	PortletSecurityManager securityManager = 
	    request.getSecurityManager();
	
	if (securityManager != null)
	    if (!securityManager.hasAccess(request.getPortletReference(),
					   request.getUser()))
		throw new AccessControlException();
	
	// A missing or unknown event name falls back to the default handler, which may be null; in
	// that case the event is ignored.
	ManagedEventHandler eventHandler = 
	    getEventHandler(request.getParameter("_event"));
	
	if (eventHandler != null)
	    eventHandler.processEvent(request);
	
	try
	{
          // An EventException thrown by the handler propagates before this point, so no redirect
          // is sent on failure.
          HttpPortletRendererUtil.sendRedirect(request, request.getBackURL());
	}
	catch (IOException ex)
	{
	    throw new EventException(ex);
	}
    }
    
    /** 
     * Allows parsers and event managers to add event handlers. The event
     * handler specified must be a ManagedEventHandler.
     */
    public void addEventHandler (Object handler) throws EventException
    {
	if (!(handler instanceof ManagedEventHandler))
	    throw new EventException("addEventHandler requires a " + 
				     "ManagedEventHandler object");
	addEventHandler((ManagedEventHandler) handler);
    }
    
    /** 
     * Allows parsers and event managers to add event handlers.
     */
    public void addEventHandler (ManagedEventHandler handler) 
	throws EventException
    {
	String name = handler.getEventName();
	
	// Null and empty names are rejected; a handler without a name belongs in
	// setDefaultEventHandler.
	if (name != null && !name.equals(""))
	    mNamedHandlers.put(name, handler);
	else
	    throw new EventException("Event handlers must specify " +
				     "an event name.");
    }
    
    /** 
     * Allows parsers and event managers to set a default event handler to
     * process messages that have an undefined event ID. 
     */
    public void setDefaultEventHandler (ManagedEventHandler handler)
    {
	// Passing null clears the default, so unmatched events go unhandled.
	mDefaultEventHandler = handler;
    }

    /** 
     * Allows parsers and event managers to set a default event handler to
     * process messages that have an undefined event ID. The event
     * handler specified must be a ManagedEventHandler.
     */
    public void setDefaultEventHandler (Object handler)
	throws EventException
    {
	if (!(handler instanceof ManagedEventHandler))
	    throw new EventException("setDefaultEventHandler requires a " + 
				     "ManagedEventHandler object");
	setDefaultEventHandler((ManagedEventHandler) handler);
    }

    /** 
     * Get the event handler for this event, it might be the 
     * defaultEventHandler 
     */
    public ManagedEventHandler getEventHandler (String name)
    {
	// Hashtable.get throws on a null key, hence the explicit null test.
	ManagedEventHandler handler = (name == null) ? null :
	    (ManagedEventHandler) mNamedHandlers.get(name);
	
	if (handler == null)
	    handler = mDefaultEventHandler;
	
	return handler;
    }
}
