package oracle.portal.provider.v1.event;

import oracle.portal.provider.v1.AccessControlException;
import oracle.portal.provider.v1.PortletNotFoundException;
import oracle.portal.provider.v1.PortletRenderRequest;
import oracle.portal.utils.xml.v1.InitializableXMLObject;
import oracle.portal.utils.xml.v1.NodeHandlerException;

/**
 * ManagedEventHandler is a place-holder class for all the EventHandler
 * implementations that are managed by an EventManager object.
 */
public abstract class ManagedEventHandler extends PortletEventHandler
    implements InitializableXMLObject
{
    private   String		mEventName;
    /**
     * Set by the constructor or by preInitialize during XML parsing.
     */
    private   EventManager	mEventManager;
    public ManagedEventHandler ()
    {
    }
        
    /**
     * This constructor associates this event handler with the given
     * event manager and event name.
     */

    public ManagedEventHandler (EventManager eventManager, String eventName)
    {
	mEventManager = eventManager;
	mEventName = eventName;
    }

    /** 
     * All implementations of ManagedEventHandler must contain method to
     * process the messages meant for it and expect messages only if the 
     * EventManager calls its processEvent method.
     */

    public abstract void processEvent (PortletRenderRequest request)
	throws EventException, PortletNotFoundException, 
	    AccessControlException;

    /**
     * Get the event name that will be handled by this event handler
     */
    public String getEventName()
    {
	return mEventName;
    }
    
    /**
     * Renaming after registration does not change the key in the manager's table. The handler
     * stays under its old name.
     */
    public void setEventName (String eventName)
    {
	mEventName = eventName;
    }

  /**
   * The parent must be the EventManager node, so a handler nested anywhere else in the XML fails
   * here. This only records the manager; it does not call addEventHandler.
   */
  public void preInitialize (Object parent) throws NodeHandlerException
    {
      if (parent instanceof EventManager)
        mEventManager = (EventManager) parent;
      else
	throw new NodeHandlerException("Parent class must be EventManager");
    }

  public void postInitialize () throws NodeHandlerException
  {
  }
}
