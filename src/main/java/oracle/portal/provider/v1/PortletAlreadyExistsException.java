package oracle.portal.provider.v1;

/**
 * This class is thrown when attempting to create a portlet resource that already exists
 */
public class PortletAlreadyExistsException extends PortletException {

	/**
	 * This constructor creates the class with the default exception message.
	 */
	public PortletAlreadyExistsException()
	{
		// Only the no-argument and message forms exist. There is no constructor taking a cause.
		super();
	}

	/**
	 * This constructor creates the class boosting the message
	 *
	 * @param message is the message to be displayed.
	 */
	public PortletAlreadyExistsException(String message)
	{
		super(message);
	}
}
