/*
 * Adds setters for a minimum edit authorization level and a container renderer, accepted typed or
 * as Object.
 */
package oracle.portal.provider.v1;

public interface MutablePortletXtra3 extends MutableMobilePortlet
{
  
  public void setMinEditAuthLevel(String authLevel) throws PortletException;
  
  public void setContainerRenderer(PortletContainerRenderer renderer) throws PortletException;
  
  public void setContainerRenderer(Object renderer) throws PortletException;
}
