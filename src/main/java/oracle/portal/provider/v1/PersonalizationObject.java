package oracle.portal.provider.v1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This interface provides an abstraction to a Portlet's user interface
 * personalization settings.  These settings can be stored and retrieved for
 * later use.  A PersonalizationObject's primary responsibility is to manage Name/Value
 * data.  It is up to the portlet to use this data on the client to provide a
 * consistent look and feel for the portlet.  This data may include colors, text
 * fonts, numeric values, etc.  These data should have their meaning understood
 * by the portlet when it is presenting content for the user interface.</p>
 * <p>This class defines the minimum implementation of a <code>PersonalizationObject</code>
 * that serializes an arbitrary amount of //undefined// data.  It is suggested
 * that derived classes create a more specific and simpler interface (with methods
 * like "getRowColor()" and "getBackground()&quot).</p>
 * <b>Important</b> -- implementers of <code>PersonalizationObjetc
 * </code> should be thread-safe!  They are shared between portlet renderings
 * across threads.
 */
public interface PersonalizationObject
{
	/**
	 * Lets the object know its reference, giving the object the ability take 
	 * advantage of any consistency in the content between this reference and
	 * the reference of which it is an extension.  So, the implementor of this
	 * method should not "grab" a copy of the reference -- only grab the data
	 * and attributes that it might depend upon.
	 */
	public void init(PortletReference portletRef);

	/**
	 * set a value that represents the current version of this object.  This value will 
	 * be used by the system to determine if the object needs to be "upgraded".
	 * <p>The value to be set will be determined and managed by the portlet element.
	 * It might programatically set in the provider object or presented to a user
	 * as part of an application.
	 *
	 * @param version is an arbitrary value used to identify the current state of 
	 * data format.  This value will be used to do quick-comparisons (using the 
	 * String.equals method) with the provider to know if an older version of 
	 * an object is being read/modified.  It is suggested that the version refer 
	 * to the implementation of the portlet, not the provider.  In this way, both 
	 * the provider and the portlet can modify their implementation without violating 
	 * the contract.
	 */
	public void setContentVersion(String version);

	/**
	 * This object can store an arbitrary amount of user interface data the must work in
	 * concert with the portlet's renderer to provide a useful user interface.
	 * The data used to create the object at this revision.  It might be used to 
	 * programmatically upgrade/downpgrade the object or, more likely, turn the 
	 * customization form back to "Defaults".  This data must be returned to
	 * the portlet as submitted; otherwise upgrading/downgrading may not be possible 
	 * for this portlet. 
	 * 
	 * @return an arbitrary String that will be returned to the provider.
	 * It should have some relevance to the version of the customization form that this
	 * object used to collect the data.  If the portlet changes the form in a fundamental
	 * way so this object is unusable in it's current state, it might upgrade or 
	 * redirect the user to an older version of the form (that this object understands).
	 */
	public String getContentVersion();

	/**
	 * This method is called by the system at appropriate times to save information
	 * about the system environment at time of decoration.  These include the portlet
	 * title and information that distinguishes one reference from another.  They 
	 * MUST be sent to the object by the system -- and maintained by the object
	 * and returned if accessed by the properties...
	 */
	public void setReferencePath(String refPath);
	
	/**
	 * This method is called by the system at appropriate times to save information
	 * about the system environment at time of decoration.
	 */
	public String getReferencePath();

	
	/**
	 * This method is called by the system at appropriate times to save information
	 * about the system environment at time of decoration.  These include the portlet
	 * title and information that distinguishes one reference from another.  They 
	 * MUST be sent to the object by the system -- and maintained by the object
	 * and returned if accessed by the properties...
	 */
	public void setPortletTitle(String title);

	/**
	 * This method is called by the system at appropriate times to save information
	 * about the system environment at time of decoration.
	 */
	public String getPortletTitle();

	/**
	 * This stream will contain whatever data that the provider wrote.  It is
	 * important to be able to read this data back in the exact format that it was
	 * delivered.
	 *
	 * @param iStream Just a stream of bytes.
	 * @exception IOException if there was a problem reading personalization data.
	 */
	public void read(InputStream iStream) throws IOException;

	/** 
	 * This method receives a stream that the provider must use to manage the
	 * population of the personalization object.  When this method is called, the
	 * object must write all of its instance data in whatever format suits its needs.
	 * The container which calls this method is not responsible for maintaining the
	 * when this data is needed.
	 *
	 * @param oStream where data must be put.
	 * @exception IOException if there was a problem writing customization data.
	 */
	public void write(OutputStream oStream) throws IOException;
}
