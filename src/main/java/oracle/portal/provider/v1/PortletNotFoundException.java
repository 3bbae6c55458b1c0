package oracle.portal.provider.v1;

/** This class is thrown when attempting to lookup specific qualified names that don't exist.
 */
public class PortletNotFoundException extends PortletException {


  public PortletNotFoundException ()
  {
    super();
  }

  /**
   * This constructor creates the class boosting the message
   *
   * @param portletId is the message to be displayed.
   */
  public PortletNotFoundException (String portletId)
  {
    // The portlet id is passed on as the exception message text.
    super(portletId);
  }
}
