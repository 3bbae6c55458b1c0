package oracle.portal.provider.v1;

/**
 * This class is thrown by objects in the Provider framework that rendering
 * exceptions.
 */
public class PersonalizationException extends ContainerException {

	/**
	 * This constructor creates the class with the default exception message.
	 */
	public PersonalizationException()
	{
		super();
	}

	/**
	 * This constructor creates the class boosting the message
	 *
	 * @param message is the message to be displayed.
	 */
	public PersonalizationException(String message)
	{
		super(message);
	}

	/**
	 * This constructor creates the class with a known exception.
	 *
	 * @param originalException is the exception to boost
	 */
	public PersonalizationException(Throwable originalException)
	{
		// The cause is forwarded unchanged to ContainerException. The other constructors likewise
		// only pass their arguments on.
		super(originalException);
	}
}
