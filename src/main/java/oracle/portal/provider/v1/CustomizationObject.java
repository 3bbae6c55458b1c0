package oracle.portal.provider.v1;

/**
 * A customization object that is initialized with a reference to its portlet.
 */
public interface CustomizationObject {
	/**
	 * Set reference to the portlet
	 * 
	 * @param portlet reference to the portlet
	 */
	public void init(PortletReference portlet);
}
