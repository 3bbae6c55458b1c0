package oracle.portal.provider.v1;

/**
 * This class is thrown by objects in the Provider framework that rendering
 * exceptions.
 */
public class PortletException extends ContainerException {

	/**
	 * This constructor creates the class with the default exception message.
	 */
	public PortletException()
	{
		super();
	}

	/**
	 * This constructor creates the class boosting the message
	 *
	 * @param message is the message to be displayed.
	 */
	public PortletException(String message)
	{
		super(message);
	}

	/**
	 * This constructor creates the class with a known exception.
	 *
	 * @param originalException is the exception to boost
	 */
	public PortletException(Throwable originalException)
	{
		// PortletContainerRenderer wraps hook failures this way, so the cause holds the real
		// error.
		super(originalException);
	}
}
