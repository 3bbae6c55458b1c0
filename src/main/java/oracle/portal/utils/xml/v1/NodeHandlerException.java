package oracle.portal.utils.xml.v1;

/**
 * Error while turning XML into Java objects.
 */
public class NodeHandlerException extends Exception
{
  public NodeHandlerException(String message)
  {
    super(message);
  }

  /**
   * Keeps the cause's message as this exception's message.
   */
  public NodeHandlerException(Throwable cause)
  {
    super(cause.getMessage(), cause);
  }
}
