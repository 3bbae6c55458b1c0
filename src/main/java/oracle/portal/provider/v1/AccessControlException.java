package oracle.portal.provider.v1;

/**
 * The exception that is thrown by Provider to indicate that
 * access for some operation is not permitted.
 */
public class AccessControlException extends PortletException {
  public AccessControlException() {
    super();
  }

  /**
   * The message is passed to PortletException unchanged.
   */
  public AccessControlException(String msg) {
    super(msg);
  }
  
}
