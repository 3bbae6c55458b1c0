/*
 * Declares the setters a provider uses to fill in a Portlet, mirroring its getters. Several values
 * arrive as Strings where Portlet returns other types: the id becomes a long, the timeout an int,
 * and the show and has flags booleans. Converting them is left to the implementation.
 */
package oracle.portal.provider.v1;

/**
 * This interface contains mutator methods to allow the <code>Provider</code>
 * implementation to set data on the <code>Portlet</code> object.
 */
public interface MutablePortlet extends Portlet {
  /**
   * The managers and renderer are passed as Object, while Portlet's getters return typed objects,
   * so the implementation must check or convert them.
   */
  public void setSecurityManager(Object securityManager) throws PortletException;
  public void setPersonalizationManager(Object personalizationManager) throws PortletException;
  public void setRenderer(Object renderer) throws PortletException;

  public void setName(String name);
  public void setId(String id)throws PortletException;
  public void setTitle(String title);
  public void setDescription(String description);
  public void addInputParameter(Object param)throws PortletException;
  public void addAcceptContentType(String contentType);

  /**
   * Timeout text may fail to become getTimeout's int, hence the PortletException.
   */
  public void setTimeout(String timeout)throws PortletException;
  public void setTimeoutMessage(String timeoutMessage);

  public void setShowEdit(String showEdit);
  public void setShowEditToPublic(String showEdit);
  public void setShowEditDefault(String showEditDefault);
  public void setShowPreview(String showPreview);
  public void setShowDetails(String showDetails);
  public void setHasHelp(String hasHelp);
  public void setHasAbout(String hasAbout);
  public void setResource(String resource);
  public void setDefaultLocale(String locale);
}
