package oracle.portal.provider.v1;

/**
 * An internal (unsupported) interface that provides additional access to 
 * the PortletContainerRenderer set using the ProviderXtra's 
 * setContainerRenderer method. 
 */
public interface ProviderXtra extends Provider
{
  /**
   * Returns the container renderer for this provider. If one has not
   * been set, null is returned. 
   *
   * @return the container renderer for this provider.
   */
  public PortletContainerRenderer getContainerRenderer();
  
  /** 
   * Sets the container renderer to use for this provider. The container
   * rendered will emit any header or footers that the portlet desires.
   *
   * @param renderer the container renderer to use.
   *
   * @exception ProviderException if the renderer specified is not valid.
   */
  public void setContainerRenderer(PortletContainerRenderer renderer)
    throws ProviderException;

    
  /**
   * Sets the container renderer to use for this provider. The container
   * renderer must implement at minimum the PortletContainerRenderer
   * interface.
   * 
   * @param renderer the container renderer to use.
   *
   * @exception ProviderException if the renderer specified is not valid.
   */
  public void setContainerRenderer (Object renderer)
    throws ProviderException;
}
