package oracle.portal.provider.v1;

/**
 * An internal (unsupported) interface for the provider runtime to use to
 * get additional properties, in addition to what's supported by
 * MobilePortlet.
 */
public interface PortletXtra3 extends MobilePortlet
{
    /**
     * Returns the edit permission level to use instead of EDIT_PERM.
     * 
     * @return the edit permission level to use instead of EDIT_PERM or -1.
     */
    public int getMinEditAuthLevel ();

    
    /**
     * Returns the container renderer for this portlet. If one has not
     * been set, null is returned.
     *
     * @return the container renderer for this portlet.
     */
    public PortletContainerRenderer getContainerRenderer ();
}
