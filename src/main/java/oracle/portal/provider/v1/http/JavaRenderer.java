package oracle.portal.provider.v1.http;

import java.lang.reflect.Method;

import oracle.portal.provider.v1.PortletException;
import oracle.portal.provider.v1.PortletRenderRequest;
import oracle.portal.utils.xml.v1.InitializableXMLObject;
import oracle.portal.utils.xml.v1.NodeHandlerException;

/**
 * A Java renderer renders portlet content by calling the specified method of a
 * java class.
 * 
 * The method that does the rendering takes in one parameter of type
 * PortletRenderRequest. Any exception it throws is wrapped in a
 * PortletException.
 */
public class JavaRenderer extends BaseManagedRenderer implements
		InitializableXMLObject
{
	private String mClassName;

	private String mRenderMethod;

	private Method mMethod;

	private Object mInstance;

	static Class portletRenderRequestClass;

	/**
	 * This runs once at class initialisation. portletRenderRequestClass is still null at that
	 * point, so the lookup always happens and also fills that field.
	 */
	static final Class[] sParamTypes =
	{ (portletRenderRequestClass != null) ? portletRenderRequestClass
			: (portletRenderRequestClass = classForName("oracle.portal.provider.v1.PortletRenderRequest")) };

	/**
	 * Renders the body of the portlet
	 */
	public void renderBody(PortletRenderRequest request)
			throws PortletException
	{
		try
		{
			Object[] params = new Object[1];
			params[0] = request;
			// Reflection wraps anything the render method throws in InvocationTargetException.
			// That wrapper, not the original exception, becomes the cause of the PortletException.
			mMethod.invoke(mInstance, params);
		}
		catch (Exception e)
		{
			throw new PortletException(e);
		}
	}

	/**
	 * Sets the full name of java class that does the rendering
	 */
	public void setClassName(String name)
	{
		mClassName = name;
	}

	/**
	 * Gets the full name of java class that does the rendering
	 */
	public String getClassName()
	{
		return mClassName;
	}

	/**
	 * Sets the renderer method that does the actual rendering in the specified
	 * class.
	 */
	public void setRenderMethod(String methodName)
	{
		mRenderMethod = methodName;
	}

	/**
	 * Returns the renderer method that does the actual rendering in the
	 * specified class.
	 */
	public String getRenderMethod()
	{
		return mRenderMethod;
	}

	/**
	 * Does any work necessary before initialization
	 */
	public void preInitialize(Object parent) throws NodeHandlerException
	{
		super.preInitialize(parent);
	}

	/**
	 * Does the actual initialization work and correctly sets the state for the
	 * component
	 */
	public void postInitialize() throws NodeHandlerException
	{
		super.postInitialize();

		if (mClassName == null || mRenderMethod == null)
		{
			throw new NodeHandlerException(
					"Renderer improperly configured. Missing either a className or a methodName");
		}

		Class cl;
		try
		{
			cl = Class.forName(mClassName);
			// getMethod finds only public methods whose single parameter is exactly
			// PortletRenderRequest. newInstance needs an accessible no-argument constructor.
			mMethod = cl.getMethod(mRenderMethod, sParamTypes);
			// One instance is created here and shared by every renderBody call.
			mInstance = cl.newInstance();
		}
		catch (Exception e)
		{
			throw new NodeHandlerException(e);
		}
	}

	static Class classForName(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			// Turns the checked exception into an Error so that the static initializer of
			// sParamTypes can throw it.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
