package oracle.portal.provider.v1.event;

import java.lang.reflect.Method;

import oracle.portal.provider.v1.AccessControlException;
import oracle.portal.provider.v1.PortletNotFoundException;
import oracle.portal.provider.v1.PortletRenderRequest;
import oracle.portal.utils.xml.v1.NodeHandlerException;

/**
 * The DefaultEventHandler is an EventHandler that can be used as a generic
 * event handler. When the handler is configured, a class and method to
 * be invoked are specified. This class must have a zero-arg constructor that
 * is publicly accessible and the specified method must also have public
 * access. Mostly, this eliminates the need for the provider implementer
 * to write custom event handler classes for simple tasks.
 */
public class DefaultEventHandler extends ManagedEventHandler 
{
    /**
     * The configured method must take exactly one PortletRenderRequest. That class is loaded once
     * and cached in sPortletRenderRequestClass.
     */
    static final Class []
	sParamTypes = { 
                (DefaultEventHandler.sPortletRenderRequestClass != null
                 ? DefaultEventHandler.sPortletRenderRequestClass
                 : (DefaultEventHandler.sPortletRenderRequestClass = 
                    loadClass("oracle.portal.provider." + 
                              "v1.PortletRenderRequest"))) 
	};
    
    private String	mClassName;
    private String	mMethodName;
    private Object	mInstance;
    private Method	mMethod;

    public DefaultEventHandler ()
    {
    }
    
    public DefaultEventHandler (EventManager eventManager, String eventName,
			 String className, String methodName)
	throws EventException
    {
	super (eventManager, eventName);
	mClassName = className;
	mMethodName = methodName;
	prepareHandler();
    }

    public void setClassName (String value) 
    {
	mClassName = value;
    }
    
    public void setMethodName (String value)
    {
	mMethodName = value;
    }
    
    public void processEvent (PortletRenderRequest request)
	throws EventException, PortletNotFoundException, 
	    AccessControlException
    {
	// Resolved lazily, so a handler built with the no-arg constructor and setters still works.
	prepareHandler();
	
	try
	{
	    Object args [] = {request};
	    
	    // Any failure, including an exception thrown by the target method, is wrapped in
	    // EventException.
	    mMethod.invoke(mInstance, args);
	}
	catch (Exception ex)
	{
	    throw new EventException(ex);
	}
    } 

    public void preInitialize (Object parent) throws NodeHandlerException
    {
	super.preInitialize(parent);
    }

    public void postInitialize () throws NodeHandlerException
    {
	super.postInitialize();
	
	try
	{
	    prepareHandler();
	}
	catch (Exception ex)
	{
	    throw new NodeHandlerException(ex);
	}
    }

    private void prepareHandler () throws EventException
    {
	// Once both are resolved, later calls to setClassName or setMethodName have no effect.
	if (mInstance != null && mMethod != null) return;
	
	if (mClassName == null || mMethodName == null)
	    throw new EventException("Event handler improperly configured. " +
				     "Missing either a className or " +
				     "a methodName");
	try
	{
	    Class classClass = Class.forName(mClassName);
	    // The method must be public and may be static or an instance method. The class needs a
	    // public no-arg constructor for newInstance.
	    mMethod = classClass.getMethod(mMethodName, sParamTypes);
	    mInstance = classClass.newInstance();
	}
	catch (Exception ex)
	{
	    throw new EventException(ex);
	}
    }

    /**
     * Declared without an initializer, so the value stored while sParamTypes is built is not reset
     * to null by class initialization.
     */
    static Class	sPortletRenderRequestClass;
    
    static Class loadClass (String className)
    {
	try 
        {
	    return Class.forName(className);
        } 
        catch (ClassNotFoundException ex) 
        {
	    // Turns the checked exception into an Error, since the class is required to initialize
	    // sParamTypes.
	    NoClassDefFoundError err = new
		NoClassDefFoundError(ex.getMessage());
            
	    throw err;
	}
    } 
}
