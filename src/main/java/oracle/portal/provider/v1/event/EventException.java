package oracle.portal.provider.v1.event;

import oracle.portal.provider.v1.ContainerException;

/**
 * The EventException class is thrown for any processing errors for a specific
 * event. This will be the base class for any exceptions thrown by the 
 * EventHandler interface.
 */
public class EventException extends ContainerException 
{   
    /**
     * Constructors mirror ProviderException: none, a message, or a wrapped cause.
     */
    public EventException ()  
    {
    }
    
    public EventException (String msg) 
    {
	super(msg);
    }
    
    public EventException (Throwable t) 
    {
	super(t);
    }
}
